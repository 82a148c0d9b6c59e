/*
 * Models a notice tied to one show time. Subclasses supply a name, a table of stat strings keyed
 * by NoticeCode, and an onShow follow-up. createContent turns a JSON array of element configs into
 * the view that NoticeController puts in its dialog, and show() runs the follow-up.
 */
package cn.uc.gamesdk.core.view.notice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.view.advert.AdvElement;
import cn.uc.gamesdk.core.view.advert.ElementFactory;
import cn.uc.gamesdk.core.view.advert.RemoteNoticeElement;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNotice {
    private static final String TAG = "AbsNotice";
    protected SparseArray<String> messages;
    protected Bundle args;

    /**
     * 抽象Notice类
     * 
     * @param args
     */
    public BaseNotice(Bundle args) {
        // createMessages runs before args is assigned, so an override must not read args. The
        // subclasses shown both assign messages and return it.
        messages = createMessages();
        this.args = args;
    }

    /**
     * 获取Notice的名称,该Notice的唯一性标识符,用于区分不同的Notice
     * 
     * @return
     */
    public abstract String getName();

    /**
     * 获取Notice中的CODE对应的字符串
     * 
     * @param code
     * @return
     */
    public String getMessage(int code) {
        // Returns null for a code with no entry, e.g. ERROR in the subclasses shown.
        return messages.get(code);
    }

    public View createContent(JSONArray dialoguesConfig, Activity activity, UniversalCallback<String> callback) {
        View content = null;
        // Returns null for a null or empty config. Elements are stacked vertically and null
        // elements are skipped. A JSON error returns the ones built so far. A RemoteNoticeElement
        // is returned alone, dropping earlier elements and skipping later ones.
        if (dialoguesConfig != null && dialoguesConfig.length() > 0) {
            LinearLayout dialogLayout = new LinearLayout(activity);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < dialoguesConfig.length(); i++) {
                JSONObject element;
                try {
                    element = dialoguesConfig.getJSONObject(i);

                } catch (JSONException e) {
                    Logger.error(TAG, "genNoticeContent", "获取Notice配置失败");
                    return dialogLayout;
                }
                AdvElement e = ElementFactory.createElement(activity, element);
                if (e != null) {
                    e.setCallback(callback);
                    if (e instanceof RemoteNoticeElement) {
                        return e;
                    }
                    dialogLayout.addView(e);
                }
            }
            content = dialogLayout;
        }

        return content;
    }

    /**
     * 执行该Notice结束后的后续操作
     * 
     * @param context
     */
    public void show(Context context) {
        // NoticeController calls this after its dialog closes, or when no dialog can be shown.
        onShow(context);
    }

    protected abstract SparseArray<String> createMessages();

    public abstract void onShow(Context context);
}
