package cn.uc.gamesdk.core.msgaction;

import cn.uc.gamesdk.core.view.widget.exdialog.ExitDialogCtrl;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.MessageRequest;

import org.json.JSONObject;

/**
 * The "exit" button of a server message: closes the message and, like the "exit" action of the
 * exit dialog's elements, answers an open exit dialog with "exit", so that the game gets its
 * exit result and quits.
 */
public class ExitAction extends MsgAction {

	private static final String TAG = "Exit";

	public ExitAction(JSONObject config, MessageRequest msgInfo) {
		super(config, msgInfo);
	}

	@Override
	protected void doAction() {
		closeAfterClick = true;
		Logger.debug(TAG, "action", "");
		ExitDialogCtrl.close(true);
	}
}
