/*
 * Builds one horizontal input row from an InputWidgetConfig in its constructor. The row holds an
 * optional label, an EditText that takes the remaining width, then an optional button, checkbox
 * and trailing label, added in that order. An optional part exists only when its config marks it
 * visibile; otherwise its field and getter stay null, and the methods that touch the button or
 * checkbox rely on it having been created. Fonts come from config.fontPath when set, else from
 * each part's own path. Two methods switch the button between an orange highlight look and a gray
 * look, sharing the same "roundShape" rule.
 */
package cn.uc.gamesdk.core.view.widget.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.InputWidgetConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.util.FontUtil;
import cn.uc.gamesdk.core.view.widget.util.InputMethodUtil;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

/**
 * 输入框封装
 * 由标签、输入栏、高亮按钮、附录标签、复选框等组成的输入框。可以根据具体的需求进行组装。
 *
 */
@SuppressLint("ViewConstructor")
public class InputWidget extends LinearLayout {
	private static final String tag = InputWidget.class.getSimpleName();
	
	public static final int KIND_ONE = 1;
	
	public static final int KIND_TWO = 2;
	
	public static final int KIND_THREE = 3;

    private Context context;
	/**
	 * Inner row holding every part; this widget only wraps it.
	 */
	private LinearLayout lLayout;
	private TextView labelView;
	private LinearLayout.LayoutParams lLayoutParams;
	private EditText editText;
	private ButtonWidget rightButton;
	private CheckBoxWidget checkBox;
	private TextView rightLabel;
	private InputWidgetConfig config;

    @SuppressLint("NewApi")
	public InputWidget(Context context,InputWidgetConfig config) {
		super(context);
        this.context=context;
        this.config=config;
        if (Build.VERSION.SDK_INT >= 14) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        lLayout = new LinearLayout(context);
        // Sized by the config's width and height and vertically centred; applied when the row is
        // added at the end of the constructor.
        lLayoutParams = new LinearLayout.LayoutParams(config.width, config.height);
        lLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        
        if(config.labelTextViewConfig.visibile) {
        	labelView = new TextView(context);
    		// A background is set only for a non-empty path; otherwise the label keeps the
    		// TextView default.
    		if (StringUtils.isNotEmpty(config.labelTextViewConfig.bgNormalPath)) {
    			labelView.setBackgroundDrawable(WidgetDrawableUtil.loadResourceDrawable(context, config.labelTextViewConfig.bgNormalPath));
    		}
        	// Fixed config width and full row height; only a left margin and a left padding are
        	// applied.
        	LinearLayout.LayoutParams labelTextViewLayoutParams = new LinearLayout.LayoutParams(config.labelTextViewConfig.width, ViewGroup.LayoutParams.MATCH_PARENT);
            
            labelTextViewLayoutParams.leftMargin = config.labelTextViewConfig.leftMargin;
            labelView.setText(this.config.labelTextViewConfig.text);
            labelView.setPadding(config.labelTextViewConfig.leftPadding, 0, 0, 0);
            // Text sizes pass through DimenUtils scaling with the current scale, the same for
            // every text in the row.
            labelView.setTextSize(DimenUtils.scaleTextSize(this.config.labelTextViewConfig.textSize, DimenUtils.getScale()));
            if (StringUtils.isNotEmpty(this.config.labelTextViewConfig.textColor)) {
            	labelView.setTextColor(ColorUtils.parseColor(this.config.labelTextViewConfig.textColor));
            }
            labelView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            
            lLayout.addView(labelView, labelTextViewLayoutParams);
            
        }
        //  添加输入栏 
        editText = new EditText(context);
        // WRAP_CONTENT width plus weight 1 lets the EditText take whatever width the fixed-size
        // siblings leave.
        LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, config.inputEditTextConfig.height);
        editTextLayoutParams.leftMargin = config.inputEditTextConfig.leftMargin;
        editTextLayoutParams.weight = 1;
        editTextLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Removing the default background drops the EditText frame, so only the row's own look
        // shows.
        editText.setBackgroundDrawable(null);
        editText.setHint(config.inputEditTextConfig.hint);
        if(StringUtils.isNotEmpty(config.inputEditTextConfig.hintTextColor)){
           editText.setHintTextColor(ColorUtils.parseColor(config.inputEditTextConfig.hintTextColor));
        }
        if(StringUtils.isNotEmpty(config.inputEditTextConfig.textColor)){
         editText.setTextColor(ColorUtils.parseColor(config.inputEditTextConfig.textColor));
        }
        editText.setText(config.inputEditTextConfig.text);
        editText.setTextSize(DimenUtils.scaleTextSize(config.inputEditTextConfig.textSize,DimenUtils.getScale()));
        
