/*
 * Sends an up-SMS for login to a number that depends on the SIM's carrier, and loads and stores
 * the carrier config used to choose that number. readLocalOperatorConfig reads a JSON array from
 * the app's private conf file, or from the bundled asset when that file does not exist.
 * writeOperatorConfig replaces that file. sendUpSms gets its target number from getOperatorIsp,
 * which matches the SIM operator code against the static operatorCache. It sends only after the
 * phone-state permission, SIM readiness and SEND_SMS permission checks all pass. Failures are
 * logged, not thrown.
 */
package cn.uc.gamesdk.core.control;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import cn.uc.gamesdk.core.view.widget.loginwidget.b.UpSmsCodeInfo;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.NetworkUtil;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.config.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营商短信控制器
 * 
 */
public class OperatorSmsCtrl {
	private static final String logTag = "SendUpSmsCtrl";
	public static final String sentSmsAction = "SENT_SMS_ACTION";
	private static final String operatorConfigFileName = "operatorConfig.json";
	/**
	 * getOperatorIsp reads this as an array of objects, each with a "code" string array and an
	 * "operator" int; no method in this class adds to it.
	 */
	public static JSONArray operatorCache = new JSONArray();
	private static final String operatorConfigAssetPath =  "ucgamesdk"
			+ File.separator + "config" + File.separator
			+ operatorConfigFileName;
	// 本地存储配置文件目录
	private static final String configDir = GlobalVars.context.getFilesDir()
			.getParent() + File.separator + "ucgamesdk" + File.separator + "conf";
	private static final String configFilePath = configDir + File.separator
			+ operatorConfigFileName; // 本地存储配置文件名

