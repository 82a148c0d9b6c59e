/*
 * Keeps local resource APKs current with a server. For each APK it sends the local version and
 * package name to res.pkginfo.get. Depending on the returned type, it then does nothing, downloads
 * a full APK to replace the local file, or downloads a patch and merges it into that file. After a
 * replacement, old APKs and the odex directory are removed and ApkLoader is initialized again. A
 * reference-counted LoadState per package, behind its own lock, records whether an update run has
 * finished, so later callers return early. Checks run on the caller's thread, on a new thread per
 * APK, or as one scan of the base directory.
 */
package cn.uc.gamesdk.core.res;

import android.os.Handler;

import cn.uc.gamesdk.core.so.SdkResPatch;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.download.DownloadTask;
import cn.uc.gamesdk.lib.util.hash.ByteHasher;
import cn.uc.gamesdk.lib.util.FileUtils;
import cn.uc.gamesdk.lib.util.IoUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResApkUpdateMgr {
	private static final String TAG = "ResApkUpdateMgr";

	private static ResApkUpdateMgr instance = null;
	private String cacheDir = null;
	/**
	 * Keyed by the archive's package name. An entry stays while its refCount is above zero.
	 */
	private Map<String, LoadState> loadStates = new HashMap<String, LoadState>();

	private ResApkUpdateMgr() {
		cacheDir = GlobalVars.context.getCacheDir().getAbsolutePath();
	}

	private class LoadState {
		public volatile int refCount;
		public volatile boolean loaded = false;
	}

	/**
	 * Each acquire must be matched by a releaseState on the same name, or the entry is never
	 * removed.
	 */
	private LoadState acquireState(String resApkName) {
		synchronized (loadStates) {
			LoadState state = null;
			if (loadStates.containsKey(resApkName)) {
				state = loadStates.get(resApkName);
			} else {
				state = new LoadState();
				loadStates.put(resApkName, state);
			}
			state.refCount++;
			return state;
		}
	}

	public static ResApkUpdateMgr getInstance() {
		if (instance == null) {
			synchronized (ResApkUpdateMgr.class) {
				instance = new ResApkUpdateMgr();
			}
		}
		return instance;
	}

	/**
	 * The outcome is stored before the count drops, so a caller still holding the entry sees the
	 * result of the last finished run.
	 */
	private void releaseState(String resApkName, boolean loaded) {
		synchronized (loadStates) {
			LoadState state = loadStates.get(resApkName);
			state.loaded = loaded;
			state.refCount--;
			if (state.refCount <= 0) {
				loadStates.remove(resApkName);
			}
		}
	}

	/**
	 * 检测并更新远程资源apk文件
	 * 
	 * @param resApkInfo
	 *            远程资源包信息
	 * @param updFlag
	 *            更新请求标识
	 * @return true表示更新
	 */
	private synchronized boolean checkAndUpdate(ResApkInfo resApkInfo, int updFlag) {
		String resApkName = resApkInfo.getPackageName();
		boolean isUpd = false;

		// 1.有没有更新中，如果有的话，直接返回最值
		LoadState resState = peekState(resApkName);

		// If an earlier run for this package has finished, the server request is skipped and that
		// run counts as an update.
		isUpd = resState.loaded;
		if (!isUpd) {
			UpdateInfo info = requestUpdateInfo(resApkInfo, updFlag);
			if (info != null) {
				switch (info.updType) {
				// TYPE_NONE means the local APK is current, which is reported as success.
				case UpdateType.TYPE_NONE:
					return true;
				case UpdateType.TYPE_FULL:
				// Full and patch updates both download a single file named by the hash of
				// pkg_addr, and applyUpdate later picks patch or replace by the same type. This
				// case then falls through to default, which only breaks.
				case UpdateType.TYPE_PATCH:
					// 下载远程包，并升级
					isUpd = downloadPackage(info);
					if (isUpd) {
						isUpd = applyUpdate(resApkInfo, info);
					}
				default:
					break;
				}
			}
		}
		// Storing the result lets callers that come later see it through LoadState.loaded.
		releaseState(resApkName, isUpd);

		return isUpd;
	}

	/**
	 * 应用更新：打补丁或替换apk，成功后重新加载资源
	 * 
	 * @param resApkInfo
	 *            远程包的信息
	 * @param info
	 *            更新信息
	 * @return
	 */
	private boolean applyUpdate(ResApkInfo resApkInfo, UpdateInfo info) {
		Logger.log(TAG, "update", "");

		boolean retBoolean = false;

		if (info != null) {
			boolean isReplaceSuc = false;

			if (UpdateType.TYPE_PATCH == info.updType) {// 打补丁
				isReplaceSuc = combinePatch(resApkInfo, info);

			} else if (UpdateType.TYPE_FULL == info.updType) {// 直接使用远程apk包
				isReplaceSuc = replaceApk(resApkInfo, info);

			}

			// Cleanup runs only after the new APK sits at the original path. Removing the odex
			// directory makes the class loader rebuild its optimized files from the new APK.
			if (isReplaceSuc) {
				// 1.删除本地老版本apk文件
				ApkFileUtil.deleteOldApks(resApkInfo.getApkPath(), ".apk");
				FileUtils.deleteDir(ResApkInfo.getOdexDir());
			}
			retBoolean = isReplaceSuc;

			// 2. 动态加载器(Apk Loader)，重新加装资源
			if (retBoolean) {
				// If the loader fails to initialize, the update reports false even though the file
				// was already replaced.
				retBoolean = resetApkLoader();
			}

		}

		return retBoolean;
	}

	/**
	 * 下载远程资源apk文件
	 * 
	 * @param info
	 * @return true表示下载成功
	 */
	private boolean downloadPackage(UpdateInfo info) {
		Logger.log(TAG, "down", "");

		boolean retBoolean = false;

		DownloadTask downImpl = new DownloadTask();
		// The cache file is named by the hash of the download address, so combinePatch and
		// replaceApk find the same file. A file left from an earlier run is reused without
		// downloading.
		String pkgName = ByteHasher.hashOf(info.pkgAddr);
		String resApkPath = cacheDir + File.separator + pkgName;
		retBoolean = new File(resApkPath).exists();
		if (!retBoolean) {
			// The download runs on the calling thread, and its boolean is taken as the result.
			retBoolean = downImpl.download(info.pkgAddr, resApkPath, (Handler) null);
			Logger.log(TAG, "down", "下载" + (retBoolean ? "成功" : "失败"));
		}
		return retBoolean;
	}

	/**
	 * 请求远程资源包的信息
	 * 
	 * @param resApkInfo
	 *            要请求信息的远程资源包
	 * @param updFlag
	 *            更新请求标识(NOFLAG:无结果要求, FORCE:强制更新)
	 * @return 成功时返回结果，失败返回null
	 */
	private UpdateInfo requestUpdateInfo(ResApkInfo resApkInfo, int updFlag) {
		UpdateInfo info = null;

		// 检测远程资源
		JSONObject reqObj = new JSONObject();
		try {
			reqObj.put("pkg_ver", resApkInfo.getVersion());
			reqObj.put("pkg_name", resApkInfo.getPackageName());
			// With UNSET, upd_flag is left out of the request. With FORCE, which is used after a
			// failed patch, the request sends 1.
			if (updFlag != UpdateFlag.UNSET) {
				reqObj.put("upd_flag", updFlag);
			}
		} catch (JSONException e2) {
			Logger.error(TAG, "check", "请求参数组织失败");
			return info;
		}

		ApiResponse respon = ApiClient.request(null, "res.pkginfo.get", reqObj.toString(), "core_4.0.6");

		if (respon != null && respon.isSuccess()) {
			JSONObject data = respon.getData();
			// If the response lacks these fields, optInt and optString give updType 0 (TYPE_NONE)
			// and an empty pkgAddr.
			info = new UpdateInfo(data);
		} else {
			Logger.error(TAG, "check", "资源APK版本检查失败");
		}

		return info;
	}

	private class UpdateFlag {
		public final static int NO_FLAG = 0;
		public final static int FORCE = 1;
		public final static int UNSET = -1;
	}

	/**
	 * These values are compared against upd_type from the server response.
	 */
	private class UpdateType {
		public static final int TYPE_NONE = 0;
		public static final int TYPE_FULL = 1;
		public static final int TYPE_PATCH = 2;
	}

	private LoadState peekState(String resApkName) {
		synchronized (loadStates) {
			return loadStates.get(resApkName);
		}
	}

	/**
	 * 远程资源包更新信息
	 */
	private class UpdateInfo {
		public final int updType;
		public final String pkgAddr;

		UpdateInfo(JSONObject obj) {
			this.updType = obj.optInt("upd_type");
			this.pkgAddr = obj.optString("pkg_addr");
		}
	}

	// 组包
	private boolean combinePatch(final ResApkInfo resApkInfo, UpdateInfo info) {

		Logger.log(TAG, "combine", "");

		boolean retBoolean = false;

		// 1.组包
		String pkgName = ByteHasher.hashOf(info.pkgAddr);
		// The downloaded file is the patch. The merged APK is first written under the base
		// directory with the same hash name, then moved onto the old path.
		String patchApkPath = cacheDir + File.separator + pkgName;
		String newApkPath = ResApkInfo.getBaseDir() + File.separator + pkgName;
		String oldApkPath = resApkInfo.getApkPath();

		retBoolean = SdkResPatch.applyPatch(oldApkPath, newApkPath, patchApkPath);
		Logger.log(TAG, "combine", "打patch" + (retBoolean ? "成功" : "失败"));
		if (!retBoolean) {
			// 1.1 打包失败，立即发起全量更新
			Logger.log(TAG, "combine", "patch失败，立即发起全量更新");
			// This takes a second reference because the nested checkAndUpdate releases once
			// itself. The synchronized methods are reentrant, so the nested call proceeds on the
			// same thread and asks the server for a full package.
			acquireState(resApkInfo.getPackageName());
			retBoolean = checkAndUpdate(resApkInfo, UpdateFlag.FORCE);
		} else {
			File oldFile = new File(oldApkPath);
			// The old file is deleted before the rename, so the merged APK takes over the path
			// that ResApkInfo and RemoteResource use. If deletion fails, the merged file stays
			// under its hash name and the result is false.
			boolean isSuc = oldFile.delete();
			retBoolean = retBoolean && isSuc;
			if (isSuc) {
				isSuc = (new File(newApkPath)).renameTo(oldFile);
				retBoolean = retBoolean && isSuc;
			}
			new File(patchApkPath).delete();
			Logger.log(TAG, "combine", "完整的patch流程：" + (retBoolean ? "成功" : "失败"));
		}
		return retBoolean;
	}

	private boolean replaceApk(final ResApkInfo resApkInfo, UpdateInfo info) {
		Logger.log(TAG, "replace", "");

		String pkgName = ByteHasher.hashOf(info.pkgAddr);
		String downLoadedResApkPath = cacheDir + File.separator + pkgName;
		String newApkPath = ResApkInfo.getBaseDir() + File.separator + pkgName;

		// 1.将新下载的apk文件复制到资源目录
		boolean retBoolean = false;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(downLoadedResApkPath);
			out = new FileOutputStream(newApkPath);
			// Copies in 1 KB chunks. read returns -1 at the end of the stream, which ends the
			// loop.
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			retBoolean = true;

			// 2.重命名
			File oldFile = new File(resApkInfo.getApkPath());

			// 2.1 删除旧包
			if (oldFile.exists()) {
				// A missing old file counts as deleted, so a first install goes straight to the
				// rename.
				retBoolean = oldFile.delete();
			}

			// 2.2 重命名
			if (retBoolean) {
				retBoolean = (new File(newApkPath)).renameTo(oldFile);
			}
			if (retBoolean) {
				// The cached download is removed only on success, so a later attempt can reuse it
				// through the existence check in downloadPackage.
				new File(downLoadedResApkPath).delete();
			}
			Logger.log(TAG, "replace", "替换" + (retBoolean ? "成功" : "失败"));
		} catch (Exception e) {
			Logger.error(TAG, "replace", "替换失败：" + e.getMessage());
			Logger.error(TAG, "replace", "替换失败");
			return false;
		} finally {
			IoUtil.closeQuietly(out);
			IoUtil.closeQuietly((Closeable) in);
		}
		return retBoolean;
	}

	private boolean resetApkLoader() {
		Logger.log(TAG, "resetApkLoad", "");
		return ApkLoader.getInstance().initialize();
	}

	/**
	 * 同步更新方法
	 * 
	 * @param resApkInfo
	 *            远程资源包信息
	 */
	public boolean updateResApk(ResApkInfo resApkInfo) {
		boolean retBoolean = true;
		// The reference taken here is released either in the branch below or at the end of
		// checkAndUpdate.
		LoadState state = acquireState(resApkInfo.getPackageName());
		if (state.loaded) {
			// 此资源包的更新已经处在更新流程且更新流程已完毕，则释放然后原值返回
			releaseState(resApkInfo.getPackageName(), true);
		} else {
			// 此资源包还没有开始更新流程，本线程同时作为更新线程也作为等候此更新结果的线程
			retBoolean = checkAndUpdate(resApkInfo, UpdateFlag.UNSET);
		}
		return retBoolean;
	}

	/**
	 * 异步检测远程资源apk文件
	 */
	public synchronized void startAsyncCheck() {
		Logger.log(TAG, "asynCheckResApk", "");
		// The method is synchronized only while it starts the thread. The scan itself takes the
		// lock inside checkAllResApk.
		Thread thread = new Thread() {
			@Override
			public void run() {
				checkAllResApk();
			}
		};
		thread.start();
	}

	/**
	 * 异步更新方法
	 * 
	 * @param resApkInfo
	 *            远程资源包信息
	 */
	public void asyncUpdateResApk(final ResApkInfo resApkInfo) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				updateResApk(resApkInfo);
			}
		};
		thread.start();
	}

	/**
	 * 检测所有资源更新
	 * 
	 * @return 更新的资源包个数
	 */
	public synchronized int checkAllResApk() {
		int updCnt = 0;

		// 1.遍历所有远程资源包
		String resApkDir = ResApkInfo.getBaseDir();
		File dirFile = new File(resApkDir);
		File[] subFiles = dirFile.listFiles();

		// listFiles returns null when the base directory does not exist or cannot be read.
		if (subFiles == null) {
			Logger.error(TAG, "asynCheckResApk", "无资源文件");
		} else {
			for (File file : subFiles) {
				// The odex directory lives inside the base directory, so directories are skipped.
				if (!file.isDirectory()) {
					// The count includes packages the server reports as current, and packages with
					// an earlier finished run, since updateResApk returns true for both.
					boolean retBoolean = updateResApk(new ResApkInfo(file));
					if (retBoolean) {
						updCnt++;
					}
				}
			}
		}

		return updCnt;
	}

}
