/*
 * Runs an app update flow as a small state machine of dialogs. Callers set the download URL,
 * notice text, mode and callbacks, then enter it through showUpdate or startDownloadPage.
 * showState builds a dialog config from cached JSON files, falling back to built-in configs, and
 * shows it through one reused UpdateGameDialog. It wires each button index to the next step: a
 * download, a retry, a confirmation, or finishUpdate. AppDownloader downloads through the system
 * download manager or the browser and reports back through eventCallback, which moves the flow to
 * an install or error state. A package-added receiver closes the flow and launches through
 * GameCenterAction once the target package is installed.
 */
package cn.uc.gamesdk.core.view.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.URLUtil;

import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.msgaction.GameCenterAction;
import cn.uc.gamesdk.core.view.advert.AdvertiseManager;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.ExContentConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.config.UpdateGameDialogConfig;
import cn.uc.gamesdk.core.view.widget.ctrl.BaseWidgetCtrl;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class UpdateManager extends BaseWidgetCtrl {
	private static final String LOG_TAG = UpdateManager.class.getSimpleName();
	/**
	 * 游戏中心包名
	 */
	public static final String GAME_CENTER_PACKAGE = "cn.ninegame.gamemanager";

	/**
	 * update取消标志
	 */
	public static boolean sUpdateCancelled = false;

	// 提示有新版本
	private final int STATE_NOTICE = 100;
	// 下载中提示
	private final int STATE_LOADING = 101;
	// 下载管理器下载中,显示游戏中心广告
	private final int STATE_AD = 102;
	// 错误提示框
	private final int STATE_RETRY = 103;
	// 安装提示框
	private final int STATE_INSTALL = 104;
	// 退出确认
	private final int STATE_CANCEL_CONFIRM = 105;
	// 下载页提示
	private final int STATE_DOWNLOAD_PAGE = 106;
	// 下载中
	private final int STATE_DOWNLOADING = 107;
	// 浏览器下载,不显示对话框
	private final int STATE_IDLE = 108;
	// 未使用
	private final int STATE_UNUSED_109 = 109;
	// 下载完成
	private final int STATE_INSTALLED = 110;

	/**
	 * Relative paths passed to readConfigJson through loadCachedJson. Each file layers over the
	 * base UPDATE_DIALOG_CONF config for one kind of dialog.
	 */
	private final String CONFIG_DIR = "conf" + File.separator + "widgetconf" + File.separator;
	private final String UPDATE_DIALOG_CONF = CONFIG_DIR + "updateGameDialog.json";
	private final String NEW_VERSION_CONF = CONFIG_DIR + "updateGameNewVersion.json";
	private final String DOWNLOAD_MANAGER_CONF = CONFIG_DIR + "updateGameByDownloadManager.json";
	private final String BROWSER_CONF = CONFIG_DIR + "updateGameByBroswer.json";
	private final String DOWNLOAD_SUCC_CONF = CONFIG_DIR + "updateGameDownloadSucc.json";
	private final String EXCEPTION_CONF = CONFIG_DIR + "updateGameException.json";
	private final String LATER_CONF = CONFIG_DIR + "updateGameUpdateLater.json";
	private final String CACHE_SUCC_CONF = CONFIG_DIR + "updateGameCacheSucc.json";
	private final String CLOSE_CONF = CONFIG_DIR + "gameCenterClose.json";

	/**
	 * Keyed by config path. Only non-null reads are stored, and a builder removes its key when
	 * parsing fails, so the next build reads the file again.
	 */
	private HashMap<String, JSONObject> jsonCache = null;
	/**
	 * Shifted at the end of each handled showState call, so a confirmation can return to the
	 * screen before it. Example: after NOTICE then CANCEL_CONFIRM, lastState is 100 and
	 * currentState is 105.
	 */
	private int lastState = 0;
	private int currentState = 0;
	/**
	 * Snapshot of the dialog's config, taken at the start of every showState call. While a
	 * confirmation is shown, it holds the previous screen's config, which the back actions pass to
	 * showState(lastState, ...).
	 */
	private UpdateGameDialogConfig dialogConfig = null;
	private boolean gameCenterMode = false; // 是否是游戏中心应用sdk
	private UniversalCallback<String> resultCallback = null; // 结果回调

	private Activity activity = null; // 当前activity

	private AppDownloader downloader = null; // 下载管理
	private AppDownloader centerDownloader = null; // 游戏中心下载管理
	private UpdatePackage taskInfo; // 下载信息
	private Handler mainHandler = null; // 主线程handler
	/**
	 * Set by finishUpdate. The download-manager starts posted from worker threads check it, so a
	 * size probe that ends after the user closed the flow starts nothing.
	 */
	private boolean dismissed = false; // 状态
	/**
	 * Selects the alternate flow: restyled error dialogs, close confirmation instead of cancel
	 * confirmation, extra stats, and the STATE_INSTALLED screen after a download.
	 */
	private boolean retryMode = false; // 提示下载
	private String noticeText; // 通知消息
	private UpdateGameDialog dialog = null; // 通用dialog
	private String downloadUrl; // 下载地址
	private JSONObject installInfo;
	private String apkPath; // 安装包路径

	// 接受安装广播
	private BroadcastReceiver installReceiver = new BroadcastReceiver() {
		// The data string has the form "package:<name>", and anything but the package from
		// GameCenterAction.getPackageName() is ignored. finishUpdate runs only while a dialog
		// exists. The launch uses installInfo saved by startDownloadPage.
		@Override
		public void onReceive(Context context, Intent intent) {
			String dataString = intent.getDataString();
			if (dataString == null || !dataString.equals("package:" + GameCenterAction.getPackageName())) {
				return;
			}
			if (dialog != null) {
				dialog.dismiss();
				finishUpdate();
			}
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				StatsReporter.addStat("st_9game_install_success_e");
				StatsReporter.addStat("st_9game_install_success_invoke_activity_e");
				String packageName = intent.getDataString().substring("package:".length());
				GameCenterAction.launchGameCenter(installInfo);
			}
		}

	};

	// 全局回调
	private final UniversalCallback<Object> eventCallback = new UniversalCallback<Object>() {
		// Event codes from AppDownloader: 3 means an apk is cached and result holds its path, 11
		// is progress as an Integer, and 12 asks for a browser download. 10 is ignored. Every
		// other code shows the error dialog with result as its message; startDownload and
		// retryDownload send 1 when the size probe fails.
		@Override
		public void callback(Integer event, Object result) {
			switch (event) {
			// 某apk缓存完成
			case 3: {
				// Becomes the path the install buttons of STATE_INSTALL and STATE_INSTALLED pass
				// to HtmlUtils.installApk.
				apkPath = result.toString();
				onDownloadComplete();
				break;
			}

			case 10: {
				break;
			}

			// 下载进度通知
			case 11: {
				// Progress is rebroadcast as an intent through the activity stored by showDialog.
				// Progress that arrives before any dialog has attached an activity is dropped.
				if (activity != null) {
					Intent it = new Intent();
					it.setAction("cn.uc.gamesdk.lib.util.net.updaterate");
					it.putExtra("rate", (Integer) result);
					activity.sendBroadcast(it);
				}
				break;
			}

			// 浏览器下载
			case 12: {
				showState(STATE_LOADING, null);
				String url = result.toString();
				downloader.openInBrowser(url);
				break;
			}

			default: {
				UpdateGameDialogConfig config = buildExceptionConfig(gameCenterMode);
				// Wraps the message in the same markup toAdvXml produces, so "x" becomes
				// "<adv><text>x</text></adv>".
				config.exContentLayoutConfig.source = String.format("<adv><text>%s</text></adv>", result);
				showErrorDialog(config);
				break;
			}
			}

		}

	};

	/**
	 * mainHandler is bound to the main looper, so work posted from the size-probe threads runs on
	 * the UI thread.
	 */
	public UpdateManager() {
		downloader = new AppDownloader(eventCallback);
		jsonCache = new HashMap<String, JSONObject>();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 构建xml格式数据,用于显示
	 * 
	 * @param formatString
	 * @return
	 */
	private String toAdvXml(String formatString) {
		// Each "\n"-separated line becomes one text element, e.g. "A\nB" gives
		// "<adv><text>A</text><text>B</text></adv>". Callers pass noticeText, so setNotice must
		// run before any state that uses it.
		StringBuffer sb = new StringBuffer();
		sb.append("<adv>");
		String[] strs = formatString.split("\n");
		for (String s : strs) {
			sb.append("<text>");
			sb.append(s);
			sb.append("</text>");
		}
		sb.append("</adv>");
		formatString = sb.toString();
		return formatString;
	}

	/**
	 * 第一次需要提示更新信息
	 * 
	 * @param isGameCenter
	 */
	private UpdateGameDialogConfig buildNewVersionConfig(boolean isGameCenter, String exContent) {
		// parseJson is given defaultConfig as its target, and its return is only checked for null.
		// The layered defaultConfig is what gets used, with exContent shown as the visible extra
		// content. On a missing or unparsable file, the cache entry is dropped and
		// createContentDialog supplies a built-in config.
		UpdateGameDialogConfig result = null;
		JSONObject json = loadCachedJson(NEW_VERSION_CONF);
		UpdateGameDialogConfig defaultConfig = buildDefaultConfig(isGameCenter);
		if (json != null) {
			result = (UpdateGameDialogConfig) defaultConfig.parseJson(json, defaultConfig);
		}
		if (json != null && result != null) {
			defaultConfig.exContentLayoutConfig.visibile = true;
			defaultConfig.exContentLayoutConfig.source = exContent;
			defaultConfig.resolutionAdapt();
			result = defaultConfig;
		} else {
			jsonCache.remove(NEW_VERSION_CONF);
			result = UpdateGameDialogConfig.createContentDialog(isGameCenter, exContent);
			result.exContentLayoutConfig.visibile = true;
		}
		return result;
	}

	private void showState(int uiState, UpdateGameDialogConfig config) {
		// Read before the switch. When this call comes from a confirmation's back action, the
		// argument was already evaluated from the old snapshot, and only then is the field
		// overwritten.
		dialogConfig = (dialog != null ? dialog.getConfig() : null);
		switch (uiState) {
		// 默认状态
		case STATE_NOTICE: {
			// The notice markup always replaces the extra content, even when the caller passed its
			// own config.
			final String newVersionConf = toAdvXml(noticeText);
			if (config == null) {
				config = buildNewVersionConfig(gameCenterMode, newVersionConf);
			}
			config.exContentLayoutConfig.source = newVersionConf;
			showDialog(config, new OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Index 2 starts the download; every other index, including a close, opens the
					// cancel confirmation.
					switch (which) {
					case 2: {
						startDownload();
						break;
					}
					default: {
						showInstallCancelConfirm();
						break;
					}
					}

				}
			});
			break;
		}

		case STATE_LOADING: {
			// Shown while the browser downloads. Index 2 closes the dialog and ends the flow.
			if (config == null) {
				config = buildBrowserConfig(gameCenterMode);
			}
			showDialog(config, new OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 2: {
						dialog.dismiss();
						finishUpdate();
						break;
					}
					default: {
						showInstallCancelConfirm();
						break;
					}
					}

				}
			});
			break;
		}

		// 游戏中心广告
		case STATE_AD: {
			if (config == null) {
				config = buildDownloadManagerConfig(gameCenterMode);
			}
			StatsReporter.addStat("st_update_ad_p");
			// Example of the main button label: if the package is installed, the plain label is
			// used even when an apk is cached. If it is not installed and findCachedApk finds a
			// file, the label for installing without data is used.
			String packageName = GAME_CENTER_PACKAGE;
			String downloadUrl = AdvertiseManager.getGameCenterUrl();
			boolean gameCenterDownloaded = StringUtils.isNotEmpty(AppDownloader.findCachedApk(downloadUrl));
			boolean gameCenterInstalled = HtmlUtils.isAppInstalled(packageName);
			if (gameCenterInstalled) {
				config.mainBtnConfig.text = "立即体验";
			} else {
				config.mainBtnConfig.text = gameCenterDownloaded ? "立即体验(免流量安装)" : "立即体验";
			}
			showAdDialog(config, downloadUrl);
			break;
		}

		// 异常提示框
		case STATE_RETRY: {
			// Index 3 retries only when the SD card is mounted and otherwise shows a toast;
			// retryMode picks retryDownload or startDownload. Index 2 ends the flow. Other indices
			// open the confirmation that matches retryMode.
			if (config == null) {
				config = buildExceptionConfig(gameCenterMode);
			}
			showDialog(config, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 2: {
						dialog.dismiss();
						finishUpdate();
						break;
					}

					case 3: {
						if (HtmlUtils.isSdCardMounted()) {
							if (retryMode) {
								retryDownload();
							} else {
								startDownload();
							}
						} else {
							ToastUtil.show("未发现已挂载SD卡");
						}
						break;
					}

					default: {
						if (retryMode) {
							showCloseConfirm();
						} else {
							showInstallCancelConfirm();
						}
						break;
					}
					}

				}
			});
			break;
		}

		// 退出确认
		case STATE_CANCEL_CONFIRM: {
			// Indices 1 and 3 go back to lastState with the saved snapshot, e.g. 105 back to 100,
			// which then leaves lastState 105 and currentState 100. Index 2 ends the flow. Stats
			// are recorded only in retryMode.
			if (config == null) {
				config = buildConfigFromFile(gameCenterMode, LATER_CONF);
			}
			showDialog(config, new OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 1:
					case 3: {
						if (retryMode) {
							StatsReporter.addStat("st_9game_dowloading_cancle_n_c");
						}
						showState(lastState, dialogConfig);
						break;
					}
					case 2: {
						if (retryMode) {
							StatsReporter.addStat("st_9game_dowloading_cancle_y_c");
						}
						dialog.dismiss();
						finishUpdate();
						break;
					}
					default: {
						break;
					}
					}

				}
			});
			break;
		}

		// 下载页提示框
		case STATE_DOWNLOAD_PAGE: {
			// Same notice content as STATE_NOTICE, restyled by styleHint. Index 2 downloads
			// through retryDownload; anything else ends the flow.
			final String newVersionConf = toAdvXml(noticeText);
			if (config == null) {
				config = buildNewVersionConfig(gameCenterMode, newVersionConf);
			}
			config.exContentLayoutConfig.source = newVersionConf;
			showDialog(UpdateGameDialogConfig.styleHint(config), new OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 2: {
						StatsReporter.addStat("st_9game_downpage_c");
						retryDownload();
						break;
					}

					default: {
						StatsReporter.addStat("st_9game_downpage_x_c");
						dialog.dismiss();
						finishUpdate();
						break;
					}
					}

				}
			});
			break;
		}

		// downloading
		case STATE_DOWNLOADING: {
			// Index 2 does nothing here. Any other index opens the close confirmation and leaves
			// the download running.
			final String newVersionConf = toAdvXml(noticeText);
			if (config == null) {
				config = buildDownloadManagerConfig(gameCenterMode);
			}
			config.exContentLayoutConfig.source = newVersionConf;
			showDialog(UpdateGameDialogConfig.styleDownloading(config), new OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 2: {
						break;
					}
					default: {
						StatsReporter.addStat("st_9game_downloading_x_c");
						showCloseConfirm();
						break;
					}
					}
				}
			});
			break;
		}

		// Shows no dialog, but is still recorded as currentState so the back-key logic sees it.
		case STATE_IDLE: {
			break;
		}

		// 下载完成提示框
		case STATE_INSTALL: {
			// Index 2 installs apkPath and leaves the dialog open, so install can be tapped again.
			// Other indices open the cancel confirmation.
			if (config == null) {
				config = buildDownloadSuccConfig(gameCenterMode);
			}
			showDialog(config, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 2: {
						StatsReporter.addStat("st_9game_install_e");
						HtmlUtils.installApk(apkPath);
						break;
					}
					default: {
						showInstallCancelConfirm();
						break;
					}
					}
				}
			});
			break;
		}

		// 缓存完成提示框
		case STATE_INSTALLED: {
			// Same install action as STATE_INSTALL, but any other index closes the dialog and ends
			// the flow.
			if (config == null) {
				config = buildDownloadSuccConfig(gameCenterMode);
			}
			showDialog(config, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 2: {
						StatsReporter.addStat("st_9game_downloading_c");
						StatsReporter.addStat("st_9game_install_e");
						HtmlUtils.installApk(apkPath);
						break;
					}
					default: {
						dialog.dismiss();
						finishUpdate();
						break;
					}
					}
				}
			});
			break;
		}

		default: {
			return;
		}
		}
		// Runs right away, even though the dialog itself is shown later by posted work.
		lastState = currentState;
		currentState = uiState;
	}

	/**
	 * 显示下载错误dialog
	 * 
	 * @param config
	 */
	private void showErrorDialog(UpdateGameDialogConfig config) {
		// The restyling applies only in retryMode and only when a config is passed. A null config,
		// e.g. from startDownload with no SD card, gets the plain exception config built in
		// showState.
		if (retryMode) {
			if (config != null) {
				((ImageViewConfig) config.logoConfig).visibile = false;
				config.titleConfig.leftMargin = 24;
				config.titleConfig.text = "提示";
				config.mainBtnConfig.text = "稍候再试";
				config.assistBtnConfig.text = "立即重试";
			}
		}
		showState(STATE_RETRY, config);
	}

	/**
	 * 显示dialog
	 * 
	 * @param config
	 * @param listener
	 */
	private void showDialog(final UpdateGameDialogConfig config, final DialogInterface.OnClickListener listener) {
		// Works in two hops. A post to the main thread asks SdkViewCtrl for an Activity, then a
		// post to GlobalVars.globalHandler creates or updates the dialog. The first call creates
		// the dialog, adds the back-key handler and shows it. Later calls only re-run setup with
		// the new config and listener, so one dialog window serves every state.
		final UniversalCallback<Activity> callback = new UniversalCallback<Activity>() {

			public void attachActivity(Integer arg0, final Activity newActivity) {
				activity = newActivity;
				GlobalVars.globalHandler.post(new Runnable() {
					public void run() {
						if (dialog == null) {
							dialog = new UpdateGameDialog(newActivity);
							dialog.setOnKeyListener(new OnKeyListener() {
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									boolean consume = false; // 是否用掉返回键
									// Only the release of the back key is consumed. From a
									// confirmation it returns to the previous screen; elsewhere it
									// opens the confirmation that matches retryMode. All other key
									// events pass through.
									if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
										if (currentState == STATE_CANCEL_CONFIRM) {
											showState(lastState, dialogConfig);
										} else {
											if (retryMode) {
												showCloseConfirm();
											} else {
												showInstallCancelConfirm();
											}
										}

										consume = true;
									} else {

										consume = false;
									}
									return consume;
								}
							});
							dialog.setup(config, listener);
							dialog.show();
						} else {
							dialog.setup(config, listener);
						}
					}
				});
			}

			public void callback(Integer arg0, Activity arg1) {
				attachActivity(arg0, arg1);
			}
		};
		// A local handler on the main looper that shadows the field of the same name.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			public void run() {
				SdkViewCtrl.getInstance().runWithActivity(callback);
			}
		});
	}

	/**
	 * 显示游戏中心dialog
	 * 
	 * @param dialog
	 * @param gcDownloadUrl
	 */
	private void showAdDialog(UpdateGameDialogConfig dialog, final String gcDownloadUrl) {
		final String packageName = GAME_CENTER_PACKAGE;
		// Captured when the dialog is shown, not when the button is clicked.
		final boolean gameCenterInstalled = HtmlUtils.isAppInstalled(packageName);
		showDialog(dialog, new OnClickListener() {

			public void onClick(DialogInterface d, int which) {
				switch (which) {
				case 2: {
					if (gameCenterInstalled) {
						StatsReporter.addStat("st_update_ad_activate_c");
						boolean result = HtmlUtils.launchApp(activity, packageName);
						if (!result) {
							ToastUtil.show("打开九游游戏中心失败，请重新安装");
						}
					} else {
						String gcDownloadedName = AppDownloader.findCachedApk(gcDownloadUrl);
						if (StringUtils.isNotEmpty(gcDownloadedName)) {
							StatsReporter.addStat("st_update_ad_install_c");
							// Rebuilds the full path from the SD card root, DOWNLOAD_DIR and the
							// cached file name, the same way startDownload does.
							HtmlUtils.installApk(HtmlUtils.getSdCardPath() + File.separator + AppDownloader.DOWNLOAD_DIR + File.separator + gcDownloadedName);
						} else {
							StatsReporter.addStat("st_update_ad_down_c");
							// A non-null centerDownloader means a download is already running. Its
							// callback clears the field on any event, so a later click can start
							// again.
							if (centerDownloader != null) {
								ToastUtil.show("九游游戏中心正在下载");
								break;
							}
							if (!HtmlUtils.isSdCardMounted()) {
								break;
							}
							if (AppDownloader.isManagerAvailable()) {
								centerDownloader = new AppDownloader(new UniversalCallback<Object>() {

									@Override
									public void callback(Integer event, Object result) {
										switch (event) {
										default: {
											centerDownloader = null;
											break;
										}
										}

									}
								});
								ToastUtil.show("开始下载九游游戏中心");
								Thread mThread = new Thread(new Runnable() {
									public void run() {
										// The remote size is probed off the main thread; -1 means
										// the probe failed. The manager download is then posted
										// back to the main thread and skipped once dismissed is
										// set.
										final long fileSize = HtmlUtils.getRemoteFileSize(gcDownloadUrl);
										if (fileSize != -1) {
											mainHandler.post(new Runnable() {
												public void run() {
													if (!dismissed) {
														centerDownloader.setUseManager(true);
														long result = centerDownloader.downloadByManager(gcDownloadUrl, "", "application/vnd.android.package-archive", fileSize, true);
														if (result == -1) {
															ToastUtil.show("下载九游游戏中心失败");
														}
													}
												}
											});
										} else {
											ToastUtil.show("下载九游游戏中心失败");
											centerDownloader = null;
										}
									}
								});
								mThread.start();

							} else {
								downloader.openInBrowser(downloadUrl);
							}
						}
					}
					break;
				}
				default: {
					showInstallCancelConfirm();
					break;
				}
				}

			}
		});
	}

	/**
	 * 根据配置文件构建dialog,如提供异常提醒
	 * 
	 * @param isGameCenter
	 * @param confFilePath
	 * @return
	 */
	private UpdateGameDialogConfig buildConfigFromFile(boolean isGameCenter, String confFilePath) {
		// Both the toast and the main button text may hold two variants separated by "||": the
		// first is used in game center mode, the second otherwise. Example: "A||B" with
		// isGameCenter false gives "B". Text with no separator or more than two parts is left as
		// is. Fallback: createDownloadDialog.
		UpdateGameDialogConfig result = null;
		JSONObject json = loadCachedJson(confFilePath);
		UpdateGameDialogConfig defaultDialog = buildDefaultConfig(isGameCenter);
		if (json != null) {
			result = (UpdateGameDialogConfig) defaultDialog.parseJson(json, defaultDialog);
		}
		if (json != null && result != null) {
			String[] mainBtnTexts = defaultDialog.mainBtnConfig.text.split("\\|\\|");
			if (mainBtnTexts.length == 2) {
				if (isGameCenter) {
					defaultDialog.mainBtnConfig.text = mainBtnTexts[0];
				} else {
					defaultDialog.mainBtnConfig.text = mainBtnTexts[1];
				}
			}
			defaultDialog.resolutionAdapt();
			result = defaultDialog;
		} else {
			jsonCache.remove(confFilePath);
			result = UpdateGameDialogConfig.createDownloadDialog(isGameCenter);
		}
		return result;
	}

	/**
	 * 根据默认配置构建dialog
	 * 
	 * @param isGameCenter
	 * @return
	 */
	private UpdateGameDialogConfig buildDefaultConfig(boolean isGameCenter) {

		// The base layer every builder starts from. A new config object is parsed on each call, so
		// callers can change it freely while the JSON is read only once through the cache.
		// Fallback: createBaseDialog.
		UpdateGameDialogConfig result = null;
		UpdateGameDialogConfig parsed = null;

		JSONObject json = loadCachedJson(UPDATE_DIALOG_CONF);
		if (json != null) {
			result = new UpdateGameDialogConfig();
			parsed = (UpdateGameDialogConfig) result.parseJson(json, result);
		}

		if (json == null || parsed == null) {
			jsonCache.remove(UPDATE_DIALOG_CONF);
			result = UpdateGameDialogConfig.createBaseDialog(isGameCenter);
		}
		return result;
	}

	/**
	 * 根据文件名加载文件并缓存
	 * 
	 * @param fileName
	 * @return
	 */
	private JSONObject loadCachedJson(String fileName) {
		// A null read is not cached, so a missing file is looked up again on every call.
		JSONObject result = null;
		if (jsonCache.containsKey(fileName)) {
			result = jsonCache.get(fileName);
		} else {
			result = readConfigJson(fileName);
			if (result != null) {
				jsonCache.put(fileName, result);
			}
		}
		return result;
	}

	/**
	 * 是否用户主动选择取消更新
	 * 
	 * @return
	 */
	public static boolean isUpdateCancelled() {
		// True after finishUpdate until the next showUpdate or startDownloadPage.
		return sUpdateCancelled;
	}

	/**
	 * 浏览器下载信息的提示框
	 * 
	 * @param isGameCenter
	 * @return
	 */
	private UpdateGameDialogConfig buildBrowserConfig(boolean isGameCenter) {
		// Same "||" main-button split as buildConfigFromFile, over BROWSER_CONF.
		UpdateGameDialogConfig result = null;
		JSONObject json = loadCachedJson(BROWSER_CONF);
		UpdateGameDialogConfig defaultDialog = buildDefaultConfig(isGameCenter);
		if (json != null) {
			result = (UpdateGameDialogConfig) defaultDialog.parseJson(json, defaultDialog);
		}
		if (json != null && result != null) {
			String[] mainBtnTexts = defaultDialog.mainBtnConfig.text.split("\\|\\|");
			if (mainBtnTexts.length == 2) {
				if (isGameCenter) {
					defaultDialog.mainBtnConfig.text = mainBtnTexts[0];
				} else {
					defaultDialog.mainBtnConfig.text = mainBtnTexts[1];
				}
			}
			defaultDialog.resolutionAdapt();
			result = defaultDialog;
		} else {
			jsonCache.remove(BROWSER_CONF);
			result = UpdateGameDialogConfig.createDownloadDialog(isGameCenter);
		}
		return result;
	}

	/**
	 * 下载管理器下载的提示框
	 * 
	 * @param isGameCenter
	 * @return
	 */
	private UpdateGameDialogConfig buildDownloadManagerConfig(boolean isGameCenter) {
		// The extra content comes from AdvertiseManager.getLocalData(). When that is empty, the
		// content area and both buttons are hidden. Fallback: createDownloadingDialog.
		UpdateGameDialogConfig result = null;
		JSONObject json = loadCachedJson(DOWNLOAD_MANAGER_CONF);
		UpdateGameDialogConfig defaultDialog = buildDefaultConfig(isGameCenter);
		if (json != null) {
			result = (UpdateGameDialogConfig) defaultDialog.parseJson(json, defaultDialog);
		}
		if (json != null && result != null) {
			defaultDialog.exContentLayoutConfig.visibile = true;
			defaultDialog.exContentLayoutConfig.source = AdvertiseManager.getLocalData();
			if (StringUtils.isEmpty(defaultDialog.exContentLayoutConfig.source)) {
				defaultDialog.exContentLayoutConfig.visibile = false;
				defaultDialog.mainBtnConfig.visibile = false;
				defaultDialog.assistBtnConfig.visibile = false;
			}
			defaultDialog.resolutionAdapt();
			result = defaultDialog;
		} else {
			jsonCache.remove(DOWNLOAD_MANAGER_CONF);
			result = UpdateGameDialogConfig.createDownloadingDialog(isGameCenter);
		}
		return result;
	}

	/**
	 * 结束更新
	 */
	private void finishUpdate() {
		// The flags are set first, so pending posted starts see them. decreaseRef pairs with the
		// increaseRef in showUpdate and startDownloadPage. The dialog is not dismissed here;
		// callers dismiss it first. In non-game-center mode, the result callback receives -2 and
		// an empty string.
		dismissed = true;
		sUpdateCancelled = true;
		SdkViewCtrl.getInstance().decreaseRef();
		downloader.setUseManager(false);
		downloader.cancelAll();
		if (centerDownloader != null) {
			centerDownloader.cancelAll();
		}

		if (gameCenterMode) {
			HtmlUtils.notifyResult("", 1, false, false);
		} else if (resultCallback != null) {
			resultCallback.callback(-2, "");
		}
	}

	/**
	 * 下载成功通知
	 */
	private void onDownloadComplete() {
		// In retryMode it uses the cache-success config with the notice text, styled by
		// styleHintDialog, and shows STATE_INSTALLED. Otherwise it shows STATE_INSTALL with the
		// default download-success config.
		if (retryMode) {
			UpdateGameDialogConfig config = buildCacheSuccConfig(gameCenterMode);
			String newVersionConf = toAdvXml(noticeText);
			config.exContentLayoutConfig.source = newVersionConf;
			showState(STATE_INSTALLED, UpdateGameDialogConfig.styleHintDialog(config));
		} else {
			showState(STATE_INSTALL, null);
		}
	}

	/**
	 * 异常提醒框
	 * 
	 * @param isGameCenter
	 * @return
	 */
	private UpdateGameDialogConfig buildExceptionConfig(boolean isGameCenter) {
		// Same "||" main-button split over EXCEPTION_CONF. Fallback: createErrorDialog.
		UpdateGameDialogConfig result = null;
		JSONObject json = loadCachedJson(EXCEPTION_CONF);
		UpdateGameDialogConfig defaultDialog = buildDefaultConfig(isGameCenter);
		if (json != null) {
			result = (UpdateGameDialogConfig) defaultDialog.parseJson(json, defaultDialog);
		}
		if (json != null && result != null) {
			String[] mainBtnTexts = defaultDialog.mainBtnConfig.text.split("\\|\\|");
			if (mainBtnTexts.length == 2) {
				if (isGameCenter) {
					defaultDialog.mainBtnConfig.text = mainBtnTexts[0];
				} else {
					defaultDialog.mainBtnConfig.text = mainBtnTexts[1];
				}
			}
			defaultDialog.resolutionAdapt();
			result = defaultDialog;
		} else {
			jsonCache.remove(EXCEPTION_CONF);
			result = UpdateGameDialogConfig.createErrorDialog(isGameCenter);
		}
		return result;
	}

	/**
	 * 开始下载,同时监测是否已有下载
	 */
	private void startDownload() {
		// Looks up the cache by URL first, then by the task's file name, but only when taskInfo's
		// URL equals downloadUrl. A hit goes straight to the install screen with the cache-success
		// config and skips any download.
		String downloadedName = AppDownloader.findCachedApk(downloadUrl);
		if (StringUtils.isEmpty(downloadedName) && taskInfo != null && taskInfo.getUrl().equals(downloadUrl)) {
			downloadedName = AppDownloader.findCachedApk(taskInfo.getFileName());
		}
		if (StringUtils.isNotEmpty(downloadedName)) {
			UpdateGameDialogConfig config = buildCacheSuccConfig(gameCenterMode);
			apkPath = HtmlUtils.getSdCardPath() + File.separator + AppDownloader.DOWNLOAD_DIR + File.separator + downloadedName;
			showState(STATE_INSTALL, config);
			return;
		}

		// Order of checks: no SD card leads to the error dialog. With the download manager
		// available, the ad screen is shown while the size probe runs; without it, the loading
		// screen is shown and the browser opens.
		if (HtmlUtils.isSdCardMounted()) {
			if (AppDownloader.isManagerAvailable()) {
				showState(STATE_AD, null);
				Thread mThread = new Thread(new Runnable() {
					public void run() {
						final long fileSize = HtmlUtils.getRemoteFileSize(downloadUrl);
						if (fileSize != -1) {
							mainHandler.post(new Runnable() {
								public void run() {
									if (!dismissed) {
										downloader.setUseManager(true);
										downloader.downloadByManager(downloadUrl, "", "application/vnd.android.package-archive", fileSize, false);
									}
								}
							});
						} else {
							eventCallback.callback(1, "下载失败,请检查网络设置");
						}
					}
				});
				mThread.start();

			} else {
				showState(STATE_LOADING, null);
				downloader.openInBrowser(downloadUrl);
			}
		} else {
			showErrorDialog((UpdateGameDialogConfig) null);
		}

	}

	/**
	 * 下载完成的提示框
	 * 
	 * @param isGameCenter
	 * @return
	 */
	private UpdateGameDialogConfig buildDownloadSuccConfig(boolean isGameCenter) {
		// Layers DOWNLOAD_SUCC_CONF over the base config. Fallback: createDownloadSuccessDialog.
		UpdateGameDialogConfig result = null;
		JSONObject json = loadCachedJson(DOWNLOAD_SUCC_CONF);
		UpdateGameDialogConfig defaultDialog = buildDefaultConfig(isGameCenter);
		if (json != null) {
			result = (UpdateGameDialogConfig) defaultDialog.parseJson(json, defaultDialog);
		}
		if (json != null && result != null) {
			defaultDialog.resolutionAdapt();
			result = defaultDialog;
		} else {
			jsonCache.remove(DOWNLOAD_SUCC_CONF);
			result = UpdateGameDialogConfig.createDownloadSuccessDialog(isGameCenter);
		}
		return result;
	}

	/**
	 * 重新下载
	 */
	private void retryDownload() {
		// Unlike startDownload, there is no cache lookup. The file is named with
		// URLUtil.guessFileName, the same name startDownloadPage checks for a finished download. A
		// failed size probe sends event 1, which leads to the error dialog.
		if (HtmlUtils.isSdCardMounted()) {
			if (AppDownloader.isManagerAvailable()) {
				StatsReporter.addStat("st_9game_downloading_p");
				showState(STATE_DOWNLOADING, null);
				Thread mThread = new Thread(new Runnable() {
					public void run() {
						final long fileSize = HtmlUtils.getRemoteFileSize(downloadUrl);
						if (fileSize != -1) {
							mainHandler.post(new Runnable() {
								public void run() {
									if (!sUpdateCancelled) {
										downloader.setUseManager(true);
									}
									StatsReporter.addStat("st_9game_download_e");
									String mimeType = "application/vnd.android.package-archive";
									String fileName = URLUtil.guessFileName(downloadUrl, null, mimeType);
									downloader.downloadByManager(downloadUrl, "", "application/vnd.android.package-archive", fileSize, false, fileName);
								}
							});
						} else {
							eventCallback.callback(1, "下载失败,请检查网络设置");
						}
					}
				});
				mThread.start();
			} else {
				// Without the download manager, the browser downloads and no dialog is shown.
				showState(STATE_IDLE, null);
				downloader.openInBrowser(downloadUrl);
				StatsReporter.addStat("st_9game_download_e");
			}
		} else {
			// No SD card: shows the exception config, which showErrorDialog restyles in retryMode.
			showErrorDialog(buildExceptionConfig(gameCenterMode));
		}

	}

	/**
	 * 退出确认提示框
	 */
	private void showInstallCancelConfirm() {
		// Uses the LATER_CONF config; pressing back returns to the screen that was showing.
		showState(STATE_CANCEL_CONFIRM, null);
	}

	/**
	 * 关闭下载确认提示框
	 */
	private void showCloseConfirm() {
		// Uses the CLOSE_CONF config with the logo hidden and a fixed title. It shares
		// STATE_CANCEL_CONFIRM, so its buttons behave like the cancel confirmation.
		UpdateGameDialogConfig config = buildConfigFromFile(gameCenterMode, CLOSE_CONF);
		((ImageViewConfig) config.logoConfig).visibile = false;
		config.titleConfig.text = "提示";
		config.titleConfig.leftMargin = 24;
		showState(STATE_CANCEL_CONFIRM, config);
		StatsReporter.addStat("st_9game_dowloading_cancle_p");
	}

	/**
	 * 缓存完成信息
	 * 
	 * @param isGameCenter
	 * @return
	 */
	public UpdateGameDialogConfig buildCacheSuccConfig(boolean isGameCenter) {
		// Layers CACHE_SUCC_CONF over the base config. Fallback: createExitConfirmDialog.
		UpdateGameDialogConfig result = null;
		JSONObject json = loadCachedJson(CACHE_SUCC_CONF);
		UpdateGameDialogConfig defaultDialog = buildDefaultConfig(isGameCenter);
		if (json != null) {
			result = (UpdateGameDialogConfig) defaultDialog.parseJson(json, defaultDialog);
		}
		if (json != null && result != null) {
			defaultDialog.resolutionAdapt();
			result = defaultDialog;
		} else {
			jsonCache.remove(CACHE_SUCC_CONF);
			result = UpdateGameDialogConfig.createExitConfirmDialog(isGameCenter);
		}
		return result;
	}

	public void registerInstallReceiver() {
		// Listens on GlobalVars.context for package-added broadcasts with the package scheme. Pair
		// it with unregisterInstallReceiver.
		IntentFilter installFilter = new IntentFilter();
		installFilter.addAction("android.intent.action.PACKAGE_ADDED"); //接收广播  
		installFilter.addDataScheme("package");
		GlobalVars.context.registerReceiver(installReceiver, installFilter);
	}

	/**
	 * Also hands the task to the downloader as its verifier. startDownload uses the task's URL and
	 * file name for its second cache lookup.
	 */
	public void setTaskInfo(UpdatePackage taskInfo) {
		this.taskInfo = taskInfo;
		if (downloader != null) {
			downloader.setVerifier(taskInfo);
		}
	}

	/**
	 * 设置结果回调
	 * 
	 * @param callback
	 */

	public void setResultCallback(UniversalCallback<String> callback) {
		// Called only outside game center mode, with -2 and an empty string when the flow ends.
		this.resultCallback = callback;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * downloadUrl must be set first. If a file named by URLUtil.guessFileName already sits in the
	 * download directory, it jumps straight to the install flow; otherwise it shows the download
	 * page. Either way it takes a reference that finishUpdate releases.
	 */
	public void startDownloadPage(JSONObject jsonObj) {
		sUpdateCancelled = false;
		installInfo = jsonObj;
		String mimeType = "application/vnd.android.package-archive";
		String fileName = URLUtil.guessFileName(downloadUrl, null, mimeType);
		File preDownloadFile = new File(HtmlUtils.getSdCardPath() + File.separator + AppDownloader.DOWNLOAD_DIR + "/" + fileName);
		if (preDownloadFile.exists()) {
			this.apkPath = HtmlUtils.getSdCardPath() + File.separator + AppDownloader.DOWNLOAD_DIR + "/" + fileName;
			onDownloadComplete();
		} else {
			StatsReporter.addStat("st_9game_downpage_p");
			showState(STATE_DOWNLOAD_PAGE, null);
		}
		SdkViewCtrl.getInstance().increaseRef();
	}

	public void unregisterInstallReceiver() {
		// Call only after registerInstallReceiver; the platform throws IllegalArgumentException
		// for a receiver that was never registered.
		if (installReceiver != null) {
			GlobalVars.context.unregisterReceiver(installReceiver);
		}
	}

	/**
	 * 设置通知文案,为空时使用默认文案
	 * 
	 * @param notice
	 */

	public void setNotice(String notice) {
		// A null or empty notice gets the built-in two-line text, which toAdvXml splits at the
		// "\n" into two text elements.
		if (StringUtils.isEmpty(notice)) {
			this.noticeText = "更新雷达发现：\n最新版本就在前方，小伙伴们赶快更新吧！";
		} else {
			this.noticeText = notice;
		}
	}

	/**
	 * Selects the "||" button variants, the built-in fallback configs, and whether finishUpdate
	 * reports through HtmlUtils.notifyResult.
	 */
	public void setGameCenterMode(boolean gameCenterMode) {
		this.gameCenterMode = gameCenterMode;
	}

	/**
	 * Resets the cancel flag before showing the notice, and takes the reference that finishUpdate
	 * later releases.
	 */
	public void showUpdate() {
		sUpdateCancelled = false;
		showState(STATE_NOTICE, null);
		SdkViewCtrl.getInstance().increaseRef();
	}

	/**
	 * Set it before showing a state, because error styling, confirmations and the state chosen
	 * after a download read it.
	 */
	public void setRetryMode(boolean retryMode) {
		this.retryMode = retryMode;
	}
}
