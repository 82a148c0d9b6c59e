/*
 * SdkDialog whose content is a UniDialogLayout. setConfig applies a DialogLayoutConfig to the
 * layout and to the cancel settings, and setCallback forwards a callback to the layout. When the
 * config names a stats key, the listener setters wrap the caller's listener so the key is reported
 * after the listener runs.
 */
package cn.uc.gamesdk.core.view.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.util.StringUtils;

// 通过依附于传入的activity获取上下文
public class UniDialog extends SdkDialog {
	private static final String TAG = "UniDialog";
	private DialogLayoutConfig config;
	private UniversalCallback<Integer> callback;
	private UniDialogLayout contentView;

	@SuppressLint("NewApi")
	UniDialog(Activity activity) {
		super(activity);
		contentView = new UniDialogLayout(activity);
		super.setContentView(contentView);

		// config is still null here, so both calls install a plain null listener with no stats
		// wrapping.
		setOnDismissListener(null);
		setOnShowListener(null);
	}

	// 自定义view，用于需要自定义item的情况
	protected void setCustomView(View view) {
		contentView.setContent(view);
	}

	public void setConfig(DialogLayoutConfig config) {
		// A null config is ignored and the previous one stays.
		if (config != null) {
			this.config = config;
			contentView.applyConfig(this.config);
			// 设置是否可以取消
			setCancelable(this.config.cancelable);
			// 设置是否可以点到外边消失
			setCanceledOnTouchOutside(this.config.cancelOnTouchOutside);
		}
	}

	public void setCallback(UniversalCallback<Integer> callback) {
		this.callback = callback;
		contentView.setCallback(this.callback);
	}

	// 配置了统计项时，关闭后上报
	@Override
	public void setOnDismissListener(final OnDismissListener listener) {
		// Whether to wrap is decided when the listener is set, so setConfig must come first; a
		// listener set before a config with a stats key is not wrapped. The key itself is read
		// from the config current at dismiss time.
		if (config != null && StringUtils.isNotEmpty(config.dismissStatKey)) {
			super.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (listener != null) {
						listener.onDismiss(dialog);
					}
					StatsReporter.report(config.dismissStatKey, true);
				}
			});
		} else {
			super.setOnDismissListener(listener);
		}
	}

	@Override
	public void setOnShowListener(final OnShowListener listener) {
		if (config != null && StringUtils.isNotEmpty(config.showStatKey)) {
			super.setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					if (listener != null) {
						listener.onShow(dialog);
					}
					StatsReporter.report(config.showStatKey, true);
				}
			});
		} else {
			super.setOnShowListener(listener);
		}
	}
}
