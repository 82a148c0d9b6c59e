/*
 * Builds the account-choice popup: a fixed-width vertical panel holding a title and two tappable
 * bordered rows, each with an icon and a label. The constructor stores the click callback and then
 * calls initViews. initViews builds the rows with createAccountItem and wires each row's click to
 * that callback, passing ChooseClickCodes.UC_CLICK or TAOBAO_CLICK together with the row view. A
 * row's border turns orange on touch down and white again on touch up. loadData clears the game
 * event listener held by SdkViewCtrl.
 */
package cn.uc.gamesdk.core.view.widget.aliyun;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.controls.RoundBorderView;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

public class AccountChooseLayout extends BaseRoundLayout {
    private UniversalCallback<View> clickCallback;

    private static final String TAG = "AliyunAccountChooseLayout";

    /**
     * Every row tap is forwarded through clickCallback, so a null callback makes any tap throw
     * when the listener runs.
     */
    public AccountChooseLayout(Context context, int type, UniversalCallback<View> callback) {
        super(context, type);
        this.clickCallback = callback;
        initViews();
    }

    /**
     * No config object backs this layout, so callers always receive null.
     */
    @Override
    public BaseConfig getConfig() {
        return null;
    }

    @Override
    protected void initViews() {
        // The panel is 432 scaled units wide via DimenUtils.getPx and wraps its content in height.
        // It is the only view added directly to this layout, and everything else goes inside it.
        FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams(
                DimenUtils.getPx(432),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout mainLayout = new LinearLayout(context);
        WidgetDrawableUtil.setBackground(mainLayout, "popup_bg.9.png");
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = DimenUtils.getPx(12);
        mainLayout.setPadding(padding, padding, padding, padding);
        this.addView(mainLayout, containerParam);
        TextView title = new TextView(context);
        // The title is 50 scaled units tall with a 10-unit left inset, so its text stays
        // vertically centred and clear of the panel edge.
        title.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.getPx(50)));
        title.setPadding(DimenUtils.getPx(10), 0, 0, 0);
        title.setTextSize(DimenUtils.getTextSize(24));
        title.setTextColor(ColorUtils.parseColor("#ffffff"));
        title.setText("账号登录");
        title.setGravity(Gravity.CENTER_VERTICAL);

        // The row is final so the anonymous listener can pass the row view itself back as the
        // callback's second argument.
        final View ucItem = createAccountItem("icon_uc.png", "UC账号");
        ucItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCallback.callback(AliyunLoginCtrl.ChooseClickCodes.UC_CLICK, ucItem);
            }
        });

        final View taobaoItem = createAccountItem("icon_taobao.png", "淘宝账号");
        taobaoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCallback.callback(AliyunLoginCtrl.ChooseClickCodes.TAOBAO_CLICK, taobaoItem);
            }
        });
        // Children are added in display order: title, then the UC row, then the Taobao row.
        mainLayout.addView(title);
        mainLayout.addView(ucItem);
        mainLayout.addView(taobaoItem);
    }

    /**
     * Wraps a centred label inside a RoundBorderView that is 74 scaled units tall with a 12-unit
     * top margin. When the icon loads, it is set as the label's left compound drawable, so icon
     * and text are centred together.
     */
    private View createAccountItem(String iconFileName, String text) {
        RoundBorderView border = new RoundBorderView(context, "#ffffff");
        border.setOrientation(LinearLayout.VERTICAL);
        border.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (v instanceof RoundBorderView) {
                        ((RoundBorderView) v).setBorderColor("#ef7f25");
                    }
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (v instanceof RoundBorderView) {
                        ((RoundBorderView) v).setBorderColor("#ffffff");
                    }
                }
                // Returning false leaves the touch unconsumed, so the click listener set in
                // initViews still receives the tap.
                return false;
            }
        });
        LinearLayout.LayoutParams borderParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DimenUtils.getPx(74)
        );
        borderParams.topMargin = DimenUtils.getPx(12);
        border.setLayoutParams(borderParams);

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout item = new LinearLayout(context);
        item.setGravity(Gravity.CENTER);
        item.setOrientation(LinearLayout.HORIZONTAL);

        // 文本
        TextView ucText = new TextView(context);
        ucText.setText(text);
        ucText.setTextColor(Color.WHITE);
        ucText.setTextSize(DimenUtils.getTextSize(24));
        ucText.setGravity(Gravity.CENTER);
        ucText.setCompoundDrawablePadding(DimenUtils.getPx(12));
        // An empty icon name gives a text-only row. A name that fails to load is logged, and the
        // row still shows its text.
        if (StringUtils.isNotEmpty(iconFileName)) {
            Drawable draw = WidgetDrawableUtil.loadResourceDrawable(context, iconFileName);
            if (draw != null) {
                int iconSide = DimenUtils.getPx(40);
                // setCompoundDrawables uses the drawable's bounds exactly as set, so an explicit
                // 40x40 box is needed for the icon to appear at that size.
                draw.setBounds(new Rect(0, 0, iconSide, iconSide));
                ucText.setCompoundDrawables(draw, null, null, null);
            } else {
                Logger.error(TAG, "createBannerView", "Icon 获取失败，检查文件是否存在");
            }
        }
        ucText.setLayoutParams(itemParams);
        item.addView(ucText);
        border.addView(item);
        return border;
    }

    @Override
    public void loadData() {
        // The cast gives the null argument the SdkCallbackListener parameter type.
        SdkViewCtrl.getInstance().setGameEventListener((SdkCallbackListener) null);
    }
}
