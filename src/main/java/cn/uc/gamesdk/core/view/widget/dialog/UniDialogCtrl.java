/*
 * Builds and drives a UniDialog. The constructor uses the given layout config or loads one from a
 * JSON file, applies it, and installs a callback that dismisses the dialog on the close action.
 * The file is read first from the user copy and then from the built-in widget config, and the
 * first one that parses is used. The other methods forward listeners, custom views and configs to
 * the dialog.
 */
package cn.uc.gamesdk.core.view.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.config.RexController;
import cn.uc.gamesdk.core.view.widget.ctrl.BaseWidgetCtrl;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用对话框控制类
 * 
 */
public class UniDialogCtrl extends BaseWidgetCtrl {
	private final static String TAG = "UniDialogCtrl";
	public static class ActionCodes {
		public static final int CLOSE_ACTION = 2321;// 关闭
	}

	private final String configFileName = "exitDialogLayoutConfig.json";// 布局配置文件名

	private UniDialog dialog;// 对话框
	
	public UniDialogCtrl(Activity activity, DialogLayoutConfig config) {
		dialog = new UniDialog(activity);
		if(config == null) {
			// 下发无配置，则加载本地的
			config = loadLayoutConfig(configFileName);
		}
		// When the file also yields nothing, the dialog runs without a config, so setCancelable
		// and setCanceledOnTouchOutside are never called.
		if(config == null) {
			Logger.error(TAG, "", "获取默认布局配置失败");
		} else {
			dialog.setConfig(config);
		}
		bindCallback();
	}
	
	// 读取配置文件
	private DialogLayoutConfig loadLayoutConfig(String fileName) {
		DialogLayoutConfig result = null;
		JSONObject configJson = null;
		// 读取动态配置
		String userConfigStr = RexController.readUserFile(fileName);
		// An empty or unparsable user file leaves configJson null, which triggers the built-in
		// fallback below.
		if (StringUtils.isNotEmpty(userConfigStr)) {
			try {
				configJson = new JSONObject(userConfigStr);
			} catch (JSONException error) {
				Logger.error(TAG, "readLayoutConfig", "下发内容配置有误");
			}
		}
		if (configJson == null) {// 如果下发配置为空，使用预埋配置
			Logger.debug(TAG, "readLayoutConfig", "使用默认配置");
			// 使用预埋配置
			String defaultConfig = RexConfCtrl.readWidgetConfig(fileName);
			if (StringUtils.isNotEmpty(defaultConfig)) {
				try {
					configJson = new JSONObject(defaultConfig);
				} catch (JSONException e) {
					Logger.error(TAG, "readLayoutConfig", "默认内容配置有误");
				}
			}
		}
		Logger.debug(TAG, "readLayoutConfig", "configJson:" + configJson);
		if (configJson != null) {
			DialogLayoutConfig config = new DialogLayoutConfig();
			// parseJson fills the passed object and its result is cast back; items and both cancel
			// flags are then set directly from the JSON. optBoolean gives false for a missing key,
			// so absent flags make the dialog non-cancelable, and a missing items key gives an
			// empty string.
			result = (DialogLayoutConfig) config.parseJson(configJson, config);

			result.items = configJson.optString("items");
			result.cancelable = configJson.optBoolean("cancelable");
			result.cancelOnTouchOutside = configJson.optBoolean("cancelOnTouchOutside");
			// 按照分辨率拉伸处理
			result.resolutionAdapt();
		}
		return result;
	}

	// 绑定回调
	private void bindCallback() {
		UniversalCallback<Integer> callback = new UniversalCallback<Integer>() {
			public void handleResult(Integer resultCode, Integer retData) {
				// The switch uses the second argument, which callback passes as toClose; only
				// CLOSE_ACTION, 2321, closes the dialog, and other values are ignored.
				switch (retData) {
				case ActionCodes.CLOSE_ACTION:
					dismissDialog();
					break;
				}
			}

			@Override
			public void callback(Integer action, Integer toClose) {
				handleResult(action, toClose);
			}
		};
		dialog.setCallback(callback);
	}

	/**
	 * Call this after any setLayoutConfig, because UniDialog decides whether to add stats
	 * reporting from the config present when the listener is set.
	 */
	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	public void setShowListener(DialogInterface.OnShowListener listener) {
		dialog.setOnShowListener(listener);
	}

	public void showView(View customView) {
		// The view is mounted before show, so it is in place when the dialog appears.
		dialog.setCustomView(customView);
		dialog.show();
	}
	
	public void setLayoutConfig(DialogLayoutConfig config) {
		dialog.setConfig(config);
	}

	public boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}
	
	public void dismissDialog() {
		dialog.dismiss();
	}
}
