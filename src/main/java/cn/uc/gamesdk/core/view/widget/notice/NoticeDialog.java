/*
 * Builds and shows a centered notice popup from a NoticeDialogConfig. It stacks an optional title
 * bar (with an optional close icon), an optional text body and an optional confirm button in one
 * column. The constructor styles the window and then calls buildContent, which adds each part only
 * when its config is visible. buildContent also keeps references to the close icon and the confirm
 * button, so callers can replace their click handlers afterwards. show and dismiss wrap the
 * dialog's visible lifetime with SdkViewCtrl's reference count.
 */
package cn.uc.gamesdk.core.view.widget.notice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.core.view.widget.controls.CloseIconDrawable;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;

/**
 * 公告 弹窗
 */
public class NoticeDialog extends Dialog{

	private static final String TAG = "NoticeDialog";
	
	/**
	 * Supplies the sizes, margins, colors and texts for every part. It is read only during
	 * construction, so changing it after the dialog is built has no effect on the views.
	 */
	private NoticeDialogConfig config;
	
	private Context context;
	
	/**
	 * Both stay null when the matching part is hidden, and the listener setters check for that.
	 */
	private View closeView,confirmButton;
	
	public NoticeDialog(Context context,NoticeDialogConfig config){
		super(context);
		
		this.config = config;
		this.context = context;
		//设置弹窗的属性
		int borderColor =	ColorUtils.parseColor("#2E3135");
		int bgColor = ColorUtils.parseColor(this.config.contentConfig.bgColor);
		GradientDrawable dialogBGDrawable = new GradientDrawable();
		dialogBGDrawable.setColor(bgColor);
		dialogBGDrawable.setCornerRadius(8);
		dialogBGDrawable.setStroke(3, borderColor);

		Window window  = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		window.setGravity(Gravity.CENTER);
		// Window size is the config size as given, like the child views below.
		params.width = this.config.width;
		params.height = this.config.height;
		// Writing the params back is what makes the changed width and height apply to the window.
		window.setAttributes(params);
		window.setBackgroundDrawable(dialogBGDrawable);
		
		
		// This must run before setContentView in buildContent, because Android rejects window
		// features that are requested after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//构建UI
		buildContent();
		// Touching outside the dialog cancels it, and Dialog's cancel goes through dismiss. The
		// reference count therefore drops just as it does for the buttons.
		this.setCanceledOnTouchOutside(true);
	}

	
	/**
	 * 设置 弹窗的内容视图
	 */
	private void buildContent() {
		LinearLayout rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setGravity(Gravity.CENTER_HORIZONTAL);
		// The root column fills the window width, centers its children horizontally and takes the
		// dialog-level margins.
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		rootParams.leftMargin = this.config.leftMargin;
		rootParams.topMargin = this.config.topMargin;
		rootParams.rightMargin = this.config.rightMargin;
		rootParams.bottomMargin = this.config.bottomMargin;
		
		//初始化 标题view
		if(this.config.titleConfig.visibile){
			int[] gradientColor = new int[]{
					ColorUtils.parseColor("#525252"), ColorUtils.parseColor("#383838")};
			GradientDrawable d1 = new GradientDrawable(Orientation.TOP_BOTTOM,gradientColor);
			// The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
			// bottom-left corners. Here the top corners get an 8px radius and the bottom corners a
			// 1px radius, matching the window's rounded top.
			d1.setCornerRadii(new float[]{8, 8, 8, 8, 1, 1, 1, 1});
			d1.setStroke(3, 3);
		
			FrameLayout titleParent = new FrameLayout(context);
			// The title bar is a FrameLayout so that the close icon can sit over the right end of
			// the title text. It spans the full width and is titleConfig.height tall.
			LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, this.config.titleConfig.height, 1f);
			parentParams.leftMargin = this.config.titleConfig.leftMargin;
			parentParams.rightMargin = this.config.titleConfig.rightMargin;
			parentParams.topMargin = this.config.titleConfig.topMargin;
			parentParams.gravity = Gravity.CENTER_VERTICAL;
			
			TextView titleTextView = new TextView(context);
			
			titleTextView.setBackgroundDrawable(d1);
			titleTextView.setGravity(Gravity.CENTER);
			titleTextView.setText(this.config.titleConfig.text);
			titleTextView.setTextColor(ColorUtils.parseColor(this.config.titleConfig.textColor));
			titleTextView.setTextSize(DimenUtils.toTextSize(this.config.titleConfig.textSize, DimenUtils.getScale()));
	
			FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			// The text view gets the same margins as its parent, so the inset is counted twice.
			// For example, a leftMargin of 10 places the title background 20 in from the root's
			// left edge.
			tvParams.leftMargin = this.config.titleConfig.leftMargin;
			tvParams.rightMargin = this.config.titleConfig.rightMargin;
			tvParams.topMargin = this.config.titleConfig.topMargin;
			tvParams.gravity = Gravity.CENTER_VERTICAL;
			titleParent.addView(titleTextView,tvParams);
			
			
			if(this.config.closeBtnConfig.visibile){
				FrameLayout.LayoutParams closeParams  = new FrameLayout.LayoutParams(this.config.closeBtnConfig.width, this.config.closeBtnConfig.height, 1);
				
				ImageView closeImageView = new ImageView(context);
				closeImageView.setBackgroundDrawable(null);
				CloseIconDrawable cd = new CloseIconDrawable(context);
				CloseIconDrawable.IconStyle style = cd.new IconStyle();
				style.width = this.config.closeBtnConfig.width;
				style.height = this.config.closeBtnConfig.height;
				// Padding and mark size are both derived from the button height. For example, if
				// the height is 55 and scaleSize(15) returns 15, each comes out as 40.
				style.padding = this.config.closeBtnConfig.height - DimenUtils.scaleSize(15);
				style.markSize = this.config.closeBtnConfig.height - DimenUtils.scaleSize(15);
				style.color = "#ffffff";
				cd.setStyle(style);
				closeImageView.setImageDrawable(cd);
				
				closeParams.leftMargin = this.config.closeBtnConfig.leftMargin;
				closeParams.rightMargin = this.config.closeBtnConfig.rightMargin;
				closeParams.topMargin = this.config.closeBtnConfig.topMargin;
				// Pinned to the right end of the title bar and centered vertically against the
				// title text.
				closeParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				
				// By default the close icon just closes the dialog. setCloseListener replaces this
				// listener.
				closeImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				
				closeView = closeImageView;
				
				titleParent.addView(closeImageView, closeParams);
			}
			
			rootView.addView(titleParent, parentParams);
		}
		
