/*
 * Builds the text element of an advertisement: a container holding one TextView, filled either
 * from plain text, link and style calls or from a JSON config. On the JSON path, the config
 * becomes a TextConfig, is scaled to the screen, is applied to the TextView, and its text is
 * rendered as HTML. refresh repeats that apply step. HTML links are rewritten so that a tap runs
 * an in-app action that shows the link in a web page. Alignment, icon and size setters work on the
 * same TextView after construction.
 */
package cn.uc.gamesdk.core.view.advert;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.config.ConfigHelper;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告文本控件
 * 
 */
public class AdvTextView extends AdvElement {

	/**
	 * Created in initTextView before any setter runs. The config paths store the view returned by
	 * applyTextConfig back into this field.
	 */
	private TextView mTextView;
	/**
	 * TAG
	 */
	private static final String TAG = "AdvText";

	/**
	 * 构造ATV
	 * 
	 * @param context
	 *            安卓上下文 {@link Context} <font color="red">(必须)</font>
	 */
	public AdvTextView(Context context) {
		this(context, null, null);
	}

	/**
	 * 构造ATV
	 * 
	 * @param context
	 *            安卓上下文 {@link Context} <font color="red">(必须)</font>
	 * @param text
	 *            文本 {@link String}
	 */
	public AdvTextView(Context context, String text) {
		this(context, text, null);
	}

	/**
	 * 构造ATV
	 * 
	 * @param context
	 *            安卓上下文 {@link Context} <font color="red">(必须)</font>
	 * @param text
	 *            文本 {@link String}
	 * @param linkUrl
	 *            点击时打开的链接 {@link String}
	 */
	public AdvTextView(Context context, String text, String linkUrl) {
		super(context);
		// Must run before setText below, which writes to mTextView.
		initTextView();

		// 属性读取
		if (StringUtils.isNotEmpty(text)) {
			setText(text);
		}

		if (StringUtils.isNotEmpty(linkUrl)) {
			setLinkUrl(linkUrl);
		}

		// 布局相关
		// ---容器属性(默认宽度铺满，高度自适应)
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);

