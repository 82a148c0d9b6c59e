/*
 * Presents an SdkWebView page inside a floating dialog of fixed 481 by 300 dp proportions, with
 * its own top bar holding a centred title, a back icon and a close icon. addView builds and shows
 * the static EdgeCancelDialog, and removeView dismisses and clears it, so the class holds at most
 * one such dialog at a time. The back key with no history, the close icon and a press in the
 * dialog's top-right area all lead to showExitConfirm, whose panel either just closes itself or
 * also calls SdkViewCtrl finish. setUIConfig lets page JSON change the title, bar visibility and
 * colour, back binding and web view settings.
 */
package cn.uc.gamesdk.core.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.callback.LoginUiConfig;
import cn.uc.gamesdk.core.control.ScreenshotController;
import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.view.DrawableUtil;
import cn.uc.gamesdk.core.view.RoundCornerLayout;
import cn.uc.gamesdk.core.view.SdkWebView;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.consts.UCOrientation;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class FloatWebView extends SdkWebView
{

	private static final String TAG = "SdkFloatWebView";

	private static EdgeCancelDialog exitDialog = null;

	private ImageView closeButton = null;

	private RoundCornerLayout webContainer = null;

	private android.widget.FrameLayout.LayoutParams layoutParams = null;

	private Object lock = new Object();

	private ImageView backButton;

	public FloatWebView(Activity activity, Bundle data)
	{
		super(activity, data);

		// The activity is locked to portrait or landscape from LoginUiConfig; addView reads the
		// same setting to pick the dialog's proportions.
		if (UCOrientation.PORTRAIT == LoginUiConfig.orientation)
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// A semi-transparent black layer the same size as the page; it is made visible only on API
		// levels below 8 while the exit confirmation is open, and hidden again on each way that
		// confirmation closes.
		webContainer = new RoundCornerLayout(this);
		webContainer.setBackgroundColor(0x99000000);
		webContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Invoked by EdgeCancelDialog for a press in its corner area; field initialisers run before
	 * the constructor body, so this is set before addView passes it on.
	 */
	private OnCancelListener cancelListener = new OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			Logger.d(TAG, "cancel", "canceListener");
			showExitConfirm();
		}
	};


	private void showExitConfirm()
	{

		if (Build.VERSION.SDK_INT < 8)
		{
			webContainer.setVisibility(View.VISIBLE);
		}

		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{

					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (Build.VERSION.SDK_INT < 8)
						{
							webContainer.setVisibility(View.GONE);
						}

					}
				}).create();

		// The search key is swallowed while the confirmation is open; every other key keeps its
		// default handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (KeyEvent.KEYCODE_SEARCH == keyCode)
					return true;
				else
					return false;
			}
		});

		// The positive button only dismisses the confirmation and leaves the page open; the
		// negative button dismisses it and calls SdkViewCtrl finish.
		ExDialogLayout confirmLayout = new ExDialogLayout(activity, "确认支付退出", "交易未完成,是否结束支付?", "确认退出", "继续支付");
		confirmLayout.setPositiveClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (Build.VERSION.SDK_INT < 8)
				{
					webContainer.setVisibility(View.GONE);
				}
			}
		});
		confirmLayout.setNegativeClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				SdkViewCtrl.getInstance().finish();
				if (Build.VERSION.SDK_INT < 8)
				{
					webContainer.setVisibility(View.GONE);
				}
				Logger.d(TAG, "pay", "cost", "");
			}
		});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// Content and window attributes are applied after show(), replacing the empty AlertDialog
		// body with a 260 x 160 dp panel over a background dimmed to 0.6.
		dialog.show();
		dialog.setContentView(confirmLayout);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(DrawableUtil.getNiceDrawable("common/sdk_images/float_bg.9.png"));
		WindowManager.LayoutParams params = window.getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = (float)0.6;
		params.width = DimenUtils.dipToPx(260);
		params.height = DimenUtils.dipToPx(160);
		window.setAttributes(params);
	}

	protected void logOrientationChangeDisabled(String url)
	{
		Logger.d(TAG, "orientChange" ,"url="+url+" has disabled");
	}

	@Override
	public synchronized void addView()
	{
		synchronized (lock)
		{

			// Calls made while a dialog already exists do nothing.
			if (null == exitDialog)
			{
				exitDialog = new EdgeCancelDialog(getActivity(), false, cancelListener);
				Display display = activity.getWindowManager().getDefaultDisplay();
				display.getWidth();
				int screenHeight = display.getHeight();
				int tmpWidth = 0;
				int tmpHeight = 0;
				int[] wh = new int[2];
				int statusIgnorePx = ScreenshotController.getStatusBarHeight((Context)activity);
				if (UCOrientation.PORTRAIT == LoginUiConfig.orientation)
				{
					// Portrait starts at 300 x 481 dp; if that is taller than the screen less the
					// status bar, the height becomes that space less 20 dp and the width keeps
					// 300:481. E.g. screen 800 px, status bar 50 px, density 2: 962 > 750, so
					// height 710 and width 300*710/481 = 442 px.
					tmpHeight = DimenUtils.dipToPx(activity, 481);
					tmpWidth = DimenUtils.dipToPx(activity, 300);

					if (tmpHeight > screenHeight - statusIgnorePx)
					{
						tmpHeight = screenHeight - statusIgnorePx - DimenUtils.dipToPx(activity, 20);
						tmpWidth = (300 * tmpHeight) / 481;

					}

					// The corner area is as tall as the top bar and 40 dp wider, e.g. 84 x 44 dp
					// with the 44 dp bar set in initUI.
					wh[0] = topBarHeightDip+40;
					wh[1] = topBarHeightDip;
				}
				else
				{
					// Landscape swaps the proportions to 481 x 300 dp and shrinks against the
					// screen height in the same way, keeping 481:300.
					tmpHeight = DimenUtils.dipToPx(activity, 300);
					tmpWidth = DimenUtils.dipToPx(activity, 481);

					if (tmpHeight > screenHeight - statusIgnorePx)
					{
						tmpHeight = screenHeight - statusIgnorePx - DimenUtils.dipToPx(activity, 20);
						tmpWidth = (481 * tmpHeight) / 300;
					}
					
					// In landscape the area's height is dimenToPx(activity, 88) and its width is
					// that plus 100; setTouchArea then converts both as dp.
					wh[0] = DimenUtils.dimenToPx(activity, 88)+100;
					wh[1] = DimenUtils.dimenToPx(activity, 88);
				}
				// 点击右上角区域时弹出退出确认
				exitDialog.setTouchArea(wh);

				
				// Page and overlay share these params, so the overlay covers exactly the page
				// area, anchored at the top left.
				layoutParams = new FrameLayout.LayoutParams(tmpWidth, tmpHeight, Gravity.LEFT | Gravity.TOP);
				exitDialog.setContentView(rootLayout, layoutParams);

				exitDialog.addContentView(webContainer, layoutParams);

				// Only key-down events reach onKeyDown; other actions return false and keep
				// default handling.
				exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						boolean isEat = false;
						switch (event.getAction())
						{
						case KeyEvent.ACTION_DOWN:
							isEat = onKeyDown(keyCode, event);
							break;
						default:
							break;
						}
						return isEat;
					}
				});
				exitDialog.show();
				setShowing(true);
				SdkViewCtrl.getInstance().increaseRef();
			}
		}
	}

	@Override
	public boolean backHistory()
	{
		boolean enable = super.backHistory();
		// After the base class steps back, the page is reloaded; the base class's return value is
		// passed on unchanged.
		webView.reload();
		return enable;
	}

	@Override
	public void initUI(String url)
	{
		if (rootLayout == null)
		{
			rootLayout = new RoundCornerLayout(this);
			rootLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		// Set before super.initUI so the value is in place before the base initialisation runs;
		// topBar's icon margins and addView's touch area both read it.
		topBarHeightDip = ExDialogLayout.TOP_BAR_HEIGHT;

		super.initUI(url);

		webView.setVerticalScrollBarEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
		//黑魔法替换系统滚动条
		try {
			// Reads the View's private scroll cache, its scrollBar and that bar's mVerticalThumb
			// by reflection and swaps the thumb for a bundled nine-patch; if any field is missing,
			// the exception is logged and the default scroll bar stays.
			Field field = View.class.getDeclaredField("mScrollCache");
			field.setAccessible(true);
			Object mScrollCache = field.get(webView);
			Field field2 = field.getType().getDeclaredField("scrollBar");
			field2.setAccessible(true);
			Object scrollBar = field2.get(mScrollCache);
			field2 = field2.getType().getDeclaredField("mVerticalThumb");
			field2.setAccessible(true);
			Drawable scroll = (Drawable)field2.get(scrollBar);
			field2.set(scrollBar, DrawableUtil.getNiceDrawable("common/sdk_images/scroll.9.png"));
		} catch (Exception e) {
			Logger.w(TAG, "show", "替换对话框滚动条出错");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Events are consumed by default: back goes through web history when possible and
		// otherwise opens the confirmation, search does nothing, and other keys get base handling.
		boolean isEat = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (webView.canGoBack())
			{
				isEat = super.onKeyDown(keyCode, event);
			}
			else
			{
				showExitConfirm();
			}

		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			// 搜索键直接吞掉
		}
		else
		{
			isEat = super.onKeyDown(keyCode, event);
		}
		return isEat;
	}

	@Override
	public void onPageFinished(String url)
	{
		super.onPageFinished(url);

		// The back icon shows only when the web view has history to return to; backButton stays
		// null until topBar has built it.
		if (backButton != null)
		{
			boolean showBack = false;
			if (webView != null && webView.canGoBack())
			{
				showBack = true;
			}
			backButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
		}

	}

	@Override
	public void onPageStarted(String url)
	{
		// Back binding is cleared at each page start, before the base class handles it; the page
		// can enable it again through topBarBtnBackPage in setUIConfig.
		bindBackButton(false);
		super.onPageStarted(url);
	}

	@Override
	public synchronized void removeView()
	{
		synchronized (lock)
		{
			// exitDialog must be non-null here, so addView must have run since the last
			// removeView; nulling it lets the next addView build a fresh dialog.
			exitDialog.dismiss();
			setShowing(false);
			exitDialog = null;
		}
	}


	@Override
	public void setUIConfig(JSONObject result)
	{
		// Any exception, such as a key holding a non-object value so that optJSONObject returns
		// null, is logged and skips the remaining sections.
		try
		{
			Logger.d(TAG, "setUIConfig", "paramObj=" + result);
			if (result.has("topBar"))
			{
				JSONObject obj = result.optJSONObject("topBar");
				// The title is replaced only when updateTitle is absent or true, and is cut to 15
				// characters plus an ellipsis: a 20-character title keeps its first 15.
				boolean updateTitle = obj.optBoolean("updateTitle", true);
				if (obj.has("text") && updateTitle)
				{
					String text = obj.optString("text", "");
					titleView.setText(text);
					if(titleView.getText().length() > 15)
					{
						titleView.setText(titleView.getText().subSequence(0, 15)+"……");
					}
				}
				if (obj.has("visible"))
				{
					boolean visible = obj.optBoolean("visible");
					if (visible)
					{
						topBarView.setVisibility(View.VISIBLE);
					}
					else
					{
						topBarView.setVisibility(View.GONE);
					}
				}
				if (obj.has("backgroundColor"))
				{
					String backgroundColor = obj.optString("backgroundColor", "");
					topBarView.setBackgroundColor(ColorUtils.parseColor(backgroundColor));
				}
			}

			if (result.has("topBarBtnBackPage"))
			{
				JSONObject obj = result.optJSONObject("topBarBtnBackPage");
				boolean bindBack = obj.optBoolean("bindBack", false);
				bindBackButton(bindBack);
			}
			if (result.has("webview"))
			{
				JSONObject obj = result.optJSONObject("webview");
				if (webView != null)
				{
					webView.setConfig(obj);
				}
			}
		}
		catch (Exception e)
		{
			Logger.e(TAG, "setUIConfig", "setUIConfig出现异常", e);
		}

	}

	@Override
	protected View topBar(String url)
	{
		super.topBar(url);
		// The bar is a light grey RelativeLayout with a one-pixel line along its bottom, a centred
		// title and two 26 dp icons: close at the right, back at the left.
		RelativeLayout.LayoutParams params = null;
		RelativeLayout parentLayout = new RelativeLayout(activity);
		parentLayout.setBackgroundColor(ColorUtils.parseColor("#f5f5f5"));
		TextView line = new TextView(activity);
		line.setBackgroundColor(ColorUtils.parseColor("#d5d5d5"));
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parentLayout.addView(line, params);

		int pading = DimenUtils.dipToPx(3);
		titleView = new TextView(activity);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(18);
		titleView.setPadding(0, pading, 0, pading);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		parentLayout.addView(titleView, params);

		closeButton = new ImageView(activity);
		Drawable selector = WidgetDrawableUtil.createStateDrawable(
				DrawableUtil.getDrawableByFileName("common/sdk_images/float_head_icon_close.png"),
				DrawableUtil.getDrawableByFileName("common/sdk_images/float_head_icon_close_press.png"));
		closeButton.setBackgroundDrawable(selector);
		closeButton.setScaleType(ImageView.ScaleType.FIT_END);
		closeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showExitConfirm();
			}
		});
		int btSize = DimenUtils.dipToPx(26);
		// The margin centres each icon within the bar height: with the 44 dp bar at density 2, (88
		// - 52) / 2 = 18 px on each side.
		int margin = (DimenUtils.dipToPx(topBarHeightDip) - btSize) / 2;
		params = new RelativeLayout.LayoutParams(btSize, btSize);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.setMargins(margin, 0, margin, 0);
		parentLayout.addView(closeButton, params);

		
		backButton = new ImageView(activity);
		Drawable selectorBack = WidgetDrawableUtil.createStateDrawable(
				DrawableUtil.getDrawableByFileName("common/sdk_images/float_head_icon_back.png"),
				DrawableUtil.getDrawableByFileName("common/sdk_images/float_head_icon_back_press.png"));
		backButton.setBackgroundDrawable(selectorBack);
		backButton.setScaleType(ImageView.ScaleType.FIT_END);
		backButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The back icon replays a back key press, so it follows the same
				// history-or-confirm path as the hardware key.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		params = new RelativeLayout.LayoutParams(btSize, btSize);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.setMargins(margin, 0, margin, 0);
		parentLayout.addView(backButton, params);
		// Back starts hidden until onPageFinished finds history; the whole bar also starts hidden,
		// and setUIConfig's topBar visible flag can show it.
		backButton.setVisibility(View.GONE);
		
		topBarView = parentLayout;
		topBarView.setVisibility(View.GONE);
		checkAndSetUIConfig(url, true);
		return topBarView;
	}

}
