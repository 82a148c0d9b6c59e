/*
 * Unpacks resource APKs listed in the assets file apk.list into the app's private directory,
 * checks their MD5 sums against Checksums, and loads each into a RemoteResource keyed by its base
 * name. initialize runs releaseApks, then verifyApks, then loadAllApks. loadResource later parses
 * an id and reflectively calls the matching get_ method. Both entry points hold lock while they
 * use resourceApks. The static directory fields read GlobalVars.context when the class is
 * initialized, so it must be set before first use.
 */
package cn.uc.gamesdk.core.res;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.FileUtils;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.hash.ByteHasher;
import cn.uc.gamesdk.lib.verify.Checksums;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Apk加载器
 *
 */
public class ApkLoader {

	// 资源库相关资源目录名
	private static final String resDir = "ucgamesdk" + File.separator + "res";
	// 资源库释放文件目录
	private static final String apkDir = GlobalVars.context.getFilesDir()
			.getParent()
			+ File.separator + resDir;
	// DEX文件释放路径
	private static final String odexDir = GlobalVars.context.getFilesDir()
			.getParent()
			+ File.separator + "ucgamesdk" + File.separator + "res" + File.separator + "odex";

	private static final String remoteApksTag = "RemoteApks";
	// 资源库列表
	private Map<String, RemoteResource> resourceApks;
	// apk.list文件名称
	public static final String apkListName = "apk.list";
	// 普通apk文件的扩展名
	public static final String apkSuffix = ".apk";
	// dex文件的扩展名
	public static final String dexSuffix = ".dex";

	// 单例
	private static ApkLoader instance = null;

	/**
	 * The constructor sets up lock, which initialize and loadResource synchronize on.
	 */
	public static ApkLoader getInstance() {
		if (instance == null) {
			synchronized (ApkLoader.class) {
				instance = new ApkLoader();
			}
		}
		return instance;
	}

	private boolean loadApk(File apk) {
		try {
			// 读取apk文件
			RemoteResource resApk = new RemoteResource(apk, odexDir,
					GlobalVars.application);
			// 生成apk名 不带 .apk
			String apkName = apk.getName();
			// The key is the name up to the first dot, so base.apk and base.v2.apk both map to
			// base and one replaces the other.
			apkName = apkName.substring(0, apkName.indexOf("."));
			resourceApks.put(apkName, resApk);
			ApkFileUtil.processFiles(ApkLoader.odexDir, ".dex");
			return true;
		} catch (Exception e) {
			Logger.error(remoteApksTag, "parserResource", "INNER",
					e.getMessage(), e, 2, "core_4.0.6");
			return false;
		}
	}

