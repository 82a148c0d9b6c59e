/*
 * Manages the SDK's locally installed UI resource project: it copies the built-in assets into a
 * project directory, records the result in the resource database and app state, and wipes
 * everything again when a check fails. Initialization runs through copyAssets, which guards
 * doCopyAssets with a free-space check and calls clearRexData on failure; resetRex does the same
 * after an unconditional clear. checkInitialized and isRexReady decide whether the installed copy
 * is usable by comparing the built-in version, the presence of the init project file and the
 * folder size saved by checkIntegrity. The static initialized flag is shared state: a successful
 * copy sets it, and every clear resets it.
 */
package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.core.login.ThirdPartyLoginFacade;
import cn.uc.gamesdk.core.so.SdkResPatch;
import cn.uc.gamesdk.core.update.ResourceRecord;
import cn.uc.gamesdk.core.update.ResourceUpdater;
import cn.uc.gamesdk.core.update.ZipResChecker;
import cn.uc.gamesdk.lib.config.AppConfig;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.db.dao.FileInfoDao;
import cn.uc.gamesdk.lib.db.dao.ResProjectDao;
import cn.uc.gamesdk.lib.db.dao.SubTableDao;
import cn.uc.gamesdk.lib.db.dao.TempTableDao;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.res.model.ResProject;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.util.FileUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.hash.ByteHasher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** SDK 资源机制相关功能控制类 */
public class RexController {

	public final static String LOG_TAG = "UIRexCtrl";

	public static final int STATUS_CODE = 4;

	public static final String EMPTY_TEXT = "";

	public static final String ENV_DEV = "dev";

	public static final String ENV_TEST = "test";

	public static final String ENV_BETA = "beta";

	public static final String UI_URL_KEY = "ui_url_key";

	/**
	 * Overridden by loadConfig only when the config JSON carries the rexInitEnable key.
	 */
	public static boolean initEnable = true;
	// 当前初始化状态
	public static boolean initialized = false;
	/**
	 * 初始化回调
	 */
	public final static Callback<Boolean> initCallback = new Callback<Boolean>() {
		// The Boolean result is passed to copyAssets as the SD-card flag, so a null result would
		// fail on unboxing before any copy starts.
		@Override
		public void onResult(Boolean listening) {
			copyAssets(listening);
			if (GlobalVars.devMode)
				Logger.info("UIRexCtrl", "UCSingleTask", "资源初始化执行完毕");
		}
	};

	/**
	 * 初始化Init操作相关配置项
	 * 
	 * @param jsonObj
	 */
	public static void loadConfig(JSONObject jsonObj) {
		// Each key is applied only when present, so a missing key keeps the value already held;
		// optBoolean falls back to true when the value is not a boolean.
		if (jsonObj != null) {
			if (jsonObj.has("rexInitEnable")) {
				initEnable = jsonObj.optBoolean("rexInitEnable", true);
			}
			if (jsonObj.has("initRexConfigOption")) {
				GlobalVars.apiParams_RexConfigOption = jsonObj.optString("initRexConfigOption", "");
			}
		}
	}

	/**
	 * 是否启用SDK UI动态加载
	 */
	public static boolean isRexEnabled() {
		return false;
	}

	/**
	 * 校验SDK资源完整性，比较资源项目文件夹大小
	 * 
	 */
	public static boolean checkIntegrity(ResProject proj) {
		// The first call only records the current size and passes. Later calls fail on a size
		// change, except when the stored size is 0. For example, stored 0 and new 5000 pass, while
		// stored 4800 and new 5000 fail. The path is always built with false, the same as the size
		// saved in doCopyAssets.
		boolean ret = true;
		long new_size = FileUtils.getSize(RexConfCtrl.getRexProjFilePath(proj.getName(), false));
		if (!AppState.hasRexProjSize()) {
			AppState.setRexProjSize(new_size);
		} else {
			// 已保存的文件夹大小与新计算的不一致时，认为校验失败
			long old_size = AppState.getRexProjSize();
			Logger.debug("UIRexCtrl", "rexProjIntegrityCheckByFileSize", "资源完整性校验，资源项目文件夹大小比较: old=" + old_size + ", new =" + new_size);
			if (new_size != old_size && old_size != 0) {
				Logger.debug("UIRexCtrl", "rexProjIntegrityCheckByFileSize", "资源完整性校验，资源项目文件夹大小不一致: old=" + old_size + ", new =" + new_size);
				Logger.info("UIRexCtrl", "rexProjIntegrityCheckByFileSize", "资源完整性校验，资源项目文件夹大小不一致: old=" + old_size + ", new =" + new_size);
				ret = false;
			}
		}

		return ret;
	}

