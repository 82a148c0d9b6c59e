package cn.uc.gamesdk.core.view.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.floater.BubbleView;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.model.ui.menu.BubbleConfig;
import cn.uc.gamesdk.lib.data.menu.model.MenuAction;
import cn.uc.gamesdk.lib.data.menu.model.MenuItemModel;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;

/**
 * A menu entry with a label, a left or right icon chosen by state flags, and a bubble shown while
 * FLAG_SELECTED is set.
 */
public class GuideMenuItem extends LinearLayout implements OnTouchListener {

	public static final String TAG = "GuideMenuItem";

	public static final int FLAG_LEFT_ICON = 0x1;
	public static final int FLAG_RIGHT_ICON = 0x2;
	public static final int FLAG_SELECTED = 0x4;

	private static final String UNREAD_ICON_FILE = "news_unread.png";

	/**
	 * Shared by all instances and created once, 8dp square; it takes up the label's right compound
	 * slot.
	 */
	private static Drawable indicator = null;

	private Drawable leftIcon = null;
	private Drawable rightIcon = null;

	private int state;

	private MenuItemModel item = null;
	private TextView label = null;
	private BubbleView iconView = null;

	private String title;
	private String iconName;
	
	public GuideMenuItem(Context context, MenuItemModel item) {
		super(context);

		// title holds the normal icon name and iconName holds the selected one; both are loaded
		// lazily in setState.
		this.title = item.getIconName();
		this.iconName = item.getSelectedIconName();
		this.item = item;

		label = new TextView(context);
		label.setCompoundDrawablePadding(DimenUtils.dip2px(6));
		addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		setGravity(Gravity.CENTER);

		setOnTouchListener(this);

		BubbleConfig style = new BubbleConfig();
		style.setVerticalAlign(BubbleConfig.ALIGN_TOP);
		style.setHorizontalAlign(BubbleConfig.ALIGN_RIGHT);
		style.setFontColor(-1);
		style.setFontSize(10);
		iconView = new BubbleView(context, label, style);
		iconView.setRightOffset(6);

		if (indicator == null) {
			int side = DimenUtils.dip2px(8);
			indicator = new ColorDrawable();
			indicator.setBounds(0, 0, side, side);
		}
		setState(FLAG_LEFT_ICON);
	}

	public MenuAction getItem() {
		return item.getAction();
	}


	public void setState(int flag) {
		this.state = flag;
		Drawable d = null;
		// The left icon takes precedence if both icon flags are set; with neither flag set, no
		// icon is drawn.
		if ((flag & FLAG_LEFT_ICON) == FLAG_LEFT_ICON) {
			label.setTextColor(ColorUtils.parseColor("#ffffff"));
			if (leftIcon == null) {
				Logger.debug(TAG, "GuideMenuItemleftIcon",this.title);
				leftIcon = WidgetDrawableUtil.loadResourceDrawable(getContext(),this.title);
				leftIcon.setBounds(0, 0, DimenUtils.dip2px(getContext(), 20), DimenUtils.dip2px(getContext(), 20));
			}
			d = leftIcon;
		} else if ((flag & FLAG_RIGHT_ICON) == FLAG_RIGHT_ICON) {
			label.setTextColor(ColorUtils.parseColor("#FF9600"));
			if (rightIcon == null) {
				rightIcon = WidgetDrawableUtil.loadResourceDrawable(getContext(),this.iconName);
				rightIcon.setBounds(0, 0, DimenUtils.dip2px(getContext(), 20), DimenUtils.dip2px(getContext(), 20));
			}
			d = rightIcon;
		}
		if ((flag & FLAG_SELECTED) == FLAG_SELECTED) {
			iconView.show();
			label.setCompoundDrawables(d, null, indicator, null);
		} else {
			iconView.hide();
			label.setCompoundDrawables(d, null, indicator, null);
		}
	}

	public void setTextSize(int unit, float size) {
		label.setTextSize(unit, size);
	}

	public void setText(String val) {
		label.setText(val);
	}

	public int getState() {
		return state;
	}

	private float x;
	private float y;
	private final int touchSlop = DimenUtils.scaleSize(40);

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getRawX();
			y = event.getRawY();
			// Pressing shows the right icon while keeping the selected flag.
			setState((state & FLAG_SELECTED) | FLAG_RIGHT_ICON);
			break;
		case MotionEvent.ACTION_MOVE:
			float m = event.getRawX();
			float n = event.getRawY();
			// 移动未超出范围时保持按下状态
			if (Math.abs(m - x) <= touchSlop && Math.abs(n - y) <= touchSlop) {
				break;
			}
		case MotionEvent.ACTION_UP:
			setState((state & FLAG_SELECTED) | FLAG_LEFT_ICON);
			break;
		}
		// Returns false so the click listener still receives the click.
		return false;
	}
}
