package cn.uc.gamesdk.core.view.widget.qqlogin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.uc.gamesdk.core.view.widget.ctrl.Callback;

import java.util.List;
import java.util.Map;

/**
 * The adapter of the QQ login history list. Each item is a map whose entries are stored under
 * the given keys; each row is a new QqLoginHistoryListItemLayout that reports to the callback.
 * The count is read from the list each time, so removing an item and calling
 * notifyDataSetChanged is enough.
 */
public class HistoryListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Kept by reference, not copied: the caller's later removals show after notifyDataSetChanged.
	 */
	private final List<Map> items;
	private final int[] keys;
	private final Callback<Integer> callback;

	public HistoryListAdapter(Context context, List<Map> items, int[] keys, Callback<Integer> callback) {
		super();
		this.context = context;
		this.items = items;
		this.keys = keys;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each bind builds a fresh row with the current position.
		QqLoginHistoryListItemLayout row = new QqLoginHistoryListItemLayout(context, position);
		row.setCallback(callback);
		Map item = items.get(position);
		for (int key : keys) {
			// A key missing from the item map passes null to update.
			row.update(key, item.get(key));
		}
		return row;
	}
}
