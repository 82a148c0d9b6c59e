package cn.uc.gamesdk.core.view.floater;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 修改PopupWindow锚点
 *
 */
public class PopupWindow2 {

  private static final String TAG        = "UCPopupWindow";

  private Context             context;
  private WindowManager       windowManager;

  private boolean             aboveAnchor;

  private boolean             focusable;
  private boolean             touchable  = true;
  private boolean             splitTouch;
  private boolean             layoutInScreen;
  private boolean             watchOutside;

  private Drawable            background;
  private Drawable            aboveBackground;
  private Drawable            belowBackground;
  private View                contentView;
  private View.OnTouchListener touchListener;
  private View                popupView;

  private int                 animationStyle      = -1;

  private int                 inputMethodMode     = 0;
  private int                 softInputMode;

  private boolean             dismissed;
  private boolean             showing;
  private OnDismissListener   dismissListener;
  private boolean             layoutNoLimits      = true;

  /**
   * Input method mode: whether the popup works with the input method
   * follows its focusability.
   */
  public static final int     MODE_DEFAULT        = 0;

  /**
   * Input method mode: a popup that is not focusable still works with the
   * input method.
   */
  public static final int     MODE_NEEDED         = 1;

  /**
   * Input method mode: a focusable popup does not work with the input
   * method.
   */
  public static final int     MODE_FLOATING       = 2;

  /**
   * Adds FLAG_IGNORE_CHEEK_PRESSES to the window flags.
   */
  private boolean             mIgnoreCheekPress   = false;

  private static final int[]  EXTRA_STATE         = new int[1];
  private int                 windowType          = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

  private int[]               anchorLocation      = new int[2];
  private int[]               screenLocation      = new int[2];
  private Rect                windowFrame         = new Rect();

  private int                 contentWidth;
  private int                 contentHeight;

  private int                 width               = 0;
  private int                 height              = 0;
  private int                 xOffset;
  private int                 yOffset;

  /**
   * Fixed sizes override only when negative (layout constants); zero or positive values are
   * ignored.
   */
  private int                 configuredWidth     = 0;
  private int                 configuredHeight    = 0;
  private int                 fixedWidth          = 0;
  private int                 fixedHeight         = 0;

  public PopupWindow2(int width, int height) {
    this(null, width, height);
  }

  public PopupWindow2(View contentView) {
    this(contentView, 0, 0);
  }

  public PopupWindow2(View contentView, int width, int height) {
    this(contentView, width, height, false);
  }

  /**
   * Context and WindowManager come only from the content view. With a null view they stay unset
   * until setContentView gets a non-null one.
   */
  public PopupWindow2(View contentView, int width, int height, boolean focusable) {
    if (contentView != null) {
      this.context = contentView.getContext();
      this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
    setContentView(contentView);
    setConfiguredWidth(width);
    setConfiguredHeight(height);
    setFocusable(focusable);
  }

  /**
   * The old x and y are captured before computeAnchorPosition writes into p. After that, p already
   * holds the new position, so updatePosition could not detect the move by itself. With
   * shouldResize, -1 keeps the stored content size and any other value replaces it.
   */
  private void updateAnchorPosition(View anchor,
                                    boolean isAtAnchor,
                                    int offX,
                                    int offY,
                                    boolean shouldResize,
                                    int width,
                                    int height) {
    if (!isShowing() || contentView == null) {
      return;
    }

    WindowManager.LayoutParams p = (WindowManager.LayoutParams) popupView.getLayoutParams();

    int w, h, oldx, oldy;

    if (shouldResize) {
      w = width == -1 ? contentWidth : (contentWidth = width);
      h = height == -1 ? contentHeight : (contentHeight = height);
    } else {
      w = width;
      h = height;
    }

    oldx = p.x;
    oldy = p.y;
    if (isAtAnchor) {
      setAboveAnchor(computeAnchorPosition(anchor, p, offX, offY));
    } else {
      setAboveAnchor(computeAnchorPosition(anchor, p, xOffset, yOffset));
    }

    updatePosition(p.x, p.y, w, h, oldx != p.x || oldy != p.y);
  }

  /**
   * Only with a background is the content wrapped in PopupFrameLayout. Without one, back-key,
   * outside-touch and touch-interceptor handling do not apply. A content view declared
   * WRAP_CONTENT in height keeps that height inside the wrapper.
   */
  private void prepareContentView(WindowManager.LayoutParams p) {
    if (contentView == null || context == null || windowManager == null) {
      throw new IllegalStateException("You must specify a valid content view by "
          + "calling setContentView() before attempting to show the popup.");
    }

    // When a background is available, we embed the content view within
    // another view that owns the background drawable.
    if (background != null) {
      ViewGroup.LayoutParams listParams = contentView.getLayoutParams();
      int height = ViewGroup.LayoutParams.MATCH_PARENT;
      if (listParams != null && listParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
      }
      PopupFrameLayout popupViewContainer = new PopupFrameLayout(context);
      FrameLayout.LayoutParams listParent = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              height);
      popupViewContainer.setBackgroundDrawable(background);
      popupViewContainer.addView(contentView, listParent);
      this.popupView = popupViewContainer;
    } else {
      this.popupView = contentView;
    }

    this.contentWidth = p.width;
    this.contentHeight = p.height;
  }

