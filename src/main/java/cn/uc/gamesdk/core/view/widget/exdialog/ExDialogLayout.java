/*
 * Builds the body of a dialog from an ExDialogLayoutConfig. initViews runs once from the
 * constructor and stacks these views inside one FrameLayout, each placed by fixed margins from the
 * config: an optional logo, a close icon with a wider transparent hit area, a title, the caller's
 * content view and two optional buttons. The set*Listener methods must be called after
 * construction, and they only attach handlers to views that initViews actually created. Clicks go
 * to a DialogInterface.OnClickListener together with the owning dialog. In non-stats mode a button
 * may instead open a page or URL and record a stat, depending on the content view's tag.
 */
package cn.uc.gamesdk.core.view.widget.exdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

/**
 * 扩展丰富信息的Dialog 包含如下元素: logo view，title view，close button view，content
 * view，left button，right button
 */
public class ExDialogLayout extends BaseRoundLayout {
	private static final String TAG = "ExDialogLayout";
	/**
	 * Read by initViews, and again by the click handlers, which take each button's business,
	 * action and url from it at click time.
	 */
	private ExDialogLayoutConfig config;

	private LinearLayout leftButton;
	private LinearLayout rightButton;
	private ImageView logoView;
	private TextView titleView;
	private TextView textView;
	private ButtonWidget closeButton;
	// 内容主题view
	private View contentView;
	/**
	 * Passed as the DialogInterface argument of every listener callback.
	 */
	private Dialog dialog = null;

	/**
	 * The fields are assigned before initViews because it reads config and contentView, which
	 * would still be null if it ran first.
	 */
	public ExDialogLayout(Dialog dialog, ExDialogLayoutConfig config,
			View contentView) {
		super(dialog.getContext(), 0);
		this.config = config;
		this.contentView = contentView;
		this.dialog = dialog;
		initViews();
	}

	@Override
	protected void initViews() {
		// Children are added in a fixed order, and a FrameLayout draws later children on top. So
		// where their areas overlap, the left button covers the right one and the content view
		// covers the title.
		contentLayout = new FrameLayout(context);
		LayoutParams params = new LayoutParams(config.width, config.height,
				Gravity.LEFT | Gravity.TOP);

		if (config.logoImageViewConfig.visibile) {
			logoView = new ImageView(context);
			Drawable drawable = WidgetDrawableUtil.loadResourceDrawable(
					context, config.logoImageViewConfig.bgNormalPath);
			logoView.setBackgroundDrawable(drawable);
			LayoutParams params1 = new LayoutParams(
					config.logoImageViewConfig.width,
					config.logoImageViewConfig.height, Gravity.LEFT);
			params1.leftMargin = config.logoImageViewConfig.leftMargin;
			params1.topMargin = config.logoImageViewConfig.topMargin;
			contentLayout.addView(logoView, params1);
		}

		if (config.closeButtonConfig.visibile) {
			LayoutParams closelp = null;
			String close = config.closeButtonConfig.icon;
			closelp = new LayoutParams(config.closeButtonConfig.width,
					config.closeButtonConfig.height, Gravity.RIGHT);
			closelp.rightMargin = config.closeButtonConfig.rightMargin;
			closelp.topMargin = config.closeButtonConfig.topMargin;

			// The close button is only created when an icon path is set; with an empty icon
			// closeButton stays null and setCloseListener does nothing.
			if (StringUtils.isNotEmpty(close)) {

				Drawable drawable = WidgetDrawableUtil.loadResourceDrawable(
						context, close);

				ImageView imageView = new ImageView(context);
				imageView.setBackgroundDrawable(drawable);
				contentLayout.addView(imageView, closelp);

				// transparent touch area larger than the close icon
				LayoutParams params1 = new LayoutParams(
						4 * config.closeButtonConfig.width,
						3 * config.closeButtonConfig.height, Gravity.RIGHT);
				closeButton = new ButtonWidget(context);
				 // Fully transparent, so the icon added just before stays visible beneath the hit
				 // area.
				 closeButton.setBackgroundColor(ColorUtils.parseColor("#00000000"));
				contentLayout.addView(closeButton, params1);

			}

		}
		

		if (config.titleConfig.visibile) {
			titleView = new TextView(context);
			LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.LEFT);
			params1.leftMargin = config.titleConfig.leftMargin;
			params1.topMargin = config.titleConfig.topMargin;
			// With empty text the title view is still added, with its margins and colour but no
			// text.
			if (StringUtils.isNotEmpty(config.titleConfig.text)) {
				titleView.setText(HtmlUtils.fromHtml(config.titleConfig.text));
			}
			titleView.setTextSize(DimenUtils.scaleTextSize(config.titleConfig.textSize,
					DimenUtils.getScreenScale()));
			titleView.setTextColor(ColorUtils.parseColor(config.titleConfig.textColor));
			contentLayout.addView(titleView, params1);
		}
		// The content view spans the full width and takes its height and top offset from
		// exContentLayoutConfig.
		LayoutParams ctparams = new LayoutParams(LayoutParams.FILL_PARENT, config.exContentLayoutConfig.height,
				Gravity.CENTER_HORIZONTAL);
		ctparams.topMargin = config.exContentLayoutConfig.topMargin;
		//加入外部传入的contentView
		contentLayout.addView(contentView, ctparams);
		
		
		
