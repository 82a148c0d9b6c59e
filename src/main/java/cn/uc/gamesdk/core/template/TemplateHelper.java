/*
 * Loads template views from the resource APK and fills them from JSON. fetchView runs the loading
 * on GlobalVars.globalHandler and blocks the caller until it finishes. When the view is absent,
 * loadTemplate updates the resource APK synchronously and retries once, while preloadTemplate
 * starts an asynchronous update. configTemplate then resolves each configured id to a child view
 * and hands that view to an Adjust.
 */
package cn.uc.gamesdk.core.template;

import android.view.View;

import cn.uc.gamesdk.core.template.adjust.Adjust;
import cn.uc.gamesdk.core.res.ApkLoader;
import cn.uc.gamesdk.core.res.ResApkInfo;
import cn.uc.gamesdk.core.res.ResApkUpdateMgr;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;

import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板帮助类
 * 
 */
public class TemplateHelper {

	private static final String TAG = "TemplateHelper";

	/**
	 * Result slot that the posted task in fetchView writes and the caller reads after the latch
	 * opens; being static, it is shared by every call.
	 */
	static View lastView = null;

	private static View fetchView(final String resId) {
		final CountDownLatch latch = new CountDownLatch(1);
		GlobalVars.globalHandler.post(new Runnable() {

			@Override
			public void run() {
				lastView = null;
				if (resId != null) {
					Object res = ApkLoader.getInstance().loadResource(resId);
					if (res instanceof View) {
						lastView = (View) res;
					}
				}
				latch.countDown();
			}
		});
		try {
			// Blocks until the posted task counts down; if interrupted, the method returns
			// whatever lastView holds at that moment.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return lastView;
	}

	/**
	 * conf must be a JSON array of objects with an "id". Entries that aren't objects or lack an id
	 * are skipped, so "[]" returns layout unchanged. An unresolvable id, a failed view
	 * configuration or malformed JSON stops the loop and makes the result null.
	 */
	public static View configTemplate(String conf, View layout) {
		Logger.debug(TAG, "configTemplate", "content:" + conf);
		JSONArray params;
		try {
			params = new JSONArray(conf);
			for (int i = 0; i < params.length(); i++) {
				JSONObject param = params.optJSONObject(i);
				if (param != null) {
					String id = param.optString("id", null);
					if (id != null) {
						Object res = ApkLoader.getInstance().loadResource(id);
						if (res != null && res instanceof Integer) {
							View view = layout.findViewById(((Integer) res)
									.intValue());
							if (!configView(param, view)) {
								layout = null;
								break;
							}
						} else {
							Logger.error(TAG, "configTemplate", "id 有问题：" + id);
							layout = null;
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.error(TAG, "configTemplate", "msgInfo的content格式有误");
			layout = null;
		}
		return layout;
	}

	public static View loadTemplate(String template, String version) {

		View view = null;

		if (template != null && version != null) {
			view = fetchView(template);
			if (view == null) {
				ResApkInfo resInfo = new ResApkInfo(template);
				// The view is fetched a second time only if the synchronous update reports
				// success.
				if (ResApkUpdateMgr.getInstance().updateResApk(resInfo)) {
					view = fetchView(template);
				}
			}
		}
		return view;
	}

	private static boolean configView(JSONObject config, View view) {
		if (view == null || config == null) {
			Logger.error(TAG, "configView", "view:" + view + " config:" + config);
			return false;
		}
		Adjust adjust = Adjust.create(view);
		if (adjust != null) {
			return adjust.adjust(config);
		}
		return false;
	}

	public static View preloadTemplate(String template, String version) {

		View view = null;

		if (template != null && version != null) {
			view = fetchView(template);
			if (view == null) {
				ResApkInfo resInfo = new ResApkInfo(template);
				ResApkUpdateMgr.getInstance().asyncUpdateResApk(resInfo);
			}
		}
		return view;
	}
}
