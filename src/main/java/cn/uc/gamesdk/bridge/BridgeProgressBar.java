package cn.uc.gamesdk.bridge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The page-load bar under the title bar: progress 0-100, hidden once the page has loaded.
 */
public class BridgeProgressBar extends ProgressBar {

	public BridgeProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setIndeterminate(false);
		setMax(100);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// A new load reporting below 100 makes the bar visible again.
		setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
	}
}
