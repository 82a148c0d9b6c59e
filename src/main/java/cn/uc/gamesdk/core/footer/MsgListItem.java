/*
 * Renders one inbox row: a small unread dot on the left and a text column with a one-line title
 * and a time, with thin grey dividers above every row except the first and below the last. Field
 * values arrive through bindField, which applies them at once on the main thread or posts them
 * there otherwise. The title value is an encoded JSON array; it is decoded, the tips text is taken
 * from the element whose id ends with tv_content, and the first object's on_click is kept for
 * getClickAction. The message id and type are only stored, for getExtra and getType.
 */
package cn.uc.gamesdk.core.footer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.codec.DecodeException;
import cn.uc.gamesdk.lib.util.codec.Md5Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgListItem extends RelativeLayout {

    private static final String TAG = "MsgListItem";

    /**
     * View ids, needed so the text column's RIGHT_OF rule can point at the dot.
     */
    private static final int IMG_ID = 0x00000001;

    private static final int TITLE_ID = 0x00000002;

    private static final int TIME_ID = 0x00000003;

    private static final String UNREAD_ICON_NAME = "news_unread.png";

    /**
     * The row height set in the constructor comes from MsgListView.ITEM_HEIGHT, not from this
     * field.
     */
    public static int DEFAULT_HEIGHT = 70;

    private TextView bottomLine;

    private TextView topLine;

    private ImageView unreadDot;

    private TextView titleView;

    private TextView timeView;

    private RelativeLayout contentLayout = null;

    private RelativeLayout.LayoutParams iconParams;

    private RelativeLayout.LayoutParams textParams;

    /**
     * Loaded once and shared by every row; the first item constructed fills it.
     */
    private static Drawable unreadIcon = null;

    /**
     * Holds the value bound under KEY_CONTENT, which MsgListView fills with the message id.
     */
    private String extra;

    private int type;

    /**
     * Set only when the title is bound; null when the content has no parseable array or its first
     * object has no on_click.
     */
    private JSONObject clickAction;

    @SuppressWarnings("deprecation")
    public MsgListItem(Context context, int totalCount, int rowIndex) {
        super(context);
        float weight = 17.0f;
        contentLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight);
        // Rows after the first get a 1px top divider; the first row has none.
        if (rowIndex != 0) {
            topLine = new TextView(getContext());
            topLine.setBackgroundColor(ColorUtils.parseColor("#dcdcdc"));
            contentLayout.addView(topLine, new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, 1));
        }
        unreadDot = new ImageView(context);
        unreadDot.setId(IMG_ID);
        titleView = new TextView(context);
        titleView.setLayoutParams(contentLayoutParams);
        titleView.setGravity(android.view.Gravity.LEFT);
        titleView.setId(TITLE_ID);
        titleView.setSingleLine();
        titleView.setTextColor(ColorUtils.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        timeView = new TextView(context);
        timeView.setLayoutParams(contentLayoutParams);
        timeView.setId(TIME_ID);
        timeView.setGravity(android.view.Gravity.LEFT);
        timeView.setTextColor(ColorUtils.parseColor("#666666"));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        // Static cache check, so only the first item pays for loading the unread image.
        if (unreadIcon == null) {
            unreadIcon = WidgetDrawableUtil.loadResourceDrawable(context, UNREAD_ICON_NAME);
        }
        // An 8dp square dot, 10dp from the left edge and 18dp from the top, leaving 10dp before
        // the text.
        iconParams = new RelativeLayout.LayoutParams(
                DimenUtils.dpToPx(8), DimenUtils.dpToPx(8));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.rightMargin = DimenUtils.dpToPx(10);
        iconParams.leftMargin = DimenUtils.dpToPx(10);
        iconParams.topMargin = DimenUtils.dpToPx(18);
        iconParams.topMargin = DimenUtils.dpToPx(18);
        contentLayout.addView(unreadDot, iconParams);
        LinearLayout textView = new LinearLayout(context);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = android.view.Gravity.CENTER_VERTICAL;
        textView.setOrientation(LinearLayout.VERTICAL);
        textView.setGravity(android.view.Gravity.CENTER_VERTICAL);
        textView.addView(titleView, textLayoutParams);
        textView.addView(timeView, textLayoutParams);

        textParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Places the text column to the right of the dot via its id, filling the rest of the row.
        textParams.addRule(RelativeLayout.RIGHT_OF, IMG_ID);
        textParams.topMargin = DimenUtils.dpToPx(10);
        textParams.bottomMargin = DimenUtils.dpToPx(8);
        contentLayout.addView(textView, textParams);
        // Only the last row, judged by the count passed in, gets a bottom divider pinned to its
        // bottom edge.
        if (rowIndex == totalCount - 1) {
            bottomLine = new TextView(getContext());
            bottomLine.setBackgroundColor(ColorUtils.parseColor("#dcdcdc"));
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, 1);
            lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentLayout.addView(bottomLine, lineParams);
        }
        // The whole row is ITEM_HEIGHT dp tall, 56 converted to pixels.
        this.addView(contentLayout, new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, DimenUtils.dpToPx(MsgListView.ITEM_HEIGHT)));
    }

    private String extractTipsContent(String data) {
        String tipsContent = null;
        // If decoding fails the error is logged and parsing goes on with the raw string, so
        // content that is already plain JSON still works.
        try {
            byte[] decodeByte = Md5Util.decode(data);
            data = new String(decodeByte);
        } catch (DecodeException e1) {
            Logger.error(TAG, "getTipsContent", "msgEntity的content解码错误");
        }

        JSONArray dataInJsonArrFor0411 = null;
        // Content that is not a JSON array gives null, which the title binding shows as empty
        // text.
        try {
            dataInJsonArrFor0411 = new JSONArray(data);
        } catch (JSONException e) {
            Logger.error(TAG, "getTipsContent", "msgEntity的content不是jsonArray content:" + data);
            return null;
        }

        // Takes the text of the first object whose id ends with tv_content; for
        // [{id:a_title},{id:x_tv_content,text:Hi}] it returns Hi, and null when nothing matches.
        for (int i = 0; i < dataInJsonArrFor0411.length(); i++) {
            JSONObject dataInJson = dataInJsonArrFor0411.optJSONObject(i);
            if (dataInJson != null) {
                String id = dataInJson.optString("id", null);
                if (id != null && id.endsWith("tv_content")) {
                    tipsContent = dataInJson.optString("text", null);
                    break;
                }
            }
        }
        return tipsContent;
    }

    /**
     * Decodes and parses the content the same way as extractTipsContent, but returns the on_click
     * object of the first object element, or null.
     */
    private JSONObject extractClickAction(String data) {
        JSONObject onClickJson = null;
        try {
            byte[] decodeByte = Md5Util.decode(data);
            data = new String(decodeByte);
        } catch (DecodeException e1) {
            Logger.error(TAG, "getTipsAction", "msgEntity的content解码错误");
        }

        JSONArray dataInJsonArrFor0411 = null;
        try {
            dataInJsonArrFor0411 = new JSONArray(data);
        } catch (JSONException e) {
            Logger.error(TAG, "getTipsAction", "msgEntity的content不是jsonArray content:" + data);
            return null;
        }

        // 取第一个非空元素的on_click
        for (int i = 0; i < dataInJsonArrFor0411.length(); i++) {
            JSONObject dataInJson = dataInJsonArrFor0411.optJSONObject(i);

            // Stops at the first object even if it has no on_click, so later elements are never
            // consulted.
            if (dataInJson != null) {
                onClickJson = dataInJson.optJSONObject("on_click");
                break;
            }
        }

        return onClickJson;
    }

    public JSONObject getClickAction() {
        return clickAction;
    }

    /**
     * Applies one field by its KEY_ constant and ignores unknown keys. The value must have the
     * type its key expects: Boolean for unread, String for title and content, CharSequence for
     * time and Integer for type.
     */
    public void bindField(final int field, final Object value) {
        Runnable task = new Runnable() {
            public void run() {
                switch (field) {
                    case MsgListAdapter.KEY_UNREAD:
                        if ((Boolean) value) {
                            unreadDot.setImageDrawable(MsgListItem.unreadIcon);
                        } else {
                            unreadDot.setImageDrawable(null);
                        }
                        break;
                    case MsgListAdapter.KEY_TITLE:
                        String content = (String) value;
                        String tipsContent = extractTipsContent(content);
                        // Tips text may carry HTML markup, so it is rendered through
                        // Html.fromHtml; a missing tip clears the title.
                        titleView.setText((tipsContent == null ? "" : Html.fromHtml(tipsContent)));
                        titleView.setEllipsize(TextUtils.TruncateAt.END);
                        // The same content is decoded a second time here to find the click action.
                        JSONObject action = extractClickAction(content);
                        clickAction = action;
                        break;
                    case MsgListAdapter.KEY_TIME:
                        timeView.setText((CharSequence) value);
                        break;
                    case MsgListAdapter.KEY_CONTENT:
                        extra = (String) value;
                        break;
                    case MsgListAdapter.KEY_TYPE:
                        type = (Integer) value;
                        break;
                    default:
                        break;
                }
            }
        };
        // On the main thread the view is updated at once; from any other thread the change is
        // posted and takes effect only after the handler runs.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            task.run();
        } else {
            GlobalVars.globalHandler.post(task);
        }
    }

    /**
     * Returns the KEY_CONTENT value, null until it is bound.
     */
    public String getExtra() {
        return this.extra;
    }

    public int getType() {
        return this.type;
    }

}
