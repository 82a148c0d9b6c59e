/*
 * Builds ad panel views from JSON. createElement reads a node's itemType and constructs the
 * matching AdvElement subclass. It returns null for a missing context or node, an empty or unknown
 * type, or a remote notice without remoteNoticeUrl. buildGroup calls it for each array entry and
 * adds the non-null results to a parent.
 */
package cn.uc.gamesdk.core.view.advert;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告面板的节点工厂类
 */
public class ElementFactory {

	private static final String	TAG	= "AdvElementFactory";

	/**
	 * 组建一个集合的广告面板布局
	 * 
	 * @param context
	 * @param parent
	 * @param elements
	 * @return
	 */
	public static ViewGroup buildGroup(Context context, ViewGroup parent, JSONArray elements) {
		// With no parent given, a vertical LinearLayout of full width and wrapped height is
		// created, so elements stack top to bottom.
		if (parent == null) {
			// 设置垂直的线性布局
			parent = new LinearLayout(context);
			parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((LinearLayout) parent).setOrientation(LinearLayout.VERTICAL);
		}
		// elements must not be null. optJSONObject returns null for entries that are not objects,
		// createElement then returns null, and such entries are skipped.
		for(int i = 0; i < elements.length(); i++){
			JSONObject ele = elements.optJSONObject(i);
			AdvElement element = createElement(context, ele);
			if (element != null) {
				parent.addView(element);
			}
		}
		return parent;
	}

	/**
	 * 创建一个节点对象
	 * 
	 * @param context
	 * @param element
	 * @return
	 */
	public static AdvElement createElement(Context context, JSONObject element) {
		AdvElement ele = null;
		if (context == null || element == null) {
			return ele;
		}
		String elementType = element.optString("itemType");
		if (StringUtils.isEmpty(elementType)) {
			Logger.error(TAG, "create action", "type为空，是不是忘记配了");
			return ele;
		}
		// 创建文本
		if (AdvElement.ElementType.TEXT.equals(elementType)) {
			ele = new AdvTextView(context, element);
		}
		// 创建图片
		else if (AdvElement.ElementType.IMAGE.equals(elementType)) {
			ele = new ImageElement(context, element);
		}
		// 创建按钮
		else if (AdvElement.ElementType.BUTTON.equals(elementType)) {
			ele = new ButtonElement(context, element);
		}
		// 创建远程公告
		else if (AdvElement.ElementType.REMOTE_NOTICE.equals(elementType)) {
			// The URL is checked here as well, so the factory builds no remote notice without one.
			String remoteNoticeUrl = element.optString("remoteNoticeUrl");
			if (StringUtils.isEmpty(remoteNoticeUrl)) {
				Logger.error(TAG, "create", "远程公告的地址为空");
			} else {
				ele = new RemoteNoticeElement(context, element);
			}
		}
		// 创建集合
		else if (AdvElement.ElementType.GROUP.equals(elementType)) {
			ele = new GroupElement(context, element);
		} else {
			Logger.error(TAG, "create", "未知类型");
		}
		return ele;
	}

}
