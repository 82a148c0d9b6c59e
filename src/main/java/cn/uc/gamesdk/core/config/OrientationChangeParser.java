/*
 * Decides whether a URL may switch orientation by matching it against a list of regular
 * expressions read line by line from an orient_change.ini config. getEnabledUrlList reads that
 * list through ResourceConfigLoader on first use and keeps it in a field. isOrientChangeEnabled
 * then tests each pattern against the URL.
 */
package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrientationChangeParser extends ResourceConfigLoader {

	private static final String logTag = "OrientationChangeParser";
	
	private static final String orientResourcePath = "conf/orient_change.ini";
	private static final String orientFilePath = "ucgamesdk/config/orient_change.ini";
	
	private ArrayList<String> enabledUrlList = null;

	/**
	 * 返回竖屏切换的可用urllist , pattern list
	 * 
	 * @return ArrayList
	 */
	public ArrayList<String> getEnabledUrlList() {
		Logger.d(logTag, "getOrientChangeEnableUrlList",
				"read all orientation change enabled urls");
		// The list is loaded once. If the stream cannot be opened, an empty list is cached and the
		// file is not read again on later calls.
		if (enabledUrlList == null) {

			enabledUrlList = new ArrayList<String>();
			
			InputStream fis = super.openConfigStream(orientResourcePath, orientFilePath);
			
			if (fis == null) {
				Logger.w(logTag, "getOrientChangeEnableUrlList", "读取文件失败");
				return enabledUrlList;
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String enabledUrl = null;
			try {
				enabledUrl = reader.readLine();
				for(; enabledUrl != null;enabledUrl = reader.readLine()){
					// Blank lines are skipped, so each stored entry is a non-empty pattern.
					if (StringUtils.isNotEmpty(enabledUrl)) {
						enabledUrlList.add(enabledUrl);
					}
				}
			} catch (IOException e) {
				Logger.e(logTag, "getOrientChangeEnableUrlList", "文件读取失败", e);
				enabledUrlList = null;
			} finally {
				IoUtil.close(fis);
			}
		}

		return enabledUrlList;
	}

	/**
	 * 判断一个url是否支持竖屏切换功能
	 * 
	 * @param url
	 * @return boolean
	 */
	public boolean isOrientChangeEnabled(String url) {
		boolean result = false;

		Logger.d(logTag, "isOrientChagneEnable", "url=" + url);

		if (!StringUtils.isEmpty(url)) {
			ArrayList<String> enableUrlList = getEnabledUrlList();
			for (String enableUrl : enableUrlList) {
				if (StringUtils.isEmpty(enableUrl)) {
					break;
				}
				Pattern pattern = Pattern.compile(enableUrl);
				Matcher matcher = pattern.matcher(url);
				if (matcher.matches()) {
					result = true;
					break;
				}
			}
			Logger.d(logTag, "isOrientChagneEnable", "result=" + result);
		}

		return result;
	}
}
