/*
 * Downloads APK packages either through the system DownloadManager or over a plain HTTP connection
 * on a background thread, and saves them in a downloads folder on the SD card under names built
 * from a hash of the URL and a number. In the manager path, downloadByManager enqueues a request,
 * registers one CompleteReceiver and one DownloadObserver, and starts a one-second timeout timer.
 * Observer changes go through postProgress and queryProgress into ProgressHandler, which checks
 * length and file head, reports percent progress and refills the timeout. CompleteReceiver checks
 * the finished file, installs it or reports errors, and unregisters everything once no download is
 * running. When an optional verifier accepts the URL, a failed length, head or whole-file check
 * restarts the download from the verifier's file name.
 */
package cn.uc.gamesdk.core.view.update;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.net.ConnectTimeoutConfig;
import cn.uc.gamesdk.lib.util.NetworkUtil;
import cn.uc.gamesdk.lib.util.hash.ByteHasher;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds per-instance download state (latest id, URL, target file, timer, verify flag) that the
 * manager path, its receiver, its observer and the handler all read and write; only activeUrls is
 * shared between instances.
 */
public class AppDownloader extends ConnectTimeoutConfig{
	/** 调试日志标签 */
	private static final String LOG_TAG = "GameAppDownload";
	/** 文件名格式 */
	private static final String FILE_NAME_FORMAT = "%s_%d.apk";
	/** 默认超时计数 */
	private static final int  DEFAULT_TIMEOUT_COUNT = 40;
	/** 更新进度 */
	public static final int MSG_PROGRESS =0;
	/** 回调错误 */
	public static final int CALLBACK_ERROR = 1;
	/** 下载中的状态 */
	public static final int STATE_RUNNING = 2;
	/** 回调成功 */
	public static final int CALLBACK_SUCCESS = 3;
	/** 下载暂停 */
	public static final int STATE_PAUSED = 4;
	/** 下载等待 */
	public static final int STATE_WAITING = 5;
	/** 下载重试 */
	public static final int STATE_RETRY = 6;
	/** 下载超时 */
	public static final int CALLBACK_TIMEOUT = 7;
	/** 连接超时 */
	public static final int CALLBACK_CONNECT_TIMEOUT =7;
	/** 下载中止 */
	public static final int STATE_STOPPED = 10;
	/** 回调进度 */
	public static final int CALLBACK_PROGRESS = 11;
	/** http回调 */
	public static final int CALLBACK_HTTP_FALLBACK =12;
	/** 更新频率key */
	public static final String UPDATE_RATE_KEY = "cn.uc.gamesdk.lib.util.net.updaterate";
	/** mime类型 */
	public static final String MIME_APK ="application/vnd.android.package-archive";
	/** URI字符串 */
	public static final String DOWNLOADS_URI_STRING = "content://downloads/my_downloads";
	/** 兆字节 */
	public static final int MB_BYTES = 1024 * 1024;
	/** 千字节 */
	public static final int KB_BYTES = 1024;
	/** 下载目录 */
	public static final String DOWNLOAD_DIR = "ucgamesdk" + File.separator + "downloads";
	/** URI */
	public static final Uri DOWNLOADS_URI = Uri.parse(DOWNLOADS_URI_STRING);
	/** 保存活动的url */
	private static Set<String> activeUrls = new HashSet<String>();
	/** 超时计数器 */
	private int timeoutCounter = DEFAULT_TIMEOUT_COUNT;
	/** 回调接口 */
	private UniversalCallback<Object> callback = null;
	/** 广播接收器， 只用于下载管理器 不用于第三方下载器  */ 
	private BroadcastReceiver completeReceiver = null;  
	/** 任务映射 */
	private final HashMap<Long,UpdateInfo> taskMap = new HashMap<Long,UpdateInfo>();
	/** 下载观察者 */ 
	private DownloadObserver downloadObserver = null;
	/** 进度处理器 */
	private final ProgressHandler progressHandler = new ProgressHandler();
	/** 更新包验证器 */
	private UpdatePackage verifier = null;
	/** 下载的字节数 */
	private int bytesSoFar = 0;
	/** 定时器 */
	private Timer timer = null;
	/** 定时任务 */
	private TimerTask timeoutTask = null;
	/** 是否启用超时检测 */
	private boolean timeoutEnabled = false;
	/** 是否使用下载管理器 */
	private boolean useDownloadManager = true;
	/** 是否需要验证 */
	private boolean needsVerify = true;
	/** 下载ID */
	private long downloadId = -1;
	/** 当前url */
	private String currentUrl = null;
	/** 目标文件 */
	private File targetFile = null;
	/** 下载消息的常量 */ 
	private final String ACTION_NOT_COMPLETE = "android.intent.action.DOWNLOAD_NOT_COMPLETE";
	
