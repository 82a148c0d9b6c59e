/*
 * Shows the saved login accounts in a list dialog and reports the user's choice through a
 * Callback<Integer>. setAccounts must supply the list before show, which builds a new AlertDialog
 * on each call and turns every account into a row map. Clicking a row closes the dialog and
 * returns that account with RESULT_SELECTED. A row's delete request asks for confirmation, removes
 * the account from storage and from both in-memory lists, then calls refreshAfterRemove.
 * dismissAction carries state from the delete flow to the dismiss listener, and the accounts list
 * is the caller's own list, changed in place.
 */
package cn.uc.gamesdk.core.view.widget.qqlogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.uc.gamesdk.core.view.widget.ctrl.Callback;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.model.QqAccount;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示历史登录账号的对话框<br>
 *
 */
@SuppressLint("UseSparseArrays")
public class QqLoginHistoryListDialog {
	private static final String TAG = "QqLoginHistoryListDialogCtrl";// 日志标识
	/** 点击了历史用户的回调处理代码 */
	public static final int RESULT_SELECTED = 0x1;
	private static final String SCROLL_IMAGE_FILE = "scroll.9.png";
	private static final String DIALOG_BG_FILE = "dialog_bg.9.png";
	ImageView imageView;

	private Activity activity;
	// 属性
	private List<QqAccount>accounts;
	private int leftMargin = 25;
	private int rightMargin = 25;
	private int topMargin = 30;
	private int bottomMargin = 30;
	/**
	 * Number of rows shown before the list stops growing and scrolls; it is also the upper bound
	 * checked in refreshAfterRemove.
	 */
	private int maxVisibleItems = 5;

	private AlertDialog dialog = null;
	private AlertDialog.Builder builder;
	private LinearLayout container = null;
	private ListView listView = null;
	private HistoryListAdapter adapter = null;
	private Callback<Integer> callback;
	/**
	 * 0 means the current account was deleted and closing should select the first remaining
	 * account; RESULT_SELECTED means closing does nothing more.
	 */
	private int dismissAction = RESULT_SELECTED;

	/**
	 * True from dialog.show() until the dismiss listener runs.
	 */
	public boolean showing = false;

	public QqLoginHistoryListDialog(Activity activity, Callback<Integer>callback) {
		this.activity = activity;
		builder = new AlertDialog.Builder(activity);
		this.callback = callback;
	}

