/*
 * Applies one JSON config entry to one view. create picks a subclass by view type and binds it,
 * which looks up the DisplayMethod of the enclosing DisplayLayout. adjust then installs the common
 * on_click action and calls the subclass's adjustSpecifyAttr for type-specific attributes. Click
 * handlers record a stat and close the display when their action's execute returns true.
 */
package cn.uc.gamesdk.core.template.adjust;

import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.msgaction.CloseAction;
import cn.uc.gamesdk.core.msgaction.MsgAction;
import cn.uc.gamesdk.core.msgaction.MsgActionFactory;
import cn.uc.gamesdk.core.msgaction.NolongerDisplayAction;
import cn.uc.gamesdk.core.display.DisplayLayout;
import cn.uc.gamesdk.core.display2.DisplayMethod;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.model.MessageRequest;

import org.json.JSONObject;

public abstract class Adjust {

    private static final String TAG = "Adjust";
    protected DisplayMethod displayMethod = null;
    protected View view;

    /**
     * Checks run from most to least specific because CheckBox extends Button, which extends
     * TextView; with another order a CheckBox would get a plain ButtonAdjust. Returns null for a
     * null or unsupported view.
     */
    public static final Adjust create(View view) {
        Adjust adjust = null;
        if (view != null) {
            if (view instanceof ImageView) {
                adjust = new ImageViewAdjust();
            } else if (view instanceof CheckBox) {
                adjust = new CheckBoxAdjust();
            } else if (view instanceof Button) {
                adjust = new ButtonAdjust();
            } else if (view instanceof TextView) {
                adjust = new TextViewAdjust();
            } else if (view instanceof WebView) {
                adjust = new WebViewAdjust();
            } else {
                Logger.error(TAG, "newInstance", "不支持的view类型:" + view.getClass().getSimpleName());
            }
            if (adjust != null) {
                adjust.bind(view);
            }
        }
        return adjust;
    }

    /**
     * The view must already sit under a DisplayLayout here; otherwise displayMethod stays null and
     * clicks cannot close the display.
     */
    private void bind(View view) {
        this.view = view;
        displayMethod = getDisplayMethod();
    }

    private boolean adjustCommonAttr(JSONObject config) {
        if (config == null) {
            Logger.error(TAG, "adjustCommonAttr", "config is null");
            return false;
        }
        final MessageRequest msgInfo;
        if (displayMethod == null) {
            msgInfo = null;
        } else {
            msgInfo = displayMethod.getMessage();
        }
        // on_click may be absent; whenever the factory yields no action, no listener is set and
        // the method still returns true.
        JSONObject onClick = config.optJSONObject("on_click");
        final MsgAction action = MsgActionFactory.getInstance().create(onClick, msgInfo);
        if (action != null && view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!(action instanceof CloseAction)) {
                        // The stat key is "st_msg_c_" plus the message id, or "st_msg_c_0" when no
                        // message is known; close actions are not counted.
                        StatsReporter.addStat(String.format("st_msg_c_%s", msgInfo == null ? "0" : msgInfo.getMsgId()));
                    }
                    if (action instanceof NolongerDisplayAction) {
                        ((NolongerDisplayAction) action).setChecked(true);
                    }
                    if (action.execute() && displayMethod != null) {
                        displayMethod.close();
                    }
                }
            });
        }
        return true;
    }

    protected abstract boolean adjustSpecifyAttr(JSONObject config);

    /**
     * Walks up the parent chain until it meets a DisplayLayout and returns that layout's item; if
     * none is found, it logs a report and returns null.
     */
    protected DisplayMethod getDisplayMethod() {
        if (displayMethod != null) {
            return displayMethod;
        } else if (view != null) {
            ViewParent parent = view.getParent();
            while (parent != null && !(parent instanceof DisplayLayout)) {
                parent = parent.getParent();
            }
            if (parent != null) {
                return ((DisplayLayout) parent).getItem();
            } else {
                Logger.report(TAG, "getDisplayMethod", "resource", "找不到父类容器", null, 2, "core_4.0.6");
            }
        }
        return null;
    }

    public final boolean adjust(JSONObject config) {
        if (config == null) {
            Logger.error(TAG, "adjust", "config is null");
            return false;
        }
        // Short-circuits, so the specific attributes are applied only if the common ones
        // succeeded.
        return adjustCommonAttr(config) && adjustSpecifyAttr(config);
    }
}
