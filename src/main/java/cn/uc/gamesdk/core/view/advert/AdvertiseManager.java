/*
 * Turns advertisement data into an AdvContainer of view elements and keeps a copy of the advert
 * config on disk. Data starting with <adv> is parsed as XML, where img and text tags become image
 * and text elements. Any other data is parsed as a JSON array whose objects are given to
 * ElementFactory. getLocalData reads the cached config file, or the bundled one when no cache
 * exists, and saveAdvConfig overwrites that cache. Both store the first config object in a shared
 * static field that getGameCenterUrl reads. The public entry points other than getGameCenterUrl
 * take their context from GlobalVars.
 */
package cn.uc.gamesdk.core.view.advert;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.config.RexController;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.res.model.ResProject;
import cn.uc.gamesdk.lib.config.AppConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 广告控制器<br>
 * <br>
 * <div>1.xml 数据解析<br></div>
 * 
 */
public class AdvertiseManager {

	/**
	 * 日志标签
	 */
	private static final String TAG = "AdvertiseCtrl";

	/**
	 * UI配置文件名称
	 */
	private static final String CONFIG_FILE_NAME = "advConfig.json";

	/**
	 * 默认的url
	 */
	private static final String DEFAULT_URL = "http://ads.example/outurl.html?linkid=1449";

	/**
	 * 标签
	 */
	private static final String ATTR_ADV = "adv";// 属性-广告内容集合
	private static final String ATTR_HREF = "href";// 属性-广告链接地址
	private static final String TAG_IMG = "img";// 节点-图片

	// 图片标签属性
	private static final String ATTR_SRC = "src"; // 属性-图片url地址
	private static final String ATTR_DESC = "desc"; // 属性-图片描述

	// 文本标签
	private static final String TAG_TEXT = "text";// 节点-文本
	private static final String ATTR_ALIGN = "align";// 属性-对齐方式
	private static final String ATTR_ICON = "icon";// 属性-图标URL
	private static final String ATTR_SIZE = "size";// 属性-文字大小

	/**
	 * 配置文件本地路径
	 */
	private final static String CONFIG_PATH = "conf" + File.separator
			+ CONFIG_FILE_NAME;
	/**
	 * First object of the config array, set by getLocalData or saveAdvConfig. While it is null,
	 * getGameCenterUrl returns its default constant.
	 */
	private static JSONObject configJSONObject = null;

	/**
	 * 解析图片标签生成图片
	 * 
	 * @param context
	 * @param parser
	 * @return
	 */
	private static ImageElement parseImageTag(Context context,
			XmlPullParser parser) {
		// Each attribute is optional; a missing src, desc or href leaves that part of the element
		// unset.
		ImageElement imgElement = new ImageElement(context);
		String src = parser.getAttributeValue(null, ATTR_SRC);
		if (StringUtils.isNotEmpty(src)) {
			imgElement.loadImage(src);
		}

		String description = parser.getAttributeValue(null, ATTR_DESC);
		if (StringUtils.isNotEmpty(description)) {
			imgElement.setDescription(description);
		}
		String linkUrl = parser.getAttributeValue(null, ATTR_HREF);
		if (StringUtils.isNotEmpty(linkUrl)) {
			imgElement.setLinkUrl(linkUrl);
		}
		return imgElement;
	}

