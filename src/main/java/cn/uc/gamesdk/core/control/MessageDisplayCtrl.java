/*
 * Base helpers around the message DAO. They count messages by business and display mode, update
 * one field across a set of businesses, and replay the stored queue to DisplayManager.
 * getMessageCount and queryMessageCount make the same DAO call.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.display.DisplayManager;
import cn.uc.gamesdk.core.display.DisplayModeMgr;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.Queue;

/**
 * 消息控制显示
 * 
 */
public class MessageDisplayCtrl {

	private static final String TAG = "MessageDisplayCtrl";

	public static int getMessageCount(String business, int displayMode) {
		return AccountCache.getMessageDao().countMessages(business, displayMode);
	}

	public static int countMessages(final String field,
			final String[] businesses) {
		int dbCount = 0;
		// An empty array returns 0 without touching the DAO. Businesses are joined with commas, so
		// {"a","b"} becomes "a,b". The template names of group "5" are joined the same way and
		// passed along, and the DAO's return value becomes the result.
		if (businesses.length > 0) {
			
			String hasReadUntemplate = StringUtils.joinList(DisplayModeMgr
					.getInstance().getTemplateNames("5"),
					",");
			
			dbCount = AccountCache.getMessageDao().updateMessages(field,
					StringUtils.joinArray(businesses, ","), hasReadUntemplate,GlobalVars.ucid);
		}
		return dbCount;
	}

	/**
	 * 分发缓冲池中的消息
	 */
	public static void dispatchQueuedMessages() {
		// Reads the queue (queryAll(true)) and displays it on a new thread, so the caller
		// is never blocked.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Queue<MessageRequest> queue = AccountCache.getMessageDao()
						.queryAll(true);
				// A null or empty queue displays nothing.
				if (null != queue && queue.size() > 0) {
					for (MessageRequest message : queue) {
						DisplayManager.getInstance().display(message);
					}
				}
			}
		}).start();
	}


	/**
	 * @param field
	 * @param business
	 */
	public static void countSingleMessage(final String field,
			final String business) {
		// Wraps a single business in an array. The count that countMessages returns is dropped.
		countMessages(field, new String[] { business });
	}

	public static int queryMessageCount(String business, int displayMode) {
		return AccountCache.getMessageDao().countMessages(business, displayMode);
	}

}
