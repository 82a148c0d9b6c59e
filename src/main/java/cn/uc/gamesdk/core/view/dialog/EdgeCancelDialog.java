/*
 * A title-less dialog that consumes every touch and calls its cancel listener when a press lands
 * in a rectangle anchored to the top-right corner of the display. setTouchArea must run before any
 * touch arrives, because onTouchEvent reads that rectangle.
 */
package cn.uc.gamesdk.core.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Window;

import cn.uc.gamesdk.lib.util.DimenUtils;

public class EdgeCancelDialog extends Dialog
{

	protected EdgeCancelDialog(Activity activity, boolean cancelable, OnCancelListener cancelListener)
	{
		super(activity, cancelable, cancelListener);
		this.activity = activity;
		this.cancelListener = cancelListener;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Whatever cancelable flag the caller passes, back presses and outside touches do not
		// cancel this dialog; only a press in the corner area calls the listener.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	private Activity activity;

	private OnCancelListener cancelListener = null;
	
	private Rect touchArea;
	
	/**
	 * [0]表示长，[1]表示宽
	 */
	public void setTouchArea(int[] wh) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Width wh[0] and height wh[1] are in dp; e.g. a 1080 px wide display, {84, 44} and
		// density 3 give left 828, top 0, right 1080, bottom 132.
		touchArea = new Rect(width-DimenUtils.dipToPx(activity, wh[0]), 0, width, DimenUtils.dipToPx(activity, wh[1]));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();
		switch (action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			if (x > touchArea.left && y < touchArea.bottom)
			{
				cancelListener.onCancel(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void show()
	{
		super.show();
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setAttributes(window.getAttributes());
	}
}
