package cn.uc.gamesdk.core.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.uc.gamesdk.core.config.BottomMenuConfigParser;
import cn.uc.gamesdk.core.view.DrawableUtil;
import cn.uc.gamesdk.lib.data.menu.model.MenuModel;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 游戏内的底部菜单的控制器，{@link #GuideMenuCtrl(Context, BottomMenuClickListener)} 之后可通过
 * {@link #bind(FloatMenuView, MenuModel)} 来把 View 获取并绑定在控制器上
 * 
 * @hide
 */
public class GuideMenuCtrl extends BasicMenuCtrl {

	/**
	 * A shared, static cache of JSON configs by hash key; writes go through the synchronized
	 * cacheJson.
	 */
	public static HashMap<String, JSONObject> cache = new HashMap<String, JSONObject>();

	public static final String TAG = GuideMenuCtrl.class.getSimpleName();

	public GuideMenuCtrl(Context context, BottomMenuClickListener clickHandler) {
		super(context, clickHandler);
		// Runs after the superclass constructor has created menuModel and menuView, which it
		// dereferences.
		applyBackground();
	}
	
	public static synchronized void cacheJson(String hashKey,JSONObject config) {
		cache.put(hashKey, config);
	}
	
	@Override
	protected MenuModel createModel() {
		return new BottomMenuConfigParser().getMenu(
				context);
	}

	public void bind(FloatMenuView view, MenuModel menuModel) {
		this.menuView = view;
		this.menuModel = menuModel;
	}

	@Override
	public void setItemSelected(String key, boolean selected) {
		if (StringUtils.isNotEmpty(key)) {
			View view = findViewByTag(menuView, key);
			if (view != null) {
				GuideMenuItem item = (GuideMenuItem) view;
				if (selected) {
					// Only the selected bit is toggled; the icon flags are kept.
					item.setState(item.getState() | GuideMenuItem.FLAG_SELECTED);
				} else {
					item.setState(item.getState()
							& ~GuideMenuItem.FLAG_SELECTED);
				}
			}
		}
	}

	@Override
	protected boolean isMenuItem(View menuItem) {
		return menuItem instanceof GuideMenuItem;
	}

	public void applyBackground() {
		Drawable bg = DrawableUtil.getNiceDrawable(menuModel.getBackground());
		menuView.setMenuBackground(bg);
	}

	public void refreshMenu() {
		menuView.refreshItemWidths();
	}

	protected void onRelease() {
	}
}
