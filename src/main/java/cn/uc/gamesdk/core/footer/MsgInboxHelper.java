/*
 * Bridges the message inbox UI to the local message store: it inserts fetched JSON message arrays,
 * reads pages of messages and signals the floating bubble buttons by broadcast. Every method gets
 * its store from AccountCache, so the account's message DAO must be available before any call.
 * checkUnread does its lookup on a new thread and only ever broadcasts show=true, so hiding the
 * badge needs an explicit sendBubbleUpdate(false).
 */
package cn.uc.gamesdk.core.footer;

import android.content.Intent;

import cn.uc.gamesdk.core.display.DisplayModeMgr;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.data.dao.MessageDao;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.global.GlobalVars;

import java.util.Queue;

import org.json.JSONArray;

public class MsgInboxHelper {

    /**
     * 每页加载的消息数量
     */
    public static final int PAGE_SIZE = 30;

    /**
     * 插入消息数组中的消息条目到本地库中
     * @param msgArray 要插入的消息数组
     * @return 插入成功的条目数量
     */
    public static int insertMessages(JSONArray msgArray) {
        int count = 0;
        MessageDao store = AccountCache.getMessageDao();
        // A null or empty array skips the store and yields 0; otherwise the count is whatever the
        // DAO's insert reports.
        if (msgArray != null && msgArray.length() > 0) {
            count = store.insert(msgArray);
        }
        return count;
    }

    /**
     * 分页查询消息列表
     * @param offset 从指定位置开始检索
     * @return 查询到的消息列表
     */
    public static Queue<MessageRequest> queryMessages(int offset) {
        MessageDao store = AccountCache.getMessageDao();
        // Pages are addressed by offset: the caller passes how many rows it already holds, e.g. 30
        // after the first page, to get the next PAGE_SIZE rows.
        return store.query(DisplayModeMgr.getInstance().getTemplateNames("0"),
                true, 1, offset, PAGE_SIZE);
    }

    /**
     * 查询当前是否存在未读消息
     * 如果存在，则主动更新气泡右下角显示
     */
    public static void checkUnread() {
        // Runs off the calling thread so the query does not block it; an empty result leaves the
        // badge untouched rather than hiding it.
        new Thread(new Runnable() {
                    public void run() {
                        MessageDao store = AccountCache.getMessageDao();
                        Queue<MessageRequest> queue = store.query(DisplayModeMgr
                                .getInstance().getTemplateNames("0"), true, 4, -1, -1);
                        if (!queue.isEmpty()) {
                            sendBubbleUpdate(true);
                        }
                    }
                }).start();
    }

    /**
     * 向所有的气泡按钮发送广播，更新气泡右下角的显示状态
     * @param show true，显示；false，隐藏
     */
    public static void sendBubbleUpdate(boolean show) {
        Intent intent = new Intent("uc.bubble.update.action");
        intent.putExtra("business", "msgInbox");
        intent.putExtra("show", show);
        // Receivers tell this update apart by the business extra; GlobalVars.context must already
        // be set or this throws.
        GlobalVars.context.sendBroadcast(intent);
    }

}
