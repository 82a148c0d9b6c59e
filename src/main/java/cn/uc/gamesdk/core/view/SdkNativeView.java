/*
 * Shows the message inbox as a bridge-based view with containerMode 2 and business "msgInbox".
 * initUI puts a transparent root layout, the inherited top bar, and a MsgListView placed below
 * that bar. Tapping a message marks it read in the list, the item and the message DAO, reports
 * stats, clears the unread bubble when nothing unread remains, and runs the action built by
 * MsgActionFactory. The right button and an unhandled back key close windows through SdkViewCtrl.
 * Most lifecycle hooks are left empty.
 */
package cn.uc.gamesdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.core.config.TbUiConfig;
import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.footer.MsgInboxHelper;
import cn.uc.gamesdk.core.footer.MsgListItem;
import cn.uc.gamesdk.core.footer.MsgListView;
import cn.uc.gamesdk.core.msgaction.MsgAction;
import cn.uc.gamesdk.core.msgaction.MsgActionFactory;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 原生消息view
 * 内含一个listView
 */
public class SdkNativeView extends BaseBridge {

	private static final String TAG = "SdkNativeView";

	public SdkNativeView(Activity activity, Bundle bundle){
		super(activity);
		// business is set before initUI because topBar looks up its UI config by it, and jumpToH5
		// compares against it.
		containerMode = 2;
		business = "msgInbox";
		initUI("");
	}

	@Override
	public synchronized void addView() {
		super.addView();
		// The open-page statistic is reported only after the base class has added the view.
		StatsReporter.report("st_messP_s");
	}

	@Override
	protected void clickLeftBtnAction() {
		super.clickLeftBtnAction();
	}

	@Override
	protected void clickRightBtnAction() {
		final SdkViewCtrl win = SdkViewCtrl.getInstance();
		//关闭当前窗口
		win.finish();
	}

	@Override
	public void finish() {
		removeView();
		this.onDestroy();
	}

	@Override
	public void initUI(String showMessage) {
		// An existing rootLayout is kept. A new transparent one is created only when none exists
		// yet.
		if (rootLayout == null) {
			rootLayout = new RelativeLayout(getActivity());
			rootLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		super.initUI(showMessage);
		topBarView.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		//初始化messageListView
		MsgListView msgList =  new MsgListView(activity);
		msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (parent instanceof MsgListView) {
					MsgListView list = (MsgListView) parent;
					HashMap<Object, Object> map = (HashMap<Object, Object>) list.getItemAtPosition(position);
					// Key 1 of the row map holds the unread flag. The first tap on an unread row
					// reports the unread-click statistic and sets the flag to false; later taps
					// report the read-click statistic.
					if ((Boolean) map.get(1)) {
						StatsReporter.report("st_messP_uRead_c");
						map.put(1, false);
					} else {
						StatsReporter.report("st_messP_aRead_c");
					}
					// Once no unread rows remain, the unread bubble is turned off.
					if (list.hasUnread() == false) {
						MsgInboxHelper.sendBubbleUpdate(false);
					}
				}
				if (view instanceof MsgListItem) {
					MsgListItem item = (MsgListItem) view;
					//从item取出需要的数据
					JSONObject action = item.getClickAction();
					// The request is built from the tapped item, using its type and taking its
					// extra as the message id.
					MessageRequest msg = new MessageRequest();
					msg.setType(item.getType());
					msg.setMsgId(item.getExtra());
					//更新请求参数
					item.bindField(1, false);
					AccountCache.getMessageDao().updateMessageState(msg.getType(), msg.getMsgId());
					MsgAction act = MsgActionFactory.getInstance().create(action, msg);
					// The factory may return null; then the tap has no further effect.
					if (act != null) {
						act.execute();
					}
				}
			}
		});
		// Without a top bar, the list fills the root from the top.
		if (topBarView != null) {
			listParams.addRule(RelativeLayout.BELOW, topBarView.getId());
		}

		rootLayout.addView(msgList, listParams);
	}

	@Override
	protected void jumpToH5(String url, String data) {
		//如果H5跳本页，不处理
		if (!StringUtils.isEqual(url, business) && StringUtils.isNotEmpty(url + data)) {
			super.jumpToH5(url, data);
			this.removeView();

		}
	}
	@Override
	protected View topBar(String showConnectError) {
		topBarView = super.topBar(showConnectError);
		this.setUIConfig(TbUiConfig.getUiConfigByBusiness(business));
		return topBarView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the base class did not handle the key, every SDK window is closed. The method always
		// returns true.
		boolean ret = super.onKeyDown(keyCode, event);
		if (!ret) {
			//如果没被处理，则关闭所有窗口
			SdkViewCtrl win = SdkViewCtrl.getInstance();
			win.closeAll();
		}
		//返回键始终视为已处理
		return true;
	}

	/**
	 * These lifecycle and keyboard hooks are deliberately left empty for this view.
	 */
	@Override
	public void onLowMemory() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onKeyboardHide() {
	}

	@Override
	public void onKeyboardShow() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
	}

}