	/**
	 * 构造方法，初始化回调接口
	 * @param callback 回调接口
	 */
	public AppDownloader(UniversalCallback<Object> callback){
		// Every result reaches the caller only through this callback; when it is null, errors,
		// timeouts, progress and success are not reported.
		this.callback = callback;
		useDownloadManager = true;
	}
	
	/**
	 * 转化文件大小
	 * @param bytes 字节
	 * @return 单位显示大小
	 */
	public static int toDisplaySize(int bytes){
		// Returns a bare number with no unit: 1536 bytes is at least 1024, so it gives round(1.5)
		// = 2 (KiB), 3000000 bytes gives round(2.86) = 3 (MiB), and anything under 1024 bytes
		// gives 0.
		return bytes > 0 ? (bytes >= MB_BYTES ? convertSize(bytes,2) : (bytes >= KB_BYTES ? convertSize(bytes,1) : convertSize(bytes,0))) : 0;
	}
	
	/**
	 * 获得文件大小
	 * @param bytes 字节
	 * @param type 类型
	 * @return 文件大小
	 */
	public static int convertSize(int bytes,int type){
		int size = 0;
		// Any type other than 1 (KiB) or 2 (MiB), and any non-positive byte count, leaves size at
		// 0.
		if(bytes > 0)
			size = type == 1 ? Math.round(bytes / (float) KB_BYTES) : (type == 2 ? Math.round(bytes / (float) MB_BYTES) : 0); 
		return size;
	}
	
	/**
	 * 查找缓存
	 * @param apkName 下载链接
	 * @return 缓存文件名
	 */
	public static String findCachedApk(String apkName){
		// A hit needs both parts of the name to agree: the prefix must equal the hash of the given
		// URL, and the number must equal the file's real length in bytes, so a file still being
		// written under its full-size name is not returned.
		String nameKey = ByteHasher.hash(apkName);
		File dir = new File(HtmlUtils.getSdCardPath() + File.separator + DOWNLOAD_DIR);
		String file = "";
		if(dir.exists()){
			File[] files = dir.listFiles();
			// Group 1 is the alphanumeric hash prefix and group 2 the decimal number from
			// FILE_NAME_FORMAT; e.g. abc123_5242880.apk matches only if that file is exactly
			// 5242880 bytes long.
			String ns = "^([a-zA-Z0-9]+)_([0-9]+)\\.apk$";
			Pattern pattern  = Pattern.compile(ns);
			for(File f:files){
				file = f.getName();
				Matcher m = pattern .matcher(file);
				if(m.find() && m.groupCount() >= 2){
					String s1 = m.group(1);
					String s2 = m.group(2);
					if(StringUtils.isEqual(s1, nameKey) && StringUtils.isEqual(s2, f.length() + "")){
						return file;
					}
				}
			}
		}
		// An empty string, never null, means the folder is missing or no file matched; callers
		// test the result with isNotEmpty.
		return "";
	}
	
	/**
	 * 是管理器可用状态
	 * @return true,可用，false 不可用
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private boolean isActiveStatus(int status) {
	    // The values 2 and 4 equal DownloadManager's running and paused status codes, so running,
	    // paused and pending downloads count as active; successful and failed ones do not.
	    return status == STATE_RUNNING || status == STATE_PAUSED ||
	            status == DownloadManager.STATUS_PENDING;
	}

	/**
	 * 获得下载总大小
	 * @param id 下载ID
	 * @return 总大小
	 */
	@SuppressLint("NewApi")
	private int getTotalSize(long id) {
		// Gives 0 when the manager has no row for the id; the cursor is closed whether or not a
		// row was found.
		int size = 0;
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
		Cursor cursor = null;
		try{
			cursor = dm.query(query);
			if(cursor != null && cursor.moveToFirst()){
				size = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
	        }
		}finally{
			if (cursor != null)
	            cursor.close();
		}
		return size;
	}
	
