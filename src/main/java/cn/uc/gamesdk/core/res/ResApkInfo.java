/*
 * Describes one resource APK by name and path and reads its package metadata lazily. The name
 * comes either from an APK file, as the file name without its extension, or from a dotted package
 * string, as its first segment with a path under the base directory. Package name and version are
 * read from the archive through the package manager and cached after the first successful read.
 * Static helpers expose the base and odex directories, which are computed when the class loads,
 * and split dotted resource ids into a JSON object.
 */
package cn.uc.gamesdk.core.res;

import android.content.pm.PackageInfo;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程资源APK的类属信息
 */
public class ResApkInfo {

	// 远程资源包解析时的分隔符
	private static final String SPLIT_REGEX = "\\.";

	// 远程资源包apk名：取apk文件名（不含后缀）
	public String apkName = "";

	// 远程资源包apk路径
	private String apkPath = "";
	
	/**
	 * This cache stays null while the archive cannot be parsed, so each call tries to read it
	 * again.
	 */
	private PackageInfo packageInfo;

	private static final String TAG = "ResApkInfo";

	/**
	 * This is evaluated when the class is initialized, so GlobalVars.context must be set before
	 * the class is first used.
	 */
	private static final String BASE_DIR = GlobalVars.context.getFilesDir().getParent() + File.separator + "ucgamesdk" + File.separator + "res";

	/**
	 * The odex directory sits inside the base directory.
	 */
	private static final String ODEX_DIR = GlobalVars.context.getFilesDir().getParent() + File.separator + "ucgamesdk" + File.separator + "res" + File.separator + "odex";

	/**
	 * 构造函数：参数为apk文件
	 * 
	 * @param apkFile
	 *            apk文件
	 */
	public ResApkInfo(File apkFile) {
		this.apkPath = apkFile.getAbsolutePath();
		// The <= 0 test keeps the whole name both when there is no dot and when the only dot
		// leads. skin.v2.apk gives skin.v2, while .apk stays .apk.
		int lastIndexOf = apkFile.getName().lastIndexOf(".");
		apkName = apkFile.getName().substring(0, lastIndexOf <= 0 ? apkFile.getName().length() : lastIndexOf);
	}

	/**
	 * 构造函数：参数包括apk的包名名称，参数应类似："xxxx.v1"或"xxxx.1"或"xxxx"
	 * 
	 * @param pkgName
	 *            包名称
	 */
	public ResApkInfo(String pkgName) {
		if (pkgName != null) {
			// Only the first segment is kept, so xxxx.v1, xxxx.1 and xxxx all map to
			// BASE_DIR/xxxx.apk. The length check matters for input made only of dots, which split
			// turns into an empty array.
			String[] temp = pkgName.split(SPLIT_REGEX);
			if (temp.length >= 1) {
				apkName = temp[0];
				apkPath = BASE_DIR + "/" + apkName + ".apk";
			}
		}
	}

	public static final String KEY_APK_NAME = "RES_APK_NAME";
	public static final String KEY_RES_TYPE = "RES_TYPE";
	public static final String KEY_RES_NAME = "RES_NAME";

	public static final String TYPE_ID = "id";
	public static final String TYPE_LAYOUT = "layout";
	public static final String TYPE_DRAWABLE = "drawable";
	public static final String TYPE_STRING = "String";

	/**
	 * 解析资源名称，格式为：apk名.资源类型.资源名
	 */
	public static JSONObject parseResName(String resjid) {
		JSONObject retJSONObject = new JSONObject();
		if (StringUtils.isNotEmpty(resjid)) {
			// Segments past the third are ignored: a.layout.main.x gives apk a, type layout and
			// name main. Fewer than three segments return an empty object.
			String[] temp = resjid.split(SPLIT_REGEX);
			if (temp.length >= 3) {
				try {
					retJSONObject.put(KEY_APK_NAME, temp[0]);
					retJSONObject.put(KEY_RES_TYPE, temp[1]);
					retJSONObject.put(KEY_RES_NAME, temp[2]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return retJSONObject;
	}

	public static String getBaseDir() {
		return BASE_DIR;
	}

	public static String getOdexDir() {
		return ODEX_DIR;
	}

	private PackageInfo loadPackageInfo() {
		if(packageInfo == null){
			String apkPath = getApkPath();
			if (apkPath != null) {
				// getPackageArchiveInfo returns null for an archive it cannot parse, which leaves
				// the cache unset.
				packageInfo = GlobalVars.context.getPackageManager().getPackageArchiveInfo(apkPath, 8192);
			}
		}
		return this.packageInfo;
	}

	public String getApkName() {
		return apkName;
	}

	public String getApkPath() {
		return apkPath;
	}

	public int getVersion() {
		// -1 means the archive could not be read. The update manager still sends this value as
		// pkg_ver.
		int retVersion = -1;
		packageInfo = loadPackageInfo();
		if (packageInfo != null) {
			retVersion = packageInfo.versionCode;
		}
		Logger.log(TAG, "getVersion", "version:" + retVersion);
		return retVersion;
	}
	
	public String getPackageName(){
		String retVal = null;
		packageInfo = loadPackageInfo();
		if(packageInfo != null){
			retVal = packageInfo.packageName;
		}
		return retVal;
	}
}
