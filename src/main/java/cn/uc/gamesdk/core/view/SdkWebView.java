/*
 * Hosts the SDK's H5 screens as a WebBridge inside an activity. Each incoming bundle is routed to
 * a POST, a direct URL load or an entry page built from its entry key. Per-URL UI configs set the
 * title-bar button actions, and button and back events are turned into either bridge events or
 * closing. Page start and finish each stop the LoadingIndicator timer and hide it. finish tears
 * the screen down, sends a result callback chosen by the business string, then flushes logs and
 * clears global flags.
 */
package cn.uc.gamesdk.core.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.control.MenuTipsCtrl;
import cn.uc.gamesdk.core.control.UploadLogController;
import cn.uc.gamesdk.core.config.RexController;
import cn.uc.gamesdk.core.config.TbUiConfig;
import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.view.widget.dialog.AutoHideDialog;
import cn.uc.gamesdk.lib.common.TaskExecutor;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.service.CommonService;

import org.json.JSONObject;

public class SdkWebView extends WebBridge {
	public Activity activity;
	private static final String TAG="SdkWebView";

	/**
	 * Read from "activity_work_type"; enterSdkUI only loads a page for 2 or 8.
	 */
	private int workType;
	private boolean backHistoryEnabled2=false;
	/**
	 * Appended by loadEntryPage: with params "a=1" and hash "home", the URL becomes base +
	 * "?a=1#!home".
	 */
	private String uiHash;
	private String uiGetParams;

