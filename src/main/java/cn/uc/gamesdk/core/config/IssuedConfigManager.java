/*
 * Keeps issued configuration strings as files under a "ucgamesdk/conf" directory next to the app's
 * files directory, which the constructor creates. readConfigFile reads a named file from there.
 * When the file is absent, it loads the asset of the same name and saves it through
 * saveConfigFile, so later reads come from disk. saveConfigFile replaces a file's whole content
 * and reports success as a boolean.
 */
package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下发配置管理器, 通过文件名保存或者读取相应的下发配置, 若无对应的 文件, 则返回相应的默认配置
 * 
 */
public class IssuedConfigManager {

	private static final String logTag = "IssuedConfCtrl";
	/**
	 * A static field initialized at class loading, so GlobalVars.context must be set before this
	 * class is first used.
	 */
	private static final String configDir = GlobalVars.context.getFilesDir().getParent()
			+ File.separator + "ucgamesdk" + File.separator + "conf";
	private static IssuedConfigManager instance;

	private IssuedConfigManager() {
		super();
		File dir = new File(configDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static IssuedConfigManager getInstance() {
		if (instance == null) {
			synchronized (IssuedConfigManager.class) {
				instance = new IssuedConfigManager();
			}
		}
		return instance;
	}

	/**
     * 读取assets目录下的默认配置文件
     * 
     * @param fileName
     *            默认配置文件的名称
     */
    private String readDefaultConfig(String fileName) {
        InputStream inputStream = null;
        String config = null;
        try {
            inputStream = ToastUtil.openAsset("ucgamesdk" + File.separator
                    + "config" + File.separator + fileName);
            config = IoUtil.readString(inputStream);
        } catch (IOException e) {
            Logger.w(logTag, "readConfig", "找不到默认配置文件:" + fileName);
        } finally {
            IoUtil.close(inputStream);
        }
        return config;
    }
    
	private String buildConfigPath(String fileName) {
		return configDir + File.separator + fileName;
	}

	// return content
	public String readConfigFile(final String fileName) {
		String content = null;
		Logger.d(logTag, "getFile", "fileName:" + fileName);
		File configFile = new File(buildConfigPath(fileName));
		// 判断配置文件是否存在, 若不存在, 从assets目录下读取
		if (configFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(configFile);
                content = IoUtil.readString(fis);
            } catch (Exception ex) {
                Logger.w(logTag, "getFile", "文件读取出错：" + fileName);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
		} else {
			Logger.d(logTag, "getFile", "不存在此配置文件,从内资资源读取 :" + fileName);
			content = readDefaultConfig(fileName);
			// Copies the asset to disk so the next call reads the file instead. When the asset is
			// missing, content is null and saveConfigFile writes nothing.
			saveConfigFile(fileName, content);
		}
		return content;
	}

	/**
	 * Returns false for a null name or null content, and on any I/O failure. It returns true only
	 * after the bytes are written and flushed.
	 */
	public boolean saveConfigFile(String fileName, String config) {
		Logger.d(logTag, "saveFile", "fileName:" + fileName);
        if (fileName == null || config == null) {
            return false;
        }
		FileOutputStream fos = null;
		try {
			File file = new File(buildConfigPath(fileName));
			// The old file is deleted first, so the write fully replaces its content.
			if (file.exists()) {
				file.delete();
                Logger.d(logTag, "", fileName + " delete");
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			fos.write(config.getBytes());
			fos.flush();
			Logger.d(logTag, "saveFile", "配置文件保存成功 fileName:" + fileName);
			return true;
		} catch (Exception e) {
			Logger.w(logTag, "saveFile", "保存配置文件出错：fileName:" + fileName + "  content:" + config);
		} finally {
			try {
				// fos is still null when creating or opening the file failed.
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}
		return false;
	}

}
