/*
 * Feeds a list of history records, each a map from integer keys to values, into rows of
 * UserHistoryItemView. Every getView call builds a new row, attaches the shared delete callback
 * and copies the record's values in the order given by keys. The row count is cached from the list
 * size when the adapter is built or when setHistory is called.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import cn.uc.gamesdk.core.view.widget.ctrl.Callback;

import java.util.List;
import java.util.Map;

public class UserHistoryListAdapter extends BaseAdapter implements ListAdapter{

    private static final String TAG = "UserHistorylistAdapter";
    public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	private Context context;
	private List<Map<Integer, Object>> historyList;
	/**
	 * Cached size. Items added to or removed from the list afterwards are not counted until
	 * setHistory is called again.
	 */
	private int count = 0;
	private Callback<Integer> callback;
	private int[] keys;
	public UserHistoryListAdapter(Context context, List<Map<Integer, Object>> historyList, int[] keys,
			Callback<Integer> callback) {
		super();
		this.context = context;
		this.historyList = historyList;
		this.keys = keys;
		this.callback = callback;
		count = historyList.size();
	}
	
	/**
	 * Swaps the list and recounts it. No notifyDataSetChanged call is made here.
	 */
	public void setHistory(List<Map<Integer, Object>> historyList){
		this.historyList = historyList;
		count = this.historyList.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is built on every call and convertView is ignored. The position is passed to
		// the row along with the shared delete callback.
		UserHistoryItemView view = new UserHistoryItemView(context, position);
		view.setOnDeleteListener(callback);
		Map<Integer, Object> item = historyList.get(position);
		// Runs item.size() times and indexes keys by position, so keys needs at least as many
		// entries as each map. For example, with keys {5, 9} and a two-entry map, it calls
		// updateItem(5, item.get(5)) and then updateItem(9, item.get(9)).
		for (int i = 0; i < item.size(); i++) {
			view.updateItem(keys[i], item.get(keys[i]));
		}
		return view;
	}
}
