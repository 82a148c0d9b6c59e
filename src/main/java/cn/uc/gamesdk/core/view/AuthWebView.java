/*
 * Hosts a third-party login page in a web view and catches the redirect that carries the login
 * result. The constructor and onNewIntent build a login URL from the third_party bundle and load
 * it. Both loadUrl and onPageStarted pass every URL to interceptUrl, which matches it against the
 * proxy regex or the callback prefix. On a match it stops loading and hands the extracted
 * parameters to ThirdPartyLoginHelper once per login, guarded by tokenHandled. The back key and
 * the left and right buttons route the user back to the login view or to the page's script. finish
 * resets global SDK flags and flushes login callbacks and logs.
 */
package cn.uc.gamesdk.core.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.config.TbUiConfig;
import cn.uc.gamesdk.core.control.ThirdPartyLoginHelper;
import cn.uc.gamesdk.core.control.UploadLogController;
import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyInfo;
import cn.uc.gamesdk.core.view.widget.qqlogin.QqLoginDialog;
import cn.uc.gamesdk.lib.common.TaskExecutor;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.service.CommonService;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AuthWebView extends WebBridge{
	private final static String TAG = "AuthWebView";
	private TextView titleView = null; // 标题
	private NavButton backButton; // 返回按钮
	private NavButton backButtonController = null; // 决定返回按钮是否可用
    private View contentView = null;

    // 第三方登录信息
    private ThirdPartyInfo thirdPartyInfo = null;

    private boolean historyDisabled = false;

    /**
     * Set once a result URL has been passed to processCallbackUrl, and cleared only in
     * onNewIntent. Because interceptUrl returns it, loadUrl drops every later load until then.
     */
    private boolean tokenHandled = false;

	public AuthWebView(Activity activity, Bundle extras) {
		super(activity);

        Logger.debug(TAG, "onCreate", "soucepageinfo=" + CommonService.currentNativeSourcePageInfo);
        // Set first, so code reading GlobalVars.context, such as SharedObjectCtrl.SO_DIR, gets the
        // application context rather than this activity.
        GlobalVars.context = getActivity().getApplicationContext();


        if (extras==null) {
            extras=new Bundle();
        }

        // 解析第三方登录参数
        Bundle thirdPartyLoginBundle = extras.getBundle("third_party");
        // thirdPartyInfo must be assigned before loadUrl, because the overridden loadUrl calls
        // interceptUrl, which reads it. The login URL itself is therefore checked against the
        // intercept rules too.
        thirdPartyInfo = ThirdPartyInfo.fromBundle(thirdPartyLoginBundle);
        String url = thirdPartyInfo.buildLoginUrl();
        loadUrl(url);

		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected View topBar(String uiConfig){
		topBarView = super.topBar(uiConfig);
		checkAndSetUIConfig(uiConfig,true);
        return topBarView;
	}

    private String extractQueryParam(String str, String key) {
        if (StringUtils.isNotEmpty(str) && StringUtils.isNotEmpty(key)) {
            // The key is placed into the regex unquoted and unanchored, and the value runs up to
            // the next '&'. Example: for "cb?code=ab12&state=x" and key "code" the result is
            // "ab12". Key "code" also matches inside "authcode=1". Empty input or no match gives
            // the empty string.
            Pattern regex = Pattern.compile(String.format("%s=([^\\&]+)", key));
            Matcher match = regex.matcher(str);
            if (match.find()) {
                return match.group(1);
            }
        }
        return "";
    }

    private void showQqLoginDialog(){
        Logger.debug(TAG, "showQqLoginDialog", "重新打开QQ登录窗体");
        try {
            // Exceptions from fetching or showing the dialog are only logged, so the back flow
            // continues to the login view either way.
            QqLoginDialog.Builder.getDialog().show();
        } catch (Exception e) {
            Logger.debug(TAG, "showQqLoginDialog", "重新打开QQ登录窗体ERROR：" + e.toString());
        }

    }

    private boolean interceptUrl(String url) {
        String callbackUrl = thirdPartyInfo.getCallbackUrl();
        String pattern = thirdPartyInfo.getInterceptRegex();
        int urlRegexDisabled = thirdPartyInfo.getDisableURLRegexSwitch();
        Pattern proxyPattern = Pattern.compile(pattern);
        Matcher proxyMatcher = proxyPattern.matcher(url);
        // The proxy rule applies only while urlRegexDisabled is 0, and a proxy URL is only taken
        // when the token parameter is non-empty; otherwise the callback-URL prefix rule is
        // checked.
        if (urlRegexDisabled == 0 && proxyMatcher.find()) {
            // getInterceptKey() is passed whole here, while processCallbackUrl splits it on ':';
            // with several names this lookup uses the joined string.
            String targetParamName = thirdPartyInfo.getInterceptKey();
            String token = extractQueryParam(url, targetParamName);
            if (StringUtils.isNotEmpty(token)) {
                stopLoading();
                Logger.debug(TAG, "onPageStarted", "拦截代理URL成功,获取token:" + token);
                if(!tokenHandled) {
                    tokenHandled = true;
                    processCallbackUrl(url);
                }
            } else {
                Logger.debug(TAG, "onPageStarted", "拦截代理URL,获取token失败");
            }
        } else if (url.startsWith(callbackUrl)) {
            stopLoading();
            Logger.debug(TAG, "onPageStarted", "拦截callbackURL成功");
            if(!tokenHandled) {
                tokenHandled = true;
                processCallbackUrl(url);
            }
        }
        // Returns true for any URL once a token has been handled, even one that matches neither
        // rule, and this is what makes loadUrl skip it.
        return tokenHandled;
    }

    private void processCallbackUrl(String url) {
        // interceptKey holds colon-separated names. "code:state" yields {"code":..., "state":...},
        // with "" for a name absent from the URL.
        String[] paramNames = thirdPartyInfo.getInterceptKey().split(":");
        JSONObject result = new JSONObject();
        // The whole URL is decoded with the platform default charset before extraction, so values
        // come out unescaped. An encoded '&' inside a value becomes a separator and cuts the value
        // short.
        url = URLDecoder.decode(url);
        for (String paramName : paramNames) {
            String param = extractQueryParam(url, paramName);
            try {
                result.put(paramName, param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.debug(TAG, "processCallBackUrl", "callback参数截取 result:" + result.toString());
        ThirdPartyLoginHelper.handleAuthResult(thirdPartyInfo, result, true);
    }


    /**
	 * 检查并设置UI配置项
	 * @param url
	 * @param sync 为false时在后台线程查询配置
	 */
	public void checkAndSetUIConfig(final String url,boolean sync){
		// topBar passes its argument here as the URL, with sync true. The async path looks up the
		// config on a TaskExecutor thread and posts only a non-null result. The sync path looks it
		// up on the calling thread and always posts setUIConfig to the UI thread.
		if (!sync) {
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					final org.json.JSONObject uiConfig = TbUiConfig.getUiConfigByUrl(url);
                    Logger.debug(TAG, "checkAndSetUIConfig", "url = " + url + ",uiConfig = " + (uiConfig != null ? uiConfig.toString() : ""));
					if (uiConfig != null){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setUIConfig(uiConfig);
							}
						});
					}
				}
			});
		} else {
			final org.json.JSONObject uiConfig = TbUiConfig.getUiConfigByUrl(url);
            Logger.debug(TAG, "checkAndSetUIConfig", "url = " + url + ",uiConfig = " + (uiConfig != null ? uiConfig.toString() : ""));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setUIConfig(uiConfig);
				}
			});
		}
	}

	protected boolean handleKeyEvent(int keyCode, KeyEvent event){
		// Only the back key is consumed by onKeyDown. Any other key closes all SDK views and
		// returns false.
		boolean match = onKeyDown(keyCode, event);
		if(!match){
    		SdkViewCtrl.getInstance().closeAll();
		}
		return match;
	}

	@Override
	protected void clickLeftBtnAction(){
		String action = leftButton.getAction();
		if(StringUtils.isNotEmpty(action)){
			if("backPage".equals(action)){
    			Logger.flush();
    			// backPage first steps back in web history. Only when there is no history does it
    			// return to the login view.
    			boolean back = backHistory();
    			if (!back) {
    				showQqLoginDialog();
                    JumpUtils.openLoginView(ThirdPartyLoginHelper.currentRequestCode);
    				SdkViewCtrl.getInstance().closeAll();
    			    // This goes through the overridden loadUrl, so once tokenHandled is true the
    			    // script event is dropped.
    			    loadUrl("javascript:try{bridge.fireDocumentEvent('bridgeTopBtnClicked', { action : '"+action+"', }); }catch(e){console.log(e);};");
    			}
			}
			else if(StringUtils.isEqual("backToLogin", action)){
				showQqLoginDialog();
                JumpUtils.openLoginView(ThirdPartyLoginHelper.currentRequestCode);
                SdkViewCtrl.getInstance().closeAll();
			    loadUrl("javascript:try{bridge.fireDocumentEvent('bridgeTopBtnClicked', { action : '"+action+"', }); }catch(e){console.log(e);};");
			}
			else if(StringUtils.isEqual("showGuide", action)){
				super.clickLeftBtnAction();
			}
			else{
			    // The action text is inserted into the script string as is, inside single quotes.
			    loadUrl("javascript:try{bridge.fireDocumentEvent('bridgeTopBtnClicked', { action : '"+action+"', }); }catch(e){console.log(e);};");
			}
		}
	}

	@Override
	protected void clickRightBtnAction() {
		String action = rightButton.getAction();
		// backGame closes the views only when JumpUtils.needLogin is false. For every action, the
		// superclass handler still runs afterwards.
		if(BACK_GAME.equals(action)){
			Logger.flush();
			boolean needLogin = JumpUtils.needLogin();
            if(!needLogin){
                GlobalVars.isInLogining = false;
                SdkViewCtrl.getInstance().closeAll();
            }
		}
		else if(StringUtils.isNotEmpty(action)){
			if(StringUtils.isEqual("backToLogin", action) && GlobalVars.isJumpToH5FromWidget){
				SdkViewCtrl.getInstance().decreaseRef();
			}
		    loadUrl("javascript:try{bridge.fireDocumentEvent('bridgeTopBtnClicked', { action : '"+action+"', }); }catch(e){console.log(e);};");
		}
		super.clickRightBtnAction();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always leaves for the login view without consulting web history, and returning true
		// marks the key as consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Logger.flush();
		    showQqLoginDialog();
            JumpUtils.openLoginView(ThirdPartyLoginHelper.currentRequestCode);
            SdkViewCtrl.getInstance().closeAll();
			return true;
		}
		return false;
	}

	private static final String BACK_PAGE = "backPage";
	private static final String BACK_TO_LOGIN = "backToLogin";
	private static final String BACK_GAME = "backGame";

	@Override
	public synchronized void onUpdateWebviewHistory() {
		if(backButton != null && !historyDisabled){
            final AuthWebView theWebView = this;
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					boolean hasHistory = hasBackHistory();
                    theWebView.setBackHistroyEnable(hasHistory);
					// The back button is enabled only when there is history and
					// backButtonController reports the back shape.
					if(hasHistory && backButtonController.isBackShape()){
						backButton.setEnabled(true);
					}else{
						backButton.setEnabled(false);
					}
				}
			});
		}
	}

	@Override
	@TargetApi(11)
	public void setUIConfig(org.json.JSONObject config){
		super.setUIConfig(config);
		try{
			if(config.has("topBarBtnBackPage")){
				org.json.JSONObject obj = config.optJSONObject("topBarBtnBackPage");
				if(obj.has("visible")){
					String action = BACK_PAGE;
					// action starts as backPage and becomes showGuide when there is neither back
					// history nor history. An explicit btnAction overrides both.
					if(!hasBackHistory() && !hasHistory()){
						action = "showGuide";
					}
					if(obj.has("btnAction")){
						action = obj.optString("btnAction");
					}
					leftButton.setAction(action);
					// 如果当前是显示或跳转到【玩家指南】
					if(StringUtils.isEqual(action, "showGuide")){
						// Both the URL list and the web view history are cleared for the guide, so
						// back navigation has nothing earlier to return to.
						urls.clear();
						webView.clearHistory();
					}
				}
			}
			if(config.has("webview")) {
				org.json.JSONObject obj = config.optJSONObject("webview");
				if (webView != null) {
					this.webView.setConfig(obj);
				}
			}
		}catch(final Exception e){
			Logger.error(TAG, "setUIConfig", "setUIConfig出现异常", e);
		}
	}

    @Override
    public void loadUrl(String url) {
        // Returns without loading when the URL is intercepted or a token was already handled.
        if(!interceptUrl(url)) {
            super.loadUrl(url);
        }
    }

    @Override
	public void onPageStarted(String url){
		Logger.debug(TAG, "onPageFinished", "url = "+url);
		// Catches redirects that did not go through loadUrl. The return value is ignored, and the
		// superclass still gets the event.
		interceptUrl(url);
        super.onPageStarted(url);
	}

	@Override
	public void onDestroy(){
	    spinnerStop();
		LoadingSpinner.dismiss();
		super.onDestroy();
	}

    @Override
    public void onNewIntent(Intent intent) {
        Logger.debug(TAG, "onNewIntent", " 当activiy已经存在的时候 enterSdkUI ");
        Bundle data = intent.getBundleExtra("data");
        if (data == null) {
            Logger.warn(TAG, "onNewIntent", "intent 缺少data参数");
            return;
        }

        Bundle bundle = data.getBundle("third_party");
        if (bundle == null) {
            Logger.warn(TAG, "onNewIntent", "bundle 缺少third_party参数");
            return;
        }

        thirdPartyInfo = ThirdPartyInfo.fromBundle(bundle);
        // Reset before loadUrl. Otherwise interceptUrl would still return true and the new login
        // URL would never load.
        tokenHandled = false;
        loadUrl(thirdPartyInfo.buildLoginUrl());
    }

    @Override
    public void finish() {
        super.finish();
        // Global SDK state is reset and queued login results are sent after the view is
        // closed; logs are flushed before Logger.close so the upload includes them.
        if (isShowing()) {
            removeView();
        }
        GlobalVars.isJumpToH5FromWidget = false;
        GlobalVars.isAlpha = false;
        GlobalVars.isOpen = true;
        CallbackListenerSets.flushLoginCallbacks();
        CallbackListenerSets.flushPendingLoginCallbacks();
        Logger.flush();
        Logger.close();
        UploadLogController.startLogUpload();
        CommonService.currentNativeSourcePageInfo = null;
        GlobalVars.isSdkShowing = false;
    }
}
