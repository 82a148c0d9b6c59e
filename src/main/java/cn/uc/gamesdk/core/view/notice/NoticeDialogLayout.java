/*
 * Builds a vertical dialog body with a title row (title text plus a clickable close icon), a thin
 * divider and a content area, in that top-to-bottom order. The constructor builds every view, but
 * title text, close image and size only take effect once a config is passed to setConfig, usually
 * the one returned by getDefaultConfig. setContent swaps in one content view, wrapping it in a
 * scroll view unless it is a RemoteNoticeElement. updateOrientationLayout recomputes the width and
 * reapplies the config, but only after a config has been set.
 */
package cn.uc.gamesdk.core.view.notice;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.view.advert.RemoteNoticeElement;
import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

public class NoticeDialogLayout extends LinearLayout {
	private static final String TAG = "NoticeDialogLayout";

	/**
	 * Inner (non-static) config holder; a new instance starts with wrap-content width and height
	 * and empty text and button sub-configs.
	 */
	class DialogConfig extends BaseConfig {
		TextConfig textConfig;
		ButtonConfig buttonConfig;

		DialogConfig() {
			height = LayoutParams.WRAP_CONTENT;
			width = LayoutParams.WRAP_CONTENT;
			textConfig = new TextConfig();
			buttonConfig = new ButtonConfig();
		}
	}

	/**
	 * Null until getDefaultConfig or setConfig runs; applyConfig dereferences it without a check.
	 */
	private DialogConfig config;
	private UniversalCallback<String> callback;
	private TextView titleView;
	private TextView divider;
	private LinearLayout contentLayout;
	private ImageView closeIcon;
	private Context context;

	/**
	 * The callback is invoked from the close button's click handler without a null check, so
	 * callers should pass a non-null one.
	 */
	public NoticeDialogLayout(Context context, UniversalCallback<String> callback) {
		super(context);
		this.context = context;
		this.callback = callback;
		initLayout();
	}

	/**
	 * A view can have only one parent, and Android throws if a view that still has one is added
	 * elsewhere, so it is detached first.
	 */
	private void addContentToScrollLayout(View view) {
		Logger.info(TAG, "addContentToScrollLayout", "");
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(params);
		scrollView.setVerticalScrollBarEnabled(false); // 隐藏滚动条

		// 将子view添加到版本滚动view中
		ViewParent vp = view.getParent();
		if (vp != null) {
			((ViewGroup) vp).removeView(view);
		}
		scrollView.addView(view);

		// 添加到公告内容展示区
		contentLayout.addView(scrollView);
	}

	/**
	 * Same detaching as the scroll variant, but the view goes straight into contentLayout without
	 * a ScrollView around it.
	 */
	private void addContentToLinearLayot(View view) {
		Logger.info(TAG, "addContentToLinearLayot", "");

		ViewParent vp = view.getParent();
		if (vp != null) {
			((ViewGroup) vp).removeView(view);
		}

		// 添加到公告内容展示区
		// 说明：绕过ScrollView直接加入到公告展示区。
		contentLayout.addView(view);
	}

	/**
	 * initViews runs before initContentLayout so the title row and divider are added above the
	 * content area.
	 */
	private void initLayout() {

		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Setting layout params here guarantees applyConfig's getLayoutParams never returns null.
		setLayoutParams(params);
		setOrientation(LinearLayout.VERTICAL);

		int padding = DimenUtils.px(12);

		setPadding(padding, padding, padding, padding);

		initViews();

		initContentLayout();
	}

	private void initContentLayout() {
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(params);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(contentLayout);
	}