        // When disabled, TYPE_NULL keeps the soft keyboard from opening; text set from config is
        // still shown.
        if(config.inputEditTextConfig.enabled){
           editText.setInputType((int) config.inputEditTextConfig.inputType);
        }else{
           editText.setInputType(InputType.TYPE_NULL);
        }
        editText.setPadding(config.inputEditTextConfig.leftPadding, 0, 0, 0);
        lLayout.addView(editText, editTextLayoutParams);
        // 添加高亮按钮
        if(config.rightButtonConfig.visibile) {
            rightButton = new ButtonWidget(context);
            LinearLayout.LayoutParams rightButtonLayoutParams = new LinearLayout.LayoutParams(config.rightButtonConfig.width,config.rightButtonConfig.height);
            rightButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            rightButtonLayoutParams.rightMargin = config.rightButtonConfig.rightMargin;
            rightButton.setGravity(Gravity.CENTER);
            if(StringUtils.isNotEmpty(config.rightButtonConfig.textColor)){
            	rightButton.setTextColor(ColorUtils.parseColor(config.rightButtonConfig.textColor));
            }
            rightButton.setText(this.config.rightButtonConfig.text);
            rightButton.setTextSize(DimenUtils.scaleTextSize(config.rightButtonConfig.textSize,DimenUtils.getScale()));
            // Called after rightButton is assigned, because the method reads that field.
            applyHighlightButtonBackground();
            lLayout.addView(rightButton, rightButtonLayoutParams);
        }
        // 增加复选框
        if(config.checkBoxConfig.visibile) {
            checkBox = new CheckBoxWidget(context);
            // The checkbox slot and its icon share one width and height, so the icon fills the
            // slot.
            LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(config.checkBoxConfig.width,config.checkBoxConfig.height);
            checkBoxLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            checkBoxLayoutParams.rightMargin = config.checkBoxConfig.rightMargin;
            checkBox.setIconSize(config.checkBoxConfig.width,config.checkBoxConfig.height);
            // The focus path becomes the checked image and the normal path the unchecked one;
            // setChecked then shows the image for the initial state.
            checkBox.setDrawables(config.checkBoxConfig.bgFocusPath, config.checkBoxConfig.bgNormalPath);
            checkBox.setChecked(config.checkBoxConfig.checked);
            if(config.checkBoxConfig.checked) {
            }
            lLayout.addView(checkBox, checkBoxLayoutParams);
        }
        // 增加附录文字
        if(config.rightLabelTextViewConfig.visibile) {
            rightLabel = new TextView(context);
            if (StringUtils.isNotEmpty(config.rightLabelTextViewConfig.bgNormalPath)) {
                rightLabel.setBackgroundDrawable(WidgetDrawableUtil.loadResourceDrawable(context, config.rightLabelTextViewConfig.bgNormalPath));
            }
            LinearLayout.LayoutParams rightLabelLayoutParams = new LinearLayout.LayoutParams(config.rightLabelTextViewConfig.width, ViewGroup.LayoutParams.MATCH_PARENT);
            
            rightLabelLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            rightLabelLayoutParams.rightMargin = config.rightLabelTextViewConfig.rightMargin;
            rightLabelLayoutParams.leftMargin = config.rightLabelTextViewConfig.leftMargin;
            rightLabel.setText(this.config.rightLabelTextViewConfig.text);
            rightLabel.setTextSize(DimenUtils.scaleTextSize(this.config.rightLabelTextViewConfig.textSize,DimenUtils.getScale()));
            if (StringUtils.isNotEmpty(this.config.rightLabelTextViewConfig.textColor)) {
                rightLabel.setTextColor(ColorUtils.parseColor(this.config.rightLabelTextViewConfig.textColor));
            }
            rightLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            lLayout.addView(rightLabel, rightLabelLayoutParams);
        }
        
