/*
 * Shows the message inbox as a list that loads further pages when the user pulls past the bottom.
 * The constructor sets up a shared row list, the adapter and a LoadMoreFooter, then starts the
 * first load. refreshMessages runs on a new thread, stores the removal ids, then loadMessages
 * reads the next page at loadedCount and appends rows through the adapter. Touch handling tracks
 * an upward drag at the end of the list and turns it into footer bottom margin; on release it
 * triggers a refresh past the threshold and lets the Scroller animate the margin back to zero.
 */
package cn.uc.gamesdk.core.footer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import cn.uc.gamesdk.core.msgtips.MsgTipsConfig;
import cn.uc.gamesdk.lib.model.MessageRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

@SuppressLint("ClickableViewAccessibility")
public class MsgListView extends ListView implements AbsListView.OnScrollListener{

    /**
     * Finger travel is divided by this, so a 90px drag moves the footer by 50px.
     */
    private static final float PULL_RESISTANCE = 1.8f;

    /**
     * Footer margin, in pixels, beyond which a release loads more.
     */
    private static final int REFRESH_THRESHOLD = 50;

    public static final int ITEM_HEIGHT = 56;

    private static final String TAG = "MsgListView";

    private MsgListAdapter adapter = null;

    private List<Map<Integer, Object>> messages = null;

    /**
     * Column order for each row; loadMessages puts the message id under KEY_CONTENT and the
     * encoded content under KEY_TITLE, which MsgListItem parses for the title.
     */
    private int[] keys = { MsgListAdapter.KEY_CONTENT, MsgListAdapter.KEY_UNREAD,
            MsgListAdapter.KEY_TITLE, MsgListAdapter.KEY_TIME, MsgListAdapter.KEY_TYPE };

    private Scroller scroller = null;

    private boolean footerAdded = false;

    private LoadMoreFooter footer = null;

    /**
     * -1 means no touch position has been recorded yet.
     */
    private float lastY = -1;

    /**
     * True until the first page has loaded; a short first page ends paging.
     */
    private boolean firstLoad = true;

    private boolean pullEnabled = false;

    /**
     * Rows appended so far, used as the offset for the next page query.
     */
    private int loadedCount = 0;

    /**
     * Volatile because the loader thread clears it while the UI thread tests it to skip
     * overlapping refreshes.
     */
    private volatile boolean loading = false;

    /**
     * Latest count from onScroll, footer included, so totalItemCount - 1 is the footer's position.
     */
    private int totalItemCount = 0;


    public MsgListView(Context context) {
        super(context);
        this.setBackgroundColor(Color.WHITE);
        this.messages = new ArrayList<Map<Integer, Object>>();
        scroller = new Scroller(context, new DecelerateInterpolator());
        super.setOnScrollListener(this);
        footer = new LoadMoreFooter(context);
        // Must come after the footer exists, since it shows the footer and sets its click
        // listener.
        this.setPullMode(true);
        adapter = new MsgListAdapter(this.getContext(), this.messages, keys);
        this.setAdapter(adapter);
        this.setDivider(null);
        this.setDividerHeight(1);
        this.cancelLongPress();
        this.setCacheColorHint(0);
        this.setSmoothScrollbarEnabled(true);
        this.setBackgroundColor(Color.WHITE);
        // Starts loading the first page in the background.
        this.refreshMessages();
    }

    private void movePull(float delta) {
        // Adds delta to the current margin; a margin of 30 and delta of 25 give 55, which is over
        // the threshold of 50 and picks state 1, while 45 would pick state 0.
        int currentBottom = (int) delta + footer.getBottomMargin();
        footer.setState(pullEnabled ? 1 : 0);
        if (pullEnabled) {
            if (currentBottom > REFRESH_THRESHOLD) {
                footer.setState(1);
            } else {
                footer.setState(0);
            }
        }
        footer.setBottomMargin(currentBottom);
    }

