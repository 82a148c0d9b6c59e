/*
 * Copies native libraries bundled in the app's assets into a private so directory and resolves
 * paths to them. releaseSo reads a list file from assets, one library per line. It copies each
 * listed library unless a copy already on disk has the listed MD5. getSoPath only checks that the
 * file exists, so callers that load a library depend on releaseSo having run. SO_DIR is computed
 * once, at class initialization, from GlobalVars.context, which must be set by then.
 */
package cn.uc.gamesdk.core.so;

import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.hash.ByteHasher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * so库导入的总控
 */
public class SharedObjectCtrl {

    private final static String TAG = "SharedObjectCtrl";

    /**
     * 获取so的路径 若target对应的so不存在，则返回""
     *
     * @param target 要获取的so 例如"libhdcrash.so"
     * @return so的路径
     */
    public static String getSoPath(String target) {
        // Example: getSoPath("libsdk_bspatch.so") gives SO_DIR plus that name when the file
        // exists, and the empty string otherwise.
        String path = SO_DIR + File.separator + target;
        if (!new File(path).exists()) {
            return "";
        }
        return path;
    }

    /**
     * 将so库文件从assets里面拷贝到应用的ucgamesdk/so目录下，md5一致的文件不再重复释放
     */
    public static void releaseSo() {

        // 读取assets中的so列表文件
        InputStream so_list = null;
        try {
            so_list = ToastUtil.getAssetManager().open(
                    ASSETS_SO_DIR
                            + java.io.File.separator + SO_LIST_FILE);
            // 遍历文件信息中的每一个so库文件信息项
            BufferedReader bffr = new BufferedReader(new InputStreamReader(so_list));
            File lib_folder = new File(SO_DIR);
            lib_folder.mkdirs();
            String str;
            String lib_str;
            int read;
            InputStream lib_file = null;
            FileOutputStream fos = null;
            FileInputStream check_file = null;
            byte[] buff = new byte[1024];
            while ((str = bffr.readLine()) != null) {
                // Each line is name[,md5]. For "liba.so,abc", lib_str is liba.so and md5 is abc. A
                // line without a comma leaves md5 null.
                String[] one_so = str.split(",");
                lib_str = one_so[0];
                String md5 = null;
                if (one_so.length >= 2) {
                    md5 = one_so[1];
                }

                try {
                    // The asset is opened before the target is checked. A listed library missing
                    // from assets therefore throws FileNotFoundException, which the inner catch
                    // logs before moving on to the next line.
                    lib_file = ToastUtil.getAssetManager().open(
                            ASSETS_SO_DIR + java.io.File.separator + lib_str);
                    String target_path = SO_DIR + File.separator + lib_str;
                    File target_file = new File(target_path);

                    // 检查指定目标是否存在
                    if (target_file.exists()) {
                        // 检查MD5是否匹配,如果匹配则不再进行资源释放
                        check_file = new FileInputStream(target_file);
                        String lib_md5 = ByteHasher.md5(check_file);
                        Logger.debug(TAG, "releaseSo", lib_str + " : " + lib_md5 + " : " + md5);
                        if (StringUtils.isEqual(md5, lib_md5)) {
                            // continue still runs the finally block, so the streams opened for
                            // this library are closed even when the copy is skipped.
                            continue;
                        } else {
                            // MD5不匹配，删除文件
                            Logger.debug(TAG, "releaseSo", "so库: "+lib_str+" md5不匹配，需要重新释放 ");
                            target_file.delete();
                        }
                    } else {
                        target_file.createNewFile();
                    }

                    // 将assets中的so写入目标文件
                    fos = new FileOutputStream(target_file, false);
                    while ((read = lib_file.read(buff)) > 0) {

                        fos.write(buff, 0, read);
                    }
                    Logger.debug(TAG, "releaseSo", "release so file: " + lib_str + " succ");

                } catch (IOException e) {
                    // A failure on one library is reported and the loop goes on with the next
                    // line. A RuntimeException instead ends the whole pass at the outer catch.
                    Logger.report(TAG,"releaseSo","io","复制so:"+lib_str+"错误",e,2,"core_4.0.6");
                } finally {
                    IoUtil.closeQuietly(check_file);
                    IoUtil.closeQuietly(fos);
                    IoUtil.closeQuietly(lib_file);
                }
            }
        } catch (FileNotFoundException e) {
            Logger.debug(TAG, "releaseSo", "读取so.list文件失败，可能不存在于assets");
        } catch (IOException e) {
            Logger.report(TAG,"releaseSo","io","读取so.list错误",e,2,"core_4.0.6");
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(so_list);
        }
    }

    public static final String SO_LIST_FILE = "so.list";
    public static final String SO_DIR = GlobalVars.context.getFilesDir().getParent()
            + File.separator + "ucgamesdk" + File.separator + "so";
    public static final String ASSETS_SO_DIR = "ucgamesdk" + java.io.File.separator + "so";

}
