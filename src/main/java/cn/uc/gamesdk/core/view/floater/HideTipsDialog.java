/*
 * Builds a small tip dialog with a looping four-frame animation, a toggleable "不再提醒" checkbox and
 * cancel/hide buttons. Builder.create makes the HideTipsDialog once and wraps the content view in
 * an ExDialogLayout sized by createLayoutConfig. It wires the left button to cancelListener and
 * the right button to hideListener. The checkbox keeps its checked state in its view tag (0 or 1),
 * which hideListener reads back by id when hide is pressed; if it is 1, hide tips are disabled in
 * AppState. Both button listeners call the caller's View.OnClickListener with a null view and then
 * dismiss the dialog.
 */
package cn.uc.gamesdk.core.view.floater;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.DrawableUtil;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.ctrl.BaseWidgetCtrl;
import cn.uc.gamesdk.core.view.widget.exdialog.ExDialogLayout;
import cn.uc.gamesdk.core.view.widget.exdialog.ExDialogLayoutConfig;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.util.DimenUtils;

/**
 * 隐藏tips窗体实现
 *
 */
public class HideTipsDialog extends Dialog{
  
  ExDialogLayoutConfig layoutConfig;
  ExDialogLayout exDialog;  
  
  public HideTipsDialog(Activity activity){
    super(activity);
    // Must run before any content is set on the window, which create does only after this
    // constructor returns.
    requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
    
    Drawable popupbg = WidgetDrawableUtil.loadResourceDrawable(activity, "popup_bg.9.png");
    this.getWindow().setBackgroundDrawable(popupbg); 
    Window window = this.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    // Replaces every window flag set so far with none, rather than clearing selected bits.
    lp.flags = 0;
    window.setAttributes(lp);
  }
  
  public static class Builder extends BaseWidgetCtrl{
    
    private static final String TAG = "UCFloaterHideTipsDialog.Builder";
    /**
     * Id given to the checkbox ImageView so hideListener can find it again through
     * contentView.findViewById.
     */
    private static final int CHECK_ICON_ID = 100;
    
    private Activity activity;
    private ExDialogLayout exDialog = null;
    private HideTipsDialog dialog = null;
    private View contentView = null;
    private ExDialogLayoutConfig layoutConfig = null;
    
    private View.OnClickListener hideClickListener;
    private View.OnClickListener cancelClickListener;
    
    /**
     * The listener fields are read at click time, so setCancelClickListener still takes effect
     * after create has wired this listener.
     */
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener(){
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if(cancelClickListener != null){
          cancelClickListener.onClick(null);
        }
        dialog.dismiss();
      }
    };
    
    private DialogInterface.OnClickListener hideListener = new DialogInterface.OnClickListener(){
      @Override
      public void onClick(DialogInterface dialog, int which) {
        ImageView checkIcon = (ImageView) contentView.findViewById(CHECK_ICON_ID);
        // The tag is always an Integer here, since createContentView sets it to 0 and its click
        // handler only toggles it between 0 and 1; 1 means the box is checked.
        if(checkIcon != null && (Integer)(checkIcon.getTag()) == 1){
          AppState.setHideTipsDisabled(true);
        }
        if(hideClickListener != null){
          hideClickListener.onClick(null);
        }
        dialog.dismiss();
      }
    };

    public Builder(Activity activity){
      super();
      this.activity = activity;
    }

    /**
     * 创建隐藏Tips框体
     */
    public HideTipsDialog create(){
      // The dialog is built only once, so later calls to create or show return and reuse the same
      // instance and its checkbox state. contentView and layoutConfig are kept if they were
      // already set.
      if(dialog == null){
        dialog = new HideTipsDialog(activity);
        if(contentView == null){
          contentView = createContentView(activity);
        }
        if(layoutConfig == null){
          layoutConfig = createLayoutConfig();
        }
        // contentView is already non-null here, which the hideListener lookup relies on.
        exDialog = new ExDialogLayout(dialog,layoutConfig,contentView);
        dialog.setContentView(exDialog);
        exDialog.setLeftButtonListener(cancelListener, true);
        exDialog.setRightButtonListener(hideListener, true);
      }
      return dialog;
    }
    
    /**
     * 创建动画及不再提醒事件
     */
    private static final View createContentView(Context context){
      LinearLayout parent = new LinearLayout(context);
      parent.setOrientation(LinearLayout.VERTICAL);
      parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
      
      LinearLayout.LayoutParams animParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DimenUtils.dipToPx(80));
      final ImageView imageView = new ImageView(context);
      imageView.setLayoutParams(animParam);
      // Frames play 01, 02, 03, 02 at 1000 ms each, so with oneShot false one 4-second cycle goes
      // forward and back to the middle frame before repeating.
      final AnimationDrawable animation = new AnimationDrawable();
      
      Drawable d1 = WidgetDrawableUtil.loadResourceDrawable(context, "floater_hide_tips_01.png");
      animation.addFrame(d1, 1000);
      
      Drawable d2 = WidgetDrawableUtil.loadResourceDrawable(context, "floater_hide_tips_02.png");
      animation.addFrame(d2, 1000);
      
      Drawable d3 = WidgetDrawableUtil.loadResourceDrawable(context, "floater_hide_tips_03.png");
      animation.addFrame(d3, 1000);
      
      Drawable d4 = WidgetDrawableUtil.loadResourceDrawable(context, "floater_hide_tips_02.png");
      animation.addFrame(d4, 1000);
      
      animation.setOneShot(false);//设置是否重复执行播放
      imageView.setBackgroundDrawable(animation);
      
