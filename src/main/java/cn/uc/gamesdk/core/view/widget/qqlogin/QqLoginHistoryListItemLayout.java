/*
 * Builds one row of the account history list: a delete image pinned to the right, a small
 * current-user icon on the left, and a two-line text column between them. The icons are loaded
 * once into static fields and shared by all rows. The row keeps the position given at
 * construction, and when its delete image is tapped it reports DELETE_ID with that position
 * through the callback from setCallback. update fills the name, subtitle and current-user icon by
 * index. The static itemHeight sets the row height here and the list height in the history dialog.
 */
package cn.uc.gamesdk.core.view.widget.qqlogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.ctrl.Callback;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.util.DimenUtils;

/** 历史账号条目布局布局 */
@SuppressLint("ViewConstructor")
public class QqLoginHistoryListItemLayout extends RelativeLayout {
	private static final String TAG = "QqLoginHistoryListItemLayout";// 日志标识

	/**
	 * The ids let RelativeLayout rules refer to views; the text column is placed to the left of id
	 * 1, the delete button.
	 */
	private static final int DELETE_ID = 1;
	private static final int CURRENT_ICON_ID = 2;
	private static final int NAME_ID = 3;
	private static final int SUB_ID = 4;

	private static final String DELETE_ICON_FILE = "del_user.9.png";
	private static final String CURRENT_ICON_FILE = "cur_user.png";

	/**
	 * Unscaled row height, passed through DimenUtils.scale here and in QqLoginHistoryListDialog;
	 * setItemHeight affects only rows and list sizes built after the change.
	 */
	public static int itemHeight = 65;// 单条历史项目的高度
	private static Drawable currentIcon = null;
	private static Drawable deleteIcon = null;

	// 需要显示的控件
	private ImageView deleteButton;// 删除按钮
	private ImageView currentIconView;// 当前用户图标
	private TextView nameView;// 用户游戏名称
	private TextView subView;// 副显示文本

	// 表示本条历史显示项对应的历史项目的编号
	private int position;

	private RelativeLayout.LayoutParams deleteParams;
	private RelativeLayout.LayoutParams currentIconParams;
	private RelativeLayout.LayoutParams textParams;

	private RelativeLayout container = null;
	private Callback<Integer> callback = null;
	private Context context;

	public static void setItemHeight(int itemHeight) {
		QqLoginHistoryListItemLayout.itemHeight = itemHeight;
	}

	public QqLoginHistoryListItemLayout(Context context, int position) {
		super(context);

		this.context = context;
		this.position = position;

		// 初始化控件
		container = new RelativeLayout(this.context);// 内容容器

		LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		deleteButton = new ImageView(this.context);
		deleteButton.setId(DELETE_ID);

		currentIconView = new ImageView(this.context);
		currentIconView.setId(CURRENT_ICON_ID);

		nameView = new TextView(this.context);
		nameView.setLayoutParams(subLayoutParams);
		nameView.setGravity(Gravity.LEFT);
		nameView.setId(NAME_ID);
		nameView.setTextColor(Color.BLACK);

		subView = new TextView(this.context);
		subView.setLayoutParams(subLayoutParams);
		subView.setId(SUB_ID);
		subView.setGravity(Gravity.LEFT);
		subView.setTextColor(Color.GRAY);

		// Loaded by the first row only; later rows reuse the static drawables.
		if (QqLoginHistoryListItemLayout.currentIcon == null) {
			QqLoginHistoryListItemLayout.currentIcon = WidgetDrawableUtil.loadResourceDrawable(this.context, CURRENT_ICON_FILE);
		}
		if (QqLoginHistoryListItemLayout.deleteIcon == null) {
			QqLoginHistoryListItemLayout.deleteIcon = WidgetDrawableUtil.loadResourceDrawable(this.context, DELETE_ICON_FILE);
		}

		// 删除按钮
		deleteParams = new RelativeLayout.LayoutParams(
				DimenUtils.scale(75),
				LinearLayout.LayoutParams.FILL_PARENT);
		deleteParams.addRule(RelativeLayout.CENTER_VERTICAL);
		deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		deleteButton.setImageDrawable(deleteIcon);
		deleteButton.setScaleType(ImageView.ScaleType.FIT_XY);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a callback the tap is ignored; otherwise DELETE_ID and this row's
				// construction-time position are sent.
				if (callback != null) {
					callback.onResult(
						QqLoginHistoryListItemLayout.DELETE_ID,
								QqLoginHistoryListItemLayout.this.position);
				}
			}
		});
		container.addView(deleteButton, deleteParams);

		// 当前用户图标
		currentIconParams = new RelativeLayout.LayoutParams(
				DimenUtils.scale(13),
				DimenUtils.scale(13));
		currentIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// These margins are raw pixels, while the icon size itself is scaled.
		currentIconParams.rightMargin = 12;
		currentIconParams.leftMargin = 12;
		currentIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		container.addView(currentIconView, currentIconParams);

		// 添加文本控件
		LinearLayout textContainer = new LinearLayout(this.context);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		containerParams.gravity = Gravity.CENTER_VERTICAL;
		textContainer.setOrientation(LinearLayout.VERTICAL);
		textContainer.setGravity(Gravity.CENTER_VERTICAL);

		nameView.setTextSize(DimenUtils.toTextSize(DimenUtils.scale(18),
				DimenUtils.getDensity()));
		subView.setTextSize(DimenUtils.toTextSize(
				DimenUtils.scale(16), DimenUtils.getDensity()));
		textContainer.addView(nameView,
				containerParams);
		textContainer.addView(subView,
				containerParams);

		textParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Rule target 1 is DELETE_ID, so the text fills the space to the left of the delete
		// button.
		textParams.addRule(RelativeLayout.LEFT_OF, 1);
		// Starts the text after the icon, at left margin 12 plus the scaled icon width plus right
		// margin 12.
		textParams.leftMargin = currentIconParams.leftMargin + currentIconParams.width + currentIconParams.rightMargin;
		container.addView(textContainer, textParams);

		// The row has a fixed scaled size, 460 wide by itemHeight high.
		this.addView(container, new RelativeLayout.LayoutParams(
				DimenUtils.scale(460),
				DimenUtils
						.scale(QqLoginHistoryListItemLayout.itemHeight)));
	}

	/**
	 * Index 1 sets the name, 2 the subtitle, and 3 shows the current-user icon when true. False
	 * leaves the background as it was, and other indexes are ignored.
	 */
	public void update(int index, Object value) {
		switch (index) {
		case 1:// 游戏名称
			nameView.setText((String) value);
			break;
		case 2:// 副显示文本
			subView.setText((String) value);
			break;
		case 3:// 是否当前用户
			if ((Boolean) value) {
				currentIconView.setBackgroundDrawable(QqLoginHistoryListItemLayout.currentIcon);
			}
			break;
		}
	}

	public void setCallback(Callback<Integer> callback) {
		this.callback = callback;
	}
}
