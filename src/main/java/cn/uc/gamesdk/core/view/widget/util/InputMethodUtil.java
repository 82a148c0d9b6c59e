package cn.uc.gamesdk.core.view.widget.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft-keyboard helper.
 */
public class InputMethodUtil {

	/**
	 * Shows the soft keyboard for the view. The request is posted, so that it runs after the
	 * view has been laid out and has taken focus.
	 */
	public static void showSoftInput(final View view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				// The context is read when the posted task runs, not when it is posted.
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// SHOW_IMPLICIT: the input method may decline an implicit request.
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}
}