	/**
	 * 根据参数生成广告UI
	 * 
	 * @param data
	 * @return 广告UI
	 */
	public static AdvContainer parseAdvertise(String data) {
		AdvContainer advContainer = new AdvContainer(GlobalVars.context);
		List<AdvElement> advList = null;
		// Only an exact <adv> prefix selects XML. Leading whitespace or an XML declaration sends
		// the string to the JSON parser, and a failure there leaves advList null.
		if (data.startsWith("<adv>")) {
			advList = parseXmlAdv(data, GlobalVars.context);
		} else
			try {
				JSONArray jsonArray = new JSONArray(data);
				advList = parseJsonAdv(jsonArray, GlobalVars.context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// A parse failure still yields a container, only with no elements.
		if (advList == null) {
			advList = new ArrayList<AdvElement>();
		}
		advContainer.setElements(advList);
		advContainer.refresh();
		return advContainer;
	}
	
	public static String getLocalData(){
		JSONArray jsonArray = null;
		// Stays empty unless a non-empty array whose first object has a data string is read. Any
		// IO or JSON failure returns it unchanged.
		String data ="";
        BufferedInputStream in = null;
        try {
        	String advConfigFilePath =GlobalVars.context.getFilesDir() + File.separator + CONFIG_FILE_NAME;
            // 优先读取本地缓存文件
        	File file = new File(advConfigFilePath);
        	// The cache in the app files dir wins. Otherwise the path points at the bundled config
        	// under the UI root of the project the DAO returns.
        	if (!file.exists()) {
				// 本地缓存不存在，读取随包配置文件
				ResProject project = AccountCache.getResProjectDao().queryProject(RexController.isRexEnabled());
        		advConfigFilePath = RexConfCtrl.getUiRootDir(RexController.isRexEnabled())
        				+ File.separator + project.getName() + File.separator
        				+ CONFIG_PATH;
			}
                    in = new BufferedInputStream(new FileInputStream(new File(
                            advConfigFilePath)));
                  
            String infos = IoUtil.readString(in);  
            	jsonArray = new JSONArray(infos);
                    // 将JSON文件转换生JSONObject
				if (jsonArray != null && jsonArray.length() != 0) {
					// The field is set before data is read, so a config without a data key still
					// feeds getGameCenterUrl while this method returns an empty string.
					configJSONObject = jsonArray.getJSONObject(0);
					data = configJSONObject.getString("data");
                }
                
            
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		} finally {
			IoUtil.closeQuietly(in);
		}
        
        
        Logger.debug(TAG, "getLocalAdvParam",
				"advdata:" + data);
		return data;
	}

	/**
	 * 解析服务器返回xml广告数据
	 * 
	 * @param advParams
	 * @return
	 */
	private static List<AdvElement> parseXmlAdv(String advParams, Context context) {
		// Null or empty input returns null, which parseAdvertise replaces with an empty list.
		if (TextUtils.isEmpty(advParams)) {
			return null;
		}
		// 解析
		XmlPullParser parser;
		AdvElement tag = null;
		List<AdvElement> itemList = null;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(advParams));
			int event = parser.getEventType();

			// The list is created on START_DOCUMENT, the parser's first event. An exception midway
			// returns the elements collected so far.
			while (event != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					itemList = new ArrayList<AdvElement>();
					break;
				case XmlPullParser.START_TAG:
					if (TAG_IMG.equals(tagName)) {
						// 图片
						tag = parseImageTag(context, parser);
					} else if (TAG_TEXT.equals(tagName)) {
						// 文字
						tag = parseTextTag(context, parser);
					}
					// 继续执行 END_TAG 分支，立即加入列表
				case XmlPullParser.END_TAG:
					// Because START_TAG falls through, each img or text element is added at its
					// start tag, in document order. At a plain END_TAG, or for other tags, tag is
					// null and nothing is added.
					if (tag != null) {
						itemList.add(tag);
						tag = null;
					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			Logger.error(TAG, "parseAdvParam", "广告参数解析失败", e);
		}
		return itemList;
	}

	/**
	 * 解析json格式广告对象数组
	 * 
	 * @param jsonArray
	 * @return
	 */
	private static List<AdvElement> parseJsonAdv(JSONArray jsonArray, Context context) {
		// Entries that are not objects, or that ElementFactory returns null for, are skipped
		// rather than failing the list.
		if (jsonArray == null) {
			return null;
		}
		List<AdvElement> advElements = new ArrayList<AdvElement>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject element = jsonArray.optJSONObject(i);
			if (element != null) {
				AdvElement advElement = ElementFactory.createElement(context, element);
				if(advElement != null){
					advElements.add(advElement);
				}
			}
		}
		return advElements;
	}

	/**
	 * 缓存广告位数据
	 * 
	 * @param sourceArray
	 */
	public static void saveAdvConfig(JSONArray sourceArray) {
		// 缓存广告位数据
		if (sourceArray == null || sourceArray.length() == 0) {
			return;
		}

		String advConfigFilePath = GlobalVars.context.getFilesDir()
				+ File.separator + CONFIG_FILE_NAME;
		try {
			JSONObject jsonObject = sourceArray.getJSONObject(0);
			// Only a first object holding both data and the key read by getGameCenterUrl is
			// cached. Otherwise the field and the file keep their earlier contents.
			if (jsonObject.length() > 0 && jsonObject.has("data")
					&& jsonObject.has("ninegame")) {
				configJSONObject = jsonObject;
				File file = new File(advConfigFilePath);
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				FileOutputStream localFileOutputStream = new FileOutputStream(
						file);
				// The whole array is written, matching getLocalData, which reads the file as an
				// array and takes index 0.
				localFileOutputStream.write(sourceArray.toString().getBytes());
				localFileOutputStream.close();
			}
			else {
				Logger.debug(TAG, "saveAdvConfig", "广告位数据不完整，不缓存");
			}
		} catch (Exception ioException) {
			// Any failure is reported instead of thrown. If it comes after the field is assigned,
			// the field already holds the new object.
			Logger.report(TAG, "saveAdvConfig", "io", "无法将 " + sourceArray.toString()
					+ " 写入到" + advConfigFilePath + "的文件中", ioException, 2,
					AppConfig.LOG_CHANNEL);
		}
	}

	/**
	 * 解析文本标签
	 * 
	 * @param context
	 * @param parser
	 * @return
	 */
	private static AdvTextView parseTextTag(Context context, XmlPullParser parser) {
		AdvTextView textView = new AdvTextView(context);
		// All attributes are read before nextText, because nextText moves the parser off the start
		// tag, after which its attributes are no longer available.
		String href = parser.getAttributeValue(null, ATTR_HREF);
		if (StringUtils.isNotEmpty(href)) {
			textView.setLinkUrl(href);
		}

		String align = parser.getAttributeValue(null, ATTR_ALIGN);
		if (StringUtils.isNotEmpty(align)) {
			textView.setAlign(align);
		}
		String icon = parser.getAttributeValue(null, ATTR_ICON);
		if (StringUtils.isNotEmpty(icon)) {
			textView.setIcon(icon);
		}

		String size = parser.getAttributeValue(null, ATTR_SIZE);
		if (StringUtils.isNotEmpty(size) && StringUtils.isNumeric(size)) {
			// size is taken as dp; a value such as 14 goes through dpToPx and then applyTextSize,
			// which expects pixels. A non-numeric size is ignored and the constructor's 21dp
			// stays.
			textView.applyTextSize(DimenUtils.dpToPx(Integer.parseInt(size)));
		}

		try {
			// nextText leaves the parser on the element's end tag, which the main loop then steps
			// past. A parse error here keeps the element with no text.
			String text = parser.nextText();
			if (StringUtils.isNotEmpty(text)) {
				textView.setText(text);
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return textView;
	}

	public static String getGameCenterUrl() {

		if (configJSONObject != null) {
			try {
				// If the key is missing, the caught JSONException falls through to the default
				// constant.
				return configJSONObject.getString("ninegame");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return DEFAULT_URL;
	}
}
