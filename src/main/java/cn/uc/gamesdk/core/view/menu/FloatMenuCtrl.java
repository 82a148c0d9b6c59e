package cn.uc.gamesdk.core.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.uc.gamesdk.core.config.FloatMenuParser;
import cn.uc.gamesdk.core.view.DrawableUtil;
import cn.uc.gamesdk.core.view.floater.BubbleView;
import cn.uc.gamesdk.lib.data.menu.model.MenuModel;
import cn.uc.gamesdk.lib.util.StringUtils;

/**
 * Floating-menu controller. Its buttons are BubbleViews looked up by tag, and status is applied
 * right after construction.
 */
public class FloatMenuCtrl extends BasicMenuCtrl {

    public static final String CLASS_NAME = FloatMenuCtrl.class.getSimpleName();

    public FloatMenuCtrl(Context context, FloatMenuClickListener clickHandler) {
        super(context, clickHandler);
        // The superclass constructor has already built the view, so stored statuses can be pushed
        // onto the bubbles at once.
        refreshStatus();
    }

    @Override
    protected MenuModel createModel() {
        return new FloatMenuParser().getMenu(context);
    }

    @Override
    protected void setItemSelected(String key, boolean selected) {
        // An empty key, or a key with no matching view, is ignored.
        if (StringUtils.isNotEmpty(key)) {
            View view = findViewByTag(menuView, key);
            if (view != null) {
                if (selected) {
                    ((BubbleView) view).show();
                } else {
                    ((BubbleView) view).hide();
                }
            }
        }
    }

    @Override
    protected boolean isMenuItem(View menuItem) {
        return menuItem instanceof BubbleView;
    }

    public Drawable getOnDrawable() {
        return DrawableUtil.getNiceDrawable(menuModel.getOnIcon());
    }

    public Drawable getOffDrawable() {
        return DrawableUtil.getNiceDrawable(menuModel.getOffIcon());
    }

    /**
     * The "text" getters return the same icon names that the drawable getters load.
     */
    public String getOnText() {
        return menuModel.getOnIcon();
    }

    public String getOffText() {
        return menuModel.getOffIcon();
    }
}