	public static boolean isNonEmpty(String str1) {
		return StringUtils.isValid(str1, EMPTY_TEXT);
	}

	/**
	 * 释放内置资源、更新元数据库
	 * 
	 * @return
	 */
	public static boolean copyAssets(boolean isSdCardAvailable) {
		// The log text treats the argument 2 as 2MB. Without enough space nothing is copied or
		// cleared and false is returned.
		boolean flag = false;
		if (ToastUtil.hasEnoughSpace(2)) {
			flag = doCopyAssets(isSdCardAvailable);
			if (!flag) {
				Logger.debug("UIRexCtrl", "assetsUICopy", "资源拷贝失败，清空数据库和机身存储记录");
				clearRexData(isSdCardAvailable);
			}
		} else
			Logger.error("UIRexCtrl", "assetsUICopy", "系统空间不足2MB，不进行初始化");
		return flag;
	}

	/**
	 * 检查当前安装的资源是否已初始化且完整，并与内置资源版本比较
	 */
	public static boolean checkInitialized(boolean isSdCardAvailable, String serverResFlag) {
		Logger.debug("UIRexCtrl", "checkInitialized", "检查初始化开始");
		boolean ret = false;
		// With no project row, initialized becomes false and the method returns false without
		// touching files.
		ResProject proj = AccountCache.getResProjectDao().queryProject(isSdCardAvailable);
		if (proj != null) {
			// Set before the checks below, but each failing branch calls clearRexData, which sets
			// it back to false.
			initialized = true;
			// 读取内置资源版本号
			String assetVersion = getVersionFromAssets();
			boolean projFileExist = new File(RexConfCtrl.getInstalledInitRexProjPath()).exists();
			// The first branch needs both a positive compareVersion of the asset version against
			// AppConfig.resVersion and a project known under serverResFlag. Only that branch and
			// the missing-file branch clear the internal-storage tree; the integrity branch clears
			// the tree chosen by isSdCardAvailable.
			if (HtmlUtils.compareVersion(assetVersion, AppConfig.resVersion) > 0 && RexConfCtrl.getProjectByName(serverResFlag) != null) {// 内置资源版本比当前版本大
				// 内置资源与当前资源版本不一致，清除原有资源
				Logger.debug("UIRexCtrl", "checkInitialized", "Asset版本：" + assetVersion + ", 大于当前:" + AppConfig.resVersion + ", Asset's ResFlag == server's resFlag :" + serverResFlag);
				clearRexData(false);
			} else if (!projFileExist) {
				Logger.debug("UIRexCtrl", "checkInitialized", "资源中不存在init_rexproj.xml");
				clearRexData(false);
			} else if (!checkIntegrity(proj)) {
				Logger.debug("UIRexCtrl", "objectcheckInitialized", "检查初始化－完整性校验失败");
				// 删除初始化下表中原有记录
				clearRexData(isSdCardAvailable);
				// SDK资源完整性检查失败，添加统计项
				StatsReporter.report("LW_INIT_REX_PROJ_INTEGRITY_FAIL");
				// The toast is shown only when the asset version compares lower than the current
				// resource version. Either way the method still returns false.
				if (HtmlUtils.compareVersion(assetVersion, AppConfig.resVersion) < 0) {// 当前资源小于更新后的版本->提示重启
					HtmlUtils.showToast("资源存在更新，正在重启", 1000, true, true);
				}
			} else {
				Logger.debug("UIRexCtrl", "checkInitialized", "检查初始化－完整性校验成功");
				ret = true;
			}
		} else {
			initialized = false;
		}
		return ret;
	}

