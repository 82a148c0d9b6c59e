/*
 * Ad panel element showing one image with an optional caption along the bottom. The image is
 * loaded asynchronously and set as the ImageView's background. The element stays GONE until a
 * drawable is present; updateAspectRatio then records its height-to-width ratio and makes the
 * element visible. onMeasure stretches the image to the full measured width and sets its height
 * from that ratio. Instances come from a JSON node with an ImageViewConfig, or from a path,
 * caption and link given directly.
 */
package cn.uc.gamesdk.core.view.advert;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.config.ConfigHelper;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONObject;

/**
 * 广告面板的节点图片
 */
public class ImageElement extends AdvElement {

	private static final String	TAG	= "AdvImg";

	private ImageView			imageView;
	private TextView			titleView;

	private float				aspectRatio	= 1.0f;

	public ImageElement(Context context) {
		this(context, null, null, null);
	}

	public ImageElement(Context context, String imagePath, String linkUrl) {
		this(context, imagePath, null, linkUrl);
	}

	public ImageElement(Context context, String imagePath, String desc, String linkUrl) {
		super(context);
		initImageView();
		if (StringUtils.isNotEmpty(imagePath)) {
			loadImage(imagePath);
		}
		if(StringUtils.isNotEmpty(desc)) {
			setDescription(desc);
		}
		if (StringUtils.isNotEmpty(linkUrl)) {
			setLinkUrl(linkUrl);
		}
		// Hidden until the asynchronous load delivers a drawable; updateAspectRatio shows the
		// element then.
		this.setVisibility(View.GONE);
	}

	public ImageElement(Context context, JSONObject element) {
		super(context, element);
		initImageView();
		this.setVisibility(View.GONE);
		config = new ImageViewConfig();
		config = (ImageViewConfig) config.parseJson(element, config);
		config.resolutionAdapt();
		imageView = ConfigHelper.applyImageViewConfig((ImageViewConfig) config, imageView);
		String path = element.optString("imageUrl");
		if (StringUtils.isEmpty(path)) { // 无图片地址时，直接根据背景计算宽高比
			updateAspectRatio();
		} else {
			loadImage(path);
		}
		String desc = element.optString("desc");
		if (StringUtils.isNotEmpty(desc)) {
			setDescription(desc);
		}
	}

	private void updateAspectRatio() {
		Drawable bgDrawable = imageView.getBackground();
		if (bgDrawable != null) {
			// Height over width, e.g. a 300x150 drawable gives 0.5. The element becomes visible
			// only when a background is present.
			aspectRatio = (float) bgDrawable.getIntrinsicHeight() / bgDrawable.getIntrinsicWidth();
			this.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 构建图片视图
	 */
	private void initImageView() {
		imageView = new ImageView(context);
		addView(imageView);
	}

	/**
	 * 构建标题视图
	 */
	private void initTitleView() {
		titleView = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, 15, 0, 15);
		titleView.setTextColor(Color.BLACK);
		this.addView(titleView, layoutParams);
	}

	/**
	 * 重置图片的布局参数，以config中的为准
	 */
	@Override
	public void refresh() {
		if (config != null) {
			imageView = ConfigHelper.applyImageViewConfig((ImageViewConfig) ConfigHelper.resetLayout(config), imageView);
		}
	}
	
	@Override
	public void release() {
		// nothing to do
	}

	/**
	 * 加载图片
	 */
	public void loadImage(String bg) {
		if(StringUtils.isEmpty(bg)) {
			return;
		}
		// Each new load hides the element. A null result from the loader leaves it hidden, since
		// only a non-null drawable is applied.
		this.setVisibility(View.GONE);
		UniversalCallback<Drawable> callback = new UniversalCallback<Drawable>() {

			public void onImageLoaded(Integer code, Drawable drawable) {
				if (drawable != null) {
					imageView.setBackgroundDrawable(drawable);
					updateAspectRatio();
				}
			}

			@Override
			public void callback(Integer code, Drawable value) {
				onImageLoaded(code, value);
			}
		};
		super.loadImage(context, bg, callback);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setDescription(String title) {
		// Each call creates and adds another title view, aligned to the bottom of the element.
		initTitleView();
		titleView.setText(title);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The image fills the measured width: width 720 with ratio 0.5 gives a 720x360 image.
		// Before any image arrives the ratio is 1, a square.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams params = (LayoutParams) imageView.getLayoutParams();
		params.width = width;
		params.height = (int) (width * aspectRatio);
		imageView.setLayoutParams(params);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