	private boolean loadAllApks() {
		boolean state = true;
		String apkDir = ResApkInfo.getBaseDir();
		// A fresh map replaces any earlier one. A missing directory makes listFiles return null,
		// so nothing loads and the result is true. Otherwise each .apk is loaded, and one failure
		// makes the result false without stopping the rest.
		File[] files = new File(apkDir).listFiles();
		resourceApks = new HashMap<String, RemoteResource>();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getPath().endsWith(apkSuffix)) {
				state &= this.loadApk(files[i]);
			}
		}
		return state;
	}

	/**
	 * The get_ methods are reached only through reflection in loadResource, so their names must
	 * stay get_ plus the lower-cased resource type.
	 */
	private Drawable get_drawable(String apkName, String type, String name) {
		return resourceApks.get(apkName).getDrawable(type, name);
	}

	private Integer get_id(String apkName, String type, String name) {
		return resourceApks.get(apkName).getId(type, name);
	}

	private View get_layout(String apkName, String type, String name) {
		return resourceApks.get(apkName).inflateLayout(type, name);
	}

	private String get_string(String apkName, String type, String name) {
		return resourceApks.get(apkName).getString(type, name);
	}
	
	@SuppressLint("DefaultLocale")
	public Object loadResource(String id) {
		synchronized (lock) {
			Logger.debug(remoteApksTag, "loadResource", "id：" + id);
			JSONObject res = ResApkInfo.parseResName(id);
			if (res != null) {
				// All three values are lower-cased, so a type of Drawable dispatches to
				// get_drawable. An unknown type, an APK missing from the map, or a map not yet
				// loaded throws inside the try, and the method returns null.
				String apkName = res.optString("RES_APK_NAME", "").toLowerCase();
				String type = res.optString("RES_TYPE", "").toLowerCase();
				String name = res.optString("RES_NAME", "").toLowerCase();
				try {
					Method m = getClass().getDeclaredMethod(
							String.format("get_%s", type), String.class,
							String.class, String.class);
					m.setAccessible(true);
					return m.invoke(this, apkName, type, name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	public boolean verifyApks(String cachePath, String suffix) {
		boolean verifyState = true;
		List<File> files = FileUtils.listFiles(cachePath);
		// An empty directory means nothing has been released yet, so releaseApks extracts from
		// assets and its result becomes the verdict.
		if (files.size() == 0) {
			verifyState = releaseApks();
		} else {
			for (int i = 0; i < files.size(); i++) {
				String path = files.get(i).getPath();
				String apkName = files.get(i).getName();
				if (apkName.endsWith(suffix)) {
					//计算文件的md5值
					String md5 = ByteHasher.md5OfFile(path);
					// The expected MD5 is looked up by full file name. For ui.apk the stats keys
					// are st_check_ui_apk_s or st_check_ui_apk_f.
					boolean checkResult = Checksums.getExpectedMd5(apkName).equals(md5);// 校验Md5
					String fullFileName = apkName;
					String baseFileName = apkName.substring(0, apkName.length()
							- suffix.length());
					if (!checkResult) {// md5校验不过
						verifyState = false;
						StatsReporter.record(
								String.format("st_check_%s_apk_f" ,baseFileName));
						String fileName = ResApkInfo.getBaseDir()
								+ File.separator + fullFileName;
						// A mismatching APK is deleted, releaseApks runs again and its result is
						// returned; the remaining files are not checked.
						FileUtils.delete(fileName);
						verifyState = releaseApks();
						break;
					} else {
						StatsReporter.record(
								String.format("st_check_%s_apk_s" ,baseFileName));
					}

					// 校验DEX文件
					String odex = ApkLoader.odexDir + File.separator
							+ baseFileName + ApkLoader.dexSuffix;
					String odexFullFileName = baseFileName + ApkLoader.dexSuffix;
					if (FileUtils.exists(odex)) {
						String odexMd5 = ByteHasher
								.md5OfFile(odex);
						boolean odexMd5Valid = Checksums.getExpectedMd5(
								odexFullFileName).equals(odexMd5);
						if (odexMd5Valid) {
							StatsReporter.record(
									String.format("st_check_%s_apkodex_s" ,baseFileName));
						} else {// MD5校验没通过
							StatsReporter.record(
									String.format("st_check_%s_apkodex_f" ,baseFileName));
							FileUtils.delete(odex);
						}
					}
				}
			}
		}

		return verifyState;
	}
	
	private Object lock = null;
	
	private ApkLoader() {
		lock = new Object();
	}
	
	public boolean initialize() {
		synchronized (lock) {
			//先释放资源库
			boolean releaseState = releaseApks();
			if (releaseState) {
				if (resourceApks == null || resourceApks.size() == 0) {
					if (verifyApks(ResApkInfo.getBaseDir(), apkSuffix)){//校验通过后加载
						loadAllApks();
					}
				}
			}
			return releaseState;
		}
	}

	// 是否成功加载了资源库
	public boolean isEnabled() {
		return false;
	}
	
	public boolean releaseApks() {

		String cachePath = ResApkInfo.getBaseDir();
		boolean releaseState = true;

		// 检查cachePath路径，如果存在资源库文件不在释放
		File[] files = new File(cachePath).listFiles();
		// Extraction happens only when the base directory is empty or missing; otherwise existing
		// files are left to verifyApks.
		if (files == null || files.length == 0) {
			InputStream apkListInput = null;
			BufferedReader brReader = null;
			try {
				// 获得assets中的资源库列表apkLis文件
				try {
					apkListInput = ToastUtil.getAssets().open(ApkLoader.resDir + File.separator + apkListName);
				} catch (FileNotFoundException e) {
					Logger.debug(remoteApksTag, "releaseApks", "读取apk.list文件失败，可能不存在于assets");
					// Without an apk.list in assets there is nothing to release, which counts as
					// success.
					return true;
				}
				brReader = new BufferedReader(new InputStreamReader(
						apkListInput));
				// 开始遍历apkList文件，获得各个资源文件名和md5值
				String line = null;
				File apkCache;
				byte[] buffer = new byte[1024];
				// 创建资源库释放目录
				apkCache = new File(apkDir);
				apkCache.mkdirs();
				while ((line = brReader.readLine()) != null) {
					// Each line is name,md5. For example, a.apk,abc gives name a.apk and md5 abc,
					// while a bare a.apk leaves md5 null.
					String[] temp = line.split(",");
					String apkName = temp[0];
					String md5Str = null;
					if (temp.length >= 2) {
						md5Str = temp[1];
					}
					InputStream input = null;
					FileOutputStream output = null;
					FileInputStream fis = null;
					try {
						// The asset is opened before the existence check. A listed name absent
						// from assets therefore throws IOException and marks the release failed,
						// while later lines still run.
						input = ToastUtil.getAssets().open(
								ApkLoader.resDir + File.separator + apkName);

						File file = new File(apkDir + File.separator + apkName);
						if (file.exists()) {
							fis = new FileInputStream(file);
							//计算文件的md5值
							String fileMD5 = ByteHasher.md5OfStream(fis);
							Logger.debug(remoteApksTag, "releaseApks", apkName
									+ " : " + fileMD5 + " : " + md5Str);
							// A file already matching the listed MD5 is kept; continue still runs
							// the finally block, which closes its streams.
							if (StringUtils.isEqual(md5Str, fileMD5)) {
								// 同名并且md5值
								// 一致的话就不在生成该资源库文件,继续遍历下一个资源库文件
								continue;
							} else {
								// 同名但md5值不一致，将原来同名资源库文件删除
								Logger.debug(remoteApksTag, "releaseApks", "资源库: "
										+ apkName + " md5不匹配，需要重新释放 ");
								file.delete();
							}
						} else {
							file.createNewFile();
						}
						// 创建同名的资源库文件
						// 将输入流中的数据写入到创建的资源库文件中
						output = new FileOutputStream(file, false);
						int len;
						while ((len = input.read(buffer)) > 0) {
							output.write(buffer, 0, len);
						}
						Logger.debug(remoteApksTag, "releaseApks", "release res file: " + apkName + " succ");
					} catch (IOException e) {
						Logger.error(remoteApksTag, "releaseApks", "io", "复制资源库:" + apkName + "错误", e, 2, "core_4.0.6");
						releaseState = false;
					} finally {
						IoUtil.closeQuietly(fis);
						IoUtil.closeQuietly(output);
						IoUtil.closeQuietly(input);
					}
				}
				ApkFileUtil.processFiles(ApkLoader.apkDir, ".apk");
				return releaseState;
			} catch (IOException e) {
				Logger.error(remoteApksTag, "releaseApks", "io", "读取apk.list错误", e, 2, "core_4.0.6");
				// A failure reading apk.list itself is logged but still reported as success, as is
				// any RuntimeException.
				return true;
			} catch (RuntimeException e){
				e.printStackTrace();
				return true;
			} finally {
				IoUtil.closeQuietly(apkListInput);
			}
		}
		return true;
	}
	
}
