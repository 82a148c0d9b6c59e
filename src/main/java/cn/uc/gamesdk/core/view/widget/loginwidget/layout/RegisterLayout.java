/*
 * Builds a login/register panel as a FrameLayout of absolutely placed views, each created only
 * when its part of the RegisterLayoutConfig is marked visible and positioned by gravity plus
 * margins from that config. The constructor stores the config and then runs initViews, so every
 * later method works on views that either exist or stay null depending on the config. The public
 * setters fill the input fields, attach click and key listeners, move focus and show tips;
 * loadData removes the key listeners and the login and register click listeners again. Text sizes
 * go through DimenUtils.scaleTextSize with the current scale, and colours through ColorUtils or a
 * pressed-state ColorStateList.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.layout;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.config.InputWidgetConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.core.view.widget.controls.InputWidget;
import cn.uc.gamesdk.core.view.widget.controls.RoundTextView;
import cn.uc.gamesdk.core.view.widget.loginwidget.config.RegisterLayoutConfig;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

/**
 * 登录注册页
 */
public class RegisterLayout extends BaseRoundLayout {
  private static final String TAG = RegisterLayout.class.getSimpleName();
  /**
   * Layout description read by initViews, isInputOneVisible and requestInputFocus; it is the same
   * object getConfig returns.
   */
  private RegisterLayoutConfig config;
  /**
   * Each view field below stays null when the matching config entry is not visible; the listener
   * setters check for null before use.
   */
  private ImageView logoView;
  private TextView titleView;
  private InputWidget inputOne;
  private InputWidget inputTwo;
  private TextView tipsView;
  private ButtonWidget loginButton;
  private TextView registerView;
  private TextView licenseView;
  private TextView sendSmsView;
  private TextView smsRegisterView;

  /**
   * Passes context and layoutType to BaseRoundLayout, whose inherited context and layoutType
   * fields are read throughout this class.
   */
  public RegisterLayout(Activity context, int layoutType, RegisterLayoutConfig config) {
    super(context, layoutType);
    // Must be assigned before initViews runs, because initViews reads every part of the layout
    // from this config.
    this.config = config;
    // 先初始化布局根节点，构建整个view的层叠
    this.initViews();
  }

  /**
   * Loads the drawable at imagePath, sizes it to defaultWidth × defaultHeight dp converted to
   * pixels, and places it on one side of view: 1 top, 2 right, 3 bottom, any other value left. For
   * example applyIcon(15, 15, 2, v, path) puts a 15 dp square drawable to the right of v's text.
   * Nothing changes if the path is empty or the drawable fails to load.
   */
  private void applyIcon(int defaultWidth, int defaultHeight, int iconDirection, TextView view,
      String imagePath) {
    if (StringUtils.isNotEmpty(imagePath)) {
      Drawable drawable = WidgetDrawableUtil.loadResourceDrawable(context, imagePath);
      if (drawable != null) {
        // setCompoundDrawables uses the drawable's current bounds, so the size has to be set here
        // before the drawable is attached.
        drawable.setBounds(0, 0, DimenUtils.dipToPx(getContext(), defaultWidth),
            DimenUtils.dipToPx(getContext(), defaultHeight));
        // Each branch fills one slot and passes null for the other three, so a drawable previously
        // set on another side is removed.
        switch (iconDirection) {
          case 1:
            view.setCompoundDrawables(null, drawable, null, null);
            break;
          case 2:
            view.setCompoundDrawables(null, null, drawable, null);
            break;
          case 3:
            view.setCompoundDrawables(null, null, null, drawable);
            break;
          default:
            view.setCompoundDrawables(drawable, null, null, null);
            break;
        }
      }
    }
  }