  /**
   * Places the popup below the anchor's left edge and returns true when it had to flip above. If
   * it would pass the bottom of the visible frame or the right edge of the root view, the anchor
   * is first asked to scroll into view, and its location is read again.
   */
  private boolean computeAnchorPosition(View anchor, WindowManager.LayoutParams p, int offX, int offY) {
    boolean onTop = false;

    anchor.getLocationInWindow(anchorLocation);
    p.x = anchorLocation[0] + offX;
    p.y = anchorLocation[1] + anchor.getHeight() + offY;

    p.gravity = Gravity.LEFT | Gravity.TOP;

    anchor.getLocationOnScreen(screenLocation);
    Rect displayFrame = new Rect();
    anchor.getWindowVisibleDisplayFrame(displayFrame);

    final View root = anchor.getRootView();

    if (p.y + contentHeight > displayFrame.bottom || p.x + contentWidth - root.getWidth() > 0) {
      final int scrollX = anchor.getScrollX();
      final int scrollY = anchor.getScrollY();
      final Rect r = new Rect(scrollX, scrollY, scrollX + contentWidth + offX, scrollY + contentHeight
          + anchor.getHeight() + offY);
      anchor.requestRectangleOnScreen(r, true);

      anchor.getLocationInWindow(anchorLocation);
      p.x = anchorLocation[0] + offX;
      p.y = anchorLocation[1] + anchor.getHeight() + offY;

      anchor.getLocationOnScreen(screenLocation);

      // Free space above versus below the anchor on screen; a tie places the popup below.
      final int yOffsetTop = screenLocation[1] - offY - displayFrame.top;
      final int yOffsetBottom = displayFrame.bottom - (screenLocation[1] + anchor.getHeight()) - offY;
      onTop = (yOffsetTop > yOffsetBottom);
      if (onTop) {
        p.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // With BOTTOM gravity, y counts up from the bottom of the root. For example, a root 1000
        // high and an anchor top at 700 give y = 300, so the popup's bottom meets the anchor's
        // top.
        p.y = root.getHeight() - anchorLocation[1] + offY;
      } else {
        p.y = anchorLocation[1] + anchor.getHeight() + offY;
      }
    }

    p.gravity |= Gravity.DISPLAY_CLIP_VERTICAL;

    return onTop;
  }