	/**
	 * 从asset目录或者安装的应用的内部存储目录读取运营商配置文件
	 * 
	 * @return JSONArray
	 */
	public static JSONArray readLocalOperatorConfig() {

		BufferedReader bufferedReader = null;
		InputStream is = null;

		File file = new File(configFilePath);

		StringBuilder sb = new StringBuilder();
		// 读取获取本地运营商配置
		try {
			// 如果本地配置文件不存在取asset中的文件
			if (!file.exists()) {
				is = ToastUtil.openAsset(operatorConfigAssetPath);
			} else {
				is = new FileInputStream(new File(configFilePath));
			}
			bufferedReader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line + "\n");
			}
			// A JSONException is swallowed and, like the I/O failures, ends at the final return
			// null, so callers must handle null.
			return new JSONArray(sb.toString());

		} catch (FileNotFoundException e) {
			Logger.report(logTag, "readLocalFile", "io",
					operatorConfigFileName + "文件不存在", e, 2,
					"core_4.0.6");
		} catch (IOException e) {
			Logger.report(logTag, "readLocalFile", "io",
					operatorConfigFileName + "文件不存在", e, 2,
					"core_4.0.6");

		} catch (JSONException e) {
		} finally {

			// Both the stream and its reader are closed here on every path, including the early
			// return of the parsed array.
			try {
				if (is != null) {
					is.close();
				}
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * 发送短信
	 * 
	 * @param info
	 *            发送短信的必要信息
	 * 
	 */
	public static synchronized void sendUpSms(UpSmsCodeInfo info) {
		try {
			String ISP = getOperatorIsp(info);
			String smsCode = info.getUpSmsCode();
			// 短信内容或ISP是否为空
			if (StringUtils.isEmpty(smsCode)
					|| StringUtils.isEmpty(ISP)) {
				// An empty code or carrier number ends the call silently, with no log.
				return;
			}
			// 读取手机状态的权限
			if (!HtmlUtils.hasPermission(GlobalVars.context,
					android.Manifest.permission.READ_PHONE_STATE)) {
				Logger.log(logTag, "sendUpSms", "没有读取手机状态的权限");
				return;
			}
			// sim卡是否可用
			if (!NetworkUtil.isSimReady(GlobalVars.context)) {
				Logger.log(logTag, "sendUpSms", "SIM卡不可用");
				return;
			}
			// 判断发送短信的权限
			if (!HtmlUtils.hasPermission(GlobalVars.context,
					android.Manifest.permission.SEND_SMS)) {
				Logger.log(logTag, "sendUpSms", "没有发送短信的权限");
				return;
			}
			// 统计点
			StatsReporter.record("st_login_upsms_sendSms_e");

			// The sent-status broadcast carries only this action string, so any receiver that
			// filters on sentSmsAction gets the result; request code and flags are both 0.
			Intent intentSent = new Intent(sentSmsAction);
			PendingIntent pendingIntentSent = PendingIntent.getBroadcast(
					GlobalVars.context, 0, intentSent, 0);

			// 发送短信
			SmsManager smsManager = SmsManager.getDefault();
			// A null service center uses the device default, and the null delivery intent means
			// only the sent status is reported.
			smsManager.sendTextMessage(ISP, null, smsCode, pendingIntentSent,
					null);

			Logger.log(logTag, "sendUpSms", "发送号码：" + ISP + "," + "发送内容："
					+ smsCode);
		} catch (Exception e) {
			// Any runtime failure, including one from getOperatorIsp, is reported here and never
			// reaches the caller.
			Logger.report(logTag, "sendUpSms", "unknown", "", e,
					2, "core_4.0.6");
		}

	}

	/**
	 * 向本地文件写入运营商的短信配置文件
	 * 
	 * @param operatorArray
	 *            JSONArray
	 */
	public static synchronized void writeOperatorConfig(JSONArray operatorArray) {
		try {
			// 判断目录是否存在，不存在就创建目录
			File localDir = new File(configDir);

			if (!localDir.exists()) {

				localDir.mkdirs();
			}
			// 配置文件已存在则先删除，再创建文件
			File configFile = new File(configFilePath);
			// An existing file is deleted and recreated, so each write fully replaces the previous
			// config rather than appending to it.
			if (configFile.exists()) {
				configFile.delete();
			}

			configFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(configFilePath);
			fos.write(operatorArray.toString().getBytes());
			fos.close();
		} catch (Exception e) {
			// The error report includes the whole array text and the target path.
			Logger.report(logTag, "writeToOperatorConfigFile", "io", "无法将 "
					+ operatorArray.toString() + " 写入到" + configFilePath
					+ "的文件中", e, 2, AppConfig.coreVersion);
		}
	}

	/**
	 * 获取运营商
	 * 
	 * @param info
	 *            UpSmsCodeInfo
	 * @return String 运营商对应的发送号码
	 */
	private static synchronized String getOperatorIsp(UpSmsCodeInfo info) {
		String ISP = null;

		// 获取运营商
		int mOperator = 0;
		String subType = NetworkUtil.getSimOperator(GlobalVars.context);

		if (!StringUtils.isEmpty(subType)) {
			// 读取本地运营商配置信息
			if (null != operatorCache && operatorCache.length() > 0) {
				// Every matching entry overwrites mOperator, so the last match wins. For example,
				// with a SIM code "12345" and the entries
				// [{"code":["12345"],"operator":1},{"code":["12345"],"operator":2}], the result is
				// 2; with no match it stays 0.
				for (int i = 0; i < operatorCache.length(); i++) {
					JSONObject jsObj = (JSONObject) operatorCache.opt(i);
					if (jsObj != null) {
						JSONArray jsArray = jsObj.optJSONArray("code");
						for (int j = 0; j < jsArray.length(); j++) {
							if (jsArray.optString(j) != null
									&& subType.equals(jsArray.optString(j))) {
								mOperator = jsObj.optInt("operator");
							}
						}
					}
				}
			}
			// 根据运营商编号获取对应的运营商的号码
			ISP = info.getIspNumber(mOperator);
		} else {
			Logger.log(logTag, "getOperatorIsp", "获取运营商MCC和MNC码为空");
		}
		// This is null when the SIM operator code is empty.
		return ISP;
	}

}