	private void initViews() {
		titleView = new TextView(context);
		// Zero width with weight 1 lets the title take all horizontal space left after the close
		// button.
		LayoutParams params = new LayoutParams(
				0,
				LayoutParams.WRAP_CONTENT, 1);

		titleView.setLayoutParams(params);
		titleView.setTextSize(DimenUtils.sp(24));
		int paddingleft = DimenUtils.px(10);
		titleView.setPadding(paddingleft, 0, 0, 0);
		titleView.setTextColor(Color.WHITE);

		divider = new TextView(context);
		divider.setBackgroundColor(ColorUtils.parseColor("#20ffffff"));
		// One pixel tall, full width, with a 10 px margin above and below, so it draws a line
		// between title and content.
		params = new LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		params.topMargin = params.bottomMargin = DimenUtils.px(10);
		divider.setLayoutParams(params);

		// 关闭按钮
		closeIcon = new ImageView(context);
		closeIcon.setBackgroundDrawable(null);
		closeIcon.setScaleType(ImageView.ScaleType.FIT_END);
		int wYH = DimenUtils.px(18);
		params = new LayoutParams(wYH, wYH);
		closeIcon.setLayoutParams(params);
		// 添加关闭按钮点击事件
		LinearLayout closeButtonLayout = new LinearLayout(context);
		closeButtonLayout.setOrientation(LinearLayout.VERTICAL);
		int pad = DimenUtils.px(10);
		closeButtonLayout.setPadding(pad, pad, pad, pad);
		closeButtonLayout.setGravity(Gravity.CENTER);
		closeButtonLayout.addView(closeIcon);
		closeButtonLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports code 257 with null data; the dialog does not remove itself here, the
				// callback owner decides what to do.
				callback.callback(257, null);
			}
		});

		// 添加到title布局
		LinearLayout titleLayout = new LinearLayout(getContext());
		titleLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, DimenUtils.px(50)));
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER);

		titleLayout.addView(titleView);
		titleLayout.addView(closeButtonLayout);

		addView(titleLayout);
		addView(divider);
	}

	/**
	 * 应用config对象. 如果config中配置值有效,将使用config中的,否则使用默认.
	 */
	private void applyConfig() {
		// 应用文字相关属性
		TextConfig tc = config.textConfig;
		// With empty text the title stays blank and the divider is removed; later calls with
		// non-empty text do not add it back.
		if (StringUtils.isNotEmpty(tc.text)) {
			titleView.setText(tc.text);
		} else {
			removeView(divider);
		}

		// 应用按钮背景
		String path = config.buttonConfig.bgNormalPath;
		// An empty path leaves the icon's current drawable as it is; none is set at construction.
		if (StringUtils.isNotEmpty(path)) {
			Drawable d = WidgetDrawableUtil.loadResourceDrawable(context, path);
			closeIcon.setImageDrawable(d);
		}

		// 应用布局尺寸
		ViewGroup.LayoutParams params = getLayoutParams();
		// Height stays wrap-content unless changed; width is either wrap-content or the pixel
		// value written by reCalcLayoutSize.
		params.height = config.height;
		params.width = config.width;
		setLayoutParams(params);
	}

	/**
	 * 重新计算 布局大小
	 */
	private void reCalcLayoutSize() {
		Logger.info(TAG, "reCalcLayoutSize", "");
		// Needs a non-null activity from SdkViewCtrl; display width comes from that activity,
		// orientation from the global context.
		int width = SdkViewCtrl.getInstance().getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int defaultDialogWidth = width - 40;

		// 对话框宽度上限: 横屏520dp, 竖屏300dp
		Configuration cfg = GlobalVars.context
				.getResources().getConfiguration();
		boolean isLand = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;
		int matcher = isLand ? DimenUtils.dp(520) : DimenUtils
				.dp(300);

		// The result is the smaller of display width minus 40 px and the cap, e.g. if
		// DimenUtils.dp(300) gives 900, a 1080 px portrait display yields min(1040, 900) = 900,
		// while a 700 px display yields 660.
		int dialogWidth = defaultDialogWidth > matcher ? matcher
				: defaultDialogWidth;
		// Only updates the config object; nothing changes on screen until applyConfig runs.
		config.width = dialogWidth;
	}

	/**
	 * 获取默认config.
	 */
	public DialogConfig getDefaultConfig() {
		// Lazily creates the config, then on every call recomputes width and resets the close icon
		// path, returning the same instance held in the field.
		Logger.info(TAG, "getDefaultConfig", "");
		if (config == null) {
			config = new DialogConfig();
		}
		reCalcLayoutSize();
		config.buttonConfig.bgNormalPath = "btn_exdialog_close.png";
		return config;
	}

	/**
	 * 添加内容View
	 */
	public void setContent(View view) {
		// Clears earlier content so the area always holds just the latest view.
		contentLayout.removeAllViews();
		if (view instanceof RemoteNoticeElement) {
			addContentToLinearLayot(view);
		} else {
			addContentToScrollLayout(view);
		}
	}

	public void setConfig(DialogConfig config) {
		// A null config makes applyConfig throw, so pass the object from getDefaultConfig or
		// another non-null one.
		this.config = config;
		applyConfig();
	}

	public void updateOrientationLayout() {
		Logger.info(TAG, "updateOrientationLayout", "");
		if (config != null) {
			// Width is recomputed before applying so the new orientation's cap is used.
			reCalcLayoutSize();
			applyConfig();
		}
	}

	public DialogConfig getConfig() {
		return config;
	}

}