      // Starting is posted to the view's queue instead of being called here, because the image is
      // not attached to any window while this method runs.
      imageView.post(new Runnable() {

        @Override
        public void run() {
           animation.start();
        }
        
      });
      
      parent.addView(imageView);

      LinearLayout.LayoutParams checkIconLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
      checkIconLayoutParam.setMargins(DimenUtils.dipToPx(8), 0, 0, 0);
      
      LinearLayout checkIconContainer = new LinearLayout(context);
      checkIconContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
      checkIconContainer.setOrientation(LinearLayout.HORIZONTAL);
      checkIconContainer.setLayoutParams(checkIconLayoutParam);
      
      TextView notHint = new TextView(context);
      LinearLayout.LayoutParams notHintLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
      notHintLP.setMargins(DrawableUtil.dipToPx(4), 0, 0, 0);
      notHint.setLayoutParams(notHintLP);
      notHint.setText("不再提醒");
      notHint.setTextColor(Color.WHITE);
      // 10 dip is turned into pixels and then into sp, the unit setTextSize(float) expects.
      notHint.setTextSize(DimenUtils.pxToSp(DimenUtils.dipToPx(10), DimenUtils.getDensity()));
      
      final Drawable nnp = WidgetDrawableUtil.loadResourceDrawable(context, "icon_check.png");
      final Drawable chk = WidgetDrawableUtil.loadResourceDrawable(context, "icon_check_press.png");
      final ImageView checkBox = new ImageView(context);
      checkBox.setLayoutParams(new LinearLayout.LayoutParams(DimenUtils.dipToPx(14), DimenUtils.dipToPx(14)));
      checkBox.setBackgroundDrawable(nnp);
      // 0 marks the unchecked state and matches the nnp drawable set just above; the click handler
      // swaps tag and drawable together so they stay in step.
      checkBox.setTag(0);
      checkBox.setId(CHECK_ICON_ID);
      // The listener sits on the container, so tapping either the icon or the text toggles the
      // box.
      checkIconContainer.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          int tag = (Integer) checkBox.getTag();
          if(tag == 0){
            checkBox.setTag(1);
            checkBox.setBackgroundDrawable(chk);
          }else{
            checkBox.setTag(0);
            checkBox.setBackgroundDrawable(nnp);
          }
        }
      });
      checkIconContainer.addView(checkBox);
      checkIconContainer.addView(notHint);
      
      parent.addView(checkIconContainer);
      return parent;
    }
    
    public void setHideClickListener(View.OnClickListener hideClickListener) {
      this.hideClickListener = hideClickListener;
    }

    /**
     * Same as calling create and then showing the result, so repeated calls show the one cached
     * dialog.
     */
    public void show(){
      create().show();
    }
    
    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
      this.cancelClickListener = cancelClickListener;
    }

    /**
     * All sizes below are in dp until resolutionAdapt_dp2px converts them. In a 250 by 194 box,
     * the content area spans top 39 to 149 (39 + 110). The buttons start at 149 and end at 187
     * (149 + 38). The left button covers x 8 to 120 and the right one x 130 to 242, leaving a 10
     * dp gap between them.
     */
    protected ExDialogLayoutConfig createLayoutConfig() {
      ExDialogLayoutConfig layoutConfig = new ExDialogLayoutConfig(-1, -1,250,194,"","popup_bg.9.png");
      //Logo
      layoutConfig.logoImageViewConfig.visibile = false;
      //Title
      layoutConfig.titleConfig.leftMargin = 9;
      layoutConfig.titleConfig.topMargin = 15;
      layoutConfig.titleConfig.textColor = "#ffffff";
      layoutConfig.titleConfig.textSize = 14;
      layoutConfig.titleConfig.text = "翻一翻可以隐藏/显示小图标";
      //Button
      layoutConfig.leftButtonConfig.width = 112;
      layoutConfig.leftButtonConfig.height = 38;
      layoutConfig.leftButtonConfig.bgNormalPath = "btn_black.9.png";
      layoutConfig.leftButtonConfig.bgFocusPath = "btn_black_press.9.png";
      layoutConfig.leftButtonConfig.topMargin = 149;
      layoutConfig.leftButtonConfig.leftMargin = 8;
      layoutConfig.leftButtonConfig.text = "取 消";
      layoutConfig.leftButtonConfig.textColor = "#ffffffff";
      layoutConfig.leftButtonConfig.textSize = 14;
      
      layoutConfig.rightButtonConfig.width = 112;
      layoutConfig.rightButtonConfig.height = 38;
      layoutConfig.rightButtonConfig.bgNormalPath = "btn_orange.9.png";
      layoutConfig.rightButtonConfig.bgFocusPath = "btn_orange_press.9.png";
      layoutConfig.rightButtonConfig.topMargin = 149;
      layoutConfig.rightButtonConfig.leftMargin = 130;
      layoutConfig.rightButtonConfig.text = "隐 藏";
      layoutConfig.rightButtonConfig.textColor = "#ffffffff";
      layoutConfig.rightButtonConfig.textSize = 14;
      
      layoutConfig.exContentLayoutConfig.width = 250;
      layoutConfig.exContentLayoutConfig.height = 110;
      layoutConfig.exContentLayoutConfig.topMargin = 39;
      layoutConfig.exContentLayoutConfig.leftMargin = 0;
      layoutConfig.exContentLayoutConfig.rightMargin = 0;
      
      // Must stay the last step, because any value set after the conversion would be kept as a raw
      // dp number.
      layoutConfig.resolutionAdapt_dp2px();//将设置的值换成适应像素的相素值
      return layoutConfig;
    }
  }

}
