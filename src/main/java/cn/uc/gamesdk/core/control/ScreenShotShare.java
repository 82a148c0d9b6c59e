/*
 * Shares a screenshot file with a forum server. shareScreenShot reads the whole file into memory,
 * fills in the record's name, description, size, MIME type and encoded data, and then calls
 * buildShareRequest. buildShareRequest packs those fields into JSON and sends them synchronously
 * to ServerAddress. The response, or null, goes back through the callback. Each invalid input
 * stops the flow with a log entry and no callback.
 */
package cn.uc.gamesdk.core.control;

import android.graphics.Bitmap;

import cn.uc.gamesdk.lib.model.ScreenshotRecord;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.codec.Md5Util;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.request.ApiRequest;
import cn.uc.gamesdk.lib.net.RequestManager;
import cn.uc.gamesdk.lib.net.ServerAddress;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 分享图片到论坛的控制类
 * 
 */
public  class ScreenShotShare {

	private static final String logTag = "ShareScreenShotCtrl";
	// 截屏文件名前缀
	private static final String filePrefix = "ucsdkscreenshot";
	// MIME类型前缀
	private static final String mimeTypePrefix = "image";

	/**
	 * 发送分享图片请求
	 * 
	 * @param fileInfo
	 *            ScreenshotRecord
	 * @return 响应对象 ApiResponse
	 */
	private static ApiResponse buildShareRequest(ScreenshotRecord fileInfo) {
		ApiResponse apiResponse = null;
		if (null != fileInfo) {
			try {
				// 组装文件信息JSON
				JSONObject fileInfoJson = new JSONObject();
				fileInfoJson.put("ucid", GlobalVars.ucid);
				fileInfoJson.put("gameid", GlobalVars.gameParam.getGameId());
				fileInfoJson.put("filename", fileInfo.getFileName());
				fileInfoJson.put("filedesc", fileInfo.getFileDesc());
				fileInfoJson.put("filetype", fileInfo.getMimeType());
				fileInfoJson.put("filesize", fileInfo.getFileSize());

				// 赋值给请求的 data
				JSONObject ucFile = new JSONObject(fileInfoJson.toString());
				// 添加文件数据
				fileInfoJson.put("filedata", fileInfo.getFileData());

				// 参数
				ApiRequest apiRequest = new ApiRequest(
						"forum.sdkclient", fileInfoJson, ucFile);
				if (apiRequest != null) {
					// 请求
					RequestManager reqManger = new RequestManager();
					// This call blocks until the server responds, so shareScreenShot should not
					// run on the UI thread.
					apiResponse = reqManger.send(ServerAddress.getUrl(),
							apiRequest.toString());
				} else {
					Logger.log(logTag, "ShareToBBSServer", "请求参数为空");
				}
			} catch (Exception e) {
				Logger.report(logTag, "ShareToBBSServer", "json",
						"组装 fileInfo json失败", e, 2, "core_4.0.6");

			}
		} else {
			Logger.log(logTag, "ShareToBBSServer", "文件内容为空 ：fileInfo is "
					+ fileInfo.toString());
		}
		// This is null when the record is null or when building or sending the request throws.
		return apiResponse;
	}

	/**
	 * 分享截屏文件
	 * 
	 * @param fileInfo
	 *            ScreenshotRecord
	 * @param listenerObj
	 *            回调
	 */
	public static void shareScreenShot(final ScreenshotRecord fileInfo,
			final UniversalCallback<ApiResponse> listenerObj) {
		if (null != fileInfo) {
			Bitmap.CompressFormat fileType = fileInfo.getFileType();
			String filePath = fileInfo.getFilePath();

			// 检查参数
			if (StringUtils.isNotEmpty(fileType.toString())
					&& StringUtils.isNotEmpty(filePath)) {
				File fileTemp = new File(filePath);
				if (fileTemp.exists()) { // 检查文件存在

					long fSize = fileTemp.length();
					// This assumes the file length fits in an int, since a single byte array holds
					// the whole file.
					int fileSize = (int) fSize;
					byte[] fileBytes = new byte[fileSize];

					// The value -1 survives an IOException, so the size check below fails and the
					// share is skipped.
					int readNum = -1;
					try {
						BufferedInputStream bufferedInputStream = new BufferedInputStream(
								new FileInputStream(fileTemp));
						// This is a single read call; if it returns fewer bytes than the file
						// length, the check below treats the result as a failure.
						readNum = bufferedInputStream.read(fileBytes, 0,
								fileBytes.length);
						bufferedInputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
						Logger.log(logTag, "Share", "读取文件" + filePath
								+ " 失败");
					}

					// 读文件
					if (readNum == fileSize && null != fileBytes) {
						// Integer division rounds down, so a 2560-byte file is logged as 2 k.
						Logger.log(logTag, "Share", "要分享的文件大小为 "
								+ fileBytes.length / 1024 + " k");
						// 设置文件名
						fileInfo.setFileName(filePrefix
								+ System.currentTimeMillis() 
								+ "."
								+ fileType.toString().toLowerCase());
						// 设置描述
						fileInfo
								.setFileDesc(StringUtils.isEmpty(fileInfo.getFileDesc()) ? ""
										: fileInfo.getFileDesc());
						// 设置文件大小属性
						fileInfo.setFileSize(fileBytes.length);
						// 设置文件类型
						fileInfo.setMimeType(mimeTypePrefix + "/"
								+ fileType.toString().toLowerCase());
						// 设置文件数据
						fileInfo.setFileData(Md5Util.encode(fileBytes));

						// 调用分享接口
						ApiResponse apiResponse = buildShareRequest(fileInfo);

						if (listenerObj != null) {
							// The callback always gets code -2, whatever the outcome, so the
							// listener must inspect apiResponse, which may be null.
							listenerObj.callback(-2, apiResponse);
						}

					} else {
						Logger.log(logTag, "Share",
								"读取文件成字节流 fileBytes 时 失败");
					}
				} else {
					Logger.log(logTag, "Share", " 要分享的文件 "
							+ filePath + " 不存在");
				}
			} else {
				Logger.log(logTag, "Share", " 要分享的文件类型或路径为空 fileType is "
						+ fileType + " filePath is " + filePath);
			}

		} else {
			Logger.log(logTag, "Share", "文件信息体 fileInfo 为空");
		}
	}

}