		// Each button is an outer vertical LinearLayout with a normal/focused state background,
		// holding a horizontal row with one TextView so the label sits centered in the configured
		// size.
		if (config.rightButtonConfig.visibile) {
			LayoutParams params1 = new LayoutParams(
					config.rightButtonConfig.width,
					config.rightButtonConfig.height, Gravity.LEFT);
			params1.leftMargin = config.rightButtonConfig.leftMargin;
			params1.topMargin = config.rightButtonConfig.topMargin;
					rightButton = new LinearLayout(context);
					rightButton.setOrientation(LinearLayout.VERTICAL);
					rightButton.setGravity(Gravity.CENTER);
					WidgetDrawableUtil.setStateBackground(rightButton,
							config.rightButtonConfig.bgNormalPath,
							config.rightButtonConfig.bgFocusPath);
		
			LinearLayout.LayoutParams pams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 17);
			LinearLayout rightButtonContent = new LinearLayout(context);
			rightButtonContent.setGravity(Gravity.CENTER);
			rightButtonContent.setOrientation(LinearLayout.HORIZONTAL);
			
			String close = config.rightButtonConfig.icon;
			TextView t = new TextView(context);
		    t.setTextSize(DimenUtils.scaleTextSize(config.rightButtonConfig.textSize, DimenUtils.getScreenScale()));
		    t.setTextColor(ColorUtils.parseColor(config.rightButtonConfig.textColor));
		    t.setText(config.rightButtonConfig.text);
		    t.setCompoundDrawablePadding(10);
			// setCompoundDrawables draws nothing without bounds, so the icon is fixed to a 25dp
			// square left of the text, 10px from it.
			if (StringUtils.isNotEmpty(close)) {

				Drawable drawable = WidgetDrawableUtil.loadResourceDrawable(
						context, close);
				drawable.setBounds(new Rect(0, 0, DimenUtils.dipToPx(25), DimenUtils.dipToPx(25)));
				

				t.setCompoundDrawables(drawable, null, null, null);

			}
			rightButtonContent.addView(t, pams);
			 pams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, 16);

					rightButton.addView(rightButtonContent, pams);
					contentLayout.addView(rightButton, params1);
		}
		if (config.leftButtonConfig.visibile) {
			LayoutParams params1 = new LayoutParams(
					config.leftButtonConfig.width,
					config.leftButtonConfig.height, Gravity.LEFT);
			params1.leftMargin = config.leftButtonConfig.leftMargin;
			params1.topMargin = config.leftButtonConfig.topMargin;
					leftButton = new LinearLayout(context);
					leftButton.setOrientation(LinearLayout.VERTICAL);
					leftButton.setGravity(Gravity.CENTER);
					WidgetDrawableUtil.setStateBackground(leftButton,
							config.leftButtonConfig.bgNormalPath,
							config.leftButtonConfig.bgFocusPath);
		
			LinearLayout.LayoutParams pams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 17);
			LinearLayout leftButtonContent = new LinearLayout(context);
			leftButtonContent.setGravity(Gravity.CENTER);
			leftButtonContent.setOrientation(LinearLayout.HORIZONTAL);
			
			String close = config.leftButtonConfig.icon;
			TextView t = new TextView(context);
		    t.setTextSize(DimenUtils.scaleTextSize(config.leftButtonConfig.textSize, DimenUtils.getScreenScale()));
		    t.setTextColor(ColorUtils.parseColor(config.leftButtonConfig.textColor));
		    t.setText(config.leftButtonConfig.text);
		    t.setCompoundDrawablePadding(10);
			if (StringUtils.isNotEmpty(close)) {

				Drawable drawable = WidgetDrawableUtil.loadResourceDrawable(
						context, close);
				drawable.setBounds(new Rect(0, 0, DimenUtils.dipToPx(25), DimenUtils.dipToPx(25)));
				

				t.setCompoundDrawables(drawable, null, null, null);

			}
			leftButtonContent.addView(t, pams);
			 pams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, 16);

					leftButton.addView(leftButtonContent, pams);
					contentLayout.addView(leftButton, params1);

		}

		// contentLayout gets the configured width and height while this layout wraps its content,
		// so the dialog's size follows the config.
		addView(contentLayout, params);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP);
		this.setLayoutParams(lp);
	}

	/**
	 * Delivers which 0, the same value a left-button click gives, then records a "close" stat.
	 */
	public void setCloseListener(final DialogInterface.OnClickListener listener) {
		if (closeButton != null) {
			closeButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onClick(dialog, 0);
					StatUtils.logStat("close", "B");
				}
			});

		}
	}

	/**
	 * With isstats true, a click only passes which 1 to the listener. Otherwise the content view's
	 * tag must hold an Integer. Tag 2 opens the configured business page, or the url when business
	 * is empty, then logs the action or "exPage" and does not call the listener. Any other tag
	 * logs "exit" and passes which 0.
	 */
	public void setRightButtonListener(final DialogInterface.OnClickListener listener,
			boolean isstats) {
		if (rightButton != null) {
			if (isstats) {
				rightButton
						.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View view) {
								listener.onClick(dialog, 1);
							}
						});
			}else{
				rightButton.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int tagType = ((Integer) contentView.getTag()).intValue();
						if (tagType == 2) {
							String business = config.rightButtonConfig.business;
							String action = config.rightButtonConfig.action;
							String url = config.rightButtonConfig.url;
							if (StringUtils.isNotEmpty(business)) {
								JumpUtils.openPage(business, "", "", business);
							}else{
								JumpUtils.openUrl("exPage", url);
							}
							if (StringUtils.isNotEmpty(action)) {
								StatUtils.logStat(action, "B");
							} else {
								StatUtils.logStat("exPage", "B");
							}
						} else {
							StatUtils.logStat("exit", "B");
							listener.onClick(dialog, 0);
						}
		}});
			}

		}
	}

	/**
	 * Returns the same config object given to the constructor.
	 */
	@Override
	public BaseConfig getConfig() {
		return config;
	}

	/**
	 * Mirrors setRightButtonListener, but stats mode passes which 0 and the fallback path logs
	 * "close" instead of "exit", so a listener cannot tell a left click from a close click by
	 * which alone.
	 */
	public void setLeftButtonListener(final DialogInterface.OnClickListener listener,
			boolean isstats) {
		if (leftButton != null) {
			if (isstats) {
				leftButton
						.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View view) {
								listener.onClick(dialog, 0);
							}
						});
			}else{
				leftButton.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View view) {
					int tagType = ((Integer) contentView.getTag()).intValue();
					if (tagType == 2) {
						String business = config.leftButtonConfig.business;
						String action = config.leftButtonConfig.action;
						String url = config.leftButtonConfig.url;
						if (StringUtils.isNotEmpty(business)) {
							JumpUtils.openPage(business, "", "", business);
						}else{
							JumpUtils.openUrl("exPage", url);
						}
						if (StringUtils.isNotEmpty(action)) {
							StatUtils.logStat(action, "B");
						} else {
							StatUtils.logStat("exPage", "B");
						}
					} else {
						StatUtils.logStat("close", "B");
						listener.onClick(dialog, 0);
					}
				
							}});
			}

		}

	}

	/**
	 * Every view is built from the config in initViews, so there is nothing to load afterwards.
	 */
	@Override
	public void loadData() {
	}

}