        // config.fontPath takes precedence over the per-part paths. Both branches style only the
        // EditText and the button; the labels keep the default font.
        if (this.config.fontPath != null) {
        	setFontPath(this.config.fontPath);
        } else {
        	if (this.config.inputEditTextConfig.fontPath != null) {
        		editText.setTypeface(FontUtil.getTypeface(context, this.config.inputEditTextConfig.fontPath));
        	}
        	// rightButton is null when the button is hidden, so its fontPath is then skipped.
        	if (rightButton != null && this.config.rightButtonConfig.fontPath != null) {
        		rightButton.setTypeface(FontUtil.getTypeface(context, this.config.rightButtonConfig.fontPath));
        	}
        }
        // Added last, so the row already holds all its parts.
        addView(lLayout, lLayoutParams);
	}

	/**
	 * Both paths must be non-empty, or the background is left unchanged. If either path is
	 * "roundShape", shapes are drawn instead of loaded. The first state is a height + 80 dp wide
	 * shape with radius height/2, stroke 1, orange outline and transparent fill. The second is
	 * height by height with the same radius, stroke 2 and translucent orange fill. Height 60 gives
	 * radius 30. rightButton must exist, so this is for rows built with a visible button.
	 */
	public void applyHighlightButtonBackground() {
		if (!StringUtils.isNotEmpty(config.rightButtonConfig.bgNormalPath)
				|| !StringUtils.isNotEmpty(config.rightButtonConfig.bgFocusPath)) {
			return;
		}

		if ("roundShape".equals(config.rightButtonConfig.bgNormalPath)
				|| "roundShape".equals(config.rightButtonConfig.bgFocusPath)) {
			RoundShapeDrawable rd = new RoundShapeDrawable(config.rightButtonConfig.height + DimenUtils.dpToPx(80),
					config.rightButtonConfig.height, config.rightButtonConfig.height/2, 1);
			rd.setStrokeColor("#ff8800");
			rd.setFillColor("#00ffffff");
			RoundShapeDrawable rd2 = new RoundShapeDrawable(config.rightButtonConfig.height, config.rightButtonConfig.height, config.rightButtonConfig.height/2,
					2);
			rd2.setStrokeColor("#ff8800");
			rd2.setFillColor("#55ff8800");
			
			Drawable d = WidgetDrawableUtil.createStateDrawable(rd
					.toNinePatchDrawable(), rd2.toNinePatchDrawable());
			rightButton.setBackgroundDrawable(d);
		} else {
			// Otherwise the two paths are loaded as the normal and focus drawables.
			WidgetDrawableUtil
					.setStateBackground(rightButton, config.rightButtonConfig.bgNormalPath,
							config.rightButtonConfig.bgFocusPath);
		}
	}

    public void setInputTextSize(int px){
        editText.setTextSize(px);
    }
    
    /**
     * Does nothing when the row has no checkbox. The wrapper forwards the clicked view, so
     * listener must be non-null.
     */
    public void setCheckBoxClickListener(final View.OnClickListener listener) {
        if(this.checkBox!=null){
            this.checkBox.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                }
            });
        }
    }

	/**
	 * Replaces only the field; the view in the layout is untouched, and later getEditText,
	 * setFontPath and setMaxLength act on the replacement. setRightLabel and setRightButton behave
	 * the same way.
	 */
	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public void setRightLabel(TextView rightLabel) {
		this.rightLabel = rightLabel;
	}

	public void setRightButton(ButtonWidget rightButton) {
		this.rightButton = rightButton;
	}
	
	/**
	 * Touches only the EditText and the button; the button is skipped when the row has none.
	 */
	public void setFontPath(String fontPath) {
		editText.setTypeface(FontUtil.getTypeface(context, fontPath));
		if (rightButton != null) {
			rightButton.setTypeface(FontUtil.getTypeface(context, fontPath));
		}
	}
	
	/**
	 * Same rules as the highlight version, but both states are filled and outlined in the same
	 * light gray with stroke 2. They differ only in size, so pressing shows little change.
	 */
	public void applyGrayButtonBackground() {
		if (!StringUtils.isNotEmpty(config.rightButtonConfig.bgNormalPath)
				|| !StringUtils.isNotEmpty(config.rightButtonConfig.bgFocusPath)) {
			return;
		}

		if ("roundShape".equals(config.rightButtonConfig.bgNormalPath)
				|| "roundShape".equals(config.rightButtonConfig.bgFocusPath)) {
			RoundShapeDrawable rd = new RoundShapeDrawable(config.rightButtonConfig.height + DimenUtils.dpToPx(80),
					config.rightButtonConfig.height, config.rightButtonConfig.height/2, 2);
			rd.setStrokeColor("#EDEDED");
			rd.setFillColor("#EDEDED");
			RoundShapeDrawable rd2 = new RoundShapeDrawable(config.rightButtonConfig.height, config.rightButtonConfig.height, config.rightButtonConfig.height/2,
					2);
			rd2.setStrokeColor("#EDEDED");
			rd2.setFillColor("#EDEDED");
			
			Drawable d = WidgetDrawableUtil.createStateDrawable(rd.toNinePatchDrawable(),
					rd2.toNinePatchDrawable());
			rightButton.setBackgroundDrawable(d);
		} else {
			WidgetDrawableUtil.setStateBackground(rightButton, 
					config.rightButtonConfig.bgNormalPath, config.rightButtonConfig.bgFocusPath);
		}
	}

	public void setLabelView(TextView labelView) {
		this.labelView = labelView;
	}

	public void setRightButtonView(ButtonWidget rightButtonView) {
		this.rightButton = rightButtonView;
	}

	/**
	 * Replaces any existing filters with a single length filter, so typing stops at maxLength
	 * characters.
	 */
	public void setMaxLength(int maxLength) {
		InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
		editText.setFilters(filters);
	}
	public EditText getEditText() {
		return editText;
	}

	public TextView getLabelView() {
		return labelView;
	}

	public TextView getRightLabel() {
		return rightLabel;
	}

	public ButtonWidget getRightButton() {
		return rightButton;
	}

	/**
	 * Returns the same field as getRightButton.
	 */
	public ButtonWidget getRightButtonView() {
		return rightButton;
	}

	/**
	 * rightButton exists only when rightButtonConfig.visibile. GONE frees its space, so the
	 * weighted EditText widens.
	 */
	public void hideRightButton() {
		rightButton.setVisibility(View.GONE);
	}

	public void showRightButton() {
		rightButton.setVisibility(View.VISIBLE);
	}
	
	public void focusEditText() {
        // Focus comes first, because the soft input is shown for the focused view.
        getEditText().requestFocus();
        InputMethodUtil.showSoftInput(getEditText());
	}
    
    /**
     * Null when the checkbox config is not visibile.
     */
    public CheckBoxWidget getCheckBox() {
        return checkBox;
    }
	
}
