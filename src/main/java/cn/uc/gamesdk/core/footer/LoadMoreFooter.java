/*
 * A footer view for a message list that shows a spinning icon and a status line for pull-up
 * loading. setState first hides both children and stops the spin. It then shows the text for the
 * chosen state, adds the spinning icon for the loading state, or detaches the footer from a
 * MsgListView parent for the remove state. The switch runs inline when called on the main thread
 * and is otherwise posted to GlobalVars.globalHandler. show, hide and the bottom-margin methods
 * work on the inner container's layout params, so the footer can shrink or grow while staying in
 * the list.
 */
package cn.uc.gamesdk.core.footer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.DimenUtils;

public class LoadMoreFooter extends LinearLayout {
    
    /**
     * State codes for setState; any value outside 0 to 5 falls through the switch default to the
     * pull-up text.
     */
    public static final int STATE_PULL_UP = 0;
    
    public static final int STATE_RELEASE_TO_LOAD = 1;
    
    public static final int STATE_LOADING = 2;
    
    public static final int STATE_NO_MORE = 3;
    
    public static final int STATE_REMOVE = 4;
    
    public static final int STATE_EMPTY = 5;
    
    /**
     * Spinner icon, made visible only in STATE_LOADING.
     */
    private ImageView iconView = null;
    
    private RotateAnimation loadingAnimation;
    
    private TextView messageView = null;
    
    /**
     * Inner row (LinearLayout's default horizontal orientation) holding the icon and the text; its
     * layout params, not this view's, carry the height and bottom margin that show, hide and
     * setBottomMargin change.
     */
    private LinearLayout container = null;
    
    public LoadMoreFooter(Context context) {
        super(context);
        container = new LinearLayout(context);
        
        // 提示文字
        messageView = new TextView(context);
        // Placeholder text that stays only until the first setState call replaces it.
        messageView.setText("正在载入");
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageView.setGravity(Gravity.CENTER);
        
        // 设置图标框
        iconView = new ImageView(context);
        Drawable loadingDrawable = WidgetDrawableUtil.loadResourceDrawable(context,"icon_loading.png");
        iconView.setBackgroundDrawable(loadingDrawable);
        initAnimation();
        
        // The icon is 18dp square, while setMargins takes raw pixels, so its 10px margins do not
        // scale with density.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DimenUtils.dpToPx(18),DimenUtils.dpToPx(18));
        imageParams.setMargins(10, 10, 10, 10);
        imageParams.gravity = Gravity.CENTER;
        container.addView(iconView, imageParams);
        
        // The text row is fixed at 56dp tall, which sets the footer's visible height while shown.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DimenUtils.dpToPx(56));
        textParams.gravity = Gravity.CENTER_VERTICAL;
        container.addView(messageView, textParams);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        setGravity(Gravity.CENTER);
        
        setOrientation(LinearLayout.VERTICAL);
        // The container is added to a LinearLayout, so its params are LinearLayout.LayoutParams;
        // the casts in getBottomMargin, hide, show and setBottomMargin rely on this.
        addView(container,layoutParams);
        
    }
    
    private void initAnimation() {
        // One full turn around the icon's own center (0.5, 0.5 relative to self), 1500 ms per
        // turn, repeated without end at constant speed.
        loadingAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(1500);
        loadingAnimation.setStartOffset(-1);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }
    
    private void startLoading() {
        // The constructor already builds the animation, so this rebuild runs only if the field has
        // been cleared.
        if(loadingAnimation == null) {
            initAnimation();
        }
        // The animation is attached and then started so the icon spins on its next draw;
        // stopLoading undoes both steps.
        iconView.setAnimation(loadingAnimation);
        loadingAnimation.start();
    }
    
    private void stopLoading() {
        if(loadingAnimation != null) {
            loadingAnimation.cancel();
            iconView.setAnimation(null);
        }
    }
    
    /**
     * Only a MsgListView parent is handled; with any other parent, or none, STATE_REMOVE leaves
     * the footer in place.
     */
    private void removeSelf() {
        ViewParent vp = getParent();
        if (vp instanceof MsgListView) {
            MsgListView myListView = (MsgListView) vp;
            myListView.removeFooterView(this);
        }
    }
    
    public int getBottomMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        return lp.bottomMargin;
    }
    
    public void setState(final int state) {
        
        // Each state starts from a blank footer, so a spin or text left from the previous state
        // never carries over.
        Runnable task = new Runnable() {
            
            @Override
            public void run() {
                
                stopLoading();
                messageView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                
                switch (state) {
                    case STATE_EMPTY:
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText("你暂时还没有消息哦~");
                        break;
                    case STATE_LOADING:
                        iconView.setVisibility(View.VISIBLE);
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText("正在加载");
                        startLoading();
                        break;
                    case STATE_NO_MORE:
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText("没有更多的消息了");
                        break;
                    case STATE_RELEASE_TO_LOAD:
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText("松开加载更多消息");
                        break;
                    case STATE_REMOVE:
                        removeSelf();
                        break;
                    case STATE_PULL_UP:
                    default:
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText("上拉加载更多消息");
                        break;
                }
            }
        };
        
        // View changes must happen on the UI thread, so the task runs inline there and is posted
        // to the global handler from any other thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            task.run();
        } else {
            GlobalVars.globalHandler.post(task);
        }
    }
    
    /**
     * Collapses the row to zero height; the children stay attached, and show restores
     * WRAP_CONTENT.
     */
    public void hide() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        lp.height = 0;
        container.setLayoutParams(lp);
    }
    
    public void setBottomMargin(int height) {
        // Negative heights are ignored and leave the previous margin; zero is accepted and clears
        // it.
        if (height < 0) return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        lp.bottomMargin = height;
        container.setLayoutParams(lp);
    }
    
    public void show() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(lp);
    }
    
}
