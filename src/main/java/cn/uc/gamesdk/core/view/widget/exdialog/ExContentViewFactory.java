/*
 * Builds the exit dialog's content view from a JSON array of layout configs. It falls back to the
 * built-in DEFAULT_CONFIG when none has been supplied or when no entry can be chosen.
 * createContentView asks selectConfig for one entry, then dispatches on its type to one of three
 * builders. Each builder turns the entry's params array into a vertical LinearLayout of tappable
 * items. The chosen type, and for banners the item id, are written into StatUtils.dialogType and
 * StatUtils.statSuffix so that click statistics logged from these views carry them; configArray,
 * selectedConfig and shouldShowBanner are static, so choices persist across calls in the process.
 */
package cn.uc.gamesdk.core.view.widget.exdialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.core.view.widget.controls.RoundBorderView;
import cn.uc.gamesdk.core.view.widget.util.AppInfoUtil;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * exDialog内容布局的生成类
 */
public class ExContentViewFactory {
	// 按钮布局标记
	public static final int TYPE_LIST = 0;
	// 文本布局标记
	public static final int TYPE_TEXT = 1;
	// 图片布局标记
	public static final int TYPE_IMAGE = 2;
	// 日志输出标记
	private static final String LOG_TAG = "ExContentLayoutFactory";
	// 客户端的主框架包名
	private static final String GAME_MANAGER_PACKAGE = "cn.ninegame.gamemanager";
	// 默认的配置参数
	private static final String DEFAULT_CONFIG = "[" +
			"{" +
			"'type':0," +
			"'intervalForBack':8," +
			"'params':[" +
			"{'action':'codecenter','icon':'gift.png','business':'codecenter','url':'','text':'领取礼包'}," +
			"{'action':'bbs','icon':'forum.png','business':'bbs','url':'','text':'参加活动'}" +
			"]" +
			"}," +
			"{" +
			"'type':2," +
			"'intervalForBack':8," +
			"'buttons':[" +
			"{'action':'codecenter','icon':'gift.png','business':'codecenter','url':'','text':'领取礼包'}," +
			"{'action':'bbs','icon':'forum.png','business':'bbs','url':'','text':'参加活动'}" +
			"]," +
			"'params':[" +
			"{'action':'goBanner','icon':'gift.png','business':'banner','url':'http://portal.example/outurl.html?linkid=1144','id':'0001'}" +
			"]" +
			"}" +
			"]";

	// 判断是否显示图片布局
	private static boolean shouldShowBanner = true;
	// 当次要显示的配置
	public static JSONObject selectedConfig = null;
	// 下发下来的配置信息
	public static JSONArray configArray = null;

	// 内容布局生成
	public static View createContentView(Context context) {
		// Stays null, and is returned as null, if any JSON step below throws JSONException.
		View view = null;
		try {
			// 尚未有下发的配置时，先读取默认的配置
			if (configArray == null) {
				Logger.debug(LOG_TAG, "getExContentView", "读取DEFAULT_CONFIG");
				// org.json's tokenizer accepts the single-quoted strings used in DEFAULT_CONFIG.
				configArray = new JSONArray(DEFAULT_CONFIG);
			}

			// Cleared before each build so a banner id left by an earlier image layout does not
			// leak into the stats of a button or text layout; createImageLayout sets it again.
			StatUtils.statSuffix = "";
			// 当次要显示的配置清空
			selectedConfig = null;
			// 根据优先级到预设的优先级数组中取到当次要显示的配置
			selectedConfig = selectConfig(context, configArray);

			// 如果下发的参数有问题，selectedConfig会为空，这里改为读取默认配置
			if (selectedConfig == null) {
				// Reached when the array is empty or every entry is type 2 after the banner is no
				// longer allowed; DEFAULT_CONFIG holds a type 0 entry, so the second selection
				// yields a config, and configArray stays replaced for later calls.
				Logger.debug(LOG_TAG, "getExContentView", "下发参数有误，读取默认配置参数");
				configArray = new JSONArray(DEFAULT_CONFIG);
				selectedConfig = selectConfig(context, configArray);
			}

			// 取到布局的标记type
			int type = selectedConfig.optInt("type");
			// 取到按钮参数列表
			JSONArray params = selectedConfig.optJSONArray("params");

			switch (type) {
			case TYPE_LIST:
				view = createButtonLayout(context, params);
				break;
			case TYPE_TEXT:
				view = createTextLayout(context, params);
				break;
			case TYPE_IMAGE:
				view = createImageLayout(context, params);
				break;
			// An unknown type such as 5 still gets the button layout, but the view's tag and
			// StatUtils.dialogType keep the raw value 5.
			default:
				view = createButtonLayout(context, params);
				break;
			}

			if (type != TYPE_LIST) {
				view.setTag(type);
			} else {
				view.setTag(TYPE_LIST);
			}
			// logStat reads this when a click happens, so every stat key carries the layout type.
			StatUtils.dialogType = type;
		} catch (JSONException e) {
			Logger.logException(LOG_TAG, "getExContentView", "json", "", e, 2, "core_4.0.6");
		}
		return view;
	}

