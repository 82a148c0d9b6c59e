/*
 * Checks whether the payment plugin package is installed and, if not, leads the user through
 * downloading and installing its APK. detectMobile_sp fixes cachePath and the URL and shows a
 * confirm dialog. Accepting it runs retrieveApkFromNet on a worker thread, and the download
 * reports back through mHandler, which drives the progress dialog and, on completion, opens the
 * install dialog for cachePath. mProgress and cachePath are shared between these steps, so
 * cachePath must be set before the download finishes.
 */
package cn.uc.gamesdk.core.alipay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ServerUrls;
import cn.uc.gamesdk.lib.util.download.DownloadTask;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.FileUtils;

import java.util.List;

public class MobileSecurePayHelper {
	
	
	public static final String ALIX_APK_URL_PATH = "misc/alipay";//apk路径
	static final String TAG = "MobileSecurePayHelper";
	private ProgressDialog mProgress = null;	
	private String cachePath = "";
	
	Context mContext = null;
	
	public MobileSecurePayHelper(Context context) {
		
		mContext = context;
	}

	/**
	 * 得到SDK服务器获取Apk的路径
	 * @return
	 */
	private String getALiXDownloadUrl(){
		// A base of X yields X/misc/alipay; a null or empty base falls back to a fixed host with
		// the same path.
		String baseUrl = ServerUrls.getBaseUrl();
		if(baseUrl != null && baseUrl.length() > 0){
			
			return baseUrl + "/" + ALIX_APK_URL_PATH;
			
		}			
		return "http://sdk.example" + "/" + ALIX_APK_URL_PATH;

	}

	/**
	 * 得到本地Apk缓存路径
	 * @return
	 */
	private String getApkCachePath(){
		// With an SD path P the APK goes to P/ucgamesdk/tmp/aliuc.apk, and the tmp directory is
		// created first so the download can write there; without one it goes to the app cache
		// directory.
		String SDCardPath = HtmlUtils.getSdCardPath();
		if(SDCardPath != null && SDCardPath.length() > 0){
			//保证"ucgamesdk/tmp"存在
			if(!FileUtils.exists(SDCardPath + "/ucgamesdk/tmp")){
				FileUtils.createDir(SDCardPath + "/ucgamesdk/tmp");
			}
			
			return SDCardPath + "/" + "ucgamesdk/tmp/aliuc.apk";
			
		}else{
			
			return mContext.getCacheDir().getAbsolutePath() + "/aliuc.apk";
		}
	}

	/**
	 * Reads package metadata straight from an APK file without installing it; PackageManager
	 * returns null when the archive cannot be parsed.
	 */
	public static PackageInfo getApkInfo(Context ctx, String archiveFilePath) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_META_DATA);
		return info;
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs this helper,
	 * normally the UI thread; the dialog calls below then run there and not on the download
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Code 0 sets the progress maximum from arg1 (zero or less means failure), 2 sets
				// the current progress, 3 marks completion and 6 failure.
				switch (msg.what) {
				case 0: {
					if (msg.arg1 > 0) {
						if (mProgress != null) {
							mProgress.setMax(msg.arg1);
						}

					} else {
						closeProgress();
						showDownloadFailDialog(mContext);
					}
				}
					break;

				case 2:// 进度
					int iProgress = msg.arg1;
					if (mProgress != null) {
						mProgress.setProgress(iProgress);
					}
					break;

				case 3:// 下载完成
					// The install dialog uses the cachePath set by detectMobile_sp.
					closeProgress();
					Logger.stat("aliPluginDownFinish", "S","");//支付宝下载完成
					showInstallConfirmDialog(mContext,cachePath);
					break;
				case 6:
					closeProgress();
					showDownloadFailDialog(mContext);
					break;

				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	private void showDownloadFailDialog(Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("下载失败");
		builder.setIcon(android.R.drawable.ic_delete);
		builder.setMessage("下载支付宝安全插件失败");
		builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
			}
		});

		builder.show();

	}
	private void showDownloadProgressDialog(Context ctx,final String url,final String path) {

		// mProgress is assigned before the worker thread starts so that the first handler messages
		// find it; it cannot be cancelled while the download runs.
		mProgress = new ProgressDialog(ctx);
		mProgress.setTitle("下载中");
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置样式为水平进度条
		mProgress.setCancelable(false);
		Logger.stat("aliPluginDownStart", "S","");//支付宝下载开始
		new Thread(new Runnable() {

			@Override
			public void run() {
				retrieveApkFromNet(url, path);
			}
		}).start();
		mProgress.show();

	}

	/**
	 * 关闭进度条
	 */
	void closeProgress() {
		// Nulling mProgress after dismiss makes the handler skip late progress updates, and a
		// second call does nothing.
		try{
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 检测安全支付服务是否安装，提示下载。
	 * 
	 */
	public boolean detectMobile_sp() {
		
		// True means the plugin is present; false means a download prompt was shown and the rest
		// happens asynchronously.
		boolean isMobile_spExist = isAliXExist();
		if (!isMobile_spExist) {
			
			cachePath = getApkCachePath();
			String apkUrl = getALiXDownloadUrl();
			Logger.debug(TAG, "detectMobile_sp",
					"apk url: " + apkUrl);
			showDownloadConfirmDialog(mContext,apkUrl,cachePath);
		}

		return isMobile_spExist;
	}

	/**
	 * 检测支付宝安全插件是否安装
	 * @return
	 */
	public boolean isAliXExist() {
		PackageManager manager = mContext.getPackageManager();
		// Compares every installed package name case-insensitively and stops at the first match.
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);

			if (pI.packageName.equalsIgnoreCase("com.alipay.android.app")){
				return true;
			}
		}

		return false;
	}

	/**
	 * 从网络获取apk
	 * @param url
	 * @param path
	 * @return
	 */
	public boolean retrieveApkFromNet(final String url,final String path) {
		boolean result = false;
		try {
			DownloadTask task = new DownloadTask();
			Logger.debug(TAG, "retrieveApkFromNet","apk Url addr:"+url);
			// Runs on the worker thread; passing mHandler lets DownloadTask report progress to the
			// UI thread. On an exception the method returns false.
			result = task.download(url, path, mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * 确认下载插件 对话框
	 */
	public void showDownloadConfirmDialog(final Context ctx,final String url,final String path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("确定下载?");
		builder.setMessage("你尚未安装支付宝安全插件,是否下载支付宝安全插件?");
		builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				showDownloadProgressDialog(ctx,url,path);
			}
		});
		builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
			}
		});
		Logger.stat("aliPluginPromptDown", "S","");//提示下载支付宝插件
		builder.show();
	}

	public void showInstallConfirmDialog(final Context ctx, final String cachePath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("确定安装？");
		builder.setMessage("是否安装支付宝安全插件");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						
			            // Without an SD card the APK sits in the app's private cache directory, so
			            // its permissions are opened before the installer, another app, reads it.
			            if (!HtmlUtils.isSdCardAvailable()) {
			            	BaseHelper.chmod("777", cachePath);
			            }
						
			            Intent intent = new Intent(Intent.ACTION_VIEW);
						// FLAG_ACTIVITY_NEW_TASK lets the install screen start even when ctx is
						// not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse("file://" + cachePath), "application/vnd.android.package-archive");
						ctx.startActivity(intent);
					}
				});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {

					}
				});
		builder.show();
	}
}
