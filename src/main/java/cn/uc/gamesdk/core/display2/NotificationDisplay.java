/*
 * Posts a system notification for the message instead of showing a view. show() reads the first
 * object of the JSON array in content and takes its title and content strings and the app's own
 * icon. Only when all three are present does it post an auto-cancelling notification, which opens
 * the app's launcher activity when tapped, and mark the message shown. Every failure path only
 * logs. hide() has nothing to remove, so close() only reports back through the callback.
 */
package cn.uc.gamesdk.core.display2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以通知栏的方式展现。
 *
 */
public class NotificationDisplay extends DisplayMethod {

	private static final String TAG = "DisplayInNotification";

	/**
	 * 构造方法，保存传入参数值
	 */
	public NotificationDisplay(MessageRequest message, Handler handler,
			UniversalCallback<String> callback) {
		super(message, handler, callback);
	}

	/**
	 * 发通知
	 */
	private void postNotification(int icon, String title, String content) {
		NotificationManager nm = (NotificationManager) GlobalVars.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Empty ticker text; the title and content appear only through setLatestEventInfo.
		Notification mNotification = new Notification(icon, "",
				System.currentTimeMillis());

		mNotification.setLatestEventInfo(GlobalVars.context, title, content,
				buildLaunchIntent());
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击notification时清除.

		// Each post uses a fresh id, so a new notification never replaces an earlier one.
		nm.notify(nextNotificationId(), mNotification);
	}

	/**
	 * 解析至通知消息的Json对象中
	 */
	private JSONObject getContentJson() {
		// Returns null when content is missing, is not a JSON array, is an empty array, or has no
		// object at index 0.
		JSONObject result = null;
		JSONArray jsonArrays;

		String content = message.getContent();
		if (content == null) {
			Logger.error(TAG, "show", "消息中缺少content");
		} else {
			try {
				jsonArrays = new JSONArray(content);
			} catch (JSONException e) {
				Logger.error(TAG, "show", "content 格式不对："
						+ content);
				return result;
			}

			if (jsonArrays == null || jsonArrays.length() == 0) {
				Logger.error(TAG, "show",
						"content内容为空");
				return result;
			} else {
				result = jsonArrays.optJSONObject(0);
				if (result == null) {
					Logger.error(
							TAG, "show", "配置异常 :" + content);
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * 构造用户点击消息时应打开游戏的Intent
	 */
	private PendingIntent buildLaunchIntent() {
		PackageManager pm = GlobalVars.context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);// 主Activity
		intent.addCategory("android.intent.category.LAUNCHER");// 打开相应的组件
		intent.setPackage(GlobalVars.context.getPackageName());// 当前应用包名
		// Queries the launcher activities of this package and uses the first one as the explicit
		// target.
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

		ResolveInfo ri = list.iterator().next();
		PendingIntent pi = null;
		if (null != ri) {
			String packageName = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;

			Intent launchintent = new Intent(Intent.ACTION_MAIN);
			launchintent.addCategory("android.intent.category.LAUNCHER");
			// NEW_TASK is needed to start an activity from a non-activity context; SINGLE_TOP
			// reuses a running top instance instead of stacking another.
			launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			ComponentName cn = new ComponentName(packageName, className);
			launchintent.setComponent(cn);
			// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
			// PendingIntent, which is updated in place.
			pi = PendingIntent.getActivity(GlobalVars.context, 0, launchintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return pi;
	}

	/**
	 * 获取游戏icon
	 * 
	 * @return icon id，失败时为-1
	 */
	private int getGameIcon() {
		String packageName = GlobalVars.context.getPackageName();
		ApplicationInfo applicationInfo = null;
		PackageManager pkManager = null;
		// A value of -1 marks failure and makes show() skip posting.
		int icon = -1;

		try {
			pkManager = GlobalVars.context.getPackageManager();
			applicationInfo = pkManager.getApplicationInfo(packageName, 0);
			icon = applicationInfo.icon;
		} catch (Exception e) {
			Logger.error(TAG, "getGameIcon", "获取图片失败:" + e.getMessage());
		}
		return icon;
	}

	/**
	 * Static, so ids keep increasing across all instances.
	 */
	private static int notificationCounter = 0;

	/**
	 * 获取下一个notification id
	 */
	private int nextNotificationId() {
		// The first call returns 65671, the next 65672.
		return 65670 + (++notificationCounter);
	}

	@SuppressLint("NewApi")
	@Override
	public void show() {

		JSONObject contentJson = getContentJson();
		if (contentJson == null) {
			return;
		}

		String title = contentJson.optString("title");
		String content = contentJson.optString("content");
		int icon = getGameIcon();// 获取游戏的icon

		if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(content) && icon != -1) {
			postNotification(icon, title, content);
			AccountCache.getMessageDao().markShown(message.getMsgId(), message.getUcid());
		} else {
			Logger.error(TAG, "show",
					"notification 参数不全 title" + title + " content:" + content
							+ " icon:" + icon);
		}
	}

	@Override
	public boolean needsView() {
		// Returning false means the base constructor builds no view.
		return false;
	}

	@Override
	protected void hide() {
		// do nothing since no view is needed
	}

}
