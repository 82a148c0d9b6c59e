/*
 * A RelativeLayout button whose look comes from one int state: the close, back and menu states use
 * image selectors, while text and any other value use a colour selector plus padding. setAction
 * maps an action string to a state, and setState calls configureState. configureState builds the
 * drawables and passes them to applyBackground, which swaps the background on the main thread. For
 * the menu state it also builds expand and collapse frame animations from numbered files on disk,
 * which toggleMenu plays before settling on a static image. applyConfig only stores values and
 * redraws nothing.
 */
package cn.uc.gamesdk.core.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.consts.LoginWidgetConst;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * 导航按钮
 */
public class NavButton extends RelativeLayout {

    /**
     * Action strings that setAction maps to states: BACK_GAME gives close, BACK_TO_LOGIN and
     * BACK_PAGE give back, and SHOW_GUIDE gives menu.
     */
    protected static final String BACK_GAME = "backGame";
    protected static final String BACK_TO_LOGIN = "backToLogin";
    protected static final String BACK_PAGE = "backPage";
    protected static final String SHOW_GUIDE = "showGuide";

    public static final int DEFAULT_SIZE = 150;

    /**
     * The values are distinct bits (1, 2, 4, 8), but the code only ever compares them with
     * equality, so the button holds one state at a time.
     */
    public static final int STATE_TEXT = 1;
    public static final int STATE_CLOSE = 1 << 1;
    public static final int STATE_MENU = 1 << 2;
    public static final int STATE_BACK = 1 << 3;

    /**
     * These colours are read only when the default branch of configureState builds its selector,
     * so changes made by applyConfig show up at the next such configuration.
     */
    public int colorEnabled = ColorUtils.parseColor("#4A4A4A");
    public int colorPressed = ColorUtils.parseColor("#2C2C2C");
    public int borderColor = ColorUtils.parseColor("#2F2F2F");

    /**
     * Alternates on each toggleMenu(false) call to choose between the expand and collapse
     * animations; toggleMenu(true) resets it.
     */
    private boolean playing = false;

    /**
     * Static, so once built these are shared by every NavButton in the process; the menu drawables
     * below are per instance.
     */
    private static Drawable closeDrawable = null;
    private static Drawable backDrawable = null;
    private static Drawable defaultDrawable = null;

    private TextView label = null;

    private Handler handler = null;

    private int state = 0;
    private String action = "";
    private boolean backShape = false;

    private Drawable menuDrawable = null;
    private Drawable menuEndDrawable = null;
    private AnimationDrawable hideAnimation = null;
    private AnimationDrawable showAnimation = null;

    /**
     * Milliseconds, summed at 33 per counted frame and used as toggleMenu's delay. They are never
     * reset, so a second menu build adds onto the old totals.
     */
    private int showDuration = 0;
    private int hideDuration = 0;

    public NavButton(final int state, Context context) {
        super(context);
        this.state = state;
        // Bound to the main looper so that configuration from any thread can post its background
        // swap to the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        configureState(state);
    }

    /**
     * The equality check makes a repeat of the current state a no-op, so drawables are not rebuilt
     * and views are not re-added.
     */
    private synchronized void setState(int state) {
        if (this.state != state) {
            this.state = state;
            configureState(state);
        }
    }

