package cn.uc.gamesdk.core.view.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import cn.uc.gamesdk.lib.data.menu.model.MenuItemModel;
import cn.uc.gamesdk.lib.data.menu.model.MenuModel;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 悬浮按钮功能列表弹出窗口，每行显示3个菜单项。
 * 
 * @hide
 */
public class FloatMenuView extends MenuView implements OnClickListener,
		OnTouchListener {

	private TableLayout table = null;

	private OnClickListener listener = null;

	private HashMap<String, GuideMenuItem> itemMap = null;

	/**
	 * @param menuModel
	 *            数据模型
	 * @param listener
	 *            菜单项点击监听器
	 */
	public FloatMenuView(Context context, MenuModel menuModel,
			OnClickListener listener) {
		super(context, listener);

		setupMenu(menuModel);
		setBackgroundColor(ColorUtils.parseColor("#303030"));
		// onTouch always returns true, so touches on the panel background never pass through to
		// views underneath.
		setOnTouchListener(this);
		this.listener = listener;
	}

	@Override
	protected void addItems(MenuModel menuModel) {
		table = new TableLayout(getContext());
		itemMap = new HashMap<String, GuideMenuItem>();

		int row_num = 0;

		List<MenuItemModel> items = menuModel.getItems();
		TableRow row = null;
		int total = items.size();

		for (int i = 0; i < total; i++) {
			MenuItemModel item = items.get(i);
			GuideMenuItem gmi = new GuideMenuItem(getContext(),item);
			gmi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			gmi.setText(item.getText());

			gmi.setOnClickListener(this);
			// Each item's tag is its action key, so that findViewByTag can later locate it by key.
			gmi.setTag(item.getAction().getKey());
			itemMap.put(item.getAction().getKey(), gmi);

			ImageView splitter = new ImageView(getContext());
			ColorDrawable d = new ColorDrawable(ColorUtils.parseColor("#454545"));
			splitter.setImageDrawable(d);
			
			TableRow.LayoutParams p = new TableRow.LayoutParams(2,
					DimenUtils.dip2px(12));
			p.setMargins(0, 0, DimenUtils.dip2px(14), 0);
			p.gravity = Gravity.CENTER;
			
			// At indexes 0, 3, 6 and so on, the previous row is committed with an 8dp bottom
			// margin and a new row is started.
			switch (i % 3) {
			case 0:
				if (row != null) {
					TableLayout.LayoutParams b = new TableLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					b.setMargins(0, 0, 0, DimenUtils.dip2px(8));
					table.addView(row, b);
					row_num++;
				}
				row = new TableRow(getContext());
				break;
			}

			TableRow.LayoutParams lLayout = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, DimenUtils.dip2px(38));
			row.addView(gmi, lLayout);
			
			if (i % 3 != (3 - 1)) {
				row.addView(splitter, p);
			}
		}
		// The last row is still pending. With 7 items, 7/3 + 1 = 3 rows are expected and 2 were
		// added, so this adds the third; with 0 items, nothing is added.
		if (row_num < (total / 3 + (total % 3 == 0 ? 0 : 1))) {
			table.addView(row);
			row_num++;
		}

		LinearLayout.LayoutParams s = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		s.gravity = Gravity.CENTER;
		s.setMargins(0, DimenUtils.dip2px(8), 0,
				DimenUtils.dip2px(8));
		setGravity(Gravity.CENTER);
		addView(table,s);
	}

	/**
	 * Gives the right icon to items whose key matches either argument and the left icon to all
	 * others, keeping the selected flag. Items already showing the right icon for a matching key
	 * are left alone. Nothing happens if neither key exists.
	 */
	public void updateItemStates(String firstKey, String secondKey) {
		if (itemMap != null) {
			if (itemMap.containsKey(firstKey)
					|| itemMap.containsKey(secondKey)) {
				Set<String> keys = itemMap.keySet();
				Iterator<String> it = keys.iterator();
				while (it.hasNext()) {
					String key = it.next();
					GuideMenuItem item = itemMap.get(key);
					boolean previousIcon = (item.getState() & GuideMenuItem.FLAG_RIGHT_ICON) == GuideMenuItem.FLAG_RIGHT_ICON ? true
							: false;
					boolean previousSelected = (item.getState() & GuideMenuItem.FLAG_SELECTED) == GuideMenuItem.FLAG_SELECTED ? true
							: false;

					if (!previousIcon
							|| (!StringUtils.isEqual(firstKey, key) && !StringUtils
									.isEqual(secondKey, key))) {
						int state = (StringUtils.isEqual(firstKey, key) || StringUtils
								.isEqual(secondKey, key)) ? GuideMenuItem.FLAG_RIGHT_ICON
								: GuideMenuItem.FLAG_LEFT_ICON;
						if (previousSelected) {
							state = state | GuideMenuItem.FLAG_SELECTED;
						}
						item.setState(state);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
