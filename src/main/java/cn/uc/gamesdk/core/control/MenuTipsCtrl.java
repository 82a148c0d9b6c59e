/*
 * Keeps the unread-count bubble on the floating menu in step with the stored messages.
 * updateTipsNumber marks one business's messages as read through the inherited counting helpers,
 * then broadcasts a hide update on the global handler. getNotificationNumber reads a stored count
 * for a business.
 */
package cn.uc.gamesdk.core.control;

import android.content.Intent;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;

/**
 * 菜单悬浮item上消息数的显示控制类
 */
public class MenuTipsCtrl extends MessageDisplayCtrl {

	private static String TAG = "MenuMsgDisplayCtrl";
	private static byte[] LOCK = new byte[1];
	private static boolean enabled = false;

	/**
	 * 更新mixMsgCount的数目
	 * 
	 * @param business
	 */
	public static synchronized void updateTipsNumber(final String business) {

		Logger.log(TAG, "updateMenuTipsNumber", "business:" + business);
		// An empty business name and the inbox business are both skipped, so neither one triggers
		// a read update or a broadcast.
		if (StringUtils.isNotEmpty(business) && !StringUtils.isEqual(business, "msgInbox")) {
			// 更新已读数目
			countSingleMessage("has_read", business);

			// 更新菜单栏上的悬浮item信息数的显示
			GlobalVars.globalHandler.post(new Runnable() {
				@Override
				public void run() {
					// Sent from the handler's thread with show set to false, which asks receivers
					// to hide the bubble for this business.
					Intent intent = new Intent("uc.bubble.update.action");
					intent.putExtra("business", business);
					intent.putExtra("show", false);
					GlobalVars.context.sendBroadcast(intent);
				}
			});
		}
		return;
	}

	/**
	 * 获取菜单栏上的hasread即未读数
	 * 
	 * @param business
	 * @return
	 */
	public static int getNotificationNumber(String business) {
		int number = 0;
		synchronized (LOCK) {
			// Returns 0 when business is empty or ucid is 0. Otherwise it counts that business's
			// messages of display mode 4. This lock is separate from the class lock that
			// updateTipsNumber holds.
			if (StringUtils.isNotEmpty(business) && GlobalVars.ucid != 0) {
				number = getMessageCount(business, 4);
				Logger.log(TAG, "getNotificationNumber", "business is:"
						+ business + "business is:" + business + " number is:"
						+ number);
			}
		}
		return number;
	}
}
