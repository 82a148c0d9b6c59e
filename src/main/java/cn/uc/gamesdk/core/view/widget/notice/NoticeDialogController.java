/*
 * Loads the notice dialog's layout settings and shows the dialog. loadConfig reads the JSON at
 * CONFIG_PATH once into a static cache and parses it onto a fresh NoticeDialogConfig. It fills in
 * hard-coded values when the JSON is missing or parsing returns null, then scales the result.
 * showDialog builds a NoticeDialog from a given config and shows it.
 */
package cn.uc.gamesdk.core.view.widget.notice;

import android.content.Context;

import cn.uc.gamesdk.core.view.widget.ctrl.BaseWidgetCtrl;
import cn.uc.gamesdk.lib.log.Logger;

import org.json.JSONObject;

/**
 * 公告 弹窗控制器
 */
public class NoticeDialogController extends BaseWidgetCtrl{

	private static final String TAG = "NoticeDialogCtrl";
	
	private static final String CONFIG_PATH = "conf/widgetconf/noticeDialog.json";
	
	/**
	 * Shared by all calls. A null result from readConfigJson leaves this null, so the read is
	 * tried again on the next loadConfig.
	 */
	private static  JSONObject jsonCache = null;
	
	private static NoticeDialogController instance = null;
	private NoticeDialogController(){}
	/**
	 * Created lazily on first use; synchronized so that concurrent first calls end up with one
	 * instance.
	 */
	public synchronized static NoticeDialogController getInstance(){
		if(instance == null){
			instance = new NoticeDialogController();
		}
		return instance;
	}
	
    /**
     * Static and independent of the singleton; each call creates and shows a new dialog.
     */
    public static void showDialog(Context context, NoticeDialogConfig config){
    	NoticeDialog dialog = new NoticeDialog(context, config);
		dialog.show();
	}
    
	public NoticeDialogConfig loadConfig(){
		if(jsonCache == null){
			jsonCache = readConfigJson(CONFIG_PATH);
		}
		//初始化 默认配置参数
		NoticeDialogConfig defaultConfig = new NoticeDialogConfig();
		NoticeDialogConfig config_t = null;
		if(jsonCache != null){//配置文件存在，开始加载
			Logger.debug(TAG, "initDialogConfig", "使用配置文件数据:"+CONFIG_PATH);
			// parseJson receives defaultConfig as its target. Its result serves only as the null
			// check below, because defaultConfig is the object that gets returned.
			config_t = (NoticeDialogConfig) defaultConfig.parseJson(jsonCache, defaultConfig);
		}
		//加载配置文件失败，或配置文件数据为空，则使用默认样式
		if(jsonCache == null || config_t == null){
			Logger.debug(TAG, "initDialogConfig", "使用默认配置");
			// The fallback uses a 400x405 window and a 390-wide body with side margins of 20. On
			// scaling, the body plus its margins exactly spans the 430-wide root only if the
			// root's own margins are zero.
			defaultConfig.width = 400;
			defaultConfig.height = 405;
			defaultConfig.titleConfig.width = 410;
			defaultConfig.titleConfig.height = 60;
			defaultConfig.titleConfig.bgColor = "#525252";
			defaultConfig.titleConfig.textColor = "#ffffff";
			defaultConfig.titleConfig.textSize = 24;
			defaultConfig.titleConfig.text = "";
			
			defaultConfig.contentConfig.width = 390;
			defaultConfig.contentConfig.bgColor = "#eaebed";		
			defaultConfig.contentConfig.textColor = "#000000";
			defaultConfig.contentConfig.textSize = 24;
			defaultConfig.contentConfig.leftMargin = defaultConfig.contentConfig.rightMargin = 20;
			defaultConfig.contentConfig.topMargin = defaultConfig.contentConfig.bottomMargin = 10;
			defaultConfig.contentConfig.text = "";
			
			defaultConfig.btnConfig.width = 390;
			defaultConfig.btnConfig.height = 60;
			defaultConfig.btnConfig.bgNormalPath = "btn_orange.9.png";
			defaultConfig.btnConfig.bgFocusPath = "btn_orange_press.9.png";
			defaultConfig.btnConfig.leftMargin = defaultConfig.btnConfig.rightMargin = 20;
			defaultConfig.btnConfig.topMargin = defaultConfig.btnConfig.bottomMargin = 20;
			defaultConfig.btnConfig.textColor = "#ffffffff";
			defaultConfig.btnConfig.textSize = 24;
			defaultConfig.btnConfig.text = "确定";
			
			defaultConfig.closeBtnConfig.width = 70;
			defaultConfig.closeBtnConfig.height = 55;
			defaultConfig.closeBtnConfig.bgNormalPath = "cancel.png";
			defaultConfig.closeBtnConfig.bgFocusPath = "cancel.png";
			defaultConfig.closeBtnConfig.rightMargin = 0;
			defaultConfig.closeBtnConfig.text = "";
		}
		// Scales the chosen values once before returning. Because the object is new on each call,
		// values are never scaled twice.
		defaultConfig.resolutionAdapt();
		return defaultConfig;
	}
}