    /**
     * For STATE_TEXT the task clears the children and adds the label, centred; the label is
     * created once and then reused. Other states leave the children as they are.
     */
    private void applyBackground(final int state, final Drawable drawable) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case STATE_TEXT: {
                        removeAllViews();
                        if (label == null) {
                            label = new TextView(getContext());
                        }
                        LayoutParams params = new LayoutParams(
                                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        addView(label, params);
                        break;
                    }
                }
                setBackgroundDrawable(drawable);
            }
        };

        // A null drawable skips the whole task, so the old background stays and, for text, the
        // label is never created.
        if (drawable != null) {
            runOnMainThread(task);
        }
    }

    /**
     * Runs inline when already on the UI thread, so the change is visible as soon as the call
     * returns; otherwise it is queued on the main handler.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            this.handler.post(runnable);
        }
    }

    /**
     * 配置不同按钮状态
     */
    private void configureState(int state) {
        switch (state) {
            //关闭
            case STATE_CLOSE: {
                // Built lazily from the normal and pressed images on first use, then reused by all
                // instances.
                if (closeDrawable == null) {
                    Drawable enable = WidgetDrawableUtil.loadResourceDrawable(getContext(), "nav_btn_close.png");
                    Drawable pressed = WidgetDrawableUtil.loadResourceDrawable(getContext(), "nav_btn_close_press.png");
                    closeDrawable = DrawableUtil.createSelector(enable, pressed);
                }
                this.applyBackground(state, closeDrawable);
                break;
            }
            //后退
            case STATE_BACK: {
                if (backDrawable == null) {
                    Drawable enable = WidgetDrawableUtil.loadResourceDrawable(getContext(), "nav_btn_back.png");
                    Drawable pressed = WidgetDrawableUtil.loadResourceDrawable(getContext(), "nav_btn_back_press.png");
                    backDrawable = DrawableUtil.createSelector(enable, pressed);
                }
                this.applyBackground(state, backDrawable);
                break;
            }
            //展开收起
            case STATE_MENU: {
                // The build is retried while either selector is null. If any of the four images
                // fails to load, both stay null and applyBackground does nothing.
                if (menuDrawable == null || menuEndDrawable == null) {
                    Drawable enable = WidgetDrawableUtil.loadResourceDrawable(getContext(), "guide" + File.separator
                            + "nav_btn_menu.png");
                    Drawable pressed = WidgetDrawableUtil.loadResourceDrawable(getContext(), "guide" + File.separator
                            + "nav_btn_menu_press.png");
                    Drawable enableEnd = WidgetDrawableUtil.loadResourceDrawable(getContext(), "guide" + File.separator
                            + "nav_btn_menu_end.png");
                    Drawable pressedEnd = WidgetDrawableUtil.loadResourceDrawable(getContext(), "guide"
                            + File.separator + "nav_btn_menu_end_press.png");

                    String showPath = "guide" + File.separator + "show";
                    // This on-disk directory is only listed for frame names; each frame is then
                    // loaded through WidgetDrawableUtil using the relative path showPath plus the
                    // name.
                    String s = RexConfCtrl.getCurrentRexProjDir() + File.separator + LoginWidgetConst.RESOURCE_PATH +
                            File.separator + showPath;
                    File file = new File(s);
                    showAnimation = new AnimationDrawable();
                    // All four base images are required; otherwise no frames, selectors or
                    // durations are produced.
                    if (enable != null && pressed != null
                            && enableEnd != null && pressedEnd != null) {
                        //添加第一帧
                        showAnimation.addFrame(enable, 33);
                        //添加展开时图片
                        if (file.exists() && file.isDirectory()) {
                            String[] fileNames = file.list();
                            // Sorts by the number before the extension, so "2.png" comes before
                            // "10.png", the reverse of plain string order.
                            Arrays.sort(fileNames, new FrameNameComparator());
                            Drawable[] drawables = new Drawable[fileNames.length];
                            for (int i = 0; i < fileNames.length; i++) {
                                String backFrame = showPath + File.separator + fileNames[i];
                                drawables[i] = WidgetDrawableUtil.loadResourceDrawable(getContext(), backFrame);
                                showAnimation.addFrame(drawables[i], 33);
                                showDuration += 33;
                            }
                        }
                        //添加最后一帧
                        showAnimation.addFrame(enableEnd, 33);
                        // The first frame is not counted but this end frame is. For example, 10
                        // folder frames give 12 frames and showDuration = 11 × 33 = 363.
                        showDuration += 33;
                        // The animation loops; it is ended by the delayed stop() that toggleMenu
                        // posts.
                        showAnimation.setOneShot(false);

                        //折叠背景
                        menuDrawable = DrawableUtil.createSelector(enable, pressed);

                        String hidePath = "guide" + File.separator + "hide";
                        String hidestr = RexConfCtrl.getCurrentRexProjDir() + File.separator + LoginWidgetConst.RESOURCE_PATH +
                                File.separator + hidePath;
                        file = new File(hidestr);
                        hideAnimation = new AnimationDrawable();
                        //添加第一帧
                        hideAnimation.addFrame(enableEnd, 33);
                        hideDuration += 33;
                        //添加折叠时图片
                        if (file.exists() && file.isDirectory()) {
                            String[] fileNames = file.list();
                            Arrays.sort(fileNames, new FrameNameComparator());
                            Drawable[] drawables = new Drawable[fileNames.length];
                            for (int i = 0; i < fileNames.length; i++) {
                                String backFrame = hidePath + File.separator + fileNames[i];
                                drawables[i] = WidgetDrawableUtil.loadResourceDrawable(getContext(), backFrame);
                                hideAnimation.addFrame(drawables[i], 33);
                                hideDuration += 33;
                            }
                            //添加最后一帧
                            hideAnimation.addFrame(enable, 33);
                            hideDuration += 33;
                        }
                        hideAnimation.setOneShot(false);

                        menuEndDrawable = DrawableUtil.createSelector(enableEnd, pressedEnd);
                    }
                }
                this.applyBackground(state, menuDrawable);
                break;
            }
            default: {
                // Rebuilt on every call so the current colours apply. It is static, so the most
                // recent build replaces the shared copy.
                defaultDrawable = DrawableUtil.createSelector(colorEnabled, colorPressed, borderColor);
                this.applyPadding();
                this.applyBackground(state, defaultDrawable);
            }
        }
    }

    /**
     * The back shape gets 19 dp left padding instead of 15; the other sides are the same. This
     * runs only in the default branch, so a shape change takes effect on the next default
     * configuration.
     */
    private void applyPadding() {
        if (!backShape) {
            setPadding(DimenUtils.dpToPx(15), DimenUtils.dpToPx(5), DimenUtils.dpToPx(12), DimenUtils.dpToPx(5));
        } else {
            setPadding(DimenUtils.dpToPx(19), DimenUtils.dpToPx(5), DimenUtils.dpToPx(12), DimenUtils.dpToPx(5));
        }
    }

    /**
     * Does nothing until a STATE_TEXT background has been applied, because only that creates the
     * label.
     */
    public void setLabel(String text) {
        if (this.label != null) {
            this.label.setText(text);
        }
    }

    /**
     * Each key is read only if present. A "btnShape" other than "rect" or "back" leaves backShape
     * unchanged.
     */
    public void applyConfig(JSONObject json) {
        if (json.has("borderColor")) {
            this.borderColor = ColorUtils.parseColor(json.optString("borderColor"));
        }
        if (json.has("colorPressed")) {
            this.colorPressed = ColorUtils.parseColor(json.optString("colorPressed"));
        }
        if (json.has("colorEnabled")) {
            this.colorEnabled = ColorUtils.parseColor(json.optString("colorEnabled"));
        }

        if (json.has("btnShape")) {
            String shape = json.optString("btnShape");
            if ("rect".equals(shape)) {
                backShape = false;
            }
            if ("back".equals(shape)) {
                backShape = true;
            }
        }

        if (json.has("btnAction")) {
            this.action = json.optString("btnAction");
        }
    }

    /**
     * In the menu state, show=true snaps straight to the collapsed image. Each show=false call
     * alternates: expand, then menuEndDrawable after showDuration − 5 ms (363 → 358); or collapse,
     * then menuDrawable. Clicking is re-enabled only when that delayed task runs. Outside the menu
     * state this just re-enables clicking.
     */
    public synchronized void toggleMenu(boolean show) {
        if (state == STATE_MENU) {
            if (show) {
                playing = false;
                setBackgroundDrawable(menuDrawable);
            } else {
                // Flipping before the branch is what makes consecutive calls alternate between
                // expand and collapse.
                playing = !playing;
                if (playing) {
                    setBackgroundDrawable(showAnimation);
                    showAnimation.start();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAnimation.stop();
                            setBackgroundDrawable(menuEndDrawable);
                            setClickable(true);
                        }
                    }, showDuration - 5);
                } else {
                    setBackgroundDrawable(hideAnimation);
                    hideAnimation.start();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideAnimation.stop();
                            setBackgroundDrawable(menuDrawable);
                            setClickable(true);
                        }
                    }, hideDuration - 5);
                }
            }
        } else {
            setClickable(true);
        }
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public String getAction() {
        return action;
    }

    /**
     * Text buttons keep their state. An unrecognised action leaves the state unchanged, so
     * setState does nothing.
     */
    public void setAction(String action) {
        this.action = action;
        if (this.state != STATE_TEXT) {
            int state = this.state;
            if (BACK_GAME.equals(action)) {
                state = STATE_CLOSE;
            } else if (BACK_TO_LOGIN.equals(action) || BACK_PAGE.equals(action)) {
                state = STATE_BACK;
            } else if (SHOW_GUIDE.equals(action)) {
                state = STATE_MENU;
            }
            this.setState(state);
        }
    }

    public boolean isBackShape() {
        return backShape;
    }

    /**
     * Disabling also hides the button with GONE, so it takes no layout space; enabling shows it
     * again.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.setVisibility(enabled ? VISIBLE : GONE);
        super.setEnabled(enabled);
    }

    /**
     * Frame names must be an integer followed by an extension. A name without '.' throws
     * StringIndexOutOfBoundsException, and a non-numeric prefix throws NumberFormatException,
     * aborting the sort in configureState.
     */
    class FrameNameComparator implements Comparator {

        public int parseFrameIndex(String frameName) {
            return Integer.valueOf(frameName.substring(0, frameName.lastIndexOf(".")));
        }

        public int compareFrames(String frame1Name, String frame2Name) {
            return parseFrameIndex(frame1Name) < parseFrameIndex(frame2Name) ? -1 :
                    parseFrameIndex(frame1Name) > parseFrameIndex(frame2Name) ? 1 : 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareFrames((String) o1, (String) o2);
        }
    }
}
