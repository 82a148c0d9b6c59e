/*
 * Notice for the before-login show time; its follow-up marks it shown, then starts login through
 * LoginFacade.
 */
package cn.uc.gamesdk.core.view.notice;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import cn.uc.gamesdk.core.login.LoginFacade;

public class BeforeLoginNotice extends BaseNotice {

	
	public BeforeLoginNotice(Bundle args) {
		super(args);
	}

	@Override
	public String getName() {
		return NoticeController.ShowTime.BEFORE_LOGIN;
	}
	protected SparseArray<String> createMessages(){
		messages=new SparseArray<String>();
		messages.put(NoticeController.NoticeCode.CLOSE, "st_notice_beforeLogin_close_c");
		messages.put(NoticeController.NoticeCode.SHOWN, "st_notice_beforeLogin_p");
		return messages;
	}

	@Override
	public void onShow(Context context) {
		NoticeController.markShown(context, getName());
		// Because this is the follow-up, login starts only after the notice is closed or skipped.
		LoginFacade.login();
	}

}
