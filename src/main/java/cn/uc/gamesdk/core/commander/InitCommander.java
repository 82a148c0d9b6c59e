/*
 * Runs SDK initialization after the initSDK API check. It reads the game's init Bundle into global
 * configuration, chooses the channel id, sets the log level and stats, and then compares the
 * bundled resource version with the expected one. On a match, it registers a wrapper around the
 * game's listener and starts the launcher view, whose completion callback starts Bootstrap. On a
 * mismatch, the stored resource data is cleared and a dialog forces the process to exit. A null
 * Bundle only logs an API error and never calls the listener.
 */
package cn.uc.gamesdk.core.commander;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.callback.LoginUiConfig;
import cn.uc.gamesdk.core.control.ApiCheckController;
import cn.uc.gamesdk.core.control.Bootstrap;
import cn.uc.gamesdk.core.config.RexController;
import cn.uc.gamesdk.core.control2.GameNoticeCtrl;
import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.display.DisplayManager;
import cn.uc.gamesdk.core.event.EventReporter;
import cn.uc.gamesdk.core.event.EventType;
import cn.uc.gamesdk.core.event.ForegroundMonitor;
import cn.uc.gamesdk.core.view.launcher.LauncherManager;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.loginwidget.LoginWidgetManager;
import cn.uc.gamesdk.core.view.widget.notice.NoticeDialog;
import cn.uc.gamesdk.core.view.widget.notice.NoticeDialogConfig;
import cn.uc.gamesdk.core.view.widget.notice.NoticeDialogController;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.config.AppConfig;
import cn.uc.gamesdk.lib.config.SwitchConfig;
import cn.uc.gamesdk.lib.consts.UCLogLevel;
import cn.uc.gamesdk.lib.consts.UCLoginFaceType;
import cn.uc.gamesdk.lib.consts.UCOrientation;
import cn.uc.gamesdk.lib.net.ServerUrls;
import cn.uc.gamesdk.lib.global.FeatureSwitch;
import cn.uc.gamesdk.lib.global.GameParamInfo;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.PaymentInfo;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.store.ApkChannelReader;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.store.ChannelCache;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.hash.ByteHasher;
import cn.uc.gamesdk.lib.util.codec.Md5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class InitCommander implements ICall {

	private static final String TAG = "InitCommander";

	@Override
	public Bundle call(Commands apiName, Bundle data, Activity activity,
			UCCallbackListener<?> listener) {
		if (ApiCheckController.isApiAllowed("initSDK", "")) {
			initSdk(data, listener, activity);
		}
		return null;
	}

	// 执行初始化
	private void initSdk(Bundle data, final UCCallbackListener<?> listener,
			final Activity activity) {
		if (data != null) {
			DisplayManager.getInstance().startThreads();
			boolean debug = false;
			try {
				String sdCardMountPath = HtmlUtils.getSdCardPath();
				// Debug logging can be forced by <sdcard>/ucgamesdk/UC.ini. Its first line holds a
				// hash part and a package name separated by "+++", and debug turns on only when
				// the encoded MD5 of the package name equals the decoded hash part. Any exception
				// while reading leaves debug false.
				File debugFile = new File(sdCardMountPath + File.separator
						+ "ucgamesdk" + File.separator + "UC.ini");
				if (debugFile.exists()) {
					FileReader fileReader = new FileReader(debugFile);
					BufferedReader reader = new BufferedReader(fileReader);
					String debugMd5 = reader.readLine();
					if (debugMd5 != null) {
						int index = debugMd5.indexOf("+++");
						String md5 = debugMd5.substring(0, index);
						String package_name = debugMd5.substring(
								index + "+++".length(), debugMd5.length());
						if (StringUtils.isNotEmpty(md5)
								&& StringUtils.isNotEmpty(package_name)
								&& (StringUtils.isEqual(
										ByteHasher.encode(Md5Util
												.md5(package_name)),
										ByteHasher.decode(md5)))) {
							debug = true;
							Logger.debug(TAG, "init", "进入调试");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			int logLevel = data.getInt("logLevel");
			
			if (debug) {
				// A valid debug file overrides the game's logLevel with the ordinal of DEBUG.
				logLevel = UCLogLevel.DEBUG.ordinal();
			}

			final int orientation = data.getInt("orientation");
			// 调试模式，sdk做一些特殊处理
			boolean debugMode = data.getBoolean("debugMode");
			// 控制登录界面显示类型
			int loginUISwitch = data.getInt("loginUISwitchByCp");

			// 初始化全局变量
			GlobalVars.debugMode = debugMode;
			Bundle gameParam = data.getBundle("gameParam");
			// gameParam must be present; any missing int or boolean key reads as 0 or false.
			int cpId = gameParam.getInt("cpId");
			int gameId = gameParam.getInt("gameId");
			int serverId = gameParam.getInt("serverId");
			boolean enablePayHistory = gameParam.getBoolean("enablePayHistory");
			boolean enableUserChange = gameParam.getBoolean("enableUserChange");
			
			//横竖屏参数
			LoginUiConfig.orientation = UCOrientation.valueOf(orientation);
			
			//调试参数
			Bundle bdg =gameParam.getBundle("debugConfig") ;
			// rexInitEnable defaults to true when absent. An empty debugHost restores the default
			// server host, and any other value makes ServerUrls use that host.
			boolean initEnable = bdg.getBoolean("rexInitEnable",true);
			String rexConfigOption = bdg.getString("initRexConfigOption");
			String devHost = bdg.getString("debugHost");
			if(StringUtils.isEmpty(devHost)){
				ServerUrls.resetHost();
			}else{
				ServerUrls.setDebugHost(devHost);
			}
			// A null or empty option is stored as "".
			rexConfigOption = StringUtils.isEmpty(rexConfigOption)?"":rexConfigOption;
			
			GlobalVars.apiParams_RexConfigOption = rexConfigOption;
			RexController.initEnable = initEnable;
			
			
			// Both feature switches travel inside GameParamInfo, which replaces
			// GlobalVars.gameParam.
			FeatureSwitch featureSwitch = new FeatureSwitch();
			featureSwitch.setEnablePayHistory(enablePayHistory);
			featureSwitch.setEnableUserChange(enableUserChange);

			GameParamInfo gameParamInfo = new GameParamInfo();
			gameParamInfo.setCpId(cpId);
			gameParamInfo.setGameId(gameId);
			gameParamInfo.setServerId(serverId);
			gameParamInfo.setFeatureSwitch(featureSwitch);
			GlobalVars.gameParam = gameParamInfo;

			// A fresh PaymentInfo replaces any earlier one on each init.
			PaymentInfo paymentInfo = new PaymentInfo();
			GlobalVars.paymentInfo = paymentInfo;

			LoginUiConfig.loginFaceType = UCLoginFaceType.valueOf(loginUISwitch);

			String contextChannelId = ApkChannelReader.getChannelId(GlobalVars.context);
			GlobalVars.apkChannelId = contextChannelId;// apk的渠道号

			String cacheChannelId = AppState.getPrefChannelId();
			// Order of precedence: the preference channel id if it is not blank, else the
			// ChannelCache value if it is not empty, else the APK channel id, which is then saved
			// to ChannelCache. The assignment inside the condition runs only when the preference
			// is blank. Example: blank preference, empty cache and APK channel "X" means "X" is
			// saved and used.
			if (StringUtils
					.isBlank(cacheChannelId)
					&& StringUtils.isEmpty(cacheChannelId = ChannelCache.get())) {
				cacheChannelId = contextChannelId;
				ChannelCache
						.save(cacheChannelId);
			}
			Logger.debug(TAG, "initSDK", "首选项，channelId=" + cacheChannelId);
			String channelId = cacheChannelId;
			GlobalVars.packChannelId = channelId;
			GlobalVars.debugMode = debugMode;
			GlobalVars.gameParam = gameParamInfo;

			// The log level is applied only here, so any logging earlier in this method ran at the
			// previous level.
			Logger.setLogLevel(UCLogLevel.fromValue(logLevel));
			// logger统计
			Logger.stat("init", "enter", "");
			Logger.stat("lw.mobi.init.pv", "enter", "");
			Logger.stat("lw.mobi.init.login", "enter", "");
			Logger.stat("lw.uc.init.pv", "enter", "");
			Logger.stat("lw.uc.init.login", "enter", "");

			// Everything below runs only when the resource versions match; on a mismatch this
			// method never calls the game's listener.
			if (checkResourceVersion()) {
				CallbackListenerSets
						.setInitListener(new UCCallbackListener<String>() {
							@SuppressWarnings("unchecked")
							@Override
							public void callback(int code, String msg) {
								EventReporter.getInstance().report(
										EventType.c_init);
								DisplayManager.getInstance().showDelayed(101);
								if (code == 0) {
									ForegroundMonitor.getInstance()
											.start(activity);
								}
								((UCCallbackListener<String>) listener).callback(code, msg);
							}
						});

				
				HtmlUtils
						.init(GlobalVars.context);

				// 清空公告
				GameNoticeCtrl.reset();

				StatsReporter.init();
				StatsReporter.begin("LW_INIT");
				// The initstat switch is on when the init-stat flag stored in AppState is not
				// zero.
				SwitchConfig.set(
						"initstat",
						AppState
								.getInitStatFlag() != 0);
				StatsReporter
						.mark("st_init_begin");
				// Bootstrap.start runs only from the launcher's completion callback, whatever
				// result values that callback receives.
				attachLoginView(new UniversalCallback<Boolean>() {
					public void handleResult(Integer rescode,
							Boolean reqCode) {
						Bootstrap.start();
					}

					@Override
					public void callback(Integer rescode, Boolean reqCode) {
						handleResult(rescode, reqCode);
					}
				});
			}
		} else {
			Logger
					.logApi(TAG, "call", "CP API",
							"参数为null", null, 2, "core_4.0.6");
		}
	}

	/**
	 * 整合Launcher与登录view的生命周期。
	 */
	private synchronized void attachLoginView(
			final UniversalCallback<Boolean> callback) {
		// Runs once SdkViewCtrl supplies an Activity. If the launcher is already shown, neither
		// the callback nor the launch is replaced, so a repeated init does not start Bootstrap a
		// second time. The view reference count rises only when startLaunch reports success.
		SdkViewCtrl.getInstance().runWithActivity(
				new UniversalCallback<Activity>() {
					public void attachLauncher(Integer rescode, Activity activity) {
						LauncherManager launcherManager = LauncherManager
								.getInstance(activity);

						if (!launcherManager.isShown()) {
							launcherManager.setCallback(callback);
							if (launcherManager.startLaunch())
								SdkViewCtrl.getInstance().increaseRef();
						}
					}

					@Override
					public void callback(Integer rescode, Activity res) {
						attachLauncher(rescode, res);
					}
				});
	}

	private boolean checkResourceVersion() {
		boolean checked = false;
		// 判断资源版本
		String localVersion = RexController.getVersionFromAssets();
		// Returns true only when the asset resource version equals AppConfig.resourceVersion. On a
		// mismatch, false is returned at once, without waiting for the dialog below.
		if (StringUtils.isEqual(localVersion,
						AppConfig.resourceVersion)) {
			checked = true;
		} else {
			// Clears the stored resource data before the reboot notice is shown.
			RexController.clearRexData(false);
			SdkViewCtrl.getInstance().runWithActivity(
					new UniversalCallback<Activity>() {
						public void showRebootNotice(Integer rescode, final Activity res) {
									final NoticeDialogConfig config = NoticeDialogController
											.getInstance().loadConfig();
									String text = LoginWidgetManager
											.getLocalizedString("hints");
									// Each localized string falls back to a built-in default when
									// it is empty.
									config.titleConfig.text = StringUtils
											.isEmpty(text) ? "提示" : text;

									text = LoginWidgetManager
											.getLocalizedString("force_reboot_content");
									config.contentConfig.text = StringUtils
											.isEmpty(text) ? "资源更新完成，点击重启游戏"
											: text;

									text = LoginWidgetManager
											.getLocalizedString("confirm");
									config.btnConfig.text = StringUtils
											.isEmpty(text) ? "确认" : text;
									config.btnConfig.visibile = true;
									// With the close button hidden and touch-outside cancel turned
									// off, the confirm button is the only way out, and it ends the
									// process with System.exit(0).
									config.closeBtnConfig.visibile = false;

									final NoticeDialog dialog = new NoticeDialog(
											res, config);
									dialog.setCanceledOnTouchOutside(false);
									dialog.setConfirmListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
											System.exit(0);
										}
									});
									dialog.show();
								}

						@Override
						public void callback(Integer rescode, Activity res) {
							showRebootNotice(rescode, res);
						}
					});
		}
		return checked;
	}
}
