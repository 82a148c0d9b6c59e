/*
 * Shows a toast-style banner over a nine-patch background, with centred status text and a share
 * button hidden at first. The banner starts with a capturing message. showSuccess changes the text
 * and reveals the share button. showSharing hides the button and animates trailing dots from a
 * Timer whose ticks are posted to GlobalVars.globalHandler. dismiss stops the timer and removes
 * the banner from its WindowManager.
 */
package cn.uc.gamesdk.core.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.DimenUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenshotTipView extends RelativeLayout {
	private static final String LOG_TAG = "ScreenshotTipView";
	private static final String DOT = "."; 
	private TextView tipText;
	private ButtonWidget shareButton;
	private Context context;
	private Timer dotTimer;
	private String baseText;
	private String dots = "";
	/**
	 * Asset paths that DrawableUtil.getNiceDrawable resolves into the background and the normal
	 * and pressed button images.
	 */
	String backgroundPath = "conf/toast_bg.9.png";
	String buttonPath = "conf/toast_btn.9.png";
	String buttonPressPath = "conf/toast_btnpress.9.png";
	
	public ScreenshotTipView(Context context) {
		super(context);
		init(context);
	}
	
	public ScreenshotTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(final Context context) {
		this.context = context;
		setBackgroundDrawable(DrawableUtil.getNiceDrawable(backgroundPath));
		// The text view fills the whole banner, so its CENTER gravity centres the text in the
		// banner.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tipText = new TextView(context);
		tipText.setText("截图中...");
		tipText.setTextColor(Color.WHITE);
		tipText.setTextSize(DimenUtils.toTextSize(DimenUtils.scaleByScreen(22), DimenUtils.getTextScale()));
		tipText.setGravity(Gravity.CENTER);
		tipText.setLayoutParams(params);
		
		// The button is 66 by 44 after screen scaling, with an 8-unit right margin. It is aligned
		// to the parent's right edge and centred vertically.
		params = new LayoutParams(DimenUtils.scaleByScreen(66), DimenUtils.scaleByScreen(44));
		params.rightMargin = DimenUtils.scaleByScreen(8);
		params.addRule(CENTER_HORIZONTAL);
		params.addRule(CENTER_VERTICAL);
		params.addRule(ALIGN_PARENT_RIGHT);
		shareButton = new ButtonWidget(context);
		shareButton.setVisibility(View.GONE);
		shareButton.setText("分享");
		shareButton.setPadding(0, 0, 0, 0);
		shareButton.setTextColor(Color.WHITE);
		shareButton.setTextSize(DimenUtils.toTextSize(DimenUtils.scaleByScreen(18), DimenUtils.getTextScale()));
		shareButton.setGravity(Gravity.CENTER);
		shareButton.setBackgroundDrawable(DrawableUtil.getNiceDrawable(buttonPath));
		shareButton.setLayoutParams(params);
		// Swaps in the pressed image on down and restores the normal one on up. It returns false
		// so the click listener still receives the click.
		shareButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					shareButton.setBackgroundDrawable(DrawableUtil.getNiceDrawable(buttonPressPath));
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					shareButton.setBackgroundDrawable(DrawableUtil.getNiceDrawable(buttonPath));
				}
				return false;
			}
			
		});
		addView(tipText);
		addView(shareButton);
	}
	
	public void showSuccess() {
		tipText.setText("截图成功");
		shareButton.setVisibility(View.VISIBLE);
	}
	
	public void setShareListener(android.view.View.OnClickListener listener) {
		shareButton.setOnClickListener(listener);
	}
	
	/**
	 * Starts the dot animation only once; later calls just reset the text. The timer is
	 * cancelled when the toast is dismissed.
	 */
	public void showSharing() {
		baseText = "分享中";
		shareButton.setVisibility(View.GONE);
		// "%-6s" left-justifies and pads to six characters, so "分享中" becomes three characters plus
		// three spaces. The text keeps the same length while dots are added.
		tipText.setText(String.format("%-6s", baseText));
		if (dotTimer == null) {
			dotTimer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// The timer runs on its own thread, so each tick posts the text update to
					// globalHandler.
					GlobalVars.globalHandler.post(new Runnable() {
						@Override
						public void run() {
							// dots cycles through "", ".", "..", "..." and back to "", one step
							// per tick, so a full cycle takes four ticks.
							if (dots.length() < 3) {
								dots += DOT;
							} else {
								dots = "";
							}
							tipText.setText(String.format("%-6s", baseText + dots));
						}
						
					});
				}
			};
			// The first tick comes 250 ms after the call, then one every 250 ms.
			dotTimer.scheduleAtFixedRate(task, 250, 250);
		}
	}
	
	public void dismiss() {
		if (dotTimer != null) {
			dotTimer.cancel();
			// Nulling the timer lets a later showSharing start a fresh animation.
			dotTimer = null;
		}
		if (context != null) {
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			manager.removeView(this);
		}
	}
}
