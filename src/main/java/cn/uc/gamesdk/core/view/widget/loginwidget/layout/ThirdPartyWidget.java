/*
 * Builds a single horizontal row inside this LinearLayout from a ThirdPartyConfig, showing either
 * a switch control or a caption, with platform icons after it in some cases. In switch mode with
 * the tip visible, the row holds the tip text and a switch-to icon. With the tip hidden, it holds
 * a switch-back icon with an enlarged touch area, followed by the platform icons. Outside switch
 * mode it holds a caption followed by the platform icons. setSwitchTipVisible changes the tip flag
 * in the shared config and rebuilds the row, and setItemsEnabled toggles every view in that row.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyConfig;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;

/**
 * 第三方登录
 */
public class ThirdPartyWidget extends LinearLayout {
  private Context context;
  private ThirdPartyConfig config = null;

  private TextView switchTipView;
  private TextView captionView;

  public ThirdPartyWidget(Context context, ThirdPartyConfig config) {
    super(context);
    this.context = context;
    this.config = config;
    this.buildContent();
  }

  /**
   * Grows the target's current hit rectangle by 100 px left, top and bottom and 50 px right, e.g.
   * (10,10,40,40) becomes (-90,-90,90,140), and installs it as the parent's TouchDelegate so
   * touches in that area reach the icon. A parent holds one delegate, so a second call would
   * replace the first.
   */
  private void expandTouchArea(final ImageView target) {
    Rect rect = new Rect();
    target.getHitRect(rect);

    rect.left -= 100;
    rect.top -= 100;
    rect.right += 50;
    rect.bottom += 100;
    TouchDelegate delegate = new TouchDelegate(rect, target);
    ((View) target.getParent()).setTouchDelegate(delegate);
  }