	/**
	 * 从asset中获取该版本微端资源（最新SDK）的版本
	 * 
	 * @return
	 */
	public static String getVersionFromAssets() {
		String entryXmlStr = null;
		String relPath = "jars" + File.separator + "entry.xml";
		// The common project's jars/entry.xml is tried first. If opening it throws IOException,
		// the same relative path is opened under the first project from the init project list.
		String fullPath = RexConfCtrl.getCommonRelPath() + File.separator + relPath;
		try {
			if (!StringUtils.isEmpty(fullPath)) {
				InputStream project_xml_is = null;
				try {
					project_xml_is = ToastUtil.openAsset(fullPath);
				} catch (IOException e1) {
					Logger.info("UIRexCtrl", "getVEFromeAssets", "从公共项目获取版本失败，尝试使用旧方式获取内置资源配置");
					HashMap<String, ResProject> proj_map = RexConfCtrl.loadProjectList(RexConfCtrl.getInitRexProjPath(), true);
					Iterator<String> it = proj_map != null ? proj_map.keySet().iterator() : null;
					// 从第一个内置资源项目中读取
					if (proj_map != null && it.hasNext()) {
						project_xml_is = ToastUtil.openAsset(RexConfCtrl.getUiRelPath(proj_map.get(it.next()).getName()) + File.separator + relPath);
					}
				}
				// The asset bytes are passed through ByteHasher.decode before parsing; a null
				// result skips parsing and yields "0".
				entryXmlStr = ByteHasher.decode(IoUtil.readBytes(project_xml_is));
				if (entryXmlStr != null) {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setValidating(false);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(entryXmlStr));
					int eventType = XmlPullParser.START_DOCUMENT;
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
	
								break;
							case XmlPullParser.START_TAG:
								if ("project".equals(xpp.getName())) {
									// Returns the ve attribute of the first project tag, which is
									// null under the XmlPullParser contract if that attribute is
									// absent.
									return xpp.getAttributeValue(null, "ve");
								}
								break;
							case XmlPullParser.END_TAG:
	
								break;
							case XmlPullParser.TEXT:
	
								break;
						}
						eventType = xpp.next();
					}
				}
			}
			// "0" is returned when no project tag exists, and also after a read or parse error.
			return "0";
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error("UIRexCtrl", "getVEFromAssets", "读取Jar配置文件出错");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Logger.error("UIRexCtrl", "getVEFromAssets", "解析Jar配置文件出错");
		}
		return "0";
	}

	public static String buildUiUrl(String resFlag) {

		// A null URL is returned unchanged, and hasUiUrl then reports false.
		String fullUrl = RexConfCtrl.getResourceUrl(resFlag);

		if (fullUrl != null) {
			// Account parameters are built for GlobalVars.resFlag, not for the resFlag argument.
			String accountParams = ThirdPartyLoginFacade.buildAuthParams(GlobalVars.resFlag);
			// fullUrl 以 file: 开头时 || 无login账号数据，直接返回
			if (fullUrl.startsWith("file:") || StringUtils.isEmpty(accountParams))
				return fullUrl;

			int paramIndex = fullUrl.indexOf("?");
			if (paramIndex != -1) {
				// The substring starts at the '?' itself, so it is never empty here. For example,
				// "a.html?x=1" becomes "a.html?x=1&&" followed by the account parameters, while
				// "a.html" becomes "a.html?" followed by them.
				String prefix = fullUrl.subSequence(paramIndex, fullUrl.length()).toString();
				if (StringUtils.isNotEmpty(prefix)) {// 含有 ？ 则用&& 连接， 否则 使用 ？ 连接
					fullUrl = fullUrl + "&&";
				}
			} else {
				fullUrl = fullUrl + "?";
			}
			fullUrl = fullUrl + accountParams;
		}
		return fullUrl;
	}

	public static void resetRex(boolean isSdCardAvailable) {
		Logger.debug("UIRexCtrl", "resetRex", "资源重置开始");
		// The clear runs before the space check, so with too little space the existing resources
		// are still gone afterwards.
		clearRexData(isSdCardAvailable);
		if (ToastUtil.hasEnoughSpace(2)) {
			boolean flag = doCopyAssets(isSdCardAvailable);
			if (!flag) {
				// A failed copy may leave partial files and rows behind, so they are cleared again
				// to return to an empty state.
				clearRexData(isSdCardAvailable);
			}
			Logger.debug("UIRexCtrl", "resetRex", "资源重置结束");
		} else {
			Logger.error("UIRexCtrl", "resetRex", "系统空间不足2MB，不进行初始化");
		}
	}

	public static void clearRexData(boolean isSdCardAvailable) {
		Logger.trace("UIRexCtrl", "clearRexData", "enter", "");
		Logger.debug("UIRexCtrl", "clearRexData", "清理资源数据库-清理条件，sd卡是否可用＝" + isSdCardAvailable);
		ResProjectDao maintableDB = AccountCache.getResProjectDao();
		SubTableDao subtableDB = AccountCache.getSubTable();
		FileInfoDao fileInfoDB = AccountCache.getFileInfoTable();
		TempTableDao temptableDB = AccountCache.getTempTable();
		maintableDB.clear();
		subtableDB.clear();
		fileInfoDB.clear();
		temptableDB.clear();
		// Rows in all four tables are removed first. Then only the UI root for the given storage
		// choice is deleted, along with the jars folder in the app cache.
		FileUtils.delete(RexConfCtrl.getUiRootDir(isSdCardAvailable));
		AppState.setRexConfig(EMPTY_TEXT);
		AppState.setInstalledResFlag(EMPTY_TEXT);
		FileUtils.delete(GlobalVars.context.getCacheDir() + File.separator + "jars");
		Logger.trace("UIRexCtrl", "clearRexData", "cost", "");
		initialized = false;
	}

	/**
	 * 资源是否可用
	 * 
	 * @return 是否可用
	 */
	public static boolean isRexReady() {
		boolean result = true;
		// The value from isRexEnabled, which is false here, is passed as the SD-card flag of the
		// project query.
		ResProject proj = AccountCache.getResProjectDao().queryProject(RexController.isRexEnabled());
		if (proj != null) {
			// checkIntegrity may store the size on its first run. Readiness also requires the
			// download status to differ from 1.
			result = checkIntegrity(proj);
			result &= (AppState.getDownloadStatus() != 1);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 判断有无指定的Res
	 * 
	 * @return 是否有指定的Res
	 */
	public static boolean hasUiUrl(String resFlag) {
		String fullUrl = buildUiUrl(resFlag);
		return StringUtils.isNotEmpty(fullUrl);
	}
	/**
	 * 读取用户持久文件
	 * 
	 * @param flag 文件名
	 * @return 文件字符串
	 */
	public static String readUserFile(String flag) {
		// Returns null when the file cannot be opened or read, and the stream is closed in every
		// case.
		String result = null;
		String path = GlobalVars.context.getFilesDir() + File.separator + flag;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			result = IoUtil.readString(fis);
		} catch (Exception e) {
			Logger.error("UIRexCtrl", "readUserFile", "文件读取失败: " + path);
		} finally {
			IoUtil.closeQuietly(fis);
		}

		return result;
	}

	protected static boolean doCopyAssets(boolean isSdCardAvailable) {
		Logger.trace("UIRexCtrl", "doAssetsUICopy", "enter", "");
		// The project for GlobalVars.resFlag is dereferenced without a null check, so an unknown
		// flag throws here.
		ResProject project = RexConfCtrl.getProjectByName(GlobalVars.resFlag);
		String resFlagName = project.getName();
		boolean result = false;
		long temp = System.currentTimeMillis();
		String rexProjFilePath = RexConfCtrl.getRexProjFilePath(resFlagName, isSdCardAvailable);
		String pathToBeUnziped = null;
		String patchFilePath = null;
		int status = 0;
		// A small state machine: copy jars (0), copy the base zip (1), copy a patch unless the
		// project is the base (2), apply the patch (3), unzip (4), then record the zip (5). Each
		// continue moves to the next state. Any break leaves the switch, and the break after it
		// ends the loop with the current result.
		while (true) {
			switch (status) {
				case 0: // 拷贝jar资源
					result = HtmlUtils.copyAssetDir("common" + File.separator + "jars", rexProjFilePath, RexConfCtrl.getListXmlRelPath(), null);
					Logger.info("UIRexCtrl", "doAssetsUICopy", "复制jar结果：" + result);
					if (result) {
						status = 1;
						continue;
					}
					break;
				case 1: // 拷贝底包
					// The base-zip result is not checked here. For the base project it is checked
					// in state 4; otherwise state 2 overwrites it.
					result = ZipResChecker.copyAssetZip();
					Logger.info("UIRexCtrl", "doAssetsUICopy", "复制底包结果：" + result);
					status = 2;
					continue;
				case 2:
					if (!ZipResChecker.baseName.equals(resFlagName)) {
						String patchFileName = resFlagName + ".patch";
						String patchFileRelativePath = RexConfCtrl.getUiRelPath("") + patchFileName;
						patchFilePath = ZipResChecker.cacheDir + patchFileName;
						result = HtmlUtils.copyAssetFile(patchFileRelativePath, patchFilePath);
						Logger.info("UIRexCtrl", "doAssetsUICopy", "复制patch结果：" + result);
						if (result) {
							status = 3;// 继续
							continue;
						}
					} else {
						status = 4;
						continue;
					}
					break;
				case 3: // 对底包打补丁
					result = SdkResPatch.applyPatch(ZipResChecker.zipPath, ZipResChecker.cacheDir + resFlagName + ".zip", patchFilePath);
					Logger.info("UIRexCtrl", "doAssetsUICopy", "patch结果：" + result);
					// The patch and the base zip are deleted whether or not patching succeeded; on
					// success the patched zip remains the one to unzip.
					FileUtils.delete(patchFilePath);
					FileUtils.delete(ZipResChecker.zipPath);
					if (result) {
						status = 4;
						continue;
					}
					break;
				case 4:
					if (ZipResChecker.baseName.equals(resFlagName)) {// 底包
						pathToBeUnziped = ZipResChecker.zipPath;
					} else {// 补丁包
						pathToBeUnziped = ZipResChecker.cacheDir + resFlagName + ".zip";
					}
					// 底包时这里判断的是底包拷贝结果
					if (!result) {
						break;
					}
					result = ZipResChecker.unzip(pathToBeUnziped, rexProjFilePath);
					Logger.info("UIRexCtrl", "doAssetsUICopy", "解压zip结果：" + result);
					if (result) {
						status = 5;
						continue;
					}
					break;
				case 5: // 保存压缩包记录
					FileInputStream fileStream = null;
					try {
						fileStream = new FileInputStream(pathToBeUnziped);
						ResourceRecord res = new ResourceRecord(EMPTY_TEXT);
						res.setPath(pathToBeUnziped);
						// The MD5 is computed from the zip that was unzipped before it is renamed
						// through ResourceUpdater.
						res.setMd5(ByteHasher.md5(fileStream));
						res.setResourceFlag(GlobalVars.resFlag);
						res.setResourceVersion(project.getName());
						ResourceUpdater.renameResourceZip(pathToBeUnziped, res);
						// 删除底包压缩包
						FileUtils.delete(ZipResChecker.zipPath);
					} catch (IOException e) {
						e.printStackTrace();
						// An IOException deletes the zip, but result keeps the unzip outcome, so
						// the project row is still saved below.
						FileUtils.delete(pathToBeUnziped);
					} finally {
						IoUtil.closeQuietly(fileStream);
					}
					break;
				default:
					break;
			}
			break;
		}

		long timeUsed = System.currentTimeMillis() - temp;

		// SDK资源初始化统计
		Logger.debug(LOG_TAG, "doAssetsUICopy", "检查初始化－执行初始化，拷贝文件耗时=" + timeUsed / 1000f + "s,状态=" + (result ? "succ" : "fail"));
		if (result) {
			ResProjectDao maintableDB = AccountCache.getResProjectDao();
			long created_date = System.currentTimeMillis();
			Logger.debug(LOG_TAG, "doAssetsUICopy", "检查初始化－执行初始化成功，保存数据库记录， 资源项目绝对路径：" + rexProjFilePath);
			ResProject newProject = new ResProject();
			newProject.setName(resFlagName);
			newProject.setOnSdCard(isSdCardAvailable);
			newProject.setEnabled(true);
			newProject.setStatus(1);
			newProject.setPath(FileUtils.getAbsolutePath(rexProjFilePath));
			long inserted = maintableDB.insert(newProject);
			// The size is measured on the false path, matching checkIntegrity, so later checks
			// compare like with like.
			long new_size = FileUtils.getSize(RexConfCtrl.getRexProjFilePath(newProject.getName(), false));
			Logger.info("UIRexCtrl", "doAssetsUICopy", "检查初始化－执行初始化后的资源项目文件大小＝" + new_size);

			AppState.setRexProjSize(new_size);
			// The installed flag is written only when the insert does not return -1, but the size
			// and initialized are set either way.
			if (inserted != -1) {// 插入成功标记
				AppState.setInstalledResFlag(newProject.getName());
			}
			Logger.trace("UIRexCtrl", "doAssetsUICopy", "cost", "");
			initialized = true;
		} else {
			Logger.trace("UIRexCtrl", "doAssetsUICopy", "cost", "拷贝失败");
		}
		return result;
	}
}
