/*
 * Reads the server-issued service config through ResourceConfigLoader.openConfigStream, using the
 * sdkServer_service_config.json paths, and parses the content as a JSON array. Read and parse
 * failures are reported through Logger.report and yield null. Nothing is cached, so each call
 * reads the stream again.
 */
package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 解析SDkServer 拉取的配置文件
 * 
 */
public class SdkServerConfigParser extends ResourceConfigLoader {
	/**
	 * 服务端拉取的SDkService配置
	 */
	public static final String serverConfigFilePath = "ucgamesdk/config/sdkServer_service_config.json";
	public static final String serverConfigResourcePath = "conf/sdkServer_service_config.json";
	private static final String logTag = "SdkServiceServiceConfigParser";

	/**
	 * 解析sdkServer_service_config.json文件
	 * 
	 * @return 配置的JSON数组, 读取或解析失败时返回null
	 */
	public JSONArray parseServerConfig() {
		JSONArray jsonArray = null;
		InputStream is = null;
		try {
			is = openConfigStream(serverConfigResourcePath, serverConfigFilePath);
			String content = IoUtil.readString(is);
			// The content must be a JSON array at top level. An object or empty content throws
			// JSONException, which is reported, and the method returns null.
			jsonArray = new JSONArray(content);
		} catch (IOException ioExp) {
			Logger.report(logTag, "parseConfig", "io", "读取sdkServer_service_config.json文件失败",
					ioExp, 3, "core_4.0.6");
		} catch (JSONException e) {
			Logger.report(logTag, "parseConfig", "json",
					"将sdkServer_service_config.json文件内容转化为JSON数组时失败", e,
					3, "core_4.0.6");
		} finally {
			try {
				if(is != null) {
					is.close();
				}
			} catch (IOException e) {
				Logger.w(logTag, "parseConfig", "关闭文件输入流时失败");
			}
		}
		return jsonArray;
	}
}
