/*
 * Feeds message rows to a ListView: each row is a map from the KEY_ constants to a value, and
 * every getView call builds a fresh MsgListItem and binds each keyed value into it. The item list
 * is shared with the caller, and rows are appended on the main thread through the global handler,
 * so the list only changes where the ListView reads it.
 */
package cn.uc.gamesdk.core.footer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import cn.uc.gamesdk.lib.global.GlobalVars;

import java.util.List;
import java.util.Map;

public class MsgListAdapter extends BaseAdapter implements ListAdapter {

    private static final String TAG = "MsgListAdapter";

    public static final int KEY_UNREAD = 1;

    public static final int KEY_TITLE = 2;

    public static final int KEY_TIME = 3;

    public static final int KEY_CONTENT = 5;	//消息Id

    public static final int KEY_TYPE = 6;

    /**
     * Shared by reference with the list view that created the adapter; its rows are the maps built
     * there.
     */
    private List<Map<Integer, Object>> items;

    /**
     * Order in which getView binds a row's fields; a row's size decides how many of these keys are
     * used.
     */
    private int[] keys;

    private Context context;

    public MsgListAdapter(Context context, List<Map<Integer, Object>> items, int[] keys) {
        this.context = context;
        this.items = items;
        this.keys = keys;
    }

    public void addItem(final Map<Integer, Object> item) {
        // Posting moves both the append and the change notice onto the handler's thread, so a
        // loader running on a background thread can call this.
        GlobalVars.globalHandler.post(new Runnable() {
            public void run() {
                items.add(item);
                notifyDataSetChanged();
            }
        });
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int pos, View view, ViewGroup viewGroup) {
        // The row count and position let the item draw a top divider for every row but the first
        // and a bottom divider only on the last; the recycled view argument is not reused.
        MsgListItem item = new MsgListItem(context, this.getCount(), pos);
        Map<Integer, Object> entry = this.items.get(pos);
        for (int i = 0; i < entry.size(); i++) {
            item.bindField(keys[i], entry.get(keys[i]));
        }

        StateListDrawable bg = new StateListDrawable();
        ColorDrawable normal = new ColorDrawable(Color.WHITE);
        ColorDrawable pressed = new ColorDrawable(0xffeeeeee);
        // Pressed-and-enabled shows light grey; the empty state set matches every state, so it
        // must be added last to act as the white default.
        bg.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
        bg.addState(new int[] {}, normal);
        item.setBackgroundDrawable(bg);
        return item;
    }

}