		// ---文本属性(居左，padding上下各6)
		mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		int padding = DimenUtils.dpToPx(6);
		int fontSize = DimenUtils.dpToPx(21);
		mTextView.setPadding(0, padding, 0, padding);
		mTextView.setTextColor(ColorUtils.parseColor("#ffffff"));
		// The size is handed over in pixels, which applyTextSize converts to sp, the same unit
		// path the XML size attribute uses.
		applyTextSize(fontSize);

	}

	/**
	 * 读取json配置，转换为View<br>
	 * <div>
	 * 配置采用px，程序根据真实分辨率进行缩放（统一分辨率缩放)
	 * </div>
	 * 
	 * @param context
	 *            安卓上下文 {@link Context} <font color="red">(必须)</font>
	 * @param json
	 *            json配置 {@link JSONObject} <font color="red">(必须)</font>
	 */
	public AdvTextView(Context context, JSONObject json) {
		super(context, json);
		initTextView();
		// Copies textContent into the text key so that the value parsed into TextConfig carries
		// it. If the put fails, whatever text key was already present is used.
		String text = json.optString("textContent", null);// textContent 写入 text 字段
		if (text != null) {
			try {
				json.put("text", text);
			} catch (JSONException e) {
				Logger.warn(TAG, "",
						"textContent赋值给text失败 textContent:" + text);
			}
		}

		config = new TextConfig();
		// 读取配置
		config = config.parseJson(json, config);
		config.resolutionAdapt();
		mTextView = ConfigHelper.applyTextConfig(
				(TextConfig) config, mTextView);
		// Runs last so the link spans and movement method land on the view the config produced.
		setHtmlText(((TextConfig) config).text);
	}

	/**
	 * 创建文本控件并加入容器
	 */
	private void initTextView() {
		mTextView = new TextView(context);
		this.addView(mTextView);

	}

	/**
	 * 刷新以应用分辨率适配效果(如未适配,适配后再设置)
	 */
	@Override
	public void refresh() {
		// With no config there is nothing to reapply, so the text and style from the constructor
		// and setters stay as they are.
		if (config == null)
			return;

		// The local variable shadows the field. resetLayout's result is used only for this pass.
		TextConfig config = (TextConfig) ConfigHelper.resetLayout(this.config);
		mTextView = ConfigHelper.applyTextConfig(
				config, mTextView);
		setHtmlText(config.text);
	}

	/**
	 * Takes pixels, not sp. Callers pass dpToPx values, and the density turns them into sp before
	 * setTextSize.
	 */
	public void applyTextSize(int fontSize) {
		mTextView.setTextSize(DimenUtils.pxToSp(fontSize, DimenUtils.getDensity()));
	}

	/**
	 * 将html里面的url转换成接口
	 * 
	 * @param contentSb
	 * @param urlSpan
	 */
	public void replaceUrlSpan(SpannableStringBuilder contentSb,
			final URLSpan urlSpan) {
		// The new span reuses the URL span's range and flags, so the clickable area matches the
		// original link text.
		int start = contentSb.getSpanStart(urlSpan);
		int end = contentSb.getSpanEnd(urlSpan);
		int flags = contentSb.getSpanFlags(urlSpan);
		ClickableSpan clickSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The action string joins the URL and the inherited linkLabel. For example, URL
				// a.html with label promo gives displayWebPage::a.html`promo.
				ActionCtrl.doAction("displayWebPage::" + urlSpan.getURL() + "`"
						+ linkLabel);
			}
		};
		contentSb.setSpan(clickSpan, start, end, flags);
		// Removing the URLSpan keeps the standard link handling from also running on the same tap.
		contentSb.removeSpan(urlSpan);
	}

	@Override
	public void release() {
		// 对象无其他申请，直接由GC处理

	}

	/**
	 * 设置文本内容
	 * 
	 * @param content
	 *            文本内容 {@link String}
	 */
	public void setText(String content) {
		mTextView.setText(content);
	}

	/**
	 * 文本对齐方式
	 * 
	 * @param alignment
	 *            left - 左; right-右;bottom-下; top-上; center-中 {@link String}
	 */
	public void setAlign(String alignment) {
		// Null or empty input leaves the layout unchanged. An unrecognised value still writes the
		// same params back.
		if (StringUtils.isEmpty(alignment))
			return;

		RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) mTextView
				.getLayoutParams();
		// Each call only adds a rule and keeps rules from earlier calls, so calling left and then
		// right leaves both set.
		if (alignment.equals("left")) {
			textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (alignment.equals("right")) {
			textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else if (alignment.equals("bottom")) {
			textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else if (alignment.equals("top")) {
			textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else if (alignment.equals("center")) {
			textParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		}
		mTextView.setLayoutParams(textParams);
	}

	/**
	 * 设置图标
	 * 
	 * @param iconPath 图片路径
	 */
	public void setIcon(String iconPath) {

		if (StringUtils.isEmpty(iconPath))
			return;

		// 加载icon
		UniversalCallback<Drawable> callback = new UniversalCallback<Drawable>() {
			@Override
			public void callback(Integer code, Drawable drawable) {

				int size = DimenUtils.dpToPx(36);
				// setCompoundDrawables draws with the drawable's own bounds, so they are fixed to
				// a 36dp square before it is attached on the left.
				drawable.setBounds(0, 0, size, size);
				AdvTextView.this.mTextView.setCompoundDrawables(drawable, null,
						null, null);
				AdvTextView.this.mTextView.setCompoundDrawablePadding(DimenUtils
						.dpToPx(10));
			}
		};
		loadImage(context, iconPath, callback);
	}

	/**
	 * 
	 * 设置html文本内容,主要用于设置链接
	 * 
	 * @param htmlText
	 */
	public void setHtmlText(String htmlText) {
		// Null or empty input keeps the current text.
		if (StringUtils.isNotEmpty(htmlText)) {
			CharSequence htmlSpan = HtmlUtils.fromHtml(htmlText);
			SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
					htmlSpan);
			URLSpan[] urls = spanBuilder.getSpans(0, htmlSpan.length(),
					URLSpan.class);
			for (URLSpan span : urls) {
				replaceUrlSpan(spanBuilder, span);
			}
			mTextView.setText(spanBuilder);
			// Without LinkMovementMethod the TextView would not pass taps on to the
			// ClickableSpans.
			mTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
