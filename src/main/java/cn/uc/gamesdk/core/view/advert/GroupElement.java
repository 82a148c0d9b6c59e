/*
 * Ad panel element that lays out child elements in a row. The constructor builds a centered
 * LinearLayout from layoutType and adds it to itself. It then creates each entry of items through
 * ElementFactory and sizes it with a default child config overridden by the entry's own JSON. A
 * remote notice among the items replaces everything else in the row.
 */
package cn.uc.gamesdk.core.view.advert;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.core.view.widget.config.ConfigHelper;
import cn.uc.gamesdk.core.view.widget.config.LayoutConfig;
import cn.uc.gamesdk.lib.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告面板的节点组
 */
public class GroupElement extends AdvElement {

	private static final String	TAG	= "AdvGroup";

	public static class Orientation {
		/**
		 * 横向
		 */
		public static final int ORIENTATION_HORIZONTAL = 0;
		/**
		 * 纵向
		 */
		public static final int ORIENTATION_VERTICAL = 1;
	}
	
	public GroupElement(Context context, JSONObject element) {
		super(context, element);
		if (element != null) {
			ViewGroup group = createGroup(element);
			if (group != null) {
				// 先进行视图层次上的假设，然后再设置样式等参数。
				this.addView(group);
				JSONArray jsonChildren = element.optJSONArray("items");
				addChildren(group, jsonChildren);
			}
		}
	}

	/**
	 * 构建一个布局对象
	 */
	private ViewGroup createLayout(int ori) {
		LinearLayout layout = new LinearLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		layout.setGravity(Gravity.CENTER);
		// ORIENTATION_HORIZONTAL and ORIENTATION_VERTICAL equal LinearLayout.HORIZONTAL (0) and
		// VERTICAL (1), so they pass straight through.
		layout.setOrientation(ori);
		return (LinearLayout) ConfigHelper.applyBasicConfig(groupLayoutConfig() , layout);
	}

	/**
	 * 设置布局
	 */
	private ViewGroup createGroup(JSONObject element) {
		int operate = element.optInt("layoutType");
		ViewGroup group = null;
		// Only layoutType 1 (horizontal) is built; 0 or any other value leaves group null and the
		// element empty, with no children.
		if (operate == 0) {
			Logger.info(TAG, "AdvGroup", "布局类型未定义");
		} else {
			// 布局类型1为横向布局
			if (1 == operate) {
				group = createLayout(Orientation.ORIENTATION_HORIZONTAL);
			}
			if (group != null) {
				// The defaults (top margin 5, bottom padding 5) are overridden by values parsed
				// from the node, then passed through resolutionAdapt.
				LayoutConfig lcg = groupLayoutConfig();
				lcg = (LayoutConfig) lcg.parseJson(element, lcg);
				lcg.resolutionAdapt();
				group = ConfigHelper.applyBasicConfig(lcg, group);
			} else {
				Logger.error(TAG, "getLayout", "未定义的布局类型");
			}
		}
		return group;
	}

	/**
	 * 在container中填充布局元素
	 * @param container
	 * @param elements
	 */
	private void addChildren(ViewGroup container, JSONArray elements) {
		if (container == null || elements == null) {
			return;
		}
		for (int i = 0; i < elements.length(); i++) {
			JSONObject child = elements.optJSONObject(i);
			if (child == null) {
				continue;
			}
			AdvElement advElement = ElementFactory.createElement(context, child);
			if (advElement != null) {
				// A remote notice clears the children added so far, becomes the only child and
				// ends the loop, so later items are never added.
				if (advElement instanceof RemoteNoticeElement) {
					container.removeAllViews();
					container.addView(advElement);
					return;
				} else {
					// Added before applyLayoutConfig, because the child has layout params only
					// once attached. Defaults of margin 3 and weight 1 make, e.g., three children
					// split the row equally. The config field ends up holding the last child's
					// config.
					container.addView(advElement);
					config = childLayoutConfig();
					config = (LayoutConfig) config.parseJson(child, config);
					config.resolutionAdapt();
					advElement.applyLayoutConfig(config);
					advElement.refresh();
					Logger.info(TAG, "addChild", "advElement：" + advElement.getClass().getSimpleName());
				}
			}
		}
	}

	/**
	 * 得到layout中child的默认布局参数
	 */
	private LayoutConfig childLayoutConfig() {
		LayoutConfig lc = new LayoutConfig();
		lc.leftMargin = 3;
		lc.rightMargin = 3;
		lc.layoutWeight = 1;
		return lc;
	}
	
	/**
	 * 得到group布局的默认布局参数
	 * 
	 * @return
	 */
	private LayoutConfig groupLayoutConfig() {
		LayoutConfig lc = new LayoutConfig();
		lc.topMargin = 5;
		lc.bottomPadding = 5;
		return lc;
	}

	@Override
	public void release() {
		// nothing to do.
	}

}
