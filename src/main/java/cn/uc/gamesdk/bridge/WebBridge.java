/*
 * Hosts a WebView inside an activity-backed bridge, loads pages into it with query parameters
 * filled from SDK global state, and passes native events such as back presses, history changes and
 * teardown into the page's JavaScript. Loads start at loadUrl, showWebPage or postUrl. They append
 * parameters, then on the UI thread lazily build the layout, WebView, clients, service manager and
 * callback server through initWebUI, push the URL on the url stack and load it. The state field
 * guards lifecycle calls so finish runs its teardown once. A static weak reference and flag let
 * any caller clear the WebView cache, even before a WebView exists.
 */
package cn.uc.gamesdk.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.bridge.api.BridgeInterface;
import cn.uc.gamesdk.bridge.api.ServiceManager;
import cn.uc.gamesdk.core.view.LoadingSpinner;
import cn.uc.gamesdk.core.view.SoftKeyboardLayout;
import cn.uc.gamesdk.core.view.BaseBridge;
import cn.uc.gamesdk.lib.config.AppConfig;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.common.UrlParamUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.download.DownloadTask;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.CheckUtil;
import cn.uc.gamesdk.lib.util.NetworkUtil;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBridge extends BaseBridge implements BridgeInterface {
	public static final String	CLASS_NAME					= "WebBridge";
	/** JAVASCRIPT_PREFIX Javascript前缀. */
	private static final String JAVASCRIPT_PREFIX			= "javascript:";
	/** HTTP_PREFIX 标准http前缀. */
	private static final String	HTTP_PREFIX					= "http://";
	/** HTTPS_PREFIX 标准https前缀. */
	private static final String	HTTPS_PREFIX				= "https://";
	/**
	 * LOADING_TIP_CONTENT默认Spinner内容
	 */
	public static final String	LOADING_TIP_CONTENT			= "正在加载";
	/** PROGRESS_UPDATE 进度更新Flag. */
	public static final int		PROGRESS_UPDATE				= 0;
	/**
	 * 标记：webview创建后清除一次缓存
	 */
	private static boolean		clearCacheOnNextLoad		= false;
	/**
	 * 当前webview的弱引用
	 */
	private static WeakReference<WebView>	webViewRef			= null;
	/**
	 * 全局定时器
	 */
	private static final Timer	timer						= new Timer();
	
	/* 当前WebBridgeActivity状态 */
	/** STATE_NONE 初始化. */
	protected static int		STATE_NONE					= 0;
	/** STATE_RESUMED resume后. */
	protected static int		STATE_RESUMED				= 1;
	/** STATE_FINISHED Finish掉. */
	protected static int		STATE_FINISHED				= 2;
	
	/**
	 * 核心的WebView.
	 */
	protected BridgeWebView		webView;
	/**
	 * Created once in initWebUI; sendJavascript passes statements to it and drops them while it is
	 * still null.
	 */
	public CallbackServer		callbackServer;
	/**
	 * Created once in initWebUI with the current webView and told about resume and destroy;
	 * clearWebview does not reset it, so a rebuilt WebView keeps the first manager.
	 */
	protected ServiceManager	serviceManager;
	/**
	 * Chosen in setupWebview by SDK level: the API-11 variant from level 11 up, the base client
	 * below that.
	 */
	protected WebViewClient		webViewClient;

	/** 当前WebBridgeActivity所处的进度. */
	protected int				progress					= 0;
	/** 当前WebBridge所需要控制任务的延时的毫秒数. */
	protected int				timeout						= 40 * 1000;
	/** 为false时，pause/resume时暂停/恢复WebView的计时器. */
	protected boolean			timersEnabled				= true;
	/** history back是否可用. */
	private boolean				backHistoryEnabled			= true;
	/** Android系统返回键是否可退出. */
	private boolean				keyboardBackExitEnabled		= true;
	/** backbutton是否被Javascript重载. */
	private boolean				backButtonBound				= false;
	/** 栈: 存放已加载过的url链接. */
	public Stack<String>		urls						= new Stack<String>();
	/** currentUrl 当前加载的Url. */
	public String				currentUrl					= null;
	/** 网页加载进度条. */
	private BridgeProgressBar	progressBar					= null;
	/** 输入框，仅用于触发键盘响应. */
	private EditText			inputEditText				= null;
	
	/** 当前WebBridge所处的状态. */
	protected int				state						= WebBridge.STATE_NONE;

	/**
	 * @function stopLoadingListener 手动停止加载事件
	 */
	private View.OnClickListener stopLoadingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Set as the spinner's click listener in spinnerStart, so tapping the loading spinner
			// aborts the current page load; the null check covers taps after clearWebview.
			if (null != webView) {
				webView.stopLoading();
			}
		}
	};
	
	/**
	 * 处理UI事件消息句柄.
	 * @function mHandler 处理节点
	 */
	public Handler mHandler = new Handler() {
		// Bound to the looper of the thread that constructs the bridge, so progress messages
		// posted from any thread update the bar on that thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			/** 更新进度条. */
			case PROGRESS_UPDATE:
				// msg.obj must be an Integer for PROGRESS_UPDATE messages, or the cast throws; the
				// bar may already be null after onDestroy.
				int newProgress = (Integer) msg.obj;
				if (progressBar != null) {
					progressBar.setProgress(newProgress);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 构造函数.
	 * @param activity
	 */
	public WebBridge(Activity activity) {
		super(activity);
		this.containerMode = 1;

	}
	
	/**
	 * 为url参数补全值：值为空时取本地对应的值，client_info单独拼装
	 * @function addAppendParamsValue
	 * @param urlParams
	 * @return Map<String, String>
	 */
	private Map<String, String> addAppendParamsValue(Map<String, String> urlParams) {
		// Returns null for a null or empty map, otherwise a new map with the same keys. An empty
		// value is filled from getAppendParamValue, and a client_info value, filled or given, is
		// always rewritten by configClientInfo. Example: {sid:"", gameid:"5"} becomes
		// {sid:currentSid, gameid:"5"}.
		Map<String, String> paramsValue = null;

		if (null != urlParams) {
			for (String key : urlParams.keySet()) {
				String urlValue = urlParams.get(key);
				if (StringUtils.isEmpty(urlValue)) {
					urlValue = getAppendParamValue(key);
				}
				
				if (key.equals("client_info")) {
					urlValue = configClientInfo(urlValue);
				}

				if (null == paramsValue) {
					paramsValue = new HashMap<String, String>();
				}
				paramsValue.put(key, urlValue);
			}
		}
		return paramsValue;
	}
	
	/**
	 * @function appendParamsForPostUrl 生成append参数post
	 * @param url
	 * @return String
	 */
	private String appendParamsForPostUrl(String url) {
		// Builds a POST body instead of changing the URL: for each parsed key not already present
		// as ?key= or &key=, a key=value pair is appended. The separator is "?" or "&" depending
		// on whether the URL being checked already has a "?"; the result is the body text only.
		StringBuilder urlSb = new StringBuilder();

		// addAppendParamsValue returns null for an empty map, so this relies on parseParams
		// yielding null rather than an empty map when there is nothing to append.
		Map<String, String> urlParams = UrlParamUtil.parseParams(url);
		if (null != urlParams) {
			Map<String, String> appendParams = addAppendParamsValue(urlParams);
			
			for (String key : appendParams.keySet()) {
				String appendChar = url.lastIndexOf("?") == -1 ? "?" : "&";
				// 参数中是否已经存在此参数
				if (!url.contains("&" + key + "=") && !url.contains("?" + key + "=")) {
					// 加上append前面的字符和append的key
					urlSb.append(appendChar + key + "=");
					// 加上append的value
					urlSb.append(appendParams.get(key));
					url = url + urlSb.toString();
				}
			}
		}

		return urlSb.toString();
	}

	private String appendParamsForUrl(String url) {
		// 存放传入的URL，从末尾开始追加对应的参数
		StringBuilder urlSb = new StringBuilder(url);
		// Parses the keys to append and fills their values, then appends each key not already in
		// the URL. The first pair starts with "?" only if the URL has none. When the URL holds
		// "#!", pairs are inserted before it instead of at the end. Keys come from a HashMap, so
		// the order of appended pairs is not fixed.
		Map<String, String> urlParams = UrlParamUtil.parseParams(url);
		// 如果参数解析成功
		if (null != urlParams) {
			urlParams = addAppendParamsValue(urlParams);
			
			// 存放当前追加的一个参数
			StringBuilder appendKeySb = new StringBuilder();
			String appendChar = url.lastIndexOf("?") == -1 ? "?" : "&";

			int index = url.indexOf("#!");

			for (String key : urlParams.keySet()) {
				// 如果url中不包含该参数，进行后续操作
				if (!Pattern.compile(String.format("[&?]%s%s", key, "=")).matcher(url).find()) {
					appendKeySb.append(appendChar);
					appendKeySb.append(key);
					appendKeySb.append("=");
					appendKeySb.append(urlParams.get(key));

					if (index == -1) {
						urlSb.append(appendKeySb);
					} else {
						// 插在"#!"之前，后续参数跟在已插入的参数后面
						urlSb.insert(index, appendKeySb);
						index += appendKeySb.length();
					}

					// The builder is reused per key, so it is emptied here; all pairs after the
					// first start with "&".
					appendKeySb.delete(0, appendKeySb.length());
					// 之后的参数前匹配字符始终为"&"
					appendChar = "&";
				}
			}
		}

		return urlSb.toString();
	}

	/**
	 * 清除应用缓存目录中过期的文件
	 * @function clearCache 清除缓存
	 * @param activity
	 * @param timeToCompare 保留的天数，早于此的缓存被清除
	 */
	public static void clearCache(Context activity, int timeToCompare) {
		
		// timeToCompare is in days; 0 removes every file modified before now.
		clearCacheFolder(activity.getCacheDir(), timeToCompare);
	}
	
	/**
	 * Walks dir depth first and deletes every file or directory last modified more than daysAmount
	 * days ago, returning how many deletes succeeded. Children are handled before their parent, so
	 * an emptied directory can then be deleted too. Example: daysAmount 3 gives a cutoff of now
	 * minus 259200000 ms. Any exception stops the walk of that directory and is logged, keeping
	 * the count so far.
	 */
	static int clearCacheFolder(File dir, int daysAmount) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, daysAmount);
					}
					if (child.lastModified() < new Date().getTime() - daysAmount * 86400000L) {
						if (child.delete()) {
							deletedFiles += 1;
						}
					}
				}
			} catch (Exception e) {
				Log.e(CLASS_NAME, String.format("Failed to clean the cache, error %s", e.getMessage()));
			}
		}
		return deletedFiles;
	}
	
	/**
	 * @function clearWebviewCache 清除webview的缓存数据
	 * @param context
	 */
	public static void clearWebviewCache(Context context) {
		// The application context is used so the cache dir and databases are the app's, whatever
		// context is passed.
		context = context.getApplicationContext();
		// clear cache
		clearCache(context, 0);
		// clear webview data
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}
	
	/**
	 * 参数中用URLEncoder编码
	 * @function configClientInfo
	 * @param infoParams json格式
	 * @return String
	 */
	private String configClientInfo(String infoParams) {
		// Turns a JSON object of requested fields into one string: for each known key present, a
		// name:value pair with the value URL-encoded, pairs joined by backticks in this fixed
		// order. The whole string is then encoded again. JSON values are ignored; only key
		// presence matters. Example: {"os":1} gives "os:android", returned as "os%3Aandroid".
		// Unparsable JSON yields "".
		StringBuilder infoStringBuilder = new StringBuilder();
		try {
			JSONObject infoJsonObject = new JSONObject(infoParams);
			if (infoJsonObject.has("imei")) {
				infoStringBuilder.append("imei:" + URLEncoder.encode(NetworkUtil.getImei(ToastUtil.getContext()))).append("`");
			}
			if (infoJsonObject.has("imsi")) {
				String imsi = NetworkUtil.getImsi(ToastUtil.getContext());
				// A missing IMSI becomes an empty value instead of being passed to the encoder.
				imsi = StringUtils.isEmpty(imsi) ? "" : imsi;
				infoStringBuilder.append("imsi:" + URLEncoder.encode(imsi)).append("`");
			}
			if (infoJsonObject.has("machine")) {
				infoStringBuilder.append("machine:" + URLEncoder.encode(android.os.Build.MODEL)).append("`");
			}
			if (infoJsonObject.has("app_name")) {
				infoStringBuilder.append("app_name:" + URLEncoder.encode(AppConfig.appName)).append("`");
			}
			if (infoJsonObject.has("os")) {
				infoStringBuilder.append("os:" + URLEncoder.encode("android")).append("`");
			}
			if(infoJsonObject.has("mac")){
				String mac = NetworkUtil.getMac(ToastUtil.getContext());
				mac = StringUtils.isEmpty(mac) ? "" : mac;
				// mac is the last field, so no backtick follows it; a trailing backtick remains
				// when mac is absent.
				infoStringBuilder.append("mac:" + URLEncoder.encode(mac));
			}
		} catch (JSONException e) {
			Logger.error(CLASS_NAME, "configClientInfo", e.getMessage());
			return "";
		}

		return URLEncoder.encode(infoStringBuilder.toString());
	}
	
	/**
	 * 通过对应的key，返回appendParam的value
	 * @function getAppendParamValue
	 * @param key 传入参数的Key
	 * @return String 参数对应的值，未知的key返回空串
	 */
	private String getAppendParamValue(String key) {
		// Maps a known append key to a value from global SDK state, stringified with "" + so
		// numeric ids become text. An empty key returns "" without any lookup. An unknown key is
		// reported through Logger.report and also returns "". gameid and gid map to the same game
		// id.
		String appendValue = "";
		if (StringUtils.isEmpty(key)) {
		} else if ("channelid".equals(key)) {
			appendValue = AppState.getChannelId();
		} else if ("cpid".equals(key)) {
			appendValue = "" + GlobalVars.gameParam.getCpId();
		} else if ("gameid".equals(key)) {
			appendValue = "" + GlobalVars.gameParam.getGameId();
		} else if ("gid".equals(key)) {
			appendValue = "" + GlobalVars.gameParam.getGameId();
		} else if ("serverid".equals(key)) {
			appendValue = "" + GlobalVars.gameParam.getServerId();
		} else if ("sid".equals(key)) {
			appendValue = GlobalVars.currentSid;
		} else if ("uid".equals(key)) {
			appendValue = "" + GlobalVars.ucid;
		} else if ("st".equals(key)) {
			appendValue = "" + GlobalVars.st;
		} else if ("si".equals(key)) {
			appendValue = AppState.getSi();
		} else if ("pGameId".equals(key)) {
			appendValue = "" + GlobalVars.portalGameId;
		} else if("9gIns".equals(key)){ // 是否安装九游
			appendValue = "" + HtmlUtils.isAppInstalled("cn.ninegame.gamemanager");
		} else {
			Logger.report(CLASS_NAME, "getAppendParamValue", "json", "server sent error info append is " + key, null, 62, "core_4.0.6");
		}
		return appendValue;
	}
	
	/**
	 * @function loadUrlIntoView 加载url对应的网页.
	 * @param url 将要加载的url
	 */
	private void loadUrlIntoView(final String url) {
		// A null URL only closes the bridge when nothing was ever loaded into it, then shows a
		// toast; otherwise the current page stays.
		if (url == null) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (urls.size() == 0) {
						finish();
					}
				}
			});
			ToastUtil.show("Url为空");
			
		} else {
			// Parameters are appended before the prefix test, so javascript: URLs go through the
			// same appending step.
			final String appendedUrl = appendParamsForUrl(url);
			
			// 处理以javascript开头的URL.
			if (appendedUrl.startsWith(JAVASCRIPT_PREFIX)) {
				Logger.debug(CLASS_NAME, "loadUrlIntoView", "WebBridge.loadUr = " + appendedUrl);
				// javascript: URLs are run in the current page only: they are not pushed on the
				// url stack, do not change currentUrl, and are dropped if the WebView is not built
				// yet.
				runOnUiThread(new Runnable() {
					public void run() {
						if (webView != null) {
							webView.loadUrl(appendedUrl);
						}
					}
				});
				
			} else {
				// currentUrl is set on the calling thread before the load runs; getCurrentDomain
				// and clearBridgeHistory read this value.
				this.currentUrl = appendedUrl;

				if (!url.startsWith(JAVASCRIPT_PREFIX)) {
					Logger.debug(CLASS_NAME, "loadUrlIntoView", String.format("%s: url=%s", CLASS_NAME, appendedUrl));
				}
				
				final WebBridge webBridge = this;
				Runnable runnable = new Runnable() {
					public void run() {
						if (webBridge.webView == null) {
							// The first real load builds the whole UI, including the WebView, so
							// loadUrl works on a bridge that has never been shown.
							initWebUI(appendedUrl);
						}
						Logger.debug(WebBridge.CLASS_NAME,"initWebUI","finished");
							
						urls.push(appendedUrl);
						try {
							webBridge.webView.loadUrl(appendedUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// Runs directly on the main thread so the load happens synchronously there; from
				// other threads it is posted to the UI thread.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					runOnUiThread(runnable);
				} else {
					runnable.run();
				}
			}
		}
	}
	
	/**
	 * 初始化WebView.
	 * @function setupWebview
	 */
	private void setupWebview() {

		int type = android.os.Build.VERSION.SDK_INT;
		// Clients are chosen once per WebView by SDK level: the level-7 chrome client from level 7
		// up.
		BridgeChromeClient client = type >= 7 ? new BridgeChromeClient7(this):new BridgeChromeClient(this);
	
		if(type>=11){
			webViewClient = new BridgeWebViewClient11(this);
		}else{
			webViewClient = new BridgeWebViewClient(this);
		}
        webView = new BridgeWebView(this,client,webViewClient);
        
		webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, 
						String userAgent, String contentDisposition, 
						String mimetype, long contentLength) {
					// Downloads go through TrustDomain with the download flag set; anything not
					// accepted only shows a toast and nothing is fetched.
					if (isDownUrlWhiteListed(url)) {
						DownloadTask downloadTask = new DownloadTask();
						// From GINGERBREAD up the task gets the content disposition and MIME type;
						// older devices use the URL-only legacy path.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
							downloadTask.download(url, contentDisposition, mimetype);
						}else{
							downloadTask.downloadLegacy(url);
						}
					}else{
						ToastUtil.show("该下载链接未授权");
					}
				}
			});
		
		// 保存webview的弱引用
		webViewRef = new WeakReference<WebView>(webView);
		
		// Consumes the one-shot request set by toClearWebviewRAMCacheOnce before any WebView
		// existed.
		if (clearCacheOnNextLoad) {
			webView.clearCache(false);
			clearCacheOnNextLoad = false;
		}
	}
	
	/**
	 * 清除webview内存缓存；webview尚未创建时，在创建后清除
	 */
	public static void toClearWebviewRAMCacheOnce() {
		//如果webview存在，直接清除内存
		GlobalVars.globalHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The flag is set only when no WebView has been created in this process yet. If
				// the weak reference exists but its WebView was collected, nothing is cleared and
				// no flag is set.
				if(null != webViewRef){
					WebView webView = webViewRef.get();
					if(null != webView){
						webView.clearCache(false);
					}
				}else{
					clearCacheOnNextLoad = true;
				}
			}
		});
	}
	
	@Override
	public boolean backHistory() {
		// Goes back in WebView history when history is enabled, the bridge is live and the WebView
		// can go back; otherwise the base class decides. Before going back, the page receives a
		// bridgebackhistory event carrying the URL of the entry it is about to show.
		boolean canGoBack = false;
		
		if (backHistoryEnabled && webView != null) {
			if (!isFinishing() && state != STATE_FINISHED) {
				if (webView.canGoBack()) {
					String s = null;
					
					final WebBackForwardList webBackForwardList = webView.copyBackForwardList();
					final WebHistoryItem webHistoryItem = webBackForwardList
							.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1);
					s = webHistoryItem.getUrl();
					// 转义后放入js字符串
					if (s != null) {
						// Backslashes are escaped before quotes so the URL stays one single-quoted
						// JS string; "it's" becomes "it\'s". A null URL is concatenated as the
						// literal null.
						s = s.replace("\\", "\\\\").replace("'", "\\'");
					}
					
					webView.loadUrl("javascript:"
									+ "try{"
									+ "bridge.fireDocumentEvent('bridgebackhistory', {"
									+ "'historyToBack' : '" + s + "' "
									+ "}); "
									+ "}catch(e){console.log(e);};");
					webView.goBack();
					
					canGoBack = true;
				}
				if (canGoBack) {
					// The history update runs 100 ms later on the shared Timer thread, not the UI
					// thread, giving goBack time to change the history.
					timer.schedule(new TimerTask() {
						public void run() {
							onUpdateWebviewHistory();
						}
					}, 100);
				} else {
					canGoBack = super.backHistory();
				}
			} else {
				canGoBack = super.backHistory();
			}
		} else {
			Logger.debug(CLASS_NAME, "backHistory", "Webbridge 返回历史没有生效");
			canGoBack = super.backHistory();
		}
		
		return canGoBack;
	}
	
	@Override
	public void bindBackButton(boolean override) {
		backButtonBound = override;
	}
	
	@Override
	public void clearBridgeHistory() {
		// Leaves the url stack holding only currentUrl, if set, so a later back press cannot
		// return to earlier pages. An exception, such as from a null webView, is swallowed, and
		// the stack may then be left empty.
		try {
			// Clear loading urls.
			urls.clear();
			// Clear webview history.
			webView.clearHistory();
			// 更新WebviewHistory状态
			onUpdateWebviewHistory();
			
			if (currentUrl != null) {
				urls.push(currentUrl);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 摧毁webview内容
	 */
	public void clearWebview() {
		if (null != webView) {
			// After this the next loadUrl sees a null webView and builds the UI again through
			// initWebUI.
			destoryBridgeRes();
		}
		webView = null;
	}
	
	@Override
	protected void clickLeftBtnAction() {
		super.clickLeftBtnAction();
	}
	
	@Override
	protected void clickRightBtnAction() {
	}
	
	/**
	 * 释放Webview资源
	 */
	public void destoryBridgeRes() {
		if (null != webView) {
			webView.stopLoading();
			// The destroy event is sent before about:blank replaces the page, so the page's
			// handlers still run in it.
			webView.loadUrl("javascript:"+"try{bridge.require('bridge/channel').onDestroy.fire();"+"}catch(e){console.log('exception firing destroy event from native');};");
			webView.loadUrl("about:blank");
		}

		if (null != serviceManager) {
			serviceManager.onDestroy();
		}

	}
	
	@Override
	public synchronized void finish() {
		
		// Synchronized and guarded by state, so only the first call tears down. If dismissing the
		// spinner throws, state is not set, yet onDestroy still runs.
		if (state == STATE_FINISHED) {
			return;
		} else {
			try {
				LoadingSpinner.dismiss();
				state = STATE_FINISHED;
			} catch (Exception e) {
				Logger.report(WebBridge.CLASS_NAME, "finish", "INNER", "", e, 2, "core_4.0.6");
			}
		}
		
		onDestroy();
	}
	
	@Override
	public String getCurrentDomain() {
		String domain = null;
		try {
			URL url = new URL(this.currentUrl);
			domain = url.getHost();
			domain = StringUtils.isBlank(domain) ? "localhost" : domain;
			Logger.debug(CLASS_NAME, "getCurrentDomain", "domain = " + domain);
		} catch (MalformedURLException e) {
			Logger.debug(CLASS_NAME, "getCurrentDomain", "domain获取失败 ");
		}
		
		return domain;
	}
	
	@Override
	public Stack<String> getUrls() {
		return urls;
	}
	
	public boolean hasBackHistory() {
		// False before the WebView exists.
		return webView == null ? false : webView.canGoBack();
	}
	
	@Override
	public void initUI(String url) {
		// 初始化ContentView
		if (rootLayout == null) {
			// The root is created only once; the SoftKeyboardLayout reports keyboard show and hide
			// to this bridge.
			rootLayout = new SoftKeyboardLayout(this);
			rootLayout.setBackgroundColor(Color.TRANSPARENT);
			SoftKeyboardLayout softKeyboard = (SoftKeyboardLayout) rootLayout;
			softKeyboard.addKeyboardListener(this);
		}
		
		// The base class runs first, since topBarView, used for the layout rules below, comes from
		// it.
		super.initUI(url);
		setupWebview();
		
		// add webview
		RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
		if (topBarView != null) {
			webViewLayoutParams.addRule(RelativeLayout.BELOW, topBarView.getId());
		}
		rootLayout.addView(webView, webViewLayoutParams);
		// add WebView Progress Bar
		RelativeLayout.LayoutParams progressBarLayoutParams;
		// The 4dp bar is added after the WebView under the same top bar, so it overlays the
		// WebView's top edge.
		progressBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.dipToPx(4));
		progressBar = new BridgeProgressBar(activity, null, android.R.attr.seekBarStyle);
		if (topBarView != null) {
			progressBarLayoutParams.addRule(RelativeLayout.BELOW, topBarView.getId());
		}
		rootLayout.addView(progressBar, progressBarLayoutParams);
		// 初始化输入框
		inputEditText = new EditText(activity);
		// A zero-size, hidden field at the bottom; showKeyboard makes it visible only so the soft
		// keyboard has a target.
		RelativeLayout.LayoutParams inputEditTextParams = new RelativeLayout.LayoutParams(0, 0);
		inputEditTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		inputEditText.setLayoutParams(inputEditTextParams);
		inputEditText.setVisibility(View.GONE);
		rootLayout.addView(inputEditText);
	}
	
	public void initWebUI(String url) {
		Logger.debug(WebBridge.CLASS_NAME, "init", "WebBridge.initWebUI()");
		Logger.trace(WebBridge.CLASS_NAME, "initWebUI", "enter", "");
		initUI(url);
		// The service manager and callback server survive UI rebuilds and are created only on the
		// first call.
		if (serviceManager == null) {
			serviceManager = new ServiceManager(webView, this);
			serviceManager.init();
		}
		if (callbackServer == null) {
			callbackServer = new CallbackServer();
		}
		Logger.trace(WebBridge.CLASS_NAME, "initWebUI", "cost", "");
	}
	
	public boolean isDownUrlWhiteListed(String url) {
		// Differs from isUrlWhiteListed only in the flag passed to TrustDomain; download URLs use
		// true.
		return TrustDomain.isUrlFromTrustDomain(url,true);
	}
	
	@Override
	public boolean isUrlWhiteListed(String url) {
		return TrustDomain.isUrlFromTrustDomain(url,false);
	}
	
	@Override
	public void loadUrl(String url) {
		CheckUtil.check();
		loadUrlIntoView(url);
	}
	
	@Override
	public void onDestroy() {
		Logger.debug(WebBridge.CLASS_NAME, "onDestroy", "onDestroy call");
		destoryBridgeRes();
		progressBar = null;
		topBarView = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		Logger.debug(WebBridge.CLASS_NAME, "onKeyDown", "==onKeyDown==");
		if (webView != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (backButtonBound) {
					// With JS override on, the press goes only to the page as a backbutton event
					// and is always consumed.
					loadUrl(JAVASCRIPT_PREFIX + "bridge.fireDocumentEvent('backbutton');");
					return true;
				} else if (backHistory()) {
					return true;
				} else {
					if (keyboardBackExitEnabled) {
						// Returning false lets the activity handle the key; with exit enabled, the
						// bridge is marked finished first so pause and error handling stop acting.
						state = STATE_FINISHED;
					}
					
					return result;
				}
			}
		}
		
		return result;
	}
	
	@Override
	public void onKeyboardHide() {
	}
	
	@Override
	public void onKeyboardShow() {
	}
	
	@Override
	public void onLowMemory() {
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		clearBridgeHistory();
	}
	
	public void onPageFinished(String url) {
	}
	
	public void onPageStarted(String url) {
	}
	
	@Override
	public void onPause() {
		
		Logger.debug(WebBridge.CLASS_NAME, "onPause", "onPause call");
		if (state != STATE_FINISHED) {
			if (webView != null) {
				// Timers are paused only when timersEnabled is false, and onResume resumes them
				// under the same condition.
				if (!timersEnabled) {
					webView.pauseTimers();
				}
			}
		}
	}

	/**
	 * 收到桥配置信息
	 * @function onReceiveJsBridgeConfig
	 * @param jsonData
	 */
	public void onReceiveJsBridgeConfig(JSONObject jsonData) {
	}
	
	/**
	 * 网页加载出错时停止加载并弹出提示
	 * @function onReceivedError
	 * @param errorCode
	 * @param description
	 * @param failingUrl
	 */
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		final WebBridge webBridge = this;
		// Error code -8 selects the slow-network message; every other code shows the no-response
		// message.
		final String message = (errorCode == -8) ? "网络加载较慢。如果有问题，请返回游戏后重试。" : "网络没有响应，请稍后再试。";
		Runnable runnable = new Runnable() {
			public void run() {
				if (!webBridge.isFinishing() && state != STATE_FINISHED) {
					if (webView != null) {
						webView.stopLoading();
					}
					
					// The progress of 100 and the spinner stop leave no loading indicator behind
					// the dialog.
					activity.setProgress(100);
					spinnerStop();
					
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setMessage(message);
						// The dialog cannot be dismissed by back; only its single cancel button
						// closes it.
						builder.setCancelable(false);
						builder.setNegativeButton("取消", null);
						
						builder.show();
						webView.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						Logger.error(CLASS_NAME, "onReceivedError", "ui异常");
					}
				}
			}
		};
		runOnUiThread(runnable);
	}
	
	@Override
	public void onResume() {
		Logger.debug(WebBridge.CLASS_NAME, "onResume", "onResume call");
		WebView.enablePlatformNotifications();
		
		// The first resume only records STATE_RESUMED; later resumes notify the service manager
		// and restart WebView timers.
		if (state == STATE_NONE) {
			state = STATE_RESUMED;
			
		} else {
			
			if (webView != null) {
				if (serviceManager != null) {
					serviceManager.onResume(timersEnabled);
				}
				
				// Do platform resume stuff.
				if (!timersEnabled) {
					webView.resumeTimers();
				}
			}
		}
	}
	
	@Override
	public void onStop() {
		WebView.disablePlatformNotifications();
	}
	
	/** 更新WebViewHistory状态. */
	@Override
	public void onUpdateWebviewHistory() {
		
	}
	
	public String peekAtUrlStack() {
		// Returns "" rather than throwing when the stack is empty.
		return (urls.size() > 0) ? (String) urls.peek() : "";
	}
	
	/**
	 * @function postUrl 以post方式加载url对应的网页
	 * @param url 将要加载的url
	 */
	@SuppressLint("NewApi")
	public void postUrl(final String url) {
		CheckUtil.check();
		
		if (url == null) {
			ToastUtil.show("Url为空");
		} else {
			// The appended parameters become the POST body; the URL itself is loaded and pushed
			// unchanged.
			final String params = appendParamsForPostUrl(url);
			Logger.debug(CLASS_NAME, "url", "url" + url);
			Logger.debug(CLASS_NAME, "postUrl", "post params " + params);
			
			final WebBridge webBridge = this;
			Runnable runnable = new Runnable() {
				public void run() {
					if (webBridge.webView == null) {
						initWebUI(url);
					}
					Logger.debug(WebBridge.CLASS_NAME,"initWebUI","finished");
					
					urls.push(url);
					try {
						if(url.startsWith("file://")){
							webBridge.webView.loadUrl(url);
						}else{
							// The body is sent as UTF-8 bytes.
							webBridge.webView.postUrl(url, EncodingUtils.getBytes(params.toString(), "utf-8"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			if (Looper.myLooper() != Looper.getMainLooper()) {
				runOnUiThread(runnable);
			} else {
				runnable.run();
			}
		}
	}
	
	/**
	 * @function privateClearWebviewCache 清除webview的缓存数据
	 */
	public void privateClearWebviewCache() {
		clearWebviewCache(activity);
		if (webView != null) {
			webView.clearCache(true);
		}
	}
	
	/**
	 * @function pushUrl 将url压入urls栈
	 * @param url 将要添加的url
	 */
	public void pushUrl(String url) {
		// Adds to the stack without loading anything.
		urls.push(url);
	}
	
	/**
	 * @function sendJavascript 执行一次js通道
	 * @param statement
	 */
	@Override
	public void sendJavascript(String statement) {
		// 打印从Native发到Javascript的js指令.
		Logger.debug(WebBridge.CLASS_NAME, "sendJavascript", statement);
		if (callbackServer != null) {
			// Statements sent before initWebUI has created the callback server are dropped.
			callbackServer.sendJavascript(statement);
		}
	}
	
	public void setBackHistroyEnable(boolean enable) {
		backHistoryEnabled = enable;
	}
	
	/**
	 * @function setKeyboardBackExitEnable 设置返回键是否可退出(keyDown)
	 * @param enable
	 */
	public void setKeyboardBackExitEnable(boolean enable) {
		keyboardBackExitEnabled = enable;
	}
	
	public void showKeyboard(boolean isPassword,String oldValue, String hintValue,
			final UniversalCallback<String> callback) {
		if (null != inputEditText) {
			if(isPassword){
				// The password variation only takes effect together with TYPE_CLASS_TEXT, so both
				// flags are set.
				inputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}else{
				inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			inputEditText.setHint(hintValue);
			inputEditText.setVisibility(View.VISIBLE);
			inputEditText.getEditableText().clear();
			// The field is cleared before oldValue is appended, so its text starts as exactly
			// oldValue.
			inputEditText.getEditableText().append(oldValue);
			inputEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
			inputEditText.setSingleLine(true);
			inputEditText.setImeActionLabel("确定", EditorInfo.IME_ACTION_DONE);
			inputEditText.requestFocus();
			// 强制弹出软键盘
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputEditText, 0);
			// Each call replaces the previous listener, so only the latest callback receives the
			// entered text.
			inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
				    if (actionId == EditorInfo.IME_ACTION_SEARCH
				      || actionId == EditorInfo.IME_ACTION_DONE
				      || event != null && event.getAction() == KeyEvent.ACTION_DOWN
				      && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

				     // Enter with shift held is not consumed; done, search or plain enter hides
				     // the field and hands back its text.
				     if (event == null || !event.isShiftPressed()) {
				      // the user is done typing.
				    	 if (null != inputEditText) {
								inputEditText.setVisibility(View.GONE);
				    	 }
					    	 
				    	 // The fixed code -2 goes with the entered text.
				    	 callback.callback(-2, inputEditText.getEditableText().toString());
				    	 Logger.debug(CLASS_NAME, "showKeyboard", "finish press value = "+inputEditText.toString());
				    	 handled = true; // consume.
				     }
				    }

				    return handled;
				}
				
			});					
		}
	}
	
	/**
	 * @function showWebPage 跳转到特定的Url地址
	 * @param url 将要跳转的URL
	 * @param defaultBrowser 用默认浏览器打开
	 * @param back 是否清空历史记录
	 * @param options 可选参数,传入多个参数
	 */
	@Override
	public void showWebPage(String url, boolean defaultBrowser, boolean back, HashMap<String, Object> options) {
		Logger.debug(CLASS_NAME, "showWebPage", String.format(
				"showWebPage(%s, %b, %b, HashMap", url, defaultBrowser, back));
		
		// History is cleared before the target is chosen, even when the page opens in an external
		// browser.
		if (back) {
			// 清空BridgeHistory
			this.clearBridgeHistory();
		}
		
		// 以系统浏览器打开
		if (defaultBrowser) {
			try {
				// Load in default viewer
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				this.activity.startActivity(intent);
			} catch (android.content.ActivityNotFoundException e) {
				Logger.error(CLASS_NAME, "showWebPage", "Error loading url " + url + e.getMessage());
				ToastUtil.show("请检查是否存在可用浏览器");
			}
			// 以webview内置浏览器打开
		} else {
			// 白名单判断.
			if (!url.startsWith("file://") && !isUrlWhiteListed(url)) {
				// 如果不在白名单中，则跳出系统浏览器
				Logger.debug(CLASS_NAME, "showWebPage", String.format("showWebPage: Cannot load URL into webview since it is not in white list.  Loading into browser instead. (URL="+url+")"));
				try {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					this.activity.startActivity(intent);
				} catch (android.content.ActivityNotFoundException e) {
					Logger.error(CLASS_NAME, "showWebPage", "Error loading url " + url + e.getMessage());
					ToastUtil.show("请检查是否存在可用浏览器");
				}
			} else {
				// clear the history on the stack.
				if (back) {
					// clearBridgeHistory above re-pushed currentUrl; clearing again leaves the
					// stack holding only the URL about to load.
					urls.clear();
				}
				loadUrl(url);
			}
		}
	}
	
	/**
	 * 显示加载Spinner
	 * @function spinnerStart
	 * @param message 传入的消息
	 * @param timeout 超时时间
	 */
	public void spinnerStart(final String message, final int timeout) {
		try {
			// 对于UI更新加强一个判断:
			// 判断WebBridge是否存在并且没有被结束，防止activity已经被释放而UI无法正常显示
			final WebBridge webBridge = this;
			runOnUiThread(new Runnable() {
				public void run() {
					// Both spinner calls run on the UI thread and do nothing once the activity is
					// finishing.
					if (!webBridge.isFinishing()) {
						LoadingSpinner.show(activity, message, stopLoadingListener, timeout);
					}
				}
			});
		} catch (Exception e) {
			Logger.logException(CLASS_NAME, "spinnerStart", "加载菊花异常", e);
		}
	}
	
	/**
	 * @function spinnerStop 隐藏加载Spinner
	 */
	public void spinnerStop() {
		try {
			// 对于UI更新加强一个判断:
			// 判断WebBridge是否存在并且没有被结束，防止activity已经被释放而UI无法正常显示
			final WebBridge webBridge = this;
			runOnUiThread(new Runnable() {
				public void run() {
					if (!webBridge.isFinishing()) {
						LoadingSpinner.hide(activity);
					}
				}
			});
		} catch (Exception e) {
			Logger.logException(CLASS_NAME, "spinnerStop", "加载菊花异常", e);
		}
	}
	
	public void stopLoading() {
		// Assumes the WebView has been built; it is null before the first load and after
		// clearWebview.
		webView.stopLoading();
	}
}
