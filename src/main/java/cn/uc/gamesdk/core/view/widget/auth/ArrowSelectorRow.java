/*
 * Draws a single horizontal input row: a one-line text value with an arrow image at its right end.
 * Tapping the arrow sends MSG_ARROW with null data to the listener passed in. The text takes all
 * the width left by the arrow, which is fixed at 75 scaled pixels.
 */
package cn.uc.gamesdk.core.view.widget.auth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.ctrl.Callback;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.util.DimenUtils;

public class ArrowSelectorRow extends LinearLayout {

    TextView valueText;

    /**
     * listener must be non-null, because the arrow's click handler calls it without a check.
     */
    public ArrowSelectorRow(Context context, final Callback<Integer> listener) {

        super(context);

        LayoutParams contentParamsLine = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        super.setBackgroundDrawable(WidgetDrawableUtil.loadResourceDrawable(context,
                "input_bg.9.png"));
        super.setOrientation(LinearLayout.HORIZONTAL);
        super.setGravity(Gravity.CENTER_VERTICAL);

        // 布局的左右间距
        int LAY1_LEFT_MARGIN = 15;
        int LAY1_RIGHT_MARGIN = 15;
        // Padding is 15 px on each side, narrowed to 10 on API levels below 14.
        if (Build.VERSION.SDK_INT < 14) {
            LAY1_LEFT_MARGIN = 10;
            LAY1_RIGHT_MARGIN = 10;
        }

        super.setPadding(LAY1_LEFT_MARGIN, 0, LAY1_RIGHT_MARGIN, 0);
        super.setLayoutParams(contentParamsLine);

        // Width 0 with weight 1 makes the text fill whatever space the arrow leaves.
        LayoutParams paramsc2 = new
                LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);

        valueText = new TextView(context);
        valueText.setLayoutParams(paramsc2);
        valueText.setGravity(Gravity.LEFT);
        valueText.setSingleLine();
        valueText.setTextColor(Color.BLACK);

        valueText.setTextSize(DimenUtils.pxToSp(DimenUtils.scale(24), DimenUtils.getDensity()));

        addView(valueText);

        // 增加箭头
        ImageView arrowImageView = new ImageView(context);
        Drawable arrow = WidgetDrawableUtil.loadResourceDrawable(context, "input_icon_Arrow.9.png");
        ViewGroup.LayoutParams paramsc3 = new ViewGroup.LayoutParams(DimenUtils.scale(75), LayoutParams.MATCH_PARENT);

        arrowImageView.setImageDrawable(arrow);
        arrowImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        arrowImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                listener.onResult(AuthController.MessageCodes.MSG_ARROW, null);
            }
        });
        addView(arrowImageView, paramsc3);
    }

    public void setValue(String value) {

        // A null value is ignored, so the previous text stays.
        if (value != null) {
            valueText.setText(value);
        }
    }
}