  /**
   * width and height are reset from the configured values on every show.
   */
  private WindowManager.LayoutParams createLayoutParams(IBinder token) {
    WindowManager.LayoutParams p = new WindowManager.LayoutParams();

    // These gravity settings put the view at the top left corner of the
    // screen. The view is then positioned by the x and y offsets.
    p.gravity = Gravity.LEFT | Gravity.TOP;
    p.width = width = configuredWidth;
    p.height = height = configuredHeight;
    if (background != null) {
      // With no background the window format is translucent; otherwise it follows the drawable's
      // opacity.
      p.format = background.getOpacity();
    } else {
      p.format = PixelFormat.TRANSLUCENT;
    }
    p.flags = buildFlags(p.flags);
    p.type = windowType;
    p.token = token;
    p.softInputMode = softInputMode;
    p.setTitle("PopupWindow:" + Integer.toHexString(hashCode()));

    return p;
  }

  private void addPopupView(WindowManager.LayoutParams p) {
    p.packageName = context.getPackageName();
    windowManager.addView(popupView, p);

  }

  /**
   * All managed flags are cleared first so repeated calls give the same result.
   * FLAG_LAYOUT_IN_SCREEN is not in the cleared set, so once added it stays on later updates.
   */
  private int buildFlags(int flags) {
    flags = flags
        & ~(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);

    if (mIgnoreCheekPress) {
      flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
    }

    // Not focusable with MODE_NEEDED, or focusable with MODE_FLOATING, adds FLAG_ALT_FOCUSABLE_IM.
    if (!focusable) {
      flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      if (inputMethodMode == MODE_NEEDED) {
        flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
      }
    } else if (inputMethodMode == MODE_FLOATING) {
      flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
    }

    if (!touchable) {
      flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    }

    if (watchOutside) {
      flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    }

    if (!layoutNoLimits) {
      flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    if (splitTouch) {
      flags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
    }

    if (layoutInScreen) {
      flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    return flags;
  }

  /**
   * Acts only on a change. The refresh makes PopupFrameLayout rebuild its drawable state with the
   * extra above-anchor state.
   */
  private void setAboveAnchor(boolean aboveAnchor) {
    if (aboveAnchor != this.aboveAnchor) {
      this.aboveAnchor = aboveAnchor;

      if (background != null) {
        // Switch between the above/below backgrounds if they are set,
        // otherwise refresh the drawable state of the popup view.
        if (aboveBackground != null) {
          if (aboveAnchor) {
            popupView.setBackgroundDrawable(aboveBackground);
          } else {
            popupView.setBackgroundDrawable(belowBackground);
          }
        } else {
          popupView.refreshDrawableState();
        }
      }
    }
  }

  private int getAnimationStyle() {
    return animationStyle;
  }

  /**
   * Makes the popup window ignore cheek presses.
   */
  public void enableClipping() {
    mIgnoreCheekPress = true;
  }

  /**
   * <p>Change the background drawable for this popup window. The background
   * can be set to null.
   *
   * @param background The popup's background drawable
   */
  public void setBackgroundDrawable(Drawable background) {
    this.background = background;
  }

  public void setToken(IBinder windowToken) {
  }

  /**
   * <p>Displays the content view below the anchor view, or above it when there
   * is not enough room below. If the popup window is already showing, an
   * invocation of this method will have no effect.</p>
   *
   * @param anchor The view the popup is placed at.
   */
  public void showAsDropDown(IBinder token, View anchor, int x, int y) {
    // Fixed negative sizes are applied after positioning, so the overflow check uses the
    // configured size.
    if (isShowing() || contentView == null) {
      return;
    }

    showing = true;
    dismissed = false;

    WindowManager.LayoutParams p = createLayoutParams(token);
    prepareContentView(p);
    setAboveAnchor(computeAnchorPosition(anchor, p, x, y));
    if (fixedHeight < 0)
      p.height = height = fixedHeight;
    if (fixedWidth < 0)
      p.width = width = fixedWidth;
    addPopupView(p);
  }

  public void showAtLocation(IBinder token, int gravity, int x, int y) {
    if (isShowing() || contentView == null) {
      return;
    }

    showing = true;
    dismissed = false;

    WindowManager.LayoutParams p = createLayoutParams(token);
    prepareContentView(p);
    // A gravity of 0 falls back to top-left. Fixed sizes are not applied on this path.
    p.gravity = gravity != 0 ? gravity : Gravity.TOP | Gravity.LEFT;
    p.x = x;
    p.y = y;
    addPopupView(p);
  }

  /**
   * Sets the touch listener for the popup window.
   *
   * @param onTouchListener the touch listener to set
   */
  public void setTouchInterceptor(View.OnTouchListener onTouchListener) {
    touchListener = onTouchListener;
  }

  /**
   * <p>
   * Change the view used as the content for the popup window. Setting a
   * new content view while the popup window is showing will have no effect.
   * Please dismiss the popup window first.
   * </p>
   *
   * @param contentView The new content view
   */
  public void setContentView(View contentView) {
    if (isShowing()) {
      return;
    }

    this.contentView = contentView;

    // Context and WindowManager are filled in only when unset; a later view from another context
    // keeps the first ones.
    if (context == null && this.contentView != null) {
      this.context = this.contentView.getContext();
    }

    if (windowManager == null && context != null) {
      this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
  }

  /**
   * <p>Repositions the showing popup at the anchor view and updates its
   * dimension; -1 keeps the current width or height.</p>
   */
  public void updateAsDropDown(View anchor, int width, int height) {
    updateAnchorPosition(anchor, false, 0, 0, true, width, height);
  }

  public void updateAtAnchor(View anchor, int x, int y, int width, int height) {
    updateAnchorPosition(anchor, true, x, y, true, width, height);
  }

  public void setOnDismissListener(OnDismissListener onDismissListener) {
    dismissListener = onDismissListener;
  }

  public void setFocusable(boolean focusable) {
    this.focusable = focusable;
  }

  /**
   * <p>Change the animation style resource for this popup; -1 by default.</p>
   *
   * @param animationStyle animation style to use
   */
  public void setAnimationStyle(int animationStyle) {
    this.animationStyle = animationStyle;
  }

  public void setFixedSize(int width, int height) {
    this.fixedWidth = width;
    this.fixedHeight = height;
  }

  /**
   * <p>Updates the position and the dimension of the popup window. Width and
   * height can be set to -1 to update location only. If the popup is showing,
   * its window layout is updated as well.</p>
   *
   * @param x the new x location
   * @param y the new y location
   * @param width the new width, can be -1 (ignore) or a valid dimension
   * @param height the new height, can be -1 (ignore) or a valid dimension
   */
  public void updateLocation(int x, int y, int width, int height) {
    updatePosition(x, y, width, height, false);
  }

  /**
   * -1 keeps a dimension. Any other value is also stored as the configured size for the next show.
   * The window is updated only when size, position or rebuilt flags differ, or when the caller
   * forces it.
   */
  public void updatePosition(int x, int y, int width, int height, boolean updateNecessary) {
    boolean forceUpdate = updateNecessary;
    if (width != -1) {
      this.width = width;
      setConfiguredWidth(width);
    }
    if (height != -1) {
      this.height = height;
      setConfiguredHeight(height);
    }
    if (!isShowing() || contentView == null) {
      return;
    }

    WindowManager.LayoutParams p = (WindowManager.LayoutParams) popupView.getLayoutParams();

    // A negative fixed width replaces the requested one. The comparison runs only when a width was
    // given.
    int _w = fixedWidth < 0 ? fixedWidth : this.width;
    if (width != -1 && p.width != _w) {
      this.width = _w;
      p.width = _w;
      forceUpdate = true;
    }

    int _h = fixedHeight < 0 ? fixedHeight : this.height;
    if (height != -1 && p.height != _h) {
      this.height = _h;
      p.height = _h;
      forceUpdate = true;
    }

    if (p.x != x) {
      p.x = x;
      forceUpdate = true;
    }
    if (p.y != y) {
      p.y = y;
      forceUpdate = true;
    }

    // Rebuilding flags here lets setter changes made while showing take effect.
    int newFlags = buildFlags(p.flags);
    if (newFlags != p.flags) {
      p.flags = newFlags;
      forceUpdate = true;
    }

    if (forceUpdate) {
      windowManager.updateViewLayout(popupView, p);
    }

  }

  /**
   * @return the content view
   */
  public View getContentView() {
    return contentView;
  }

  /**
   * <p>
   * Enable or disable touch events on the popup window.
   * </p>
   *
   * @param touchable true if the popup should receive touch events,
   * false otherwise
   */
  public void setTouchable(boolean touchable) {
    this.touchable = touchable;
  }

  /**
   * <p>Specifies how this popup window will interact with an Input Method
   * (soft keyboard). One of {@link #MODE_DEFAULT}, {@link #MODE_NEEDED}
   * or {@link #MODE_FLOATING}. {@link #MODE_DEFAULT} is the default.</p>
   *
   * @param mode The new mode.
   * @see #getInputMethodMode()
   */
  public void setInputMethodMode(int mode) {
    inputMethodMode = mode;
  }

  /**
   * <p>
   * Updates the size of the popup window at its current position.
   *
   * @param width the new width, or -1 to keep it
   * @param height the new height, or -1 to keep it
   */
  public void updateSize(int width, int height) {
    // Before the first show or after dismiss there is no window, so only the size is stored.
    if (popupView == null) {
      updatePosition(0, 0, width, height, false);
      return;
    }
    WindowManager.LayoutParams p = (WindowManager.LayoutParams) popupView.getLayoutParams();
    // Keeps the current window position.
    updatePosition(p.x, p.y, width, height, false);
  }

  public void setWatchOutside(boolean watchOutside) {
    this.watchOutside = watchOutside;
  }

  /**
   * <p>
   * Sets the layout type for this window according to the window manager
   * constants.
   */
  public void setWindowLayoutType(int layoutType) {
    this.windowType = layoutType;
  }

  /**
   * @see #setFocusable(boolean)
   *
   * @return true if the popup is focusable, false otherwise
   */
  public boolean isFocusable() {
    return focusable;
  }

  /**
   * @see #setInputMethodMode(int)
   *
   * @return The input method mode currently set for this popup.
   */
  public int getInputMethodMode() {
    return inputMethodMode;
  }

  public void setLayoutNoLimits(boolean isNoLimits) {
    this.layoutNoLimits = isNoLimits;
  }

  /**
   * <p>Change the height used when the popup is shown next.</p>
   */
  public void setConfiguredHeight(int height) {
    this.configuredHeight = height;
  }

  public boolean isTouchable() {
    return touchable;
  }

  public void setSplitTouch(boolean splitTouch) {
    this.splitTouch = splitTouch;
  }

  /**
   * Change the width used when the popup is shown next.
   */
  public void setConfiguredWidth(int width) {
    this.configuredWidth = width;
  }

  /**
   * @return true if the popup window watches for touch events outside of
   * it, false otherwise
   */
  public boolean isWatchOutside() {
    return watchOutside;
  }

  public void setLayoutInScreen(boolean isInScreen) {
    this.layoutInScreen = isInScreen;
  }

  /**
   * @see #setLayoutNoLimits(boolean)
   */
  public boolean isLayoutNoLimits() {
    return layoutNoLimits;
  }

  /**
   * @see #setSplitTouch(boolean)
   */
  public boolean isSplitTouch() {
    return splitTouch;
  }

  /**
   * @see #setLayoutInScreen(boolean)
   */
  public boolean isLayoutInScreen() {
    return layoutInScreen;
  }

  /**
   * <p>
   * Return the layout type for this window.
   * </p>
   *
   * @return The layout type, as defined by the constants in
   * {@link WindowManager.LayoutParams}.
   *
   * @see #setWindowLayoutType(int)
   */
  public int getWindowLayoutType() {
    return windowType;
  }

  /**
   * @return the configuredHeight
   *
   * @see #setConfiguredHeight(int)
   */
  public int getConfiguredHeight() {
    return configuredHeight;
  }

  /**
   * <p/>
   * Return the configuredWidth for this popup window
   *
   * @return the popup's configuredWidth
   *
   * @see #setConfiguredWidth(int)
   */
  public int getConfiguredWidth() {
    return configuredWidth;
  }

  /**
   * @return true if the popup is showing, false otherwise
   */
  public boolean isShowing() {
    return showing;
  }

  /**
   * @return true if the popup was placed above its anchor view
   */
  public boolean isAboveAnchor() {
    return aboveAnchor;
  }

  /**
   * Manually dismisses the popup window.
   */
  public void dismiss() {
    if (!isShowing() || popupView == null) {
      return;
    }
    try {
      windowManager.removeView(popupView);
    } finally {
      // Detaches the content from the wrapper so the next show can add it again; a view with a
      // parent cannot be added to another. This runs, and the listener is called, even if
      // removeView throws.
      if (popupView != contentView && popupView instanceof ViewGroup) {
        ((ViewGroup) popupView).removeView(contentView);
      }
      popupView = null;
      showing = false;
      if (dismissListener != null) {
        dismissListener.onDismiss();
      }
    }
  }

  /**
   * Updates the view layout when the window flags have changed.
   */
  public void updateFlags() {
    if (!isShowing() || contentView == null) {
      return;
    }

    final WindowManager.LayoutParams p = (WindowManager.LayoutParams) popupView.getLayoutParams();

    boolean update = false;

    int newFlags = buildFlags(p.flags);
    if (newFlags != p.flags) {
      p.flags = newFlags;
      update = true;
    }

    if (update) {
      windowManager.updateViewLayout(popupView, p);
    }
  }

  public interface OnDismissListener {
    /**
     * <p>Called when the popup window is dismissed.</p>
     */
    void onDismiss();
  }

  private class PopupFrameLayout extends FrameLayout {

    public PopupFrameLayout(Context context) {
      super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        // Back dismisses only on an uncancelled release whose press was tracked here, so a press
        // that began elsewhere is ignored.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
          getKeyDispatcherState().startTracking(event, this);
          return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP && getKeyDispatcherState().isTracking(event)
            && !event.isCanceled()) {
          PopupWindow2.this.dismiss();
          return true;
        }
        return super.dispatchKeyEvent(event);
      } else {
        return super.dispatchKeyEvent(event);
      }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
      // A touch interceptor that returns true takes the event before the children do.
      if (touchListener != null && touchListener.onTouch(this, ev)) {
        return true;
      }
      return super.dispatchTouchEvent(ev);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
      if (aboveAnchor) {
        // One extra slot is reserved for the merged above-anchor state.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        mergeDrawableStates(drawableState, PopupWindow2.EXTRA_STATE);
        return drawableState;
      } else {
        return super.onCreateDrawableState(extraSpace);
      }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      final int x = (int) event.getX();
      final int y = (int) event.getY();

      // A press outside the bounds, or ACTION_OUTSIDE (sent only with FLAG_WATCH_OUTSIDE_TOUCH),
      // dismisses the popup.
      if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
        PopupWindow2.this.dismiss();
        return true;
      } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
        PopupWindow2.this.dismiss();
        return true;
      } else {
        return super.onTouchEvent(event);
      }
    }

    @Override
    public void sendAccessibilityEvent(int eventType) {
      // forward accessibility events to the content view when there is one
      if (contentView != null) {
        contentView.sendAccessibilityEvent(eventType);
      } else {
        super.sendAccessibilityEvent(eventType);
      }
    }
  }
}