  public void buildContent() {
    LinearLayout contentLayout = new LinearLayout(context);
    // The row takes config.width × config.height, with layout weight 16 inside this view.
    LayoutParams contentParames = new LayoutParams(config.width, config.height, 16.0f);
    boolean addPFIcon = false;
    ImageView tempImageView = null;
    LayoutParams imgLayoutPame = null;
    // 根据客户端显示定义，添加切换按钮
    if (config.isSwitch) {
      if (config.switchTipConfig.visibile) {// 显示切换提示
        switchTipView = new TextView(context);
        LayoutParams tipLayoutPame =
            new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        switchTipView.setText(config.switchTipConfig.text);
        // Text colour is set only when textColor is given; when a pressed colour is given as well,
        // it becomes a state list.
        if (config.switchTipConfig.textColor != null) {
          if (config.switchTipConfig.textPressColor != null) {
            ColorStateList csl =
                WidgetDrawableUtil.createColorStateList(config.switchTipConfig.textColor, config.switchTipConfig.textPressColor);
            switchTipView.setTextColor(csl);
          } else {
            switchTipView.setTextColor(ColorUtils.parseColor(config.switchTipConfig.textColor));
          }
        }
        switchTipView.setTextSize(DimenUtils.scaleTextSize(config.switchTipConfig.textSize,
            DimenUtils.getScale()));
        switchTipView.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.addView(switchTipView, tipLayoutPame);
        tempImageView = new ImageView(context);
        imgLayoutPame = new LayoutParams(config.switchIconWidth, config.switchIconHeight);
        imgLayoutPame.leftMargin = config.switchIconMargin;
        imgLayoutPame.gravity = Gravity.CENTER_VERTICAL;
        // The icon is added only if its resource exists; the pressed-state background is used only
        // when the pressed resource also exists, otherwise the plain image is shown.
        if (WidgetDrawableUtil.resourceExists(config.switchToIcon.getIconPath())) {
          if (WidgetDrawableUtil.resourceExists(config.switchToIcon.getIconPressedPath())) {
            WidgetDrawableUtil.setStateBackground(tempImageView, config.switchToIcon.getIconPath(),
                config.switchToIcon.getIconPressedPath());
          } else {
            Drawable d = WidgetDrawableUtil.loadResourceDrawable(context, config.switchToIcon.getIconPath());
            if (d != null) {
              tempImageView.setImageDrawable(d);
            }
          }
          tempImageView.setOnClickListener(config.switchToIcon.getClickListener());
          contentLayout.addView(tempImageView, imgLayoutPame);
        }
        // The tip text shares the switch-to click listener, so tapping the text acts like tapping
        // the icon, even when the icon was not added.
        switchTipView.setOnClickListener(config.switchToIcon.getClickListener());
      } else {// 不显示切换提示
        tempImageView = new ImageView(context);
        imgLayoutPame = new LayoutParams(config.switchIconWidth, config.switchIconHeight);
        imgLayoutPame.rightMargin = config.switchIconMargin;
        imgLayoutPame.leftMargin = config.switchIconMargin;
        imgLayoutPame.gravity = Gravity.CENTER_VERTICAL;
        if (WidgetDrawableUtil.resourceExists(config.switchBackIcon.getIconPath())) {
          if (WidgetDrawableUtil.resourceExists(config.switchBackIcon.getIconPressedPath())) {
            WidgetDrawableUtil.setStateBackground(tempImageView, config.switchBackIcon.getIconPath(),
                config.switchBackIcon.getIconPressedPath());
          } else {
            Drawable d = WidgetDrawableUtil.loadResourceDrawable(context, config.switchBackIcon.getIconPath());
            if (d != null) {
              tempImageView.setImageDrawable(d);
            }
          }
          tempImageView.setOnClickListener(config.switchBackIcon.getClickListener());
          contentLayout.addView(tempImageView, imgLayoutPame);
          // Called after addView so the icon already has a parent to hold the delegate.
          expandTouchArea(tempImageView);
        }
        addPFIcon = true;
      }
    } else {
      captionView = new TextView(context);
      LayoutParams captionLayoutPame =
          new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
      captionView.setText(config.captionConfig.text);
      captionView.setTextColor(ColorUtils.parseColor(config.captionConfig.textColor));
      captionView.setTextSize(DimenUtils.scaleTextSize(config.captionConfig.textSize, DimenUtils.getScale()));
      captionView.setGravity(Gravity.CENTER_VERTICAL);
      contentLayout.addView(captionView, captionLayoutPame);
      addPFIcon = true;
    }

    // One LayoutParams with the icon size and right margin is used for every platform icon.
    if (addPFIcon) {
      imgLayoutPame = new LayoutParams(config.iconWidth, config.iconHeight);
      imgLayoutPame.rightMargin = config.iconMargin;
      for (ThirdPartyConfig.IconSetting icon : config.platformIcon) {
        tempImageView = new ImageView(context);
        // Icons whose resource is missing or fails to load are skipped entirely, so the row shows
        // only the loadable ones, in config order.
        if (WidgetDrawableUtil.resourceExists(icon.getIconPath())) {
          Drawable d = WidgetDrawableUtil.loadResourceDrawable(context, icon.getIconPath());
          if (d != null) {
            tempImageView.setImageDrawable(d);
            tempImageView.setOnClickListener(icon.getClickListener());
            contentLayout.addView(tempImageView, imgLayoutPame);
          }
        }
      }

    }

    this.addView(contentLayout, contentParames);
  }

  /**
   * The flag is written into the config object itself, so it persists across later rebuilds.
   * removeAllViews must run before buildContent, or a second row would be appended.
   */
  public void setSwitchTipVisible(boolean isShow) {
    config.switchTipConfig.visibile = isShow;
    this.removeAllViews();
    this.buildContent();
  }

  /**
   * Enables or disables every view of the row, so a disabled icon ignores clicks. A rebuild by
   * setSwitchTipVisible makes them enabled again.
   */
  public void setItemsEnabled(boolean enabled) {
    // Relies on buildContent adding exactly one child, the row; setSwitchTipVisible keeps it that
    // way by clearing before rebuilding.
    LinearLayout row = (LinearLayout) getChildAt(0);
    for (int i = 0; i < row.getChildCount(); i++) {
      row.getChildAt(i).setEnabled(enabled);
    }
  }

}
