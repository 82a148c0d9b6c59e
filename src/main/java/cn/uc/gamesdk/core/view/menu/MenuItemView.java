/*
 * Builds one menu entry as a LinearLayout holding a vertical container with a 27dip icon above a
 * single-line title, all set up from a MenuItemModel in build(). Every constructor ends in
 * build(), which loads the normal icon plus either a focused background or a selected icon.
 * Callers then switch looks in one of two ways. applyFocusState uses the model's text colours and
 * background. applyPressState uses fixed colours and the selected icon, and setupTouchFeedback
 * drives it from touches. setColumns resizes the entry once it has layout params.
 */
package cn.uc.gamesdk.core.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.DrawableUtil;
import cn.uc.gamesdk.lib.data.menu.model.MenuItemModel;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

/**
 * 单个菜单项的View
 * ├── this extends LinearLayout
 *      ├── container = new LinearLayout()
 *          ├── icon = new ImageView()
 *          ├── title = new TextView()
 */
public class MenuItemView extends LinearLayout {
    /**
     * Fixed ids set on the icon and title views so other code can look them up with findViewById.
     */
    public static final int ICON_ID = 0x7f050000;
    public static final int TITLE_ID = 0x7f050001;

    private ImageView icon;
    private TextView title;
    /**
     * normalIcon is shown in every state except pressed; selectedIcon is shown only while pressed.
     */
    private Drawable normalIcon, selectedIcon;
    private LinearLayout container;// 用于放置图标和文本,最终被 addView 到 MenuItemView 自身中
    /**
     * Loaded only when the model names a focused background. Otherwise it is null, and
     * applyFocusState(true) then clears the background.
     */
    private Drawable selectedBackground;
    private int normalTextColor, selectedTextColor;
    private Context context;
    private MenuItemModel item;// 本 MenuItem 所需要的信息(Title/背景/Icon等)
    /**
     * A positive value makes build() give the container a fixed 60dip width; 0 keeps the weighted
     * full-width layout.
     */
    private int columnCount;

    /**
     * 构造一个空的 MenuItemView
     *
     * @param context
     */
    public MenuItemView(Context context) {
        this(context, new MenuItemModel());
    }

    /**
     * @param context
     * @param item 此菜单项中，需要显示的文本的字体大小、颜色、背景等信息
     */
    public MenuItemView(Context context, MenuItemModel item) {
        this(context, item, 0);
    }

    /**
     * columnCount is assigned before build() because build reads it to choose the container width.
     */
    public MenuItemView(Context context, MenuItemModel item, int columnCount) {
        super(context);
        this.context = context;
        this.columnCount = columnCount;
        build(item);
    }

    /**
     * build() runs while columnCount still holds its default 0, so this item gets the weighted
     * full-width container.
     */
    public MenuItemView(Context context, MenuItemModel item, String id) {
        super(context);
        this.context = context;
        build(item);
        columnCount = 0;
    }