  @Override
  protected void initViews() {
    // 创建根布局
    contentLayout = new FrameLayout(context);
    WidgetDrawableUtil.setBackground(contentLayout, config.bgNormalPath);

    // 创建子view
    FrameLayout.LayoutParams layoutParams =
        new FrameLayout.LayoutParams(config.width, config.height, Gravity.LEFT | Gravity.TOP);
    // The logo drawable is set as the ImageView's background, sized and offset from the top-left
    // by its own margins.
    if (config.logoImageViewConfig.visibile) {
      logoView = new ImageView(context);
      Drawable d =
          WidgetDrawableUtil.loadResourceDrawable(context, config.logoImageViewConfig.bgNormalPath);
      logoView.setBackgroundDrawable(d);
      FrameLayout.LayoutParams fl =
          new FrameLayout.LayoutParams(config.logoImageViewConfig.width,
              config.logoImageViewConfig.height, Gravity.LEFT);
      fl.leftMargin = config.logoImageViewConfig.leftMargin;
      fl.topMargin = config.logoImageViewConfig.topMargin;
      contentLayout.addView(logoView, fl);
    }

    if (config.titleConfig.visibile) {
      titleView = new TextView(context);
      FrameLayout.LayoutParams fl =
          new FrameLayout.LayoutParams(config.titleConfig.width, config.titleConfig.height,
              Gravity.LEFT);
      fl.leftMargin = config.titleConfig.leftMargin;
      fl.topMargin = config.titleConfig.topMargin;
      // Title text is parsed as HTML, so markup in the config text is rendered rather than shown
      // literally.
      titleView.setText(HtmlUtils.fromHtml(config.titleConfig.text));
      titleView.setTextSize(DimenUtils.scaleTextSize(config.titleConfig.textSize, DimenUtils.getScale()));
      titleView.setTextColor(ColorUtils.parseColor(config.titleConfig.textColor));
      titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      contentLayout.addView(titleView, fl);
    }

    // Vertical container that stacks input one, an optional divider and input two, sharing one
    // state background taken from input one's normal and focus paths.
    LinearLayout inputContainer = new LinearLayout(context);
    inputContainer.setOrientation(LinearLayout.VERTICAL);

    // The container's width and top margin come from input one's config; its height wraps the
    // inputs it holds.
    FrameLayout.LayoutParams fl2 =
        new FrameLayout.LayoutParams(config.inputWidgetOneConfig.width,
            LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
    fl2.topMargin = config.inputWidgetOneConfig.topMargin;
    WidgetDrawableUtil.setStateBackground(inputContainer, config.inputWidgetOneConfig.bgNormalPath,
        config.inputWidgetOneConfig.bgFocusPath);

    // The title underline is a TextView used only as a one-unit-high strip of translucent white,
    // placed by its own top margin.
    if (config.titleLineConfig.visibile) {
      TextView lineView = new TextView(context);
      int h = DimenUtils.toPixels(1);
      FrameLayout.LayoutParams lineFl =
          new FrameLayout.LayoutParams(config.titleLineConfig.width, h,
              Gravity.CENTER_HORIZONTAL);
      lineFl.topMargin = config.titleLineConfig.topMargin;
      lineView.setBackgroundColor(ColorUtils.parseColor("#20ffffff"));
      contentLayout.addView(lineView, lineFl);
    }

    if (config.tipsConfig.visibile) {
      tipsView = new TextView(context);
      FrameLayout.LayoutParams fl =
          new FrameLayout.LayoutParams(config.tipsConfig.width, config.tipsConfig.height,
              Gravity.CENTER_HORIZONTAL);
      fl.topMargin = config.tipsConfig.topMargin;
      fl.leftMargin = config.tipsConfig.leftMargin;
      // The tip icon is fixed at 15 × 15 dp on the side given by iconDirection.
      this.applyIcon(15, 15, config.tipsConfig.iconDirection, tipsView, config.tipsConfig.icon);
      tipsView.setGravity(Gravity.CENTER_VERTICAL);
      tipsView.setText(config.tipsConfig.text);
      tipsView.setCompoundDrawablePadding(config.tipsConfig.iconPadding);
      tipsView.setTextSize(DimenUtils.scaleTextSize(config.tipsConfig.textSize, DimenUtils.getScale()));
      tipsView.setTextColor(ColorUtils.parseColor(config.tipsConfig.textColor));
      contentLayout.addView(tipsView, fl);
    }

    if (config.inputWidgetOneConfig.visibile) {
      inputOne = new InputWidget(context, config.inputWidgetOneConfig);
      LinearLayout.LayoutParams inputLlp =
          new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
              config.inputWidgetOneConfig.height, 1.0f);
      inputOne
          .setInputTextSize(DimenUtils.scaleTextSize(config.inputWidgetOneConfig.inputEditTextConfig.textSize,
              DimenUtils.getScale()));
      // When editing is disabled the input type is set to TYPE_NULL; otherwise the configured type
      // is cast to the int flags setInputType takes.
      if (config.inputWidgetOneConfig.inputEditTextConfig.enabled) {
        inputOne.getEditText().setInputType(
            (int) config.inputWidgetOneConfig.inputEditTextConfig.inputType);
      } else {
        inputOne.getEditText().setInputType(InputType.TYPE_NULL);
      }

      inputContainer.addView(inputOne, inputLlp);
    }

    if (config.inputWidgetTwoConfig.visibile) {
      // A one-unit-high #e5e5e5 divider is inserted only when both inputs are visible, so a single
      // input gets no separator.
      if (config.inputWidgetOneConfig.visibile) {
        LinearLayout.LayoutParams inputLlp =
            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.toPixels(1), 1.0f);
        inputLlp.leftMargin = config.inputWidgetOneConfig.leftMargin;
        inputLlp.rightMargin = config.inputWidgetOneConfig.rightMargin;
        TextView temp = new TextView(context);
        temp.setBackgroundColor(ColorUtils.parseColor("#e5e5e5"));
        // setMargins overwrites the left and right margins assigned just above, so the divider
        // ends up inset 2 px on each side.
        inputLlp.setMargins(2, 0, 2, 0);
        inputContainer.addView(temp, inputLlp);
      }
      inputTwo = new InputWidget(context, config.inputWidgetTwoConfig);
      LinearLayout.LayoutParams inputLlp =
          new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
              config.inputWidgetTwoConfig.height, 1.0f);
      // With input two visible, the container's top margin is replaced by input two's topMargin,
      // so input one's value applies only when input two is hidden.
      fl2.topMargin = config.inputWidgetTwoConfig.topMargin;
      inputTwo
          .setInputTextSize(DimenUtils.scaleTextSize(config.inputWidgetTwoConfig.inputEditTextConfig.textSize,
              DimenUtils.getScale()));
      if (config.inputWidgetTwoConfig.inputEditTextConfig.enabled) {
        inputTwo.getEditText().setInputType(
            (int) config.inputWidgetTwoConfig.inputEditTextConfig.inputType);
      } else {
        inputTwo.getEditText().setInputType(InputType.TYPE_NULL);
      }
      inputContainer.addView(inputTwo, inputLlp);
    }

    // The container is added even when neither input is visible, in which case it holds no
    // children.
    contentLayout.addView(inputContainer, fl2);

    // The button's background switches between the normal and focus paths by state; its size and
    // top margin come from buttonConfig and it is centred horizontally.
    if (config.buttonConfig.visibile) {

      loginButton = new ButtonWidget(context);
      loginButton.setTextColor(ColorUtils.parseColor(config.buttonConfig.textColor));
      WidgetDrawableUtil.setStateBackground(loginButton, config.buttonConfig.bgNormalPath,
          config.buttonConfig.bgFocusPath);
      FrameLayout.LayoutParams fl =
          new FrameLayout.LayoutParams(config.buttonConfig.width,
              config.buttonConfig.height, Gravity.CENTER_HORIZONTAL);
      fl.topMargin = config.buttonConfig.topMargin;
      loginButton.setText(config.buttonConfig.text);
      loginButton.setTextSize(DimenUtils.scaleTextSize(config.buttonConfig.textSize, DimenUtils.getScale()));
      contentLayout.addView(loginButton, fl);
    }

    // The license link is right-aligned with wrap-content width, and its text colour changes to
    // textPressColor while pressed.
    if (config.licenseConfig.visibile) {
      licenseView = new TextView(context);
      WidgetDrawableUtil.setStateBackground(licenseView, config.licenseConfig.bgNormalPath,
          config.licenseConfig.bgFocusPath);
      FrameLayout.LayoutParams fl =
          new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
              config.licenseConfig.height, Gravity.RIGHT);
      fl.rightMargin = config.licenseConfig.rightMargin;
      fl.topMargin = config.licenseConfig.topMargin;
      licenseView.setText(config.licenseConfig.text);
      licenseView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
      licenseView.setTextSize(DimenUtils.scaleTextSize(config.licenseConfig.textSize, DimenUtils.getScale()));
      licenseView.setTextColor(WidgetDrawableUtil.createColorStateList(config.licenseConfig.textColor,
          config.licenseConfig.textPressColor));
      contentLayout.addView(licenseView, fl);
    }

    if (config.smsRegisterConfig.visibile) {
      smsRegisterView = new TextView(context);
      // A custom background is applied only when both background paths are non-empty; otherwise
      // the view keeps no custom background.
      if (StringUtils.isNotEmpty(config.smsRegisterConfig.bgNormalPath)
          && StringUtils.isNotEmpty(config.smsRegisterConfig.bgFocusPath)) {
        // If either path is the keyword roundShape, the TextView created above is replaced by a
        // RoundTextView with a round background at the configured width and height, and every
        // following setting applies to that replacement.
        if (!"roundShape".equals(config.smsRegisterConfig.bgNormalPath)
            && !"roundShape".equals(config.smsRegisterConfig.bgFocusPath)) {
          WidgetDrawableUtil.setStateBackground(smsRegisterView, config.smsRegisterConfig.bgNormalPath,
              config.smsRegisterConfig.bgFocusPath);
        } else {
          RoundTextView roundtv = new RoundTextView(context);
          roundtv.setRoundBackground(config.smsRegisterConfig.width,
              config.smsRegisterConfig.height, 1);
          smsRegisterView = roundtv;
        }
      }
      FrameLayout.LayoutParams fl =
          new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
              config.smsRegisterConfig.height, Gravity.RIGHT | Gravity.TOP);
      fl.rightMargin = config.smsRegisterConfig.rightMargin;
      fl.topMargin = config.smsRegisterConfig.topMargin;
      fl.bottomMargin = config.smsRegisterConfig.bottomMargin;
      smsRegisterView.setText(config.smsRegisterConfig.text);
      smsRegisterView.setPadding(config.smsRegisterConfig.leftPadding,
          config.smsRegisterConfig.topPadding, config.smsRegisterConfig.rightPadding,
          config.smsRegisterConfig.bottomPadding);
      smsRegisterView.setTextSize(DimenUtils.scaleTextSize(config.smsRegisterConfig.textSize,
          DimenUtils.getScale()));
      smsRegisterView.setTextColor(WidgetDrawableUtil.createColorStateList(config.smsRegisterConfig.textColor,
          config.smsRegisterConfig.textPressColor));
      smsRegisterView.setGravity(Gravity.CENTER);
      smsRegisterView.setCompoundDrawablePadding(config.smsRegisterConfig.iconPadding);
      // The SMS register and register icons are both fixed at 6 × 10 dp.
      this.applyIcon(6, 10, config.smsRegisterConfig.iconDirection, smsRegisterView,
          config.smsRegisterConfig.icon);
      contentLayout.addView(smsRegisterView, fl);
    }

    // Built the same way as the SMS register view, including the roundShape substitution, but
    // placed from the top-left with the configured width instead of wrap-content from the right.
    if (config.registerConfig.visibile) {
      registerView = new TextView(context);
      if (StringUtils.isNotEmpty(config.registerConfig.bgNormalPath)
          && StringUtils.isNotEmpty(config.registerConfig.bgFocusPath)) {
        if (!"roundShape".equals(config.registerConfig.bgNormalPath)
            && !"roundShape".equals(config.registerConfig.bgFocusPath)) {
          WidgetDrawableUtil.setStateBackground(registerView, config.registerConfig.bgNormalPath,
              config.registerConfig.bgFocusPath);
        } else {
          RoundTextView roundtv = new RoundTextView(context);
          roundtv.setRoundBackground(config.registerConfig.width,
              config.registerConfig.height, 1);
          registerView = roundtv;
        }
      }
      FrameLayout.LayoutParams fl =
          new FrameLayout.LayoutParams(config.registerConfig.width,
              config.registerConfig.height, Gravity.LEFT | Gravity.TOP);
      fl.leftMargin = config.registerConfig.leftMargin;
      fl.topMargin = config.registerConfig.topMargin;
      fl.bottomMargin = config.registerConfig.bottomMargin;
      registerView.setText(config.registerConfig.text);
      registerView.setPadding(config.registerConfig.leftPadding,
          config.registerConfig.topPadding, config.registerConfig.rightPadding,
          config.registerConfig.bottomPadding);
      registerView.setTextSize(DimenUtils.scaleTextSize(config.registerConfig.textSize,
          DimenUtils.getScale()));
      registerView.setTextColor(WidgetDrawableUtil.createColorStateList(config.registerConfig.textColor,
          config.registerConfig.textPressColor));
      registerView.setCompoundDrawablePadding(config.registerConfig.iconPadding);
      this.applyIcon(6, 10, config.registerConfig.iconDirection, registerView,
          config.registerConfig.icon);
      contentLayout.addView(registerView, fl);
    }

    // The send-SMS link always gets a state background from its two paths, with no roundShape
    // check, and is left-aligned with wrap-content width.
    if (config.sendSmsConfig.visibile) {
      sendSmsView = new TextView(context);
      WidgetDrawableUtil.setStateBackground(sendSmsView, config.sendSmsConfig.bgNormalPath,
          config.sendSmsConfig.bgFocusPath);
      FrameLayout.LayoutParams fl =
          new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
              config.sendSmsConfig.height, Gravity.LEFT);
      fl.leftMargin = config.sendSmsConfig.leftMargin;
      fl.topMargin = config.sendSmsConfig.topMargin;
      fl.bottomMargin = config.sendSmsConfig.bottomMargin;
      sendSmsView.setText(config.sendSmsConfig.text);
      sendSmsView.setTextSize(DimenUtils.scaleTextSize(config.sendSmsConfig.textSize, DimenUtils.getScale()));
      sendSmsView.setTextColor(WidgetDrawableUtil.createColorStateList(config.sendSmsConfig.textColor,
          config.sendSmsConfig.textPressColor));
      contentLayout.addView(sendSmsView, fl);
    }

    // Adds the finished panel to this view at config.width × config.height.
    addView(contentLayout, layoutParams);

    // 设置父布局的宽度和高度为wrap_content，使view高度能够自适应内容高度
    this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT, Gravity.TOP));

  }

  /**
   * Fills both inputs only when the layout type is 5; for any other type the call does nothing.
   * Neither input is null-checked, so both must exist for that type.
   */
  public void setInputTexts(String userName, String password) {
    if (5 == layoutType) {
      inputOne.getEditText().setText(userName);
      inputTwo.getEditText().setText(password);
    }
  }

  /**
   * Same as setInputTexts without the layout type check; both inputOne and inputTwo must have been
   * built.
   */
  public void setInputTextsDirect(String userName, String password) {
    inputOne.getEditText().setText(userName);
    inputTwo.getEditText().setText(password);
  }

  /**
   * Only layout type 4 accepts text for the second input; other types ignore the call.
   */
  public void setInputTwoText(String text) {
    if (4 == this.getLayoutType()) {
      inputTwo.getEditText().setText(text);
    }
  }

  /**
   * Returns the empty string when input one was not built, so callers need no null check;
   * getInputTwoText does the same for input two.
   */
  public String getInputOneText() {
    return inputOne == null ? "" : inputOne.getEditText().getText().toString();
  }

  public String getInputTwoText() {
    return inputTwo == null ? "" : inputTwo.getEditText().getText().toString();
  }

  @Override
  public BaseConfig getConfig() {
    return this.config;
  }

  /**
   * Each listener setter does nothing if its view was not built because its config was hidden.
   */
  public void setSmsRegisterClickListener(OnClickListener listener) {
    if (smsRegisterView != null) {
      smsRegisterView.setOnClickListener(listener);
    }
  }

  public void setRegisterClickListener(OnClickListener listener) {
    if (registerView != null) {
      registerView.setOnClickListener(listener);
    }
  }

  /**
   * The listener is wrapped in a forwarding OnClickListener and is only invoked when the button is
   * clicked, so it must not be null by then.
   */
  public void setLoginClickListener(final OnClickListener listener) {
    if (loginButton != null) {
      loginButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View arg0) {
          listener.onClick(arg0);
        }
      });
    }
  }

  public void setLicenseClickListener(OnClickListener listener) {
    if (licenseView != null) {
      licenseView.setOnClickListener(listener);
    }
  }

  /**
   * Attaches the same key handling to every built input: on the first key-down of a press (repeat
   * count 0), Back is forwarded to callback.onKeyDown and Enter performs a click on the login
   * button, which must therefore exist. Repeats from a held key are ignored.
   */
  public void setBackKeyListener(final KeyEvent.Callback callback) {
    if (inputOne != null) {
      inputOne.getEditText().setOnKeyListener(new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
              callback.onKeyDown(keyCode, event);
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
              loginButton.performClick();
            }
          }
          // Returning false leaves the event unconsumed, so the edit text still applies its own
          // handling for the same key.
          return false;
        }
      });
    }
    if (inputTwo != null) {
      inputTwo.getEditText().setOnKeyListener(new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
              callback.onKeyDown(keyCode, event);
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
              loginButton.performClick();
            }
          }
          return false;
        }
      });
    }
  }

  /**
   * Reads the config flag rather than checking the view, boxed into a Boolean.
   */
  public Boolean isInputOneVisible() {
    return config.inputWidgetOneConfig.visibile;
  }

  public InputWidget getInputOne() {
    return this.inputOne;
  }

  public InputWidget getInputTwo() {
    return this.inputTwo;
  }

  @Override
  public void loadData() {
    if (inputOne != null) {
      inputOne.getEditText().setOnKeyListener(null);
    }
    if (inputTwo != null) {
      inputTwo.getEditText().setOnKeyListener(null);
    }
    loginButton.setOnClickListener(null);
    if (registerView != null) {
      registerView.setOnClickListener(null);
    }
  }

  /**
   * Focuses input one when its config is visible, otherwise input two if that one is visible; with
   * both hidden nothing is focused.
   */
  public void requestInputFocus() {
    if (config.inputWidgetOneConfig.visibile) {
      inputOne.focusEditText();
    } else {
      if (config.inputWidgetTwoConfig.visibile) {
        inputTwo.focusEditText();
      }
    }
  }

  /**
   * Tips are parsed with Html.fromHtml, so HTML tags in the string are rendered; the call is
   * ignored when the tips view was not built.
   */
  public void setTips(String tips) {
    if (tipsView != null) {
      tipsView.setText(Html.fromHtml(tips));
    }
  }
}
