/*
 * Builds one row of the account list: a fixed-size box with a small current-account mark at the
 * left, the account's display name in the middle and a delete icon at the right. The constructor
 * lays out the child views and then calls refresh to fill in the name. The owner then calls
 * setCurrentMark and setListener. Pressing the delete icon reports MSG_DELETE, with this row's
 * account as data, to whatever listener is set at that moment. Both icons are cached in static
 * fields shared by all rows, and the row height is read from the static itemHeight each time a row
 * is built.
 */
package cn.uc.gamesdk.core.view.widget.auth;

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
import cn.uc.gamesdk.lib.model.AccountConfigItem;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

public class AccountItemLayout extends RelativeLayout {

    private static final String TAG = "AuthAccountItemLayout";
    
	private RelativeLayout contentLayout = null;
    /**
     * Unscaled height that is passed through DimenUtils.scale when each row is built; changing it
     * affects only rows constructed afterwards.
     */
    public static int itemHeight = 65;
	/**
	 * View ids used by the RelativeLayout rules; the name column is placed LEFT_OF ID_DELETE so
	 * that long names stop before the delete icon.
	 */
	private final static int ID_DELETE = 1;
	private final static int ID_MARK = 2;
	private final static int ID_NAME = 3;
	private final static int ID_EXTRA = 4;

	private ImageView deleteButton;
	private ImageView currentMark;
	private TextView nameText;
	
	private Callback<Integer> listener = null;
	
	private static final String DELETE_ICON_PATH = "del_user.9.png";
	private static final String CURRENT_ICON_PATH = "cur_user.png";
	
	AccountConfigItem account;
	
	/**
	 * Shared by all rows and loaded only while still null, so once a load succeeds every later row
	 * reuses the same Drawable.
	 */
	private static Drawable currentUserIcon = null;
	private static Drawable deleteIcon = null;

    public AccountItemLayout(Context context, final AccountConfigItem account) {
        super(context);
        this.account = account;

        contentLayout = new RelativeLayout(context);

        final LinearLayout.LayoutParams layoutC1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        deleteButton = new ImageView(context);
        deleteButton.setId(ID_DELETE);

        currentMark = new ImageView(context);
        currentMark.setId(ID_MARK);

        nameText = new TextView(context);
        nameText.setLayoutParams(layoutC1);
        nameText.setGravity(Gravity.LEFT);
        nameText.setId(ID_NAME);
        nameText.setTextColor(Color.BLACK);

        if (currentUserIcon == null) {

            currentUserIcon = WidgetDrawableUtil.loadResourceDrawable(context, CURRENT_ICON_PATH);
        }

        if (deleteIcon == null) {

            deleteIcon = WidgetDrawableUtil.loadResourceDrawable(context, DELETE_ICON_PATH);
        }

        // 删除按钮的layoutParams
        RelativeLayout.LayoutParams delParams = new RelativeLayout.LayoutParams(DimenUtils.scale(75), LayoutParams.MATCH_PARENT);
        delParams.addRule(RelativeLayout.CENTER_VERTICAL);
        delParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        deleteButton.setImageDrawable(deleteIcon);
        deleteButton.setScaleType(ImageView.ScaleType.FIT_XY);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setListener may be called after
                // construction; with no listener set, the click does nothing.
                if (listener != null) {
                    listener.onResult(AuthController.MessageCodes.MSG_DELETE, account);
                }					
            }
        });
        contentLayout.addView(deleteButton, delParams);

        // 当前用户标识的layoutParams
        LayoutParams markParams = new RelativeLayout.LayoutParams(DimenUtils.scale(13), DimenUtils.scale(13));
        markParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        markParams.rightMargin = 12;
        markParams.leftMargin = 12;
        markParams.addRule(RelativeLayout.CENTER_VERTICAL);
        contentLayout.addView(currentMark, markParams);

        // 昵称的纵向布局
        LinearLayout textParent = new LinearLayout(context);
        LinearLayout.LayoutParams content1Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        content1Params.gravity = Gravity.CENTER_VERTICAL;
        content1Params.setMargins(15, 0, 15, 0);

        textParent.setOrientation(LinearLayout.VERTICAL);
        textParent.setGravity(Gravity.CENTER_VERTICAL);

        nameText.setTextSize(DimenUtils.pxToSp(DimenUtils.scale(22), DimenUtils.getDensity()));
        textParent.addView(nameText, content1Params);

        RelativeLayout.LayoutParams textParentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textParentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Keeps the name area between a 37 px left offset (32 + 5, clearing the mark) and the
        // delete button.
        textParentParams.addRule(RelativeLayout.LEFT_OF, ID_DELETE);
        textParentParams.leftMargin = 32 + 5;

        contentLayout.addView(textParent, textParentParams);

        // Fixes the row box at 460 by itemHeight before scaling; with the default of 65 the row is
        // scale(65) pixels tall.
        RelativeLayout.LayoutParams contentL = new RelativeLayout.LayoutParams(DimenUtils.scale(460), DimenUtils.scale(itemHeight));
        addView(contentLayout, contentL);

        refresh();
    }

    /**
     * 设置单个帐号条目的高度
     */
    public static void setItemHeight(int p) {
        
        // Must run before rows are constructed, because the constructor reads itemHeight only
        // once.
        itemHeight = p;
    }
    
    /**
     * 根据给定数据刷新界面
     */
    public void refresh() {

        // Shows accountName if it is non-empty, otherwise nickName if that is non-empty, otherwise
        // a fixed prefix followed by accountName. For example, accountName "" and nickName "Tom"
        // display "Tom". A null account leaves the text unchanged.
        if (account != null) {

            String displayName ="";
                    
            if(StringUtils.isNotEmpty(account.accountName)){
                displayName = account.accountName;
            }else if(StringUtils.isNotEmpty(account.nickName)){
                displayName = account.nickName;
            }else{
                displayName = "4399玩家："+ account.accountName;
            }

            if (nameText != null) {

                nameText.setText(displayName);
            }
        }
    }
    
    /**
     * 监听事件
     */
    public void setListener(Callback<Integer> listener) {
        
        this.listener = listener;
    }
    
    /**
     * 当前用户标识
     */
    public void setCurrentMark(boolean isCurrent) {
        
        // Only ever adds the mark; passing false leaves any mark already shown. That is enough
        // here because the dialog builds a new row for every position.
        if (isCurrent) {
            
            currentMark.setBackgroundDrawable(currentUserIcon);
        }
    }
}