    /**
     * 构建 MenuItem 里面的图标和文本,字体设置
     * 按照 ==> 图片(Icon) ===> Title <=== 配置一个 container, 然后将 container 添加到 当前被构造的 MenuItemView 中
     *
     * @param item 此菜单项中，需要显示的文本的字体大小、颜色、背景等信息
     */
    private void build(MenuItemModel item) {
        this.item = item;
        // 配置一个 container, 然后将 container 添加到 当前被构造的 MenuItemView 中
        container = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Horizontal padding comes from the model in dip; top padding is fixed at 5dip and bottom
        // at 0.
        container.setPadding(DrawableUtil.dipToPx(item.getLeftPadding()), DrawableUtil.dipToPx(5), DrawableUtil.dipToPx(item.getRightPadding()), DrawableUtil
                .dipToPx(0));
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Weight 1 with MATCH_PARENT width fills the item; when columnCount is positive the width
        // is replaced by 60dip.
        lp.weight = 1.0f;
        if (columnCount > 0) {
            lp.width = DrawableUtil.dipToPx(60);
        }
        container.setLayoutParams(lp);
        container.setOrientation(VERTICAL);
        // 配置 Item 的图标
        icon = new ImageView(context);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.setMargins(0, 0, 0, 0);
        lp1.width = DrawableUtil.dipToPx(27);
        lp1.height = DrawableUtil.dipToPx(27);
        lp1.gravity = Gravity.CENTER_HORIZONTAL;
        icon.setPadding(0, 0, 0, 0);
        icon.setLayoutParams(lp1);
        icon.setId(ICON_ID);
        // 根据是否配置了选中背景,来分别构造<code>selectedBackground</code> 或者 <code>selectedIcon</code>
        normalIcon = DrawableUtil.getDrawableByFileName(item.getIconName()); // 根据图标文件名读取图标
        // Exactly one branch runs. With a focused background named, selectedIcon stays null;
        // without one, selectedBackground stays null.
        if (StringUtils.isNotEmpty(item.getFocusedBackgroundName())) {
            selectedBackground = DrawableUtil.getDrawableByFileName(item.getFocusedBackgroundName());// 配置 selectedBackground=背景
        } else {
            selectedIcon = DrawableUtil.getDrawableByFileName(item.getSelectedIconName());// 配置 selectedIcon=图标
        }
        icon.setImageDrawable(normalIcon);
        container.addView(icon);

        // 配置 Item 的标题
        title = new TextView(context);
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER;
        lp1.setMargins(0, 0, 0, 0);
        // These fixed pressed/unpressed colours are used by applyPressState; applyFocusState uses
        // the colours from MenuItemModel instead.
        normalTextColor = ColorUtils.parseColor("#99ffffff");
        selectedTextColor = ColorUtils.parseColor("#99ff8800");
        title.setTextColor(normalTextColor);
        title.setSingleLine(true);
        title.setPadding(0, 0, 0, 0);
        title.setText(item.getText());
        title.setLayoutParams(lp2);
        // The model's size is converted from dip to pixels and then scaled by DimenUtils' scale
        // factor before it is applied.
        title.setTextSize(DimenUtils.scaleTextSize(DimenUtils.dipToPx(item.getTextSize()), DimenUtils.getScale()));
        title.setId(TITLE_ID);
        container.addView(title);

        // 先构造 container, 再将 container 添加到 当前被构造的 MenuItemView 中.
        this.addView(container);
    }

    /**
     * Takes the smaller of the display's pixel width and height, so the value is the same in
     * portrait and landscape.
     */
    private int getShortSide() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
    }

    public LinearLayout getContainer() {
        return container;
    }

    /**
     * 按列数平分屏幕短边，设置菜单项宽度
     *
     * @param columns
     * @see #getShortSide()
     */
    public void setColumns(int columns) {
        // Example: a short side of 1080px split over 4 columns gives each item 270px. Zero or
        // negative counts are ignored, and getLayoutParams() must already be non-null.
        if (columns > 0) {
            this.getLayoutParams().width = getShortSide() / columns;
        }
    }

    /**
     * 应用 focused 决定要选用的 背景
     *
     * @param focused true=选用 MenuItemView 对应的 selectedBackground 背景
     */
    public void applyFocusState(boolean focused) {
        // The focused look uses the model's colours and selectedBackground but keeps normalIcon in
        // both branches; unfocused clears the background.
        if (focused) {
            this.title.setTextColor(item.getFocusedTextColor());
            this.icon.setImageDrawable(normalIcon);
            this.setBackgroundDrawable(selectedBackground);
        } else {
            this.title.setTextColor(item.getNormalTextColor());
            this.icon.setImageDrawable(normalIcon);
            this.setBackgroundDrawable(null);
        }
    }

    public ImageView getIcon() {
        return this.icon;
    }

    /**
     * 切换按下状态的显示
     *
     * @param pressed
     */
    public void applyPressState(boolean pressed) {
        // Pressed shows selectedIcon with the fixed selected colour. Both branches clear the
        // background, so a focus background set by applyFocusState is removed.
        if (pressed) {
            this.title.setTextColor(selectedTextColor);
            this.icon.setImageDrawable(selectedIcon);
            this.setBackgroundDrawable(null);
        } else {
            this.title.setTextColor(normalTextColor);
            this.icon.setImageDrawable(normalIcon);
            this.setBackgroundDrawable(null);
        }
    }

    public TextView getTitle() {
        return title;
    }

    public MenuItemModel getItem() {
        return this.item;
    }

    /**
     * 为MenuItemView添加触摸反馈
     */
    public void setupTouchFeedback() {
        // Returning false leaves the event unconsumed, so the click listener still fires. Only
        // DOWN and UP are handled; ACTION_CANCEL and moves leave the current state unchanged.
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 点击开始
                        applyPressState(true);
                        break;
                    case MotionEvent.ACTION_UP:// 点击结束
                        applyPressState(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