	/**
	 * 删除其中某一列之后的刷新操作
	 */
	private void refreshAfterRemove() {
		// Runs after a deletion. With 2 to 4 accounts left (below maxVisibleItems), the list is
		// resized to fit exactly; for example, 3 left gives scale(itemHeight) * 3. Then code 5 and
		// the first account are reported and the dialog closes. With 1, or 5 or more, left, this
		// block does nothing.
		if (accounts.size() > 1 && accounts.size() < maxVisibleItems) {// 账号的条数大于1，小于最大显示条数
			// 重新改变父窗口的大小，使其刚好可以容纳留列表项
			int listHeight = DimenUtils.scale(QqLoginHistoryListItemLayout.itemHeight)
					* accounts.size();			
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					listHeight, Gravity.CENTER);
			containerParams.setMargins(leftMargin, topMargin, rightMargin,
					bottomMargin);
			container.removeAllViews();
			container.addView(listView, containerParams);
			container.invalidate();
			dialog.setContentView(container);
			callback.onResult(5, accounts.get(0));
			dialog.dismiss();
		}
		if (accounts.size() <= 0) {
			// Reset before dismissing so that the dismiss listener does not read accounts.get(0)
			// from the now empty list; code 4 with null reports that no account is left.
			dismissAction = RESULT_SELECTED;
			callback.onResult(4, null);
			dialog.dismiss();
		}
	}

	public AlertDialog.Builder getBuilder() {
		return builder;
	}

	public void show() {
		this.show("");
	}
	

	/**
	 * 显示对话框
	 */
	@SuppressWarnings("rawtypes")
	public void show(String currentUserId) {
		// Reset on every show so that a select-first action left over from an earlier dialog does
		// not carry over.
		dismissAction = RESULT_SELECTED;

		// 依据构造器生成基本对话框
		dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				showing = false;
				switch (dismissAction) {
				case 0:// 当前账号已被删除，关闭时选择第一个账号
					callback.onResult(QqLoginHistoryListDialog.RESULT_SELECTED, accounts.get(0));
					break;
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		// 设置对话框背景
		dialog.getWindow()
				.setBackgroundDrawable(
						WidgetDrawableUtil.loadResourceDrawable(activity, DIALOG_BG_FILE));
		// Width and flags are applied after the dialog is shown, and lp.flags = 0 clears every
		// window flag the dialog had.
		dialog.show();
		showing = true;
		// 设置对话框宽度
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = DimenUtils.scale(400);
		lp.flags = 0;
		window.setAttributes(lp);

		// 构造历史列表视图
		listView = new ListView(activity);
		// Each row is a map keyed 1 to 4, holding the nickname, the subtitle text, the
		// current-user flag and the QqAccount itself, with items and accounts kept in the same
		// order.
		final List<Map> items = new ArrayList<Map>();
		final int[] keys = new int[] { 1, 2, 3, 4 };
		for(QqAccount account : accounts){
			String gamerName = account.getNickName();
			String accountName = account.getLoginName();
			String accountId = "" + account.getUcid();
			gamerName = StringUtils.isBlank(gamerName) ? account.getNickName() : gamerName;
			// A blank nickname falls back to 玩家.
			gamerName = StringUtils.isBlank(gamerName) ? "玩家" : gamerName;
			// The subtitle is UC用户名：name when a login name exists. Otherwise it is 未设置UC用户名,
			// followed by the ucid in parentheses unless the ucid is 0. Example: empty login name
			// and ucid 42 give 未设置UC用户名(42).
			accountName = StringUtils.isEmpty(accountName) ? (accountId.equals("0") ? "未设置UC用户名" : "未设置UC用户名(" + accountId + ")" ) : "UC用户名：" + accountName;
			Map<Integer, Object> item = new HashMap<Integer, Object>();
			item.put(keys[0], gamerName);
			item.put(keys[1], accountName);
			// The current-user marker is set when the ucid text equals currentUserId; show()
			// without an argument passes an empty id.
			if(currentUserId != null && currentUserId.equals(accountId)){
				item.put(keys[2], true);// 当前用户的图标
			}else{
				item.put(keys[2], false);
			}
			item.put(keys[3], account);
			items.add(item);
		}
		// 根据列表视图构造适配器
		adapter = new HistoryListAdapter(activity, items, keys,
				new Callback<Integer>() {
					@Override
					public void onResult(Integer value, Object data) {
						switch (value) {
						case 1:// 删除按钮
							// 提示是否删除
							final int position = (Integer) data;
							AlertDialog.Builder deleteDialog = new AlertDialog.Builder(activity);
							deleteDialog.setMessage(String.format("确定要删除账号%s?", (String)items.get(position).get(keys[0])));
							deleteDialog.setCancelable(false);
							deleteDialog.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int id) {
											// Deleting the current account sets dismissAction so
											// that closing the dialog selects the first remaining
											// account.
											if((Boolean) items.get(position).get(keys[2])){
												dismissAction = 0;
											}
											Logger.debug(TAG, "DeleteListItem", "delete " + position);
											QqAccount account = (QqAccount) items.get(position).get(keys[3]);
											// Guest accounts are cleared from AppState; other
											// accounts lose both their cached account and their
											// login record.
											if(account.getType() == QqAccount.Type.GUEST){
												AppState.clearGuestAccount();
											}else{
												AccountCache.getInstance().removeAccount(account);
												AccountCache.getInstance().removeLoginRecord(account);
											}
											// position is an int, so both calls remove by index,
											// keeping items and accounts aligned before the
											// adapter refreshes.
											items.remove(position);
											accounts.remove(position);
											adapter.notifyDataSetChanged();
											refreshAfterRemove();
										}
									});
							deleteDialog.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int id) {
											dialog.cancel();
										}
									});
							deleteDialog.create().show();
							break;
						}
					}
				});
		// 通过反射替换列表的滚动条图片
		try {
			// Replaces the list's vertical scrollbar thumb by reading the private View fields
			// mScrollCache, scrollBar and mVerticalThumb. If any field is missing or inaccessible,
			// the error is logged and the default thumb stays.
			Field f1 = View.class.getDeclaredField("mScrollCache"); // 得到属性
			f1.setAccessible(true);// 修改范围
			Object mScrollCache = f1.get(listView);// 获取属性mScrollCache值

			Field f2 = f1.getType().getDeclaredField("scrollBar");
			f2.setAccessible(true);
			Object scrollBar = f2.get(mScrollCache);

			Field f3 = f2.getType().getDeclaredField("mVerticalThumb");// 获取Drawable
			f3.setAccessible(true);
			Drawable drawable = (Drawable) f3.get(scrollBar);

			// 设置drawable为滚动条图片
			f3.set(scrollBar, WidgetDrawableUtil.loadResourceDrawable(activity, SCROLL_IMAGE_FILE));
		} catch (Exception e) {
			Logger.error(TAG, "show", "替换对话框滚动条出错");
		}
		listView.setAdapter(adapter);// 设置适配器
		listView.cancelLongPress();// 取消长按
		listView.setCacheColorHint(0);// 去除底色误点背景颜色
		listView.setSmoothScrollbarEnabled(true);// 滚动平滑显示
		listView.setBackgroundColor(Color.WHITE);
		// 添加列表项点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Set first so the dismiss listener adds no select-first call; the dialog closes
				// before the chosen account is reported.
				dismissAction = RESULT_SELECTED;
				dialog.dismiss();
				callback.onResult(RESULT_SELECTED, items.get(position).get(keys[3]));
			}
		});

		// 构造对话框实际内容容器
		container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);

		int listHeight = 0;
		// With more than maxVisibleItems rows, the list height is fixed at five rows; for example,
		// 7 accounts give scale(itemHeight) * 5 and the rest scroll. Otherwise the list wraps its
		// rows.
		if (items.size() > maxVisibleItems) {
			listHeight = DimenUtils
					.scale(QqLoginHistoryListItemLayout.itemHeight)
					* maxVisibleItems;
		} else {
			listHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, listHeight,
				Gravity.CENTER);
		// These margins are raw pixel values, not passed through DimenUtils.scale.
		containerParams
				.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		container.addView(listView, containerParams);
		dialog.setContentView(container);
	}
	
	/**
	 * 设置数据源
	 * @param accounts
	 */
	public void setAccounts(ArrayList<QqAccount> accounts) {
		this.accounts = accounts;
	}

	public View getContainer() {
		return container;
	}
}
