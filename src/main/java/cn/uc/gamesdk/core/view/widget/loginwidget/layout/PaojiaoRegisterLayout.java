package cn.uc.gamesdk.core.view.widget.loginwidget.layout;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import cn.uc.gamesdk.core.view.widget.controls.InputWidget;
import cn.uc.gamesdk.core.view.widget.loginwidget.config.RegisterLayoutConfig;

/**
 * The partner-channel register form (layout types 4 and 301) and its read-only success panel
 * (type 5): the register layout with the listener and row names that the partner controller
 * uses. The username row is the first input and the password row the second.
 */
public class PaojiaoRegisterLayout extends RegisterLayout {

	public PaojiaoRegisterLayout(Activity activity, int layoutType, RegisterLayoutConfig config) {
		super(activity, layoutType, config);
	}

	/**
	 * Listens to the main button; listener must not be null.
	 */
	public void setSubmitListener(View.OnClickListener listener) {
		setLoginClickListener(listener);
	}

	/**
	 * Runs listener when the back key is pressed in one of the inputs.
	 */
	public void setBackListener(final View.OnClickListener listener) {
		// onKeyDown returns true for every key it is given, even with a null listener, so the key
		// goes no further.
		setBackKeyListener(new KeyEvent.Callback() {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (listener != null) {
					// The view passed on is this layout, not the input that had focus.
					listener.onClick(PaojiaoRegisterLayout.this);
				}
				return true;
			}

			@Override
			public boolean onKeyLongPress(int keyCode, KeyEvent event) {
				// Only key-down is handled. The other key events are left to the default handling.
				return false;
			}

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				return false;
			}

			@Override
			public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
				return false;
			}
		});
	}

	/**
	 * Listens to the secondary link of the form; null removes the listener.
	 */
	public void setCancelListener(View.OnClickListener listener) {
		// Unlike setSubmitListener, this one accepts null.
		setRegisterClickListener(listener);
	}

	public InputWidget getUsernameRow() {
		return getInputOne();
	}

	public InputWidget getPasswordRow() {
		return getInputTwo();
	}
}
