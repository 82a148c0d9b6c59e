/*
 * Reads a project file through RexConfCtrl and parses it as JSON. It returns null without logging
 * when no stream is returned, and logs and returns null on invalid JSON or a read failure. The
 * stream is closed quietly on every path.
 */
package cn.uc.gamesdk.core.view.widget.ctrl;

import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * controller 控件控制器核心基类 提供控件基础功能function
 */
public abstract class BaseWidgetCtrl {
	private static final String LOG_TAG = "BaseWidgetCtrl";

	/**
	 * 读取配置文件
	 */
	protected static JSONObject readConfigJson(String filePath) {
		InputStream is = null;
		try {
			is = RexConfCtrl.openRexProjFile(filePath);
			JSONObject json = null;
			if (is != null) {
				json = new JSONObject(IoUtil.readString(is));
				Logger.debug(LOG_TAG, "readConfigJson", "读取控件配置文件并转json成功:"
						+ filePath);
			}
			return json;
		} catch (JSONException e) {
			Logger.error(LOG_TAG, "readConfigJson", "转json异常:" + filePath);
			return null;
		} catch (IOException e) {
			Logger.error(LOG_TAG, "readConfigJson", "找不到控件配置文件:" + filePath);
			return null;
		} finally {
			IoUtil.closeQuietly(is);
		}
	}
}
