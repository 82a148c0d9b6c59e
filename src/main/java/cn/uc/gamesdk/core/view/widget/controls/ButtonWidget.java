package cn.uc.gamesdk.core.view.widget.controls;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;

/**
 * The SDK's plain button. It starts neutral (no background, no minimum size, no all-caps,
 * centred text) so that the widget configs decide its look.
 */
public class ButtonWidget extends Button {

	public ButtonWidget(Context context) {
		super(context);
		setBackgroundDrawable(null);
		setMinWidth(0);
		setMinHeight(0);
		// Both pairs are needed: TextView and View each keep their own minimum size.
		setMinimumWidth(0);
		setMinimumHeight(0);
		setAllCaps(false);
		setGravity(Gravity.CENTER);
	}
}
