package cn.uc.gamesdk.core.view.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import cn.uc.gamesdk.core.footer.MsgInboxHelper;
import cn.uc.gamesdk.lib.data.menu.model.MenuItemModel;
import cn.uc.gamesdk.lib.data.menu.model.MenuModel;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class BasicMenuCtrl {

	private static final String LOG_TAG = "BasicMenuViewCtrl";

	public static final int CODE_FIRST = 3277968;
	public static final int CODE_SECOND = 3277970;
	public static final int CODE_THIRD = 3277974;
	public static final int CODE_FOURTH = 2310708;
	public static final int CODE_FIFTH = 2310691;

	public static final String HIDDEN_KEY = "hidden";
	/**
	 * 用于记录各个功能按钮目前的状态，false标志无消息，隐藏小气泡和按钮闪动
	 */
	private static final Map<String, Boolean> statusMap = new HashMap<String, Boolean>();
	/**
	 * 当有消息时记录各个功能的MsgID
	 */
	private static final Map<String, Set<String>> businessMsgs = new HashMap<String, Set<String>>();

	protected Context context;
	protected MenuView menuView;
	protected MenuModel menuModel;
	/**
	 * 业务模块处理结点被点击的监听器，主要负责模块的发起
	 */
	protected OnClickListener clickListener;

	/**
	 * Receives "uc.bubble.update.action" broadcasts carrying "business", "show" and an optional
	 * "msgId", and keeps statusMap, businessMsgs and the bubbles in step; the whole update runs
	 * under the statusMap lock.
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (statusMap) {
				String business = intent.getStringExtra("business");
				boolean show = intent.getBooleanExtra("show", false);
				boolean success = true;
				if (show) {// 看小气泡
					success = true;// 有需要处理的业务
					String msgId = intent.getStringExtra("msgId");
					if (StringUtils.isNotEmpty(msgId)) {
						Set<String> ids = businessMsgs.get(business);
						if (ids == null) {
							ids = new HashSet<String>();
							businessMsgs.put(business, ids);
						}
						ids.add(msgId);
					}
					statusMap.put(business, true);
					updateBusinessState(business, true);
				} else {// 隐藏小气泡

					// A hide request only takes effect when no key of the form business + "_" is
					// still marked true, so one cleared message leaves the bubble up while sibling
					// messages remain.
					if (!isBusinessShown(business)) {// 业务存在且没有消息时隐藏
						sendMessages(business, "st_msg_close_%s");
						businessMsgs.remove(business);
						statusMap.put(business, false);
						updateBusinessState(business, false);
						success = false;// 没有需要处理的业务
					}
				}

				// success stays true when the hide was refused, so the item is re-marked selected
				// rather than left as it was.
				setItemSelected(business, success);

				// 发送广播更新浮标按钮
				Intent i = new Intent("uc.bubble.floater.update.action");
				// Every update, shown or hidden, is followed by a broadcast so the floating button
				// can redraw.
				BasicMenuCtrl.this.context.sendBroadcast(i);
			}
		}

	};

	public BasicMenuCtrl(Context ctx, String pageName,
			OnClickListener clickListener) {
		this.context = ctx;
		this.clickListener = clickListener;
	}

	/**
	 * This constructor wraps the listener so each click first reports "st_msg_c_<msgId>" for the
	 * item's pending messages, then forwards the click.
	 */
	public BasicMenuCtrl(Context ctx, final OnClickListener clickListener) {
		this.context = ctx;

		this.clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发点统计信息
				MenuItemModel itemModel = (MenuItemModel) v.getTag();
				String key = itemModel.getAction().getKey();
				sendMessages(key, "st_msg_c_%s");
				clickListener.onClick(v);
			}
		};

		// The order matters: the model and view must exist before broadcasts can call
		// setItemSelected, and the receiver must be registered before the unread check can trigger
		// one.
		initMenu();
		registerStatusReceiver();
		checkUnreadMsg();
	}

	/**
	 * Reports one stat per recorded message id for the key, for example "st_msg_close_42" for id
	 * 42; nothing is sent unless the key has ids and its status is true.
	 */
	private void sendMessages(String key, String template) {
		if (template != null && key != null) {
			boolean hasMsg = statusMap.get(key) == null ? false : statusMap
					.get(key);
			if (businessMsgs.containsKey(key) && hasMsg) {
				Set<String> msgs = businessMsgs.get(key);
				if (msgs != null) {
					// 浮标消息关闭点统计
					if (StringUtils.isEqual(template, "st_msg_close_%s")) {
						if (hasMsg) {
							for (String msg : msgs) {
								StatsReporter.report(String.format(template, msg));
							}
						}
					} else {
						for (String msg : msgs) {
							StatsReporter.report(String.format(template, msg));
						}
					}
				}
			}
		}
	}

	/**
	 * 根据功能按钮KEY判断该业务模块是否显示
	 */
	private boolean isBusinessShown(String business) {
		// Matches only keys that start with business + "_", so a key equal to the business name
		// itself never counts.
		boolean result = false;
		synchronized (statusMap) {
			Set<String> keys = statusMap.keySet();
			for (String key : keys) {
				if (key == null) {
					continue;
				}
				// Unboxing assumes no null values; every put in this class stores a literal true
				// or false.
				boolean val = statusMap.get(key);
				if (key.startsWith(business + "_") && val) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Takes everything before the last underscore, so "gift_a_7" gives "gift_a"; no underscore, or
	 * one at index 0, gives "".
	 */
	private String getBusinessName(String id) {
		String business = "";
		if (StringUtils.isNotEmpty(id)) {
			// business_MsgId
			int index = id.lastIndexOf("_");
			if (index > 0) {
				business = id.substring(0, index);
			}
		}
		return business;
	}

	/**
	 * 为出现消息的业务增加气泡或隐藏的气泡
	 */
	private boolean updateBusinessState(String id, boolean hasMsg) {
		boolean result = false;
		String business = getBusinessName(id);
		if (StringUtils.isNotEmpty(business)) {
			if (!hasMsg) {// 看消息
				if (isBusinessShown(business)) {// 业务模块仍有消息
					statusMap.put(business, true);
					setItemSelected(business, true);
					result = true;
				} else {// 业务隐藏气泡
					sendMessages(business, "st_msg_close_%s");
					businessMsgs.remove(business);
					statusMap.put(business, false);
					setItemSelected(business, false);
					// Each level drops one underscore-suffix, so recursion ends after at most as
					// many steps as there are underscores.
					result = updateBusinessState(business, false);
				}
			} else {
				statusMap.put(business, true);
				setItemSelected(business, true);
				result = false;
			}
		}
		return result;
	}

	/**
	 * 创建功能模块的数据模型。
	 * <p/>
	 * 生成一个{@link MenuModel}的子类对象
	 */
	protected abstract MenuModel createModel();

	protected abstract void setItemSelected(String key, boolean selected);

	protected abstract boolean isMenuItem(View menuItem);

	/**
	 * 初始化菜单：{@link #createModel()}、
	 * {@link MenuView#setupMenu(MenuModel)}。
	 * <p/>
	 */
	private void initMenu() {
		menuModel = createModel();
		menuView = new MenuView(context, clickListener);
		menuView.setupMenu(menuModel);
	}

	private void registerStatusReceiver() {
		// Register receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction("uc.bubble.update.action");
		context.registerReceiver(statusReceiver, filter);
	}

	/**
	 * 通过Key查找视图中的子视图对象
	 */
	protected View findViewByTag(ViewGroup vg, String val) {
		View result = null;

		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			if (isMenuItem(v)) {
				Object o = v.getTag();
				result = (o != null && o.toString().equals(val)) ? v : result;
			} else if (v instanceof ViewGroup) {
				// A nested search result overwrites result here, but the loop stops as soon as it
				// is non-null.
				result = findViewByTag((ViewGroup) v, val);
			}
			if (result != null) {
				break;
			}
		}

		return result;
	}

	/**
	 * @return 返回菜单容器
	 */
	public MenuView getMenuView() {
		return menuView;
	}

	/**
	 * @return 返回菜单数据模型
	 */
	public MenuModel getMenuModel() {
		return menuModel;
	}

	/**
	 * 将内存中状态记录表中的显示状态更新到功能模块功能按钮上
	 */
	public final void refreshStatus() {
		synchronized (statusMap) {
			Set<String> keys = statusMap.keySet();
			for (String key : keys) {
				setItemSelected(key, statusMap.get(key));
			}
		}
	}

	/**
	 * 未读消息提示，BasicMenuCtrl构造时调用
	 */
	private void checkUnreadMsg() {
		// 判断是否有未读消息
		MsgInboxHelper.checkUnread();
	}

	/**
	 * Unregistering twice, or before registering, throws; that exception is caught and only
	 * logged.
	 */
	public void unregisterStatusReceiver() {
		try {
			context.unregisterReceiver(statusReceiver);
		} catch (Exception e) {
			Logger.warn(LOG_TAG, "unRegisterBroadcast", "未注册广播");
		}
	}

}
