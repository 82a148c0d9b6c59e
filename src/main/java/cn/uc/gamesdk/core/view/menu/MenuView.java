/*
 * Lays out a horizontal strip of MenuItemViews built from a MenuModel and keeps them in a map
 * keyed by each item's action key. keyOrder records the order in which keys were added. setupMenu
 * sets orientation and width, then calls addItems, which creates each item, its notification
 * bubble and its click listener. In auto-width mode, items are sized by count and are attached to
 * this layout only later, by updateItems. updateItems applies server JSON (title, stat, url) to
 * known keys and drops the rest from the map. setAlignLeft sets side margins and arms a one-shot
 * scale-in animation that onMeasure starts.
 */
package cn.uc.gamesdk.core.view.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.control.MenuTipsCtrl;
import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.view.DrawableUtil;
import cn.uc.gamesdk.core.view.floater.BubbleView;
import cn.uc.gamesdk.lib.data.menu.model.MenuModel;
import cn.uc.gamesdk.lib.data.menu.model.MenuItemModel;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class MenuView extends LinearLayout {
    private static final String MENU_KEY = "menu";
    private static String TAG = "MenuView";
    /**
     * key=业务标识 value=具体每个 MenuItemView 的 View
     */
    protected HashMap<String, MenuItemView> items = new HashMap<String, MenuItemView>();
    private String currentKey = null;
    private List<String> keyOrder = new ArrayList<String>();
    private View.OnClickListener clickListener = null;
    private boolean alignLeft = true;
    /**
     * Set by setAlignLeft and cleared once onMeasure has started the animation; alignLeft picks
     * the animation's pivot.
     */
    private boolean needsAnimation = false;

    public MenuView(Context context, View.OnClickListener listener) {
        super(context);
        this.clickListener = listener;
    }

    private void setWidthByCount(int i) {
        // 27dip per item, e.g. 4 items give a 108dip menu. Layout params must already be set,
        // which setupMenu does before calling addItems.
        this.getLayoutParams().width = DrawableUtil.dipToPx(27 * i);
    }

    public String getCurrentKey() {
        return currentKey;
    }

    public void setMenuBackground(Drawable drawable) {
        this.setBackgroundDrawable(drawable);
    }

    protected void addItems(MenuModel menuConfig) {
        List<MenuItemModel> list = menuConfig.getItems();
        // A configured width of WRAP_CONTENT selects auto-width mode. That means a total width
        // derived from the item count, touch feedback on each item, and no attaching in this
        // method.
        boolean isAutowidth = menuConfig.getWidth() == LayoutParams.WRAP_CONTENT ? true : false;
        if (isAutowidth) {
            setWidthByCount(list.size());
        }

        for (int i = 0; i < list.size(); i++) {
            final MenuItemModel item = (MenuItemModel) list.get(i);
            MenuItemView itemview;
            if (isAutowidth) {
                itemview = new MenuItemView(getContext(), item);
                itemview.setupTouchFeedback();// 点击效果
            } else {
                // Passing the list size as columnCount gives each item's container a fixed 60dip
                // width.
                itemview = new MenuItemView(getContext(), item, list.size());
            }
            itemview.setOrientation(VERTICAL);
            // The model is stored as the view's tag, and every item shares the one clickListener
            // given to the constructor.
            itemview.setTag(item);
            itemview.setOnClickListener(clickListener);

            // 添加红点
            item.getBubbleConfig();
            // The bubble is built with the item's container (child 0 of the item view) and the
            // model's bubble config.
            BubbleView bubble = new BubbleView(getContext(), itemview.getChildAt(0), item.getBubbleConfig());

            String key = item.getAction().getKey();
            bubble.setTag(key);

            // The bubble is shown only for a positive count; zero or negative hides it.
            int count = MenuTipsCtrl.getNotificationNumber(key);

            bubble.setCount(count);
            if (count > 0) {
                bubble.show();
            } else {
                bubble.hide();
            }

            // Only fixed-width menus attach items here; auto-width items stay detached until
            // updateItems adds them.
            if (!isAutowidth) {
                addView(itemview, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            // A duplicate key replaces the earlier view in the map while keyOrder lists the key
            // twice.
            this.items.put(key, itemview);
            keyOrder.add(key);
        }
    }

    public void setCurrentKey(String key) {
        this.currentKey = key;
    }

    public void updateItems(JSONArray itemsJson) {
        List<String> newKeys = new ArrayList<String>();

        for (int i = 0; i < itemsJson.length(); i++) {
            // optJSONObject returns null for non-object entries; such entries are skipped.
            JSONObject json = itemsJson.optJSONObject(i);
            if (json == null) {
                continue;
            }

            String key = json.optString("business");
            // Keys not built by addItems are ignored. The JSON order decides the order in which
            // detached items are appended.
            if (this.items.containsKey(key)) {
                newKeys.add(key);
                final MenuItemView itemView = this.items.get(key);
                if (json != null) {
                    // Empty or missing fields leave the current title, stat or url unchanged.
                    String title = json.optString("title", "");
                    if (StringUtils.isNotEmpty(title)) {
                        itemView.getTitle().setText(title);
                    }

                    String stat = json.optString("menuStat", "");
                    if (StringUtils.isNotEmpty(stat)) {
                        itemView.getItem().getAction().setMenuStat(stat);
                    }

                    String url = json.optString("url", "");
                    if (StringUtils.isNotEmpty(url)) {
                        // A non-empty url is registered with RexConfCtrl as an override for this
                        // key.
                        RexConfCtrl.putOverride(key, url);
                    }
                }
                // Attached items are only laid out again; detached ones, as in auto-width mode,
                // are appended with WRAP_CONTENT params.
                if (itemView.getParent() != null) {
                    updateViewLayout(itemView, itemView.getLayoutParams());
                } else {
                    addView(itemView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
            }

        }

        // Keys absent from this update leave the map but stay in keyOrder, and views already
        // attached remain children of this layout.
        for (String key : keyOrder) {
            if (!newKeys.contains(key)) {
                items.remove(key);
            }
        }
    }

    public void setAlignLeft(boolean align) {

        this.alignLeft = align;
        int margin = DimenUtils.dipToPx(40);
        // Requires LinearLayout.LayoutParams to be set already, as setupMenu does.
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) this.getLayoutParams();
        // Left-aligned menus get a 40dip right margin and right-aligned ones a 40dip left margin.
        if (align) {
            layout.leftMargin = 0;
        } else {
            layout.leftMargin = margin;
        }
        if (align) {
            layout.rightMargin = margin;
        } else {
            layout.rightMargin = 0;
        }
        needsAnimation = true;
    }

    public HashMap<String, MenuItemView> getItems() {
        return items;
    }

    /**
     * @param menuConfig 菜单配置
     */
    protected void setupMenu(MenuModel menuConfig) {
        this.setOrientation(LinearLayout.HORIZONTAL);// 水平显示这些Item
        this.setLayoutParams(new LayoutParams(menuConfig.getWidth(), LayoutParams.WRAP_CONTENT));
        this.addItems(menuConfig);
    }

    /**
     * 根据 items 的数量，重新设置每个 MenuItemView 的 width
     */
    public void refreshItemWidths() {
        // Every item gets the short side divided by items.size(), e.g. 1080px over 5 items gives
        // 216px each; an empty map does nothing.
        int length = items.size();
        for (MenuItemView i : items.values()) {
            i.setColumns(length);
        }
    }

    /**
     * 重置所有菜单项的显示状态和布局
     */
    public void resetItems() {
        for (Map.Entry<String, MenuItemView> entry : items.entrySet()) {
            final MenuItemView i = entry.getValue();
            i.applyPressState(false);
            // WRAP_CONTENT params undo widths set by refreshItemWidths. updateViewLayout throws if
            // an item is not a child of this layout, which can happen for auto-width items never
            // attached by updateItems.
            this.updateViewLayout(i, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs once per setAlignLeft call, on the first measure pass after it.
        if (needsAnimation) {
            float pivotX = 0;
            if (alignLeft) {
                pivotX = 0;
            } else {
                pivotX = this.getMeasuredWidth();
            }
            // Scales X from 0 to 1 with Y fixed, so the menu grows out from its aligned side. The
            // pivot is the left edge when left-aligned and the measured right edge otherwise; the
            // overshoot briefly passes full width within 250ms.
            final ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, pivotX, 0.0f);
            scale.setInterpolator(new OvershootInterpolator());
            scale.setDuration(250);
            startAnimation(scale);

            needsAnimation = false;
        }
    }
}
