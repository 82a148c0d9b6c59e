package cn.uc.gamesdk.core.view.menu;

import android.view.View;
import android.view.View.OnClickListener;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.control.MessageDisplayCtrl;
import cn.uc.gamesdk.core.control.PlatformCtrl;
import cn.uc.gamesdk.lib.data.menu.model.MenuItemModel;
import cn.uc.gamesdk.lib.log.Logger;

import java.util.HashMap;

/**
 * Bottom-menu click handler: it marks the item as current, opens its page if platform init
 * succeeds, counts the item as read and dismisses the menu.
 */
public class BottomMenuClickListener implements OnClickListener {

	private static final String TAG = "BottomMenuClickListener";

	private MenuContainer menu;

	public BottomMenuClickListener() {
	}

	public BottomMenuClickListener(MenuContainer menu) {
		this.menu = menu;
	}

	private void handleClick(MenuItemModel item, MenuView menuView) {
		String key = item.getAction().getKey();
		selectItem(key, menuView);
		// 切换切换view
		onItemSelected(key, menuView);

		// 切换页面
		if (PlatformCtrl.initPlatform(key, new UCCallbackListener<String>() {

			@Override
			public void callback(int code, String msg) {
				CallbackListenerSets.callbackUserCenter(0, "");
			}
		})) {
			Logger.stat(item.getAction().getStatKey(), "", "");

			PlatformCtrl.openPage(item.getAction().getKey(), item.getAction().getPage(), item.getAction().getParams(),
					item.getText());
		}
		MessageDisplayCtrl.countSingleMessage("has_read", key);

		if (menu != null) {
			menu.dismiss();
		}
	}

	private void updateImageViewStatus(String k, boolean selected,
			MenuView menuView) {
		HashMap<String, MenuItemView> mItemMenuItemMap = menuView.getItems();
		if (mItemMenuItemMap.containsKey(k)) {
			Logger.debug(TAG, "updateImageViewStatus", "contains business item:"
					+ k);
			MenuItemView mi = mItemMenuItemMap.get(k);
			if (mi != null) {
				Logger.debug(TAG, "updateImageViewStatus", "set business:" + k
						+ ",selected:" + selected);
				mi.applyFocusState(selected);
			}
		}
	}

	public void selectItem(String key, MenuView menuView) {
		HashMap<String, MenuItemView> mItemMenuItemMap = menuView.getItems();
		// A pending platform request overrides the clicked key, so the highlight follows the
		// requested business.
		if (PlatformCtrl.pendingRequest != null) {
			key = PlatformCtrl.pendingRequest.getBusinessName();
		}

		if (mItemMenuItemMap.containsKey(key)) {
			String currentItem = menuView.getCurrentKey();

			if (currentItem != null && !currentItem.equals(key)) {
				updateImageViewStatus(currentItem, false, menuView);
				updateImageViewStatus(key, true, menuView);
			} else {
				updateImageViewStatus(key, true, menuView);
			}
			
			// When nothing was current yet, the key becomes current here; handleClick also sets it
			// right after.
			if(currentItem == null){
				onItemSelected(key, menuView);
			}

		}

	}

	protected void onItemSelected(String key, MenuView menuView) {
		menuView.setCurrentKey(key);
	}

	@Override
	public void onClick(View v) {
		// Assumes the clicked view sits directly inside a MenuView and carries its MenuItemModel
		// as its tag.
		MenuView bottomMenuView = (MenuView) v.getParent();
		MenuItemModel item = (MenuItemModel) v.getTag();
		handleClick(item, bottomMenuView);
	}
}