	// 选择显示的类型
	private static JSONObject selectConfig(Context context, JSONArray configArray)
			throws JSONException {
		// 具体要显示的代码布局配置
		JSONObject config = null;
		// Returns the first type 2 entry while the banner is still allowed; otherwise it returns
		// the non-banner entry with the lowest type, the earliest on ties because the comparison
		// is strict. For example, types [1, 0, 2] return the type 2 entry with the banner allowed
		// and the type 0 entry without it; null comes back when nothing qualifies.
		for (int i = 0; i < configArray.length(); i++) {
			JSONObject cfg = configArray.getJSONObject(i);
			// 取到布局类型
			final int type = cfg.optInt("type");
			// Checked on every iteration; once the package is found installed, the banner flag
			// stays false for the rest of the process.
			if (AppInfoUtil.isInstalled(context, GAME_MANAGER_PACKAGE)) {
				shouldShowBanner = false;
			}
			if (type == 2 && shouldShowBanner) {
				// Clearing the static flag means a banner entry is chosen at most once per
				// process; later calls get a list or text entry.
				shouldShowBanner = false;
				return cfg;
			} else if (type != 2) {
				if (config == null || (config != null && config.optInt("type") > cfg.optInt("type"))) {
					config = cfg;
				}
			}
		}
		return config;
	}

	// 生成文字布局
	private static View createTextLayout(Context context, JSONArray params) throws JSONException {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		// Margins are raw pixel values, not passed through DimenUtils.scale like the text size.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 3f);
		param.setMargins(
				20,
				0,
				10,
				10);

		// Only the first params entry is read; an empty params array makes getJSONObject(0) throw
		// JSONException, which createContentView catches.
		JSONObject txtParam = params.getJSONObject(0);
		String text = txtParam.optString("text", "");

		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(DimenUtils.toTextSize(DimenUtils.scale(24), DimenUtils.getScreenDensity()));
		textView.setGravity(Gravity.LEFT);

		layout.addView(textView, param);
		return layout;
	}

	// 按钮布局生成
	private static View createButtonLayout(Context context, JSONArray params) throws JSONException {
		LinearLayout btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(LinearLayout.VERTICAL);

		// 按钮区域
		LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 16f);
		btnParam.setMargins(10,
				0,
				10,
				10);

