/*
 * Builds one row of the account history list: a delete icon on the right, a small current-user
 * mark on the left, and the account name above the last-login text in between. updateItem fills
 * the row's content using the same keys as the history maps (1 name, 2 last login time, 3
 * current-user flag). A tap on the delete icon reports action 1 with the row position to the
 * listener set by setOnDeleteListener. The two icons are static: they are loaded once from the
 * first context that builds a row, then shared by every later row.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.layout;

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

/**
 * 用户历史记录列表项，支持删除
 */
@SuppressLint("ViewConstructor")
public class UserHistoryItemView extends RelativeLayout {

    private static final String TAG = "LoginHistoryItem";

    /**
     * View ids let RelativeLayout rules refer to siblings; the text block is placed LEFT_OF
     * ID_DELETE.
     */
    private static final int ID_DELETE = 1;
    private static final int ID_CURRENT_MARK = 2;
    private static final int ID_NAME_TEXT = 3;
    private static final int ID_LAST_LOGIN_TEXT = 4;

    private static final String DELETE_ICON_IMAGE = "del_user.9.png";
    private static final String CURRENT_USER_IMAGE = "cur_user.png";

    /**
     * Row height in dp, static so that AccountHistoryWidget can size its list as a multiple of it.
     */
    public static int itemHeight = 65;
    private static Drawable currentUserIcon = null;
    private static Drawable deleteIcon = null;

    private RelativeLayout itemLayout = null;
    private Context context;
    /**
     * Fixed at construction and sent back unchanged when the delete icon is tapped.
     */
    private int position;

    private ImageView imgDelete;
    private ImageView imgCurrentMark;
    private TextView tvName;
    private TextView tvLastLogin;
    private Callback<Integer> listener = null;

    private RelativeLayout.LayoutParams deletePars;
    private RelativeLayout.LayoutParams imgMarkPars;
    private RelativeLayout.LayoutParams textViewPars;

    public UserHistoryItemView(Context context, int position) {
        super(context);
        this.context = context;
        this.position = position;

        itemLayout = new RelativeLayout(this.context);

        LinearLayout.LayoutParams wrapParent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        imgDelete = new ImageView(this.context);
        imgDelete.setId(ID_DELETE);

        imgCurrentMark = new ImageView(this.context);
        imgCurrentMark.setId(ID_CURRENT_MARK);

        tvName = new TextView(this.context);
        tvName.setLayoutParams(wrapParent);
        tvName.setGravity(Gravity.LEFT);
        tvName.setId(ID_NAME_TEXT);
        tvName.setTextColor(Color.BLACK);

        tvLastLogin = new TextView(this.context);
        tvLastLogin.setLayoutParams(wrapParent);
        tvLastLogin.setId(ID_LAST_LOGIN_TEXT);
        tvLastLogin.setGravity(Gravity.LEFT);
        tvLastLogin.setTextColor(Color.GRAY);

        // Loaded only while null, so later rows reuse the drawable from the first load.
        if (currentUserIcon == null)
            currentUserIcon = WidgetDrawableUtil.loadResourceDrawable(
                    this.context, CURRENT_USER_IMAGE);
        if (deleteIcon == null)
            deleteIcon = WidgetDrawableUtil.loadResourceDrawable(this.context,
                    DELETE_ICON_IMAGE);

        // The delete icon is 75 dp wide and as tall as the row, pinned to the right and stretched
        // by FIT_XY.
        deletePars = new RelativeLayout.LayoutParams(
                DimenUtils.dip2px(75), LayoutParams.MATCH_PARENT);
        deletePars.addRule(RelativeLayout.CENTER_VERTICAL);
        deletePars.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        imgDelete.setImageDrawable(deleteIcon);
        imgDelete.setScaleType(ImageView.ScaleType.FIT_XY);
        imgDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the delete icon does nothing.
                if (listener != null) {
                    listener.onResult(1, position);
                }
            }
        });
        itemLayout.addView(imgDelete, deletePars);

        imgMarkPars = new RelativeLayout.LayoutParams(
                DimenUtils.dip2px(13),
                DimenUtils.dip2px(13));
        imgMarkPars.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // These margins are raw pixels, not dp; for example, if dip2px(13) gives 26 px, the text
        // block's left margin works out to 12 + 26 + 12 = 50 px.
        imgMarkPars.rightMargin = 12;
        imgMarkPars.leftMargin = 12;
        imgMarkPars.addRule(RelativeLayout.CENTER_VERTICAL);
        itemLayout.addView(imgCurrentMark, imgMarkPars);

        LinearLayout infoLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLp.gravity = Gravity.CENTER_VERTICAL;
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);
        tvName.setTextSize(DimenUtils.px2sp(DimenUtils.dip2px(18), DimenUtils.getDensity()));
        tvLastLogin.setTextSize(DimenUtils.px2sp(DimenUtils.dip2px(16), DimenUtils.getDensity()));

        infoLayout.addView(tvName, infoLp);
        infoLayout.addView(tvLastLogin, infoLp);

        textViewPars = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textViewPars.addRule(RelativeLayout.CENTER_VERTICAL);
        textViewPars.addRule(RelativeLayout.LEFT_OF, ID_DELETE);
        // The text block fills the space left of the delete icon. The left margin clears the
        // 13 dp current-user mark and its margins.
        textViewPars.leftMargin = imgMarkPars.leftMargin + imgMarkPars.width + imgMarkPars.rightMargin;
        itemLayout.addView(infoLayout, textViewPars);

        // Each row is 460 dp wide, the same as the dialog width in AccountHistoryWidget, and
        // itemHeight dp tall.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DimenUtils.dip2px(460), DimenUtils.dip2px(itemHeight));
        addView(itemLayout, lp);
    }

    /**
     * Only rows built after this call use the new height; AccountHistoryWidget picks it up for the
     * list height on its next show.
     */
    public static void setItemHeight(int h) {
        UserHistoryItemView.itemHeight = h;
    }

    /**
     * 更新列表项显示内容
     */
    public void updateItem(int type, Object data) {
        // Key 1 casts data to String and key 3 casts it to Boolean; keys other than 1, 2 and 3 are
        // ignored.
        switch (type) {
            case 1:
                tvName.setText((String) data);
                break;
            case 3:
                // A false flag changes nothing here.
                if ((Boolean) data) {
                    imgCurrentMark.setBackgroundDrawable(currentUserIcon);
                }
                break;
            case 2:

                // data is the last login time in milliseconds; null or 0 is shown as "无".
                String tmp = "无";
                if (data != null && (Long) data > 0) {
                    // The pattern gives a 24-hour time, formatted in the device's default time
                    // zone.
                    tmp = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date((Long) data));
                }
                tvLastLogin.setText("最近登录:" + tmp);
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null makes the delete icon do nothing.
     */
    public void setOnDeleteListener(Callback<Integer> listener) {
        this.listener = listener;
    }

}