	public SdkWebView(Activity activity, Bundle bundle) {
		super(activity);

		this.activity = activity;

		Logger.debug(TAG,"onCreate", "soucepageinfo="+CommonService.currentNativeSourcePageInfo);

		// Stored globally; LoadingIndicator's timer task later shows the popup with this
		// application context.
		GlobalVars.context = this.getActivity().getApplicationContext();

		// A missing bundle becomes empty, so getInt returns 0 and onNewIntent still receives a
		// "data" extra.
		if(bundle == null)
			bundle = new Bundle();
		workType = bundle.getInt("activity_work_type");

		// Wraps the bundle under the "data" key that onNewIntent reads, so the first load follows
		// the same dispatch as later intents.
		Intent intent = new Intent();
		intent.putExtra("data", bundle);
		this.onNewIntent(intent);
		
		InputMethodManager imm=(InputMethodManager) this.getActivity().
				getSystemService(this.getActivity(). INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getActivity().
				getWindow().getDecorView().getWindowToken(), InputMethodManager.
				HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean backHistory() {
		boolean handled;
		// When the superclass cannot go back, the whole bridge is closed and false returned,
		// except on the "login" screen, which stays open and reports handled.
		if(!super.backHistory() && !StringUtils.isEqual("login", business)) {
			SdkViewCtrl.getInstance().closeWebBridge();
			handled = false;
		} else {
			handled = true;
		}
		return handled;
	}

	@Override
	protected void clickLeftBtnAction() {
		String btnAction = leftButton.getAction();
		if(StringUtils.isNotEmpty(btnAction)) {
			// 返回上一页
			if("backPage".equals(btnAction)) {
				Logger.flush();
				backHistory();
			} else if(StringUtils.isEqual("backToLogin", btnAction)) {
				// When entered from a widget, the keyboard is hidden and all SDK views are closed
				// before the event is sent to the page.
				if(GlobalVars.isJumpToH5FromWidget) {
					InputMethodManager imm=(InputMethodManager) this.getActivity().
							getSystemService(this.getActivity(). INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(this.getActivity().
							getWindow().getDecorView().getWindowToken(), InputMethodManager.
							HIDE_NOT_ALWAYS);
					SdkViewCtrl.getInstance().closeAll();
				}
				// JSONObject.quote escapes the action as a JSON string literal so it can be
				// embedded in the script; script errors are caught and logged in the page.
				loadUrl("javascript:try{bridge.fireDocumentEvent('bridgeTopBtnClicked', { action : " + JSONObject.quote(btnAction) + ", }); }catch(e){console.log(e);};");
			} else if(StringUtils.isEqual("showGuide", btnAction)) {
				super.clickLeftBtnAction();
			} else {
				// H5自定义标题栏事件
				loadUrl("javascript:try{bridge.fireDocumentEvent('bridgeTopBtnClicked', { action : " + JSONObject.quote(btnAction) + ", }); }catch(e){console.log(e);};");
			}
		}
	}

	@Override
	protected void clickRightBtnAction() {
		String btnAction = rightButton.getAction();
		if("backGame".equals(btnAction)) {
			// 关闭sdk
			Logger.flush();
			// The screen is closed only when JumpUtils.needLogin reports that no login is still
			// needed.
			boolean shouldShowAutoLogin = JumpUtils.needLogin();
			if(!shouldShowAutoLogin) {
				GlobalVars.isInLogining = false;
				SdkViewCtrl.getInstance().closeAll();
			}
		}  else if(StringUtils.isNotEmpty(btnAction)) {
			if(StringUtils.isEqual("backToLogin", btnAction) && GlobalVars.isJumpToH5FromWidget) {
				SdkViewCtrl.getInstance().decreaseRef();
			}
			// H5自定义事件
			loadUrl("javascript:try{bridge.fireDocumentEvent('bridgeTopBtnClicked', { action : " + JSONObject.quote(btnAction) + ", }); }catch(e){console.log(e);};");
		}

		// Runs after every branch, including an empty action.
		super.clickRightBtnAction();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode==KeyEvent.KEYCODE_BACK){
			Logger.flush();
		}

		boolean res = super.onKeyDown(keyCode, event);

		// An unconsumed back press closes the bridge unless this is the login screen; the
		// superclass result is returned unchanged.
		if(KeyEvent.KEYCODE_BACK==keyCode && !res && !StringUtils.isEqual("login", business)){
			SdkViewCtrl.getInstance().closeWebBridge();
		} 
			return res;
	}

	public void checkAndSetUIConfig(final String url, boolean synchronous) {
		// The async path looks up the config on a TaskExecutor thread and applies it on the UI
		// thread only when one is found; the sync path looks it up on the calling thread and posts
		// the result to the UI thread.
		if(!synchronous) {
			final SdkWebView sdkWebView = this;
			TaskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					final JSONObject uiConfig = TbUiConfig.getUiConfigByUrl(url);
					Logger.debug(TAG, "checkAndSetUIConfig", "url = " + url + ",uiConfig = " + ((uiConfig != null) ? uiConfig.toString() : ""));
					if(uiConfig != null) {
						sdkWebView.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								sdkWebView.setUIConfig(uiConfig);
							}
						});
					}
				}
			});
		} else {
			final JSONObject uiConfig = TbUiConfig.getUiConfigByUrl(url);
			Logger.debug(TAG, "checkAndSetUIConfig", "url = " + url + ",uiConfig = " + ((uiConfig != null) ? uiConfig.toString() : ""));

			final SdkWebView sdkWebView = this;
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					sdkWebView.setUIConfig(uiConfig);
				}
			});
		}
	}

	@Override
	public void onPageStarted(String url) {
		super.onPageStarted(url);
		// 关闭加载指示器
		LoadingIndicator.stopTimer();
		LoadingIndicator.hide();
		// Null and about:blank URLs have no UI config to look up.
		if(!isBlankUrl(url))
			checkAndSetUIConfig(url, false);
	}

	private boolean isBlankUrl(String url) {
		return url == null || url.startsWith("about:blank");
	}

	@Override
	public void onPageFinished(String url) {
		Logger.debug(TAG, "onPageFinished", "url = " + url);
		// 关闭加载指示器
		LoadingIndicator.stopTimer();
		LoadingIndicator.hide();

		// Finishing on a blank page runs the left button action, such as going back, and skips
		// everything below.
		if(isBlankUrl(url)) {
			clickLeftBtnAction();
			return;
		} else {

			Logger.debug(TAG, "onPageFinished", "url = " + url);
			checkAndSetUIConfig(url, true);
		}

		// Tells the page whether the top bar is shown, through the 'topBarChanged' document event.
		if(topBarView != null)
		{
			if(topBarView.getVisibility() == View.GONE)
			{
				this.loadUrl("javascript:try{bridge.fireDocumentEvent('topBarChanged', { visible : false, }); }catch(e){console.log(e);};");
			}
			else
			{
				this.loadUrl("javascript:try{bridge.fireDocumentEvent('topBarChanged', { visible : true, }); }catch(e){console.log(e);};");
			}
		}

		// 无痕页面清除历史
		if(this.getClass() == SdkWebView.class) {
			// Only the exact class does this, not subclasses; a "showGuide" left action clears
			// both the bridge URL list and the WebView history.
			final SdkWebView sdkWebView = this;
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String btnAction = leftButton.getAction();
					if(StringUtils.isEqual(btnAction, "showGuide")) {
						sdkWebView.urls.clear();
						sdkWebView.webView.clearHistory();
					}
				}
			});
		}

		// The superclass onPageFinished is called only for the forget-password entry.
		if("forget_pwd".equals(h5EntryKey))
		{
			if(url.startsWith("http:"))
			{
				if(url.indexOf("findPasswd.html") >= 0 && url.indexOf("#") < 0)
				{
					clearBridgeHistory();
				}
			}
			super.onPageFinished(url);
		}

	}

	@TargetApi(11)
	@Override
	public void setUIConfig(JSONObject uiConfig) {
		super.setUIConfig(uiConfig);

		try {
			if(uiConfig.has("topBarBtnBackPage")) {
				JSONObject topBarBtnBackPage = uiConfig.optJSONObject("topBarBtnBackPage");
				if(topBarBtnBackPage.has("visible")) {
					// Used only when the config has no btnAction: "backPage" if any history
					// exists, else "showGuide".
					String defaultAction =(hasBackHistory()==true ||  hasHistory()== true)? "backPage" : "showGuide"; 
					String btnAction = topBarBtnBackPage.has("btnAction") ? topBarBtnBackPage.optString("btnAction") : defaultAction;
					this.leftButton.setAction(btnAction);
				}
			}

			if(uiConfig.has("webview")) {
				JSONObject webviewConfig = uiConfig.optJSONObject("webview");
				if(this.webView != null)
					this.webView.setConfig(webviewConfig);
			}
		} catch(Exception e) {
			// Failures are logged, so the superclass settings applied above are kept.
			Logger.error(TAG, "setUIConfig", "setUIConfig出现异常", e);
		}
	}

	@Override
	public void finish() {
		// Skips the teardown when state is already STATE_FINISHED, so callbacks are not sent
		// twice.
		if(state != STATE_FINISHED) {

			super.finish();
			
			// 隐藏窗口
			if(this.isShowing()){
				this.removeView();
			}
       
			AutoHideDialog.tryAutoShow();
			GlobalVars.isJumpToH5FromWidget = false;

			LoadingIndicator.stopTimer();
			LoadingIndicator.hide();
			
		   
			// 未登录结果通知
			if("login".equals(business)) {
				CallbackListenerSets.postLoginResult(-600, "登录退出");
			} else if("alpha_code".equals(business) || GlobalVars.isAlpha ) {
				CallbackListenerSets.postLoginResult(-11, "没有登录");
				CallbackListenerSets.postLoginResult(-600, "登录退出");
			} else if("game_not_open".equals(business)|| !GlobalVars.isOpen) {
				CallbackListenerSets.postLoginResult(-11, "没有登录");
				CallbackListenerSets.postLoginResult(-600, "登录退出");
			} else if("bindGuest".equals(business)) {
				CallbackListenerSets.callbackActivateGuest(-900, "激活绑定退出", GlobalVars.bindResult);
			} else if("pay".equals(business)) {
				CallbackListenerSets.callbackPay(-500, null);
			} else if ("userCenter".equals(business)) {
				CallbackListenerSets.callbackUserCenter(0, "");
			} else if("uCharge".equals(business)) {
				CallbackListenerSets.callbackUCharge(-701, "将要返回游戏界面");
			} else if("tipsPage".equals(business)) {
				// 不回调
			} else {
				CallbackListenerSets.dispatchCallback(business, 0, "界面退出");
			}

			// Queued login callbacks are flushed after the exit result above has been posted.
			CallbackListenerSets.flushLoginCallbacks();
			CallbackListenerSets.flushPendingLoginCallbacks();
			Logger.flush();
			Logger.save();
			UploadLogController.startLogUpload();
			CommonService.currentNativeSourcePageInfo = null;

			// 标识未显示
			GlobalVars.isSdkShowing =false;

			// 清空入口key
			h5EntryKey = null;
		}
	}

	/**
	 * 当对话框销毁时调用
	 */
	@Override
	public void onDestroy() {
		// Stops this view's spinner and dismisses LoadingSpinner before the superclass cleanup.
		this.spinnerStop();
		LoadingSpinner.dismiss();
		super.onDestroy();
	}

	private void startWorkFromBundle(Bundle bundle) {

		// sendToTarget only queues the message, so mHandler handles it after setupWebUI has
		// started.
		Message msg = Message.obtain(mHandler);
		msg.obj = 20;
		msg.what = 0;
		msg.sendToTarget();

		this.setupWebUI(bundle);
	}

	private void enterSdkUI(Bundle bundle, boolean isNewIntent) {
		Logger.debug(TAG,"enterSdkUI","isNewIntent=" + isNewIntent);

		// A null bundle clears the keys and returns without marking the SDK as showing.
		if(bundle == null) {
			h5EntryKey = null;
			business = null;
			return;
		}else {

			// 标识已显示
			GlobalVars.isSdkShowing = true;

			workType = bundle.getInt("activity_work_type");
			h5EntryKey = bundle.getString("h5EntryKey");
			business = bundle.getString("uiBusiness");

			uiHash = bundle.getString("uiHash");
			uiGetParams = bundle.getString("uiGetParams");
			// New intents load the entry page directly; otherwise the web UI is initialised first
			// through startWorkFromBundle.
			switch (workType) {
			case 2:
			case 8:
				String key = h5EntryKey;
				if (isNewIntent)
					loadEntryPage(key, null);
				else
					startWorkFromBundle(bundle);
				break;
			}

			// Runs for every non-null bundle, whatever the work type.
			MenuTipsCtrl.updateTipsNumber(h5EntryKey);

			Logger.debug(TAG,"onCreate", "soucepageinfo = " +CommonService.currentNativeSourcePageInfo);
			}
	}

	// 加载
	private void loadEntryPage(String h5EntryKey, Bundle bundle) {
		String url = RexController.buildUiUrl(h5EntryKey);
		if (uiGetParams != null && uiGetParams.length() > 0)
			url += "?" + uiGetParams;
		if (uiHash != null && uiHash.length() > 0)
			url += "#!" + uiHash;
		Logger.debug(TAG, "onCreate", "进入界面，界面入口key=" + h5EntryKey + "，界面url=" + url);
		loadUrl(url);
	}

	private void setupWebUI(Bundle bundle) {
		String key = h5EntryKey;
		// Initialises the UI with the bare entry URL, then loads it again with the query and hash
		// added.
		initWebUI(RexController.buildUiUrl(key));
		loadEntryPage(key, bundle);
	}

	@Override
	public void onNewIntent(Intent intent) {
		Bundle bundle=intent.getBundleExtra("data");
		// "post" posts to the URL built from business; the listed businesses (forumTopicNew
		// compared ignoring case) load their non-empty url directly; anything else goes through
		// enterSdkUI as a new intent.
		if(bundle!=null){
		String url = bundle.getString("url");
		String method = bundle.getString("method");
		business = bundle.getString("uiBusiness");
		h5EntryKey = bundle.getString("h5EntryKey");
		if(StringUtils.isEqual(method, "post"))
			postUrl(RexController.buildUiUrl(business));
		else if(("uCharge".equals(business) || "tipsPage".equals(business)
				|| "exPage".equals(business) || "forumTopicNew".equalsIgnoreCase(business) ||
				"displayWebPage".equals(business)) && StringUtils.isNotEmpty(url))
			loadUrl(url);
		 else
			enterSdkUI(bundle, true);
		}
		// Called whether or not the intent carried a bundle.
		super.onNewIntent(intent);
	}

}
