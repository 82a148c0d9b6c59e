/*
 * A vertical LinearLayout that stacks two vertical child containers: a top one filled with
 * elements built from a JSON item list, and a bottom one that holds a single view supplied by the
 * caller. applyConfig is the entry point that sizes, pads and backgrounds the layout and then
 * rebuilds the top container through populateItems. If the item list in the config is missing or
 * malformed, populateItems falls back to the widget config read through RexConfCtrl. The content
 * view is independent of the config and can be swapped at any time through setContent.
 */
package cn.uc.gamesdk.core.view.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.view.advert.AdvElement;
import cn.uc.gamesdk.core.view.advert.ElementFactory;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniDialogLayout extends LinearLayout {
	private static final String TAG = "UniDialogLayout";
	/**
	 * Set only by applyConfig and read by populateItems, which is called only from applyConfig, so
	 * it is never null when the items are parsed.
	 */
	DialogLayoutConfig dialogConfig;
	
	private LinearLayout configContainer;
	private LinearLayout contentContainer;
	private Context context = null;
	private UniversalCallback<Integer> callback;
	
	public UniDialogLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public UniDialogLayout(Context context, DialogLayoutConfig dialogConfig) {
		this(context);
		applyConfig(dialogConfig);
	}
	
	/**
	 * Returns null both for an empty string and for text that is not a JSON array, so callers
	 * treat "absent" and "broken" config the same way.
	 */
	private JSONArray parseJsonArray(String jsonStr) {
		JSONArray jsonArray;
		if (StringUtils.isNotEmpty(jsonStr)) {
			try {
				jsonArray = new JSONArray(jsonStr);
				return jsonArray;
			} catch (JSONException e) {
				Logger.error(TAG,"","title配置格式有误");
			}
		}
		return null;
	}
	
	private void initViews(){
		//root layout
		setOrientation(VERTICAL);
		
		//config elements
		configContainer = new LinearLayout(context);
		LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		configContainer.setLayoutParams(rootLayoutParams);
		configContainer.setOrientation(VERTICAL);
		// The item container is added before the content container, so configured elements always
		// render above the content view.
		addView(configContainer);
		
		//content container
		contentContainer = new LinearLayout(context);
		LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentContainer.setLayoutParams(contentLayoutParams);
		contentContainer.setOrientation(VERTICAL);
		addView(contentContainer);
	}
	
	/**
	 * Tries the items string from the applied config first, then the bundled default; each source
	 * goes through parseJsonArray, so an empty or malformed string counts as missing.
	 */
	private void populateItems() {
		JSONArray items = parseJsonArray(dialogConfig.items); 
		if (items == null) {
			Logger.debug(TAG,"configTitle","下发配置异常,读取默认配置");
			items = parseJsonArray(RexConfCtrl.readWidgetConfig("exitDialogLayoutConfig.json"));
			if (items == null) {
				Logger.error(TAG,"configTitle","默认配置读取失败");
				return;
			}
		}
		// Clearing happens only after a usable array was found, so when both sources fail the
		// previously built elements stay on screen.
		configContainer.removeAllViews();
		int count = items.length();
		for(int i = 0; i < count; i++) {
			// optJSONObject yields null for an entry that is not an object, and any element the
			// factory cannot build is skipped, so a list of 5 entries with one bad entry shows 4
			// elements.
			JSONObject item = items.optJSONObject(i);
			AdvElement element = ElementFactory.createElement(context,item);
			if(element!=null){
				configContainer.addView(element);
			}
		}
	}
	
	/**
	 * Clearing first keeps at most one content view in the container.
	 */
	public void setContent(View contentView) {
		contentContainer.removeAllViews();
		contentContainer.addView(contentView);
	}
	
	public void applyConfig(DialogLayoutConfig dialogLayoutConfig) {
		if (dialogLayoutConfig == null) {
			return;
		}
		this.dialogConfig = dialogLayoutConfig;
		// Reuses any params assigned by a parent; only when none exist yet are margin-capable
		// params created, and width and height are then written in both cases.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			lp = new MarginLayoutParams(dialogLayoutConfig.width, dialogLayoutConfig.height);
			setLayoutParams(lp);
		}
		lp.width  = dialogLayoutConfig.width;
		lp.height = dialogLayoutConfig.height;
		// Margins apply only when the params support them, so params of another type from a parent
		// keep their own margin handling.
		if (lp instanceof MarginLayoutParams) {
			MarginLayoutParams mlp = (MarginLayoutParams)lp;
			mlp.setMargins(dialogLayoutConfig.leftMargin, dialogLayoutConfig.topMargin, dialogLayoutConfig.rightMargin, dialogLayoutConfig.bottomMargin);
		}
		setPadding(dialogLayoutConfig.leftPadding, dialogLayoutConfig.topPadding, dialogLayoutConfig.rightPadding, dialogLayoutConfig.bottomPadding);

		String bgPath = dialogLayoutConfig.bgNormalPath;
		if (StringUtils.isNotEmpty(bgPath)) {
			// The background goes onto the top of the view hierarchy, which is this layout itself
			// while it is still unattached.
			WidgetDrawableUtil.setBackground(getRootView(), bgPath);
		}
		populateItems();
	}
	
	public void setCallback(UniversalCallback<Integer> callback) {
		this.callback = callback;
	}
}