		// 图标与文字
		LinearLayout.LayoutParams iconTextParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 16f);

		// Each params entry becomes one white-bordered button holding an icon-and-text label,
		// stacked vertically; missing fields read as empty strings.
		for (int i = 0; i < params.length(); i++) {
			JSONObject item = params.getJSONObject(i);

			final String text = item.optString("text", "");
			final String icon = item.optString("icon", "");
			final String url = item.optString("url", "");
			final String business = item.optString("business", "");
			final String action = item.optString("action", "");

			final RoundBorderView btnView = new RoundBorderView(context, "#ffffff");
			TextView textView = new TextView(context);
			textView.setText(text);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(DimenUtils.toTextSize(DimenUtils.scale(24), DimenUtils.getScreenDensity()));
			textView.setGravity(Gravity.CENTER);
			textView.setCompoundDrawablePadding(10);

			if (StringUtils.isNotEmpty(icon)) {
				Drawable iconDrawable = WidgetDrawableUtil.loadResourceDrawable(context, icon);
				// setCompoundDrawables draws the drawable at its own bounds, so a scaled 40-unit
				// square is set first.
				iconDrawable.setBounds(new Rect(0, 0, DimenUtils.scale(40), DimenUtils.scale(40)));
				textView.setCompoundDrawables(iconDrawable, null, null, null);
			}

			//绑定按钮事件
			btnView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// Switches the border to the highlight colour on press and back to white on
					// release; returning false lets the view still handle the touch and fire the
					// click listener.
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						if (view instanceof RoundBorderView) {
							RoundBorderView btnView = (RoundBorderView) view;
							btnView.setBorderColor("#ef7f25");
						}
					} else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
						if (view instanceof RoundBorderView) {
							RoundBorderView btnView = (RoundBorderView) view;
							btnView.setBorderColor("#ffffff");
						}
					}
					return false;
				}
			});

			// 绑定按钮事件
			btnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A non-empty business opens the page it names with from=sdk_quit; only when
					// business is empty is the raw url opened.
					if (StringUtils.isNotEmpty(business)) {
						JumpUtils.openPage(business, "", "from=sdk_quit", business);
					} else {
						JumpUtils.openUrl("exPage", url);
					}
					// The stat key falls back to exPage when the entry has no action; e.g.
					// dialogType 0 and action bbs give st_exitdialog_0_bbsL plus the suffix,
					// normally empty for this layout.
					if (StringUtils.isNotEmpty(action)) {
						StatUtils.logStat(action, "L");
					} else {
						StatUtils.logStat("exPage", "L");
					}
				}
			});

			btnView.addView(textView, iconTextParam);
			btnLayout.addView(btnView, btnParam);
		}

		return btnLayout;
	}

	// 图片布局的生成
	// 处理规则: 如果已成功缓存本地,则直接在ExDialog上显示图片；如果未成功缓存本地,则显示默认图；点击时如有下载地址则下载客户端
	private static View createImageLayout(Context context, JSONArray params) throws JSONException {
		LinearLayout outerLayout = new LinearLayout(context);
		outerLayout.setOrientation(LinearLayout.VERTICAL);

		// 图片区域
		LinearLayout.LayoutParams buttonImageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 16f);
		buttonImageParam.setMargins(0, 0, 0, 0);

		// 完整按钮区域
		LinearLayout.LayoutParams wholeParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 16f);
		wholeParam.setMargins(0, 0, 0, 0);

		// Each entry becomes one full-width banner image; statSuffix is overwritten per entry, so
		// with several entries the last id is the one every click logs.
		for (int i = 0; i < params.length(); i++) {
			JSONObject item = params.getJSONObject(i);

			final String text = item.optString("text", "");
			final String icon = item.optString("icon", "");
			final String url = item.optString("url", "");
			final String business = item.optString("business", "");
			final String action = item.optString("action", "");

			StatUtils.statSuffix = "_" + item.optString("id", "");

			final LinearLayout buttonLayout = new LinearLayout(context);
			ImageView imageView = new ImageView(context);

			// getBannerBitmap returns the cached file for this icon and id, or the bundled default
			// image when it is not cached.
			imageView.setImageBitmap(StatUtils.getBannerBitmap(icon, item.optString("id", "")));
			// 绑定按钮事件
			buttonLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						if (view instanceof RoundBorderView) {
							RoundBorderView aView = (RoundBorderView) view;
							aView.setBorderColor("#ef7f25");
						}
					} else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
						if (view instanceof RoundBorderView) {
							RoundBorderView aView = (RoundBorderView) view;
							aView.setBorderColor("#ffffff");
						}
					}
					// Returning false leaves the event for the click listener.
					return false;
				}
			});

			buttonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A banner click starts a download only when url is non-empty; downloadApk
					// itself rejects strings that are not URLs.
					if (StringUtils.isNotEmpty(url)) {
						StatUtils.downloadApk(url);
					}
					if (StringUtils.isNotEmpty(action)) {
						StatUtils.logStat(action, "L");
					} else {
						StatUtils.logStat("exPage", "L");
					}
				}
			});

			buttonLayout.addView(imageView, buttonImageParam);
			outerLayout.addView(buttonLayout, wholeParam);
		}
		return outerLayout;
	}
}