		//初始化 内容视图
		if(((TextConfig) this.config.contentConfig).visibile){
			TextView content = new TextView(context);
			// The body text is aligned top-left; its width comes from contentConfig and its height
			// follows the text.
			content.setGravity(Gravity.TOP | Gravity.LEFT);
			content.setText(this.config.contentConfig.text);
			content.setTextColor(ColorUtils.parseColor(this.config.contentConfig.textColor));
			content.setTextSize(DimenUtils.toTextSize(this.config.contentConfig.textSize, DimenUtils.getScale()));

			LinearLayout.LayoutParams contentTvParams = new LinearLayout.LayoutParams(
					this.config.contentConfig.width, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			contentTvParams.leftMargin = this.config.contentConfig.leftMargin;
			contentTvParams.rightMargin = this.config.contentConfig.rightMargin;
			contentTvParams.topMargin = this.config.contentConfig.topMargin;
			contentTvParams.bottomMargin = this.config.contentConfig.bottomMargin;
			
			rootView.addView(content,contentTvParams);
		}
		
		//初始化 确定按钮
		if(this.config.btnConfig.visibile){
			// An orange vertical gradient is used for the normal state and a darker one for the
			// focused state. Both have all four corners rounded by 8px and are combined into one
			// state drawable.
			int[] btnGradientColor = new int[]{
					ColorUtils.parseColor("#ff8c01"),ColorUtils.parseColor("#ff7700")};
			GradientDrawable btnNormalDrawable = new GradientDrawable(Orientation.TOP_BOTTOM,btnGradientColor);
			float[] radii =  new float[]{8, 8, 8, 8, 8, 8, 8, 8};
			btnNormalDrawable.setCornerRadii(radii);
			btnNormalDrawable.setStroke(3, 3);

			
			int[] btnFocusGradientColor = new int[]{
					ColorUtils.parseColor("#e57e01"), ColorUtils.parseColor("#e56b00")};
			GradientDrawable btnFocusDrawable = new GradientDrawable(Orientation.TOP_BOTTOM,btnFocusGradientColor);
			btnFocusDrawable.setCornerRadii(radii);
			btnFocusDrawable.setStroke(3, 3);
			//将两个背景设置为按钮的 选择器背景
			Drawable selector = WidgetDrawableUtil.createStateDrawable(btnNormalDrawable, btnFocusDrawable);
			
			//初始化 确定按钮
			ButtonWidget btn = new ButtonWidget(context);
			btn.setTextColor(ColorUtils.parseColor(this.config.btnConfig.textColor));
			btn.setText(this.config.btnConfig.text);
			btn.setTextSize(DimenUtils.toTextSize(this.config.btnConfig.textSize, DimenUtils.getScale()));
			btn.setBackgroundDrawable(selector);
			
			LinearLayout.LayoutParams btnParams  = new LinearLayout.LayoutParams(
					this.config.btnConfig.width, this.config.btnConfig.height, 1);
			// Only the top and bottom margins are applied here; the root column's gravity centers
			// the button horizontally.
			btnParams.topMargin = this.config.btnConfig.topMargin;
			btnParams.bottomMargin = this.config.btnConfig.bottomMargin;
			
			// By default the confirm button just dismisses the dialog. setConfirmListener replaces
			// this listener.
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			confirmButton = btn;
			
			rootView.addView(btn, btnParams);
		}
		setContentView(rootView, rootParams);
	}
	
	/**
	 * 关闭窗口 监听
	 * @param listener
	 */
	public void setCloseListener(View.OnClickListener listener){
		// The new listener replaces the default dismiss, so it must call dismiss itself if the
		// dialog should close. The call does nothing when the title bar or the close icon is
		// hidden.
		if(closeView != null){
			closeView.setOnClickListener(listener);
		}
	}
	/**
	 * 确认按钮 监听
	 * @param listener
	 */
	public void setConfirmListener(View.OnClickListener listener){
		// Follows the same replacement rule as setCloseListener, and does nothing when the confirm
		// button is hidden.
		if(confirmButton != null){
			confirmButton.setOnClickListener(listener);
		}
	}
	
	@Override
	public void dismiss() {
		// Balances the increaseRef in show. The close icon, the confirm button and an outside
		// touch all reach this method, as long as any replacing listener still calls dismiss.
		SdkViewCtrl.getInstance().decreaseRef();
		super.dismiss();
	}

	@Override
	public void show() {
		// Counts the dialog as an open SDK view before it becomes visible.
		SdkViewCtrl.getInstance().increaseRef();
		super.show();
	}
	
}