    private void setPullMode(boolean enabled) {
        this.pullEnabled = enabled;
        if (enabled) {
            footer.show();
            footer.setState(0);
            footer.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    MsgListView.this.refreshMessages();
                }
            });
        }
    }

    private int loadMessages() {
        int count = 0;
        // Queries one page starting after the rows already loaded.
        Queue<MessageRequest> messages = MsgInboxHelper.queryMessages(loadedCount);
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        if (messages != null && messages.size() > 0) {
            count = messages.size();
            boolean hasUnread = false;
            for (MessageRequest message : messages) {
                Map<Integer, Object> row = new HashMap<Integer, Object>();
                boolean unread = message.getState() == 0;
                hasUnread |= unread;
                String content = message.getContent();
                String title = message.getMsgId();
                int type = message.getType();
                calendar.setTimeInMillis(message.getTime());
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // Adds the year only when it differs from the current one: month 3, day 5 at 9:07
                // becomes 03-05 09:07 in the current year and gets a leading year otherwise.
                String time = year != curYear ?
                        String.format("%d-" + "%02d-%02d %02d:%02d", year, month, day, hour, minute) :
                        String.format("%02d-%02d %02d:%02d", month, day, hour, minute);
                row.put(keys[0], title);
                row.put(keys[1], unread);
                row.put(keys[2], content);
                row.put(keys[3], time);
                row.put(keys[4], type);
                // Posted to the main thread, so the list may grow after this method returns, while
                // loadedCount is counted here at once.
                this.adapter.addItem(row);
                loadedCount++;
            }
            // Any unread message in this page turns the bubble badge on; a page with none leaves
            // it unchanged.
            if (hasUnread) {
                MsgInboxHelper.sendBubbleUpdate(true);
            }
        }
        return count;
    }

    private void springBack() {
        int bottomMargin = footer.getBottomMargin();
        if (bottomMargin > 0) {
            // Animates the margin from its value down to 0 over 400ms; computeScroll applies each
            // step.
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    private void refreshMessages() {
        // Skips a new load while one is running; the flag is cleared in finally even if loading
        // throws.
        if (loading) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    footer.setState(2);
                    // Stores the array from MsgTipsConfig before reading, so the page query sees
                    // it.
                    MsgInboxHelper.insertMessages(MsgTipsConfig.getRemoveMsgIdArray());
                    int messagesLen = loadMessages();
                    // A first page shorter than PAGE_SIZE means there is nothing more: state 5
                    // when empty, 4 otherwise, and pulling is switched off. Later loads choose 0
                    // when rows arrived and 3 when none did.
                    if (firstLoad && messagesLen < MsgInboxHelper.PAGE_SIZE) {
                        if (messagesLen == 0) {
                            footer.setState(5);
                        } else {
                            footer.setState(4);
                        }
                        MsgListView.this.setPullMode(false);
                    } else if (messagesLen > 0) {
                        footer.setState(0);
                    } else {
                        footer.setState(3);
                    }
                    firstLoad = false;
                } finally {
                    loading = false;
                }
            }
        }).start();
    }

    public boolean hasUnread() {
        boolean hasUnread = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are the HashMaps built in loadMessages, so the unread flag is a Boolean.
            if ((Boolean) ((HashMap<?, ?>) adapter.getItem(i)).get(MsgListAdapter.KEY_UNREAD)) {
                hasUnread = true;
                break;
            }
        }
        return hasUnread;
    }

    @Override
    public void computeScroll() {
        // While the spring-back animation runs, its current value is copied into the footer margin
        // and another frame is requested.
        if (scroller.computeScrollOffset()) {
            footer.setBottomMargin(scroller.getCurrY());
            postInvalidate();
        }

        super.computeScroll();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (pullEnabled) {
            // Covers event streams whose first event seen here is not ACTION_DOWN.
            if (lastY == -1) {
                // save the first position of a click
                lastY = ev.getRawY();
            }
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Negative when the finger moves up; the pull is applied only at the end of
                    // the list, and only when moving up or while the footer is already stretched.
                    final float deltaY = ev.getRawY() - lastY;
                    int lastVisibleItemIndex = MsgListView.this.getLastVisiblePosition();
                    lastY = ev.getRawY();
                    if (lastVisibleItemIndex == totalItemCount - 1 && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                        movePull(-deltaY / PULL_RESISTANCE);
                    }
                    break;
                default:
                    // Any other action, such as up or cancel, ends the gesture; at the list end a
                    // pull past the threshold starts a load, and the margin always springs back.
                    lastY = -1; // reset
                    int lastVisibleItem = MsgListView.this.getLastVisiblePosition();
                    if (lastVisibleItem == totalItemCount - 1) {
                        if (pullEnabled && footer.getBottomMargin() > REFRESH_THRESHOLD) {
                            // pulled past the threshold, load more
                            this.refreshMessages();
                        }
                        springBack();
                    }
                    break;

            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once and before the adapter, which ListView on older API levels
        // requires.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer);
        }
        super.setAdapter(adapter);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept so onTouchEvent can tell when the last position, the footer, is visible.
        this.totalItemCount = totalItemCount;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
