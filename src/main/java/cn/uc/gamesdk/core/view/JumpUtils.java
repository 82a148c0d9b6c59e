package cn.uc.gamesdk.core.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyInfo;
import cn.uc.gamesdk.core.view.widget.loginwidget.LoginWidgetManager;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;

/**
 * Opens the SDK's views: each method builds the Bundle that SdkViewCtrl.show and the web views
 * read, and shows it once a game activity is attached.
 */
public class JumpUtils {

	/**
	 * Opens the native login widget of the given view type (work type 5).
	 */
	public static void openLoginView(int loginViewType) {
		final Bundle bundle = createBundle(5);
		bundle.putInt("login_view_type", loginViewType);
		show(bundle, true);
	}

	/**
	 * Opens an SDK web page: the entry key's URL with "?params" and "#!hash" added. uiBusiness
	 * picks the game callback sent when the page closes; the pay page opens in the floating
	 * window (work type 8), every other page in SdkWebView (work type 2).
	 */
	public static void openPage(String entryKey, String hash, String params, String uiBusiness) {
		final Bundle bundle = createBundle("pay".equals(uiBusiness) ? 8 : 2);
		bundle.putString("h5EntryKey", entryKey);
		bundle.putString("uiBusiness", uiBusiness);
		bundle.putString("uiHash", hash);
		bundle.putString("uiGetParams", params);
		show(bundle, false);
	}

	/**
	 * Opens a given URL in SdkWebView. uiBusiness must be one that SdkWebView loads a URL for
	 * (displayWebPage, exPage, uCharge, tipsPage, forumTopicNew).
	 */
	public static void openUrl(String uiBusiness, String url) {
		final Bundle bundle = createBundle(2);
		bundle.putString("uiBusiness", uiBusiness);
		bundle.putString("url", url);
		show(bundle, false);
	}

	/**
	 * Opens the third-party sign-in page of the given provider in AuthWebView (work type 6).
	 */
	public static void openThirdPartyLogin(ThirdPartyInfo info) {
		final Bundle bundle = createBundle(6);
		bundle.putBundle("third_party", info.toBundle());
		show(bundle, false);
	}

	/**
	 * Opens the native message inbox (work type 9).
	 */
	public static void openInbox(String business) {
		final Bundle bundle = createBundle(9);
		bundle.putString("uiBusiness", business);
		show(bundle, false);
	}

	/**
	 * Called when the player asks to go back to the game from a web page. If the page was opened
	 * from a login widget and the player is not logged in yet, only the web page is closed, so
	 * the login widget underneath shows again, and true is returned; otherwise false.
	 */
	public static boolean needLogin() {
		if (GlobalVars.isJumpToH5FromWidget && !GlobalVars.loginSucceeded) {
			SdkViewCtrl.getInstance().closeWebBridge();
			return true;
		}
		return false;
	}

	private static Bundle createBundle(int workType) {
		Bundle bundle = new Bundle();
		bundle.putString("from", "core");
		bundle.putInt("activity_work_type", workType);
		return bundle;
	}

	private static void show(final Bundle bundle, final boolean loginWidget) {
		// Views are built on the main thread; a request from a worker (a login result) is posted there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			GlobalVars.globalHandler.post(new Runnable() {
				@Override
				public void run() {
					show(bundle, loginWidget);
				}
			});
			return;
		}
		SdkViewCtrl.getInstance().runWithActivity(new UniversalCallback<Activity>() {
			@Override
			public void callback(Integer code, Activity activity) {
				if (loginWidget) {
					// As in the hand-built widget jumps: a new widget is shown even while another
					// one is up.
					LoginWidgetManager.setInteractive(false);
				}
				SdkViewCtrl.getInstance().show(bundle);
			}
		});
	}
}
