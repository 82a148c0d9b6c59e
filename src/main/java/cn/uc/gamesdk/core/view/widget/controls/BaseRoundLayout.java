/*
 * Abstract FrameLayout base for round widgets. The constructor stores the context and layout type,
 * switches to a software layer on API 14 and later, and creates a main-thread handler. Subclasses
 * supply the views, the config and the data loading.
 */
package cn.uc.gamesdk.core.view.widget.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;

public abstract class BaseRoundLayout extends FrameLayout {
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
	 */
	protected final Handler mainHandler;
	protected Context context;
	protected FrameLayout contentLayout;
	protected int layoutType;

	@SuppressLint("NewApi")
	public BaseRoundLayout(Context context, int layoutType) {
		super(context);
		// 使用软件绘制层
		if (Build.VERSION.SDK_INT >= 14) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		this.context = context;
		this.layoutType = layoutType;
		mainHandler = new Handler(Looper.getMainLooper());
	}

	protected abstract void initViews();

	public abstract BaseConfig getConfig();

	public abstract void loadData();

	public int getLayoutType() {
		return layoutType;
	}
}