	/**
	 * 判断当前手机是否有可用的下载管理器
	 */  
	public static boolean isManagerAvailable() {  
		// The downloads content provider is queried only from API 9; a non-null cursor from it is
		// taken to mean the manager is available.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){  
			Cursor c = ToastUtil.getContext().getContentResolver().query(Uri.parse(DOWNLOADS_URI_STRING), null, null, null, null);  
			if (c != null) {  
				c.close();  
				return true;  
			}  
		}  
		return false;  
	} 
	
	public long downloadByManager(String url,String contentDisposition,String mimeType,long packageId,boolean showProgress){
		// With no name, the target file is named from the URL hash and packageId.
		return downloadByManager(url,contentDisposition,mimeType,packageId,showProgress,null);
	}

	/**
	 * 下载管理器下载
	 * @param url 下载链接
	 * @param contentDisposition 内容特征
	 * @param mimeType mime类型
	 * @param showProgress 是否显示进度
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public long downloadByManager(String url,String contentDisposition,String mimeType,long packageId,boolean showProgress,String name){
		// Returns the enqueued id, or -1 when the network is down, no SD card is mounted, the
		// folder cannot be made, the URL is empty or useDownloadManager is false; only the network
		// and folder failures reach the callback as CALLBACK_ERROR, the others show a toast, log
		// or do nothing.
		Logger.debug(LOG_TAG, "DownloadByManager", String.format("下载管理器下载：url=%s,contentDisposition=%s,mimeType=%s",url,contentDisposition,mimeType));
		currentUrl = url;
		long id = -1;
		if(!NetworkUtil.isNetworkAvailable(context)){
			// Marks the failure in the inherited state field before reporting it.
			state = -1;
			if(callback != null){
				callback.callback(CALLBACK_ERROR, "下载失败,请检查网络设置");
			}
		}else if(HtmlUtils.isSdCardMounted())	{
			File dir = new File(HtmlUtils.getSdCardPath() + File.separator + DOWNLOAD_DIR);
			if(dir.exists() || dir.mkdirs()){
				if(StringUtils.isNotEmpty(url)){
					// e.g. packageId 5242880 gives <hash>_5242880.apk; a non-null name replaces
					// this pattern entirely.
					String fileName = name == null ? String.format(FILE_NAME_FORMAT,ByteHasher.hash(url),packageId) : name;
					targetFile =  new File(dir.getAbsoluteFile() +File.separator + fileName);
					// An earlier file at this path is removed so the download starts from an empty
					// destination.
					if(targetFile.exists()){
						targetFile.delete();
					}
					if(useDownloadManager){
						Logger.debug(LOG_TAG, "DownloadMyManager", "开始下载：" + fileName);
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
						request.setDestinationUri(Uri.fromFile(targetFile));
						request.setVisibleInDownloadsUi(true);  
						request.setShowRunningNotification(true);  
						int sdkInt = Build.VERSION.SDK_INT;
						// The notification visibility setting needs API 14 (sdk above 13); older
						// devices keep only the running notification set above.
						if(sdkInt > 13){
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						}
						// Receiver and observer are registered once and shared by later downloads
						// until CompleteReceiver unregisters them; clearing taskMap here drops
						// entries left from an earlier registration.
						if(completeReceiver == null){
							completeReceiver = new CompleteReceiver();
							taskMap.clear();
							IntentFilter filter = new IntentFilter();
							filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
							filter.addAction(ACTION_NOT_COMPLETE);
							context.registerReceiver(completeReceiver, filter);
						}
						if(downloadObserver == null)
						{
							downloadObserver = new DownloadObserver();
							// Suppression is set only when the observer is created: with
							// showProgress true, onChange posts nothing, so no progress, size
							// check or timeout refill happens while it stays registered.
							downloadObserver.setSuppressed(showProgress);
							context.getContentResolver().registerContentObserver(DOWNLOADS_URI, true, downloadObserver);
						}
						request.setMimeType(mimeType);
						request.setVisibleInDownloadsUi(true);  
						DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
						// Arms the single length and head check that ProgressHandler runs for this
						// download.
						needsVerify = true;
						downloadId =  dm.enqueue(request);
						id = downloadId;
						Logger.debug(LOG_TAG, "DownloadByManager", downloadId +"");
						// The timer task lowers this once a second while timeoutEnabled, and
						// ProgressHandler refills it whenever the byte count changes, so about 40
						// seconds without new bytes end the download.
						timeoutCounter = DEFAULT_TIMEOUT_COUNT;
						if(timer == null){
							// Daemon timer, so it does not keep the process alive.
							timer = new Timer(true);
						}
						if(timeoutTask == null){
							timeoutTask = new TimerTask() {
								public void run() {
									if(timeoutEnabled){
										timeoutCounter--;
										if(timeoutCounter <= 0  && callback != null){
											// Stops this task and the whole timer, then posts to
											// GlobalVars.globalHandler so the cancel and
											// CALLBACK_TIMEOUT run on that handler's thread
											// instead of the timer thread.
											cancel();
											timer.cancel();
											GlobalVars.globalHandler.post(new Runnable() {
												public void run() {
													// Reads downloadId when it runs, so it cancels
													// whichever download was enqueued last.
													cancelDownload(downloadId);
													callback.callback(CALLBACK_TIMEOUT, "连接超时！");
													Logger.debug(LOG_TAG, "DownloadMyManager", "下载连接超时");
												}
											});
										}
									}
								}
							};
							enableTimeout();
							// Ticks start at once and repeat every 1000 ms.
							timer.schedule(timeoutTask, 0, 1000);
						}
						// The shared observer follows only the newest id, so progress is reported
						// for the latest download alone.
						downloadObserver.setDownloadId(downloadId);
						synchronized (taskMap) {
							// The UpdateInfo fields hold other values here: forced keeps
							// showProgress, url keeps contentDisposition, md5 keeps the MIME type
							// and name keeps the URL; CompleteReceiver reads the MIME type back
							// through getMd5.
							UpdateInfo task = new UpdateInfo();
							task.setForced(showProgress);
							task.setUrl(contentDisposition); 
							task.setMd5(mimeType);
							task.setName(url);
							taskMap.put(id, task);
						}
					}
				}
				else{
					Logger.error(LOG_TAG, "HttpDownload", "url为空");
					ToastUtil.showToast("url为空");
				}
			}else{
				ToastUtil.showToast("创建下载目录失败,请尝试重启游戏");
				if(callback != null)
					callback.callback(CALLBACK_ERROR, "下载失败,请检查SD卡");
			}
		}else{
			ToastUtil.showToast("未找到存储卡，请启用后重试");
		}
		return id;
	}
	
	
	/**
	 * 取消所有下载
	 */
	public void cancelAll(){
		// The timer is stopped first so no CALLBACK_TIMEOUT fires for downloads being cancelled;
		// every tracked id is then removed from the manager and forgotten, and the next enqueue
		// builds a new timer. HTTP threads are not touched.
		if(timeoutTask != null){
			timeoutTask.cancel();
			timeoutTask = null;
		}
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		synchronized (taskMap) {
			for(long key : taskMap.keySet()){
				cancelDownload(key);
			}
			taskMap.clear();
		}
	}
	
	/**
	 * 取消下载 
	 * @param name 下载ID
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public synchronized void cancelDownload(long name)
	{
			// Synchronized on this instance so calls from the timeout runnable, the receiver and
			// cancelAll do not overlap.
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			dm.remove(name);
	}
	
	/**
	 * 设置验证器
	 * @param verifier 验证接口
	 */
	public void setVerifier(UpdatePackage verifier){
		this.verifier = verifier;
	}
	
	/**
	 * 调用浏览器下载 
	 * @param url 下载链接
	 */
	public void openInBrowser(String url){
		Logger.debug(LOG_TAG, "DownloadByBroswer", "");
		Intent intent = new Intent();
		// NEW_TASK is needed to start an activity from a non-Activity context; if no app handles
		// the URL the user gets a toast instead of a crash.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		try{

            context.startActivity(intent);
        }
        catch(ActivityNotFoundException ane) {
        	ToastUtil.showToast("下载失败,不存在下载程序");
			Logger.error(LOG_TAG, "DownloadByManager", "下载失败,不存在下载程序");
        } 
	}
	
	/**
	 * 设置是否使用管理器 
	 * @param use 是否使用管理器
	 */
	public void setUseManager(boolean use){
		// When false, downloadByManager still checks network, SD card and folder, but enqueues
		// nothing and returns -1.
		useDownloadManager = use;
	}
	
	/**
	 * http下载
	 * @param url 下载链接
	 * @param contentDisposition 内容
	 * @param mimeType mime类型
	 * @return 是否下载
	 */
	public synchronized boolean downloadByHttp(String url,String contentDisposition,String mimeType){
		// A null filepath selects the default downloads folder on the SD card.
		return downloadByHttp(url,null,contentDisposition,mimeType);
	}

	/**
	 * http下载
	 * @param url 下载链接
	 * @param filepath 文件路径
	 * @param contentDisposition 内容
	 * @param mimeType mime类型
	 * @return 是否下载
	 */
	public synchronized boolean downloadByHttp(String url,String filepath, String contentDisposition, String mimeType){
		// Returns true once the folder exists, whether a new thread starts or the URL is already
		// downloading; false only when the folder cannot be made. The download, its checks and any
		// retries run on the new thread and never use the callback.
		boolean started = false;
		Logger.debug(LOG_TAG, "downloadByHttp", String.format("HTTP后台下载：url=%s,contentDisposition=%s,mimeType=%s",url,contentDisposition,mimeType));
		currentUrl = url;
		if(filepath == null){
			filepath = HtmlUtils.getSdCardPath() + File.separator + DOWNLOAD_DIR;
		}
		File dir = new File(filepath);
		boolean create = true;
		if(!dir.exists()){
			create = create && dir.mkdirs();
		}
		if(!create){
			Logger.error(LOG_TAG, "downloadByHttp", "创建下载目录失败");
		}
		else{
			// activeUrls is static, so one URL is fetched by at most one thread across all
			// instances; that thread removes it when it ends.
			synchronized (activeUrls) {
				if(activeUrls.contains(url)){
					Logger.debug(LOG_TAG, "downloadByHttp", "已经存在下载");
				}
				else{ 
					activeUrls.add(url);
					new Thread(new Runnable() {
						InputStream inputStream = null;
						FileOutputStream fileOutput = null;
						FileLock fileLock = null;
                        @Override
						public void run() {
                        	// The remote size goes into the file name; -1 means it could not be
                        	// had and nothing is downloaded. e.g. a 5242880-byte file becomes
                        	// <hash>_5242880.apk.
                        	long id = HtmlUtils.getRemoteFileSize(url);
							if(id != -1){
								String fileName = String.format(FILE_NAME_FORMAT,ByteHasher.hash(url),id);
								String filePath = HtmlUtils.getSdCardPath() + File.separator + DOWNLOAD_DIR + File.separator + fileName;
								File file = new File(filePath);
								try{
									if(!file.exists()){
										file.createNewFile();
									}
									// Opening the stream truncates any old content; tryLock
									// returns null when another process holds the lock, and then
									// this thread leaves without writing.
									fileOutput = new FileOutputStream(file);
									fileLock = fileOutput.getChannel().tryLock();
									if(fileLock != null && fileLock.isValid()){
										Logger.debug(LOG_TAG, "downloadByHttp","获取下载文件锁成功");  
										HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
										Logger.debug(LOG_TAG, "downloadByHttp", "下载开始: " + filePath);
										inputStream = conn.getInputStream();
										// Checks run only when a verifier is set and accepts this
										// URL; otherwise the bytes are saved as received.
										boolean verify = verifier == null  || !verifier.checkUrl(url) ? false : true;
										int totalSize = conn.getContentLength();
										/** 长度校验 */
										if(verify){
											// First of three checks: the Content-Length must match
											// what the verifier expects. On failure the download
											// restarts from verifier.getFileName() and this thread
											// returns, its finally block still releasing the lock
											// and the URL.
											if(!verifier.matchesSize(totalSize)){
												Logger.debug(LOG_TAG, "downloadByHttp", "文件长度校验失败");
												StatsReporter.report("st_downLoad_fileLength_f");
												downloadByHttp(verifier.getFileName(),filePath,contentDisposition, mimeType);
												return;
											}
											StatsReporter.report("st_downLoad_fileLength_s");
											Logger.debug(LOG_TAG, "downloadByHttp", "文件长度校验成功");
										}
										/** 头校验 */ 
										byte[] buffer = new byte[totalSize >= 10 * 1024 ? 10 * 1024 : totalSize];
										int pos = 0;
										int n;
										// read can return fewer bytes than asked, so it loops
										// until the buffer is full or the stream ends; pos then
										// counts the bytes really held.
										while(pos < buffer.length && (n = inputStream.read(buffer, pos, buffer.length - pos)) != -1){
											pos += n;
										}
										if(verify){
											// The head is hashed before anything is written, so a
											// bad head leaves the file empty.
											if(!verifier.verifyHash(buffer)){
												StatsReporter.report("st_downLoad_md5_f");
												Logger.debug(LOG_TAG, "downloadByHttp", "文件头校验失败");
												downloadByHttp(verifier.getFileName(),filePath, contentDisposition, mimeType);
												return;
											}
											StatsReporter.report("st_downLoad_md5_s");
											Logger.debug(LOG_TAG, "downloadByHttp", "文件头校验成功");
										}
										// The head is written first and the rest streamed in 4 KiB
										// chunks, keeping the file in stream order.
										fileOutput.write(buffer, 0, pos);
										byte[] buf = new byte[4096];
										while((pos = inputStream.read(buf)) != -1){
											fileOutput.write(buf,0,pos);
										}
										fileOutput.flush();
										/** 尾校验 */
										if(verify){
											// The third check covers the whole file; on failure
											// the file is deleted before the retry.
											if(!verifier.verifyFile(file)){
												/** 下载失败了 删除文件  重新下载  */ 
												StatsReporter.report("st_downLoad_crc_f");
												if ( file.exists() && file.isFile() ) {
													file.delete();
													Logger.debug(LOG_TAG, "downloadByHttp", "delete file :" + file);
												}
												ToastUtil.showToast("文件校验失败,重新下载.");
												downloadByHttp(verifier.getFileName(),filePath, contentDisposition, mimeType);
												return;
											}
											StatsReporter.report("st_downLoad_crc_s");
											Logger.debug(LOG_TAG, "downloadByHttp", "文件尾校验成功");
										}
										Logger.debug(LOG_TAG, "downloadByHttp", "下载成功: " + filePath);
									}else{
										Logger.debug(LOG_TAG, "downloadByHttp", "下载文件已经被其他线程/进程锁定");
										return;
									}
								}catch(Exception e){
									e.printStackTrace();
									//统计Https下载
									if(null != currentUrl && currentUrl.startsWith("https")) {
										boolean isHttps = StringUtils.isNotEmpty(AppDownloader.findCachedApk(currentUrl));
										if(isHttps) {
											StatsReporter.report("st_downLoad_https_s");
										} else {
											StatsReporter.report("st_downLoad_https_f");
										}
									}
								}finally{
									// The lock is released before the stream closes, then the URL
									// is freed so a later call may download it again.
									try{
										if(fileLock != null){
											fileLock.release();
										}
										if(fileOutput != null){
											fileOutput.close();
										}
										if(inputStream != null){
											inputStream.close();
										}
									}catch(Exception e){
										e.printStackTrace();
									}
									activeUrls.remove(url);
								}
							}
							// Also reached when the remote size was -1, the one path that skips
							// the finally block above.
							activeUrls.remove(url);
						}
					}).start();
				}
				started = true;
			}
		}
		return started;
	}
	
	/**
	 * 启用超时检测 
	 */
	public void enableTimeout(){
		// Only this flag gates the countdown; the timer keeps ticking while it is false.
		timeoutEnabled = true;
	}
	
	/**
	 * 发送下载进度  
	 */
	public void postProgress(long id){
		// Packs queryProgress into one message: arg1 bytes so far, arg2 total bytes, obj the
		// status boxed as Integer, which ProgressHandler unboxes.
		int[] progressSize = queryProgress(id);
		progressHandler.sendMessage(progressHandler.obtainMessage(MSG_PROGRESS,progressSize[0],progressSize[1],progressSize[2]));
	}
	
	/**
	 * 禁用超时检测  
	 */
	public void disableTimeout(){
		// Pauses the countdown without resetting it; enableTimeout resumes from the count left.
		timeoutEnabled = false;
	}
	
	/**
	 * 重新下载 
	 */
	public void retryDownload(String url){
		// On API 10 to 13 the caller is asked through CALLBACK_HTTP_FALLBACK to fetch url another
		// way; otherwise the verifier's file name is enqueued again with showProgress false and
		// its remote size as packageId, so the new file is named <hash>_<size>.apk. That branch
		// needs a verifier.
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		if(sdkVersion > 9 && sdkVersion < 14){
			if(callback != null){
				callback.callback(CALLBACK_HTTP_FALLBACK,url);
			}
		}else{
			long id = HtmlUtils.getRemoteFileSize(verifier.getFileName());
			downloadByManager(verifier.getFileName(),"",MIME_APK,id,false);
		}
	}
	
	/** 
	 * 查询进度  
	 * @param id 
	 * 
	 * @return progress 
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public int[] queryProgress(long id) {
		// Returns {bytes so far, total bytes, status}; with no row for the id it stays {-1, -1,
		// 0}, and 0 is not a DownloadManager status, so ProgressHandler treats it as inactive.
		int[] progress = new int[3];
		progress[0] = -1;
		progress[1] = -1;
		progress[2] = 0;
		DownloadManager dm = (DownloadManager )context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
		Cursor cursor = null;
		try{
			cursor = dm.query(query);
			if(cursor != null && cursor.moveToFirst()){
				progress[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				progress[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				progress[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
	        }
		}finally{
			if (cursor != null)
	            cursor.close();
		}
		return progress;
	}
	
	/**
	 * Handles both the system completion broadcast and the ACTION_NOT_COMPLETE broadcast sent by
	 * ProgressHandler, acting only on the latest download id.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private class CompleteReceiver extends BroadcastReceiver {
		@Override 
		public synchronized void onReceive(Context ctx, Intent aIntent){
			Logger.debug(LOG_TAG, "CompleteReceiver", "receiver completeBroadcast");
			// Both fields are nulled together when unregistering, so a broadcast arriving after
			// cleanup is ignored.
			if(completeReceiver != null  && downloadObserver != null){  
				DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE); 
				long id = aIntent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);  
				// Broadcasts for other ids are ignored entirely, including the running-download
				// check below.
				if(downloadId == id)
				{
					// taskMap.remove lets each id be handled once; a repeated broadcast finds no
					// entry and goes straight to the running check.
					if(-1 != id && taskMap.containsKey(id)){
						String mimeType = null;
						synchronized (taskMap) {
							UpdateInfo task = taskMap.remove(id);
							mimeType = task.getMd5();
						}
						// Only tasks stored with the APK MIME type are checked, installed or
						// reported; others are just dropped from taskMap.
						if(StringUtils.isNotEmpty(mimeType) && StringUtils.isEqual(MIME_APK,mimeType)){
							DownloadManager.Query query = new DownloadManager.Query();  
							query.setFilterById(id); 
							Cursor c = dm.query(query); 
							if(c != null && c.moveToFirst()){  
								int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)); 

								if(DownloadManager.STATUS_SUCCESSFUL == status){  
									//统计Https下载
	                            	if(null != currentUrl && currentUrl.startsWith("https")) {
	                            		StatsReporter.report("st_downLoad_https_s");
	                            	}
	                            	String fileUri = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
	                            	boolean verify = verifier != null && verifier.checkUrl(currentUrl); 
	                            	/** 检验文件 */
	                            	if(verify){
	                            		String path = fileUri.replace("file://", "");
	                            		boolean verifyFile = verifier.verifyFile(new File(path)); 
	                            		// On a failed whole-file check the file is deleted and
	                            		// retryDownload starts again; returning here skips the
	                            		// timer cleanup and the running-download check.
	                            		if(!verifyFile){
	                            			Logger.debug(LOG_TAG, "CompleteReceiver", "文件尾校验失败");
	                            			StatsReporter.report("st_downLoad_crc_f");
	                            			File file = new File(Uri.parse(fileUri).getPath());
	                            		    if ( file.exists() ) {  
	                            		    	file.delete(); 
	                            		    }
	                            		    retryDownload(verifier.getFileName());
	                            		    ToastUtil.showToast("文件校验失败,重新下载.");
	                            		    return;
	                            		}else{
	                            			StatsReporter.report("st_downLoad_crc_s");
	                            		}
	                            	}
	                            	
									Logger.debug(LOG_TAG, "CompleteReceiver", String.format("下载成功，status = %d", status));
									// The caller gets the local URI first, then installation is
									// started from the same URI.
									if(callback != null && status == DownloadManager.STATUS_SUCCESSFUL)	{
										callback.callback(CALLBACK_SUCCESS,fileUri);
									}
									HtmlUtils.installApk(fileUri);
								}else{
									//统计Https下载
	                            	if(null != currentUrl && currentUrl.startsWith("https")) {
	                            		StatsReporter.report("st_downLoad_https_f");
	                            	}
									// For failures the reason is an error code and for pauses a
									// PAUSED_ code, so it is read once before either branch.
									int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
									if(DownloadManager.STATUS_FAILED == status){
										Logger.debug(LOG_TAG, "CompleteReceiver", String.format("下载失败，status = %d, reason = %d", status, reason));
										// The default covers reasons not listed; several
										// network-related codes share one message.
										String errorMessage = "下载过程中出现未知错误";
										switch(reason)
										{
											case DownloadManager.ERROR_CANNOT_RESUME:
												errorMessage = "下载过程中出现未知错误,请检查网络设置";
												break;
											case DownloadManager.ERROR_DEVICE_NOT_FOUND:
												errorMessage = "找不到SD卡";
												break;
											case DownloadManager.ERROR_FILE_ERROR:
												errorMessage = "文件写入错误";
												break;
											case DownloadManager.ERROR_HTTP_DATA_ERROR:
												errorMessage = "下载过程中出现未知错误,请检查网络设置";
												break;
											case DownloadManager.ERROR_INSUFFICIENT_SPACE:
												errorMessage = "SD卡空间不足";
												break;
											case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
												errorMessage = "下载过程中出现未知错误,请检查网络设置";
												break;
											case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
												errorMessage = "下载过程中出现未知错误,请检查网络设置";
												break;
											case DownloadManager.ERROR_UNKNOWN:
												errorMessage = "下载过程中出现未知错误,请检查网络设置";
												break;
											// Besides its message, this reason deletes the partial
											// file at the local URI before the download is
											// removed.
											case 1009:
												errorMessage = "文件写入失败，请重试";
												String fileUri = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
												File file = new File(Uri.parse(fileUri).getPath());
			                        		    if ( file.exists() && file.isFile() ) {  
			                        		    	file.delete(); 
			                        		    	Logger.debug(LOG_TAG, "CompleteReceiver", "delete file :" + fileUri);
			                        		    }
												break;
										}					
										
										// The failed entry is removed from the manager before
										// CALLBACK_ERROR is sent.
										cancelDownload(id);
										if(callback != null){
											callback.callback(CALLBACK_ERROR,errorMessage);
										}
									}
									else if(DownloadManager.STATUS_PAUSED == status){
										// A pause shows only a toast; the download stays queued
										// and no callback fires.
										switch(reason)	{
											case DownloadManager.PAUSED_WAITING_TO_RETRY:
											case DownloadManager.PAUSED_UNKNOWN:
												ToastUtil.showToast("未知原因导致暂停");
												break;
											case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
											case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
												ToastUtil.showToast("网络中断，等待重连");
												break;
										}
									}
								}
								// Once this id has been handled, the timeout timer is stopped and
								// dropped, so the next downloadByManager builds a new one.
								timeoutTask.cancel();
								timer.cancel();
								timer = null;
								timeoutTask = null;
							}
							c.close();
						}
					}
					//判断是否还有正在运行的下载
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
					Cursor c = dm.query(query);
					int running = c.getCount();
					c.close();
					
					/** 停止接受消息 */  
					if(running <= 0){
						context.unregisterReceiver(completeReceiver);  
						taskMap.clear();
				        completeReceiver = null;
						context.getContentResolver().unregisterContentObserver(downloadObserver);
						downloadObserver = null;
					}
				}
			}  
		}
	}
	
	/**
	 * Handler() binds to the Looper of the thread that creates this downloader, and the observer
	 * reports through it, so progress, checks and progress callbacks all run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private class ProgressHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
				case MSG_PROGRESS:
					int status = (Integer)msg.obj;
					// A finished, failed or missing download is not active: unless it succeeded,
					// an ACTION_NOT_COMPLETE broadcast for the observer's id hands it to
					// CompleteReceiver; success is left to the system completion broadcast.
					if(!isActiveStatus(status)){
						if(downloadObserver != null && completeReceiver != null && status != DownloadManager.STATUS_SUCCESSFUL){
							Intent aIntent = new Intent(ACTION_NOT_COMPLETE);
							aIntent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadObserver.getDownloadId()); 
						    GlobalVars.context.sendBroadcast(aIntent); 
						}
						break;
					}
					int totalSize =msg.arg2;
					/** 返回无效大小时间  不做处理 */
					if(totalSize < 0){
						break;
					}
					boolean verify = verifier != null && verifier.checkUrl(currentUrl);  
					/** 检验长度 */ 
					if(verify&&needsVerify){
						boolean verifyLength = verifier.matchesSize(totalSize);
						boolean verifyFileHead =true;
						if(verifyLength){
							int realSize = msg.arg1;
							if(realSize >10*1024 || (totalSize<10*1024&&totalSize==realSize)){
								needsVerify=false;
								StatsReporter.report("st_downLoad_fileLength_s");
								verifyFileHead = verifier.verifyFileHead(targetFile, totalSize);
								if(verifyFileHead){
									StatsReporter.report("st_downLoad_md5_s");
								}else{
									StatsReporter.report("st_downLoad_md5_f");
								}
							}
						}else{
							StatsReporter.report("st_downLoad_fileLength_f");
						}
						// A wrong length or head cancels the download, deletes the partial target
						// file and enqueues again from the verifier's file name.
						if(!verifyLength||!verifyFileHead){  
							cancelDownload(downloadId);
							if(targetFile.exists()){
								targetFile.delete();
							}
							retryDownload(verifier.getFileName());
							break;
						}
					}
					
					// Any change in the byte count refills the timeout counter; a stalled count
					// lets it run down.
					if(bytesSoFar != msg.arg1){
						timeoutCounter = DEFAULT_TIMEOUT_COUNT;
						bytesSoFar = msg.arg1;
					}
					if(callback != null){
						// Percent is bytes so far over total; e.g. 2500000 of 10000000 gives 25.
						callback.callback(CALLBACK_PROGRESS,(int)((float)bytesSoFar /(float)totalSize * 100));
					}
					break;
			}
		}
	}
	
	/**
	 * Registered on the downloads URI with descendants, so it fires for any change there and
	 * always queries its own stored id.
	 */
	class DownloadObserver extends ContentObserver{
		private long downloadId;
		private boolean suppressed;
		public DownloadObserver(){
			// Passing progressHandler makes onChange run on that handler's thread.
			super(progressHandler);
		}
		public long getDownloadId(){
			return downloadId;
		}
		public void setDownloadId(long downloadId){
			this.downloadId = downloadId;
		}
		public void setSuppressed(boolean suppressed){
			this.suppressed = suppressed;
		}
		@Override
		public void onChange(boolean selfChange){
			if(!suppressed){
				postProgress(downloadId);
			}
		}
	}
}
