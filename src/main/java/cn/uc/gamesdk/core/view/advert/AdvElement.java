/*
 * Base view for one node of an ad panel, a RelativeLayout that subclasses fill with their own
 * content. The JSON constructor merges the node's action, link label and source into one string in
 * the format ActionCtrl.doAction splits. It then installs a click listener that runs that string
 * and reports the stats key. Subclasses load pictures through loadImage, which fetches off the UI
 * thread and delivers on it, and are sized by their parent through applyLayoutConfig once
 * attached.
 */
package cn.uc.gamesdk.core.view.advert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.util.ImageLruCache;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONObject;

/**
 * 广告面板的节点
 */
public abstract class AdvElement extends RelativeLayout {

	private final String		TAG	= "AdvElement";

	protected Context			context;
	public int					position;
	private String				action;
	protected String			linkLabel;
	private String				linkUrl;

	private ImageLruCache		imageLoader;

	public static class ElementType {
		public static final String TEXT = "text"; // 文本
		public static final String IMAGE = "image"; // 图片
		public static final String BUTTON = "button"; // 按钮
		public static final String REMOTE_NOTICE = "remoteNotice";// 远程公告
		public static final String GROUP = "group";// 集合
	}

	protected BaseConfig		config;

	protected UniversalCallback<String>	callback;

	{
		// Instance initializer, run before any constructor body, so every element holds the
		// ImageLruCache instance from the start.
		imageLoader = ImageLruCache.getInstance(); 
	}

	public AdvElement(Context context) {
		super(context);
		this.context = context;
	}
	
	public AdvElement(Context context, JSONObject jsonElement) {
		this(context);
		if (jsonElement == null) {
			return;
		}
		// optString yields "" for a missing key, so an element without "action" gets no click
		// listener below.
		position = jsonElement.optInt("position");
		action = jsonElement.optString("action");
		linkLabel = jsonElement.optString("showLinkWith");
		if (action != null && action.startsWith(ActionCtrl.ActionNames.DISPLAY_WEB_PAGE) && StringUtils.isNotEmpty(linkLabel)) {
			action = action + "`" + linkLabel;
		}
		String from = jsonElement.optString("from");
		// Business actions get the source as a trailing segment: "business::shop" with from "home"
		// becomes "business::shop::home", which ActionCtrl reads as the third part.
		if (StringUtils.isNotEmpty(from) && action != null && action.startsWith(ActionCtrl.ActionNames.BUSINESS)) {
			action = action + "::" + from;
		}
		
		// 统计
		final String stat = jsonElement.optString("st");
		if (StringUtils.isNotEmpty(action)) {
			this.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 执行操作
					ActionCtrl.doAction(action);
					// 统计埋点
					if (StringUtils.isNotEmpty(stat)) {
						StatsReporter.report(stat, true);
					}
				}
			});
		}
	}

	private void openLink() {
		if (StringUtils.isNotEmpty(linkUrl)) {
			boolean isOk = HtmlUtils.openInBrowser(context, linkUrl);
			if (!isOk) {
				Logger.error(TAG, "performAction", "广告点击跳转到网页失败");
			}
		}
	}

	/**
	 * 刷新当前的样式
	 */
	public void refresh() {
	};

	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param callback
	 */
	protected void loadImage(final Context context, final String url, final UniversalCallback<Drawable> callback) {
		// doInBackground runs off the UI thread. A URL goes through the shared image cache and is
		// wrapped in a BitmapDrawable, any other string is loaded as a local resource, and a null
		// url yields null. The callback always receives code -2 on the UI thread, possibly with a
		// null drawable.
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... params) {
				Drawable result = null;
				if (url != null) {
					Logger.info(TAG, "doInBackground", "url：" + url);
					if (StringUtils.isUrl(url)) {
						Bitmap bitmap = imageLoader.getBitmap(url);
						result = new BitmapDrawable(bitmap);
					} else {
						result = WidgetDrawableUtil.loadResourceDrawable(context, url);
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Drawable result) {
				onLoaded(result);
			}

			protected void onLoaded(Drawable result) {
				callback.callback(-2, result);
			}
		}.execute();

	}

	/**
	 * 更新布局参数，如果布局参数为空，则什么也不改变
	 * 
	 * @param layoutConfig
	 */
	public void applyLayoutConfig(BaseConfig layoutConfig) {
		if (layoutConfig == null) {
			return;
		}
		// Layout params exist only after the view is added to a parent, so callers must attach
		// first; otherwise only an error is logged. A zero width or height keeps the current
		// value.
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		if (layoutParams == null) {
			Logger.error(TAG, "updateLayoutConfig", "控件未添加到布局，无法更新布局");
		} else {
			if (layoutConfig.width != 0) {
				layoutParams.width = layoutConfig.width;
			}
			if (layoutConfig.height != 0) {
				layoutParams.height = layoutConfig.height;
			}

			if (layoutParams instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
				// Weight is always copied, even 0; a non-zero weight forces width 0 so the parent
				// divides its width by weight.
				linearParams.weight = layoutConfig.layoutWeight;
				if (layoutConfig.layoutWeight != 0) {
					layoutParams.width = 0; // 宽度为0，以配合weight才能生效
				}
			}

			// LinearLayout.LayoutParams is also a MarginLayoutParams, so linear children get both
			// weight and margins.
			if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
				marginParams.setMargins(layoutConfig.leftMargin, layoutConfig.topMargin, layoutConfig.rightMargin,
						layoutConfig.bottomMargin);
			}

			this.setLayoutParams(layoutParams);
			this.setPadding(layoutConfig.leftPadding, layoutConfig.topPadding, layoutConfig.rightPadding, layoutConfig.bottomPadding);
		}
	}

	/**
	 * 设置回调
	 * 
	 * @param callback
	 */
	public void setCallback(UniversalCallback<String> callback) {
		this.callback = callback;
	}

	/**
	 * 释放无用的对象
	 */
	public abstract void release();

	/**
	 * An empty URL is ignored. Otherwise the new listener replaces any action listener from the
	 * constructor, since a view holds one click listener.
	 */
	public void setLinkUrl(String linkUrl) {
		if (StringUtils.isNotEmpty(linkUrl)) {
			this.linkUrl = linkUrl;
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 打开链接
					openLink();
				}
			});
		}
	}
}
