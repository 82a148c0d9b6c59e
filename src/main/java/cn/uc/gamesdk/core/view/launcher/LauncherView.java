/*
 * Builds the launch screen layout: a background, a centred logo, a frame-based loading ring, a tip
 * line and the version name, each optional. Settings come from a JSON config that is cached in a
 * static field after the first successful read. Images and config come from an extracted rex
 * resource project when a valid one exists and no reboot-on-upgrade is set. Otherwise they come
 * from built-in assets, which are first extracted into the app's files directory. LauncherManager
 * drives the ring by calling startLoading from its timer and changes the tip through setTipText.
 */
package cn.uc.gamesdk.core.view.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.config.RexController;
import cn.uc.gamesdk.core.update.ZipResChecker;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.config.AppConfig;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.res.model.ResProject;
import cn.uc.gamesdk.lib.consts.LoginWidgetConst;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherView extends FrameLayout {

	
	private static final String tag="LauncherView";
	/*加载动画组件*/
	private LoadingFrameView loadingView=null;
	/*文字提示*/
	private TextView tipView=null;
	/*版本号*/
	private TextView versionView=null;
	private Context context;
	/*界面更新handler*/
	private Handler handler=null;
	/** 资源解压目录 */
	private String resourceDir="";
	
	/** 是否使用内置资源，否则从rex资源目录读取图片或配置文件*/
	private boolean useAssets=true;
	
	/** 对应配置文件的路径*/
	private static final String configPath = "conf/widgetconf/launcher.json";
	/** 横屏状态下的logo图片名字*/
	private static final String traverseLogoName = "init_traverse_logo.png";
	/** 纵屏状态下的logo图片名字*/
	private static final String verticalLogoName = "init_vertical_logo.png";
	/** 亮圈图片名字*/
	private static final String lightLoadingName  = "init_loading_light.png";
	/** 暗圈图片名字*/
	private static final String darkLoadingName  = "init_loading_dark.png";
	/** 默认启动中字符串 */
	private static final String defaultTip = "正在初始化";
	/** 加载控件配置文件*/
	private static JSONObject launcherConfig = null;
	
	public LauncherView(Context ctx) {
		super(ctx);
		this.context=ctx;
		
		// The rex project is used only when it passes the integrity check and AppState does not
		// report reboot-on-upgrade as 1. In every other case, including no project at all,
		// useAssets stays true.
		ResProject project = AccountCache.getResProjectDao().queryProject(RexController.isRexEnabled());
		if(project != null)
		{
			boolean isValid = RexController.checkIntegrity(project);
			boolean isRebootwhenUpgraded = AppState.getRebootOnUpgrade() == 1;
			
			if(isValid && !isRebootwhenUpgraded)
			{
				//可以使用rex资源不用assets里的资源
				this.resourceDir = project.getName();
				this.useAssets = false;
			}
		}
		
		// startLoading is called from a timer thread, so frame changes are posted through this
		// main-looper handler.
		handler = new Handler(GlobalVars.context.getMainLooper());
		
		// Must run after resourceDir and useAssets are set, because both decide where the config
		// and images are read from.
		applyConfig();
	}
	
	
	@SuppressLint("NewApi")
	private void applyConfig(){
		
		// The first successful read is kept for all later instances. A null result leaves the
		// field empty, so the next instance tries again.
		if (launcherConfig == null) {
			launcherConfig = readConfigJson(configPath);
			
		}
		String bgNormalPath = "";
		String bgColor = "";
		// The logo starts hidden and is shown only when logoImageConfig exists. The ring, tip and
		// version start visible and stay so unless their configs turn them off.
		boolean logofalg=false;
		String logoName = traverseLogoName;  //配置没解析出来就取这个
		int bottomMargin = 40;
		
		//加载动画
		boolean rotateFlag = true;
		String rotateDarkName = lightLoadingName;
		String rotateLightName = darkLoadingName;
		int brbottomMargin = 30;
		
		//提示语
		boolean tipFlag = true;
		String textColor = "#626262";
		String text = defaultTip;
		int textSize = 18;
		boolean isCenter = false;
		int tvbottomMargin = 63;
		int tvrightMargin = 24;
		//版本
		boolean verFlag = true;
		String verColor = "#626262";
		int verSize = 18;
		int verbottomMargin = 24;
		
		// Portrait switches to the vertical logo and larger bottom margins before the config is
		// applied. For example, the logo margin goes from 40 to 90.
		if(DimenUtils.isPortrait()) 
		{
			logoName = verticalLogoName;
			bottomMargin = 90;
			brbottomMargin = 42;
			tvbottomMargin = 78;
			verbottomMargin = 47;
		}
		// Each sub-object is optional. A missing key falls back to the default given in the
		// optString, optInt or optBoolean call.
		if(launcherConfig != null)
		{
			bgNormalPath = launcherConfig.optString("bgNormalPath", "");
			bgColor = launcherConfig.optString("bgColor", "");
			
			if(launcherConfig.has("logoImageConfig"))
			{
				JSONObject logoConfig = launcherConfig.optJSONObject("logoImageConfig");
				if(logoConfig != null)
				{
					logofalg = logoConfig.optBoolean("visibile", true);
					if(DimenUtils.isPortrait())
					{
						logoName = logoConfig.optString("logoVertical", verticalLogoName);
						bottomMargin = logoConfig.optInt("bottomMarginVertical", 90);
					}else
					{
						logoName = logoConfig.optString("logoTraverse", verticalLogoName);
						bottomMargin = logoConfig.optInt("bottomMarginTraverse", 40);
					}
				}
			}
			if(launcherConfig.has("loadingConfig"))
			{
				JSONObject dotationConfig = launcherConfig.optJSONObject("loadingConfig");
				if(dotationConfig != null)
				{
					rotateFlag = dotationConfig.optBoolean("visibile", true);
					rotateDarkName = dotationConfig.optString("loadingLight", lightLoadingName);
					rotateLightName = dotationConfig.optString("loadingDark", darkLoadingName);
					if(DimenUtils.isPortrait())
						brbottomMargin = dotationConfig.optInt("bottomMarginVertical", 42);
					else
						brbottomMargin = dotationConfig.optInt("bottomMarginTraverse", 30);
				}
			}
			
			if(launcherConfig.has("tipsViewConfig"))
			{
				JSONObject tvViewConfig = launcherConfig.optJSONObject("tipsViewConfig");
				if(tvViewConfig != null)
				{
					tipFlag = tvViewConfig.optBoolean("visibile", true);
					textColor = tvViewConfig.optString("textColor", "#626262");
					text = tvViewConfig.optString("text", defaultTip);
					textSize = tvViewConfig.optInt("textSize", 18);
					isCenter = tvViewConfig.optBoolean("isCenter", false);
					if(DimenUtils.isPortrait()){
						tvbottomMargin = tvViewConfig.optInt("bottomMarginVertical", 78);
					}else{
						tvbottomMargin = tvViewConfig.optInt("bottomMarginTraverse", 63);
					}
				}
			}
			if(launcherConfig.has("verViewConfig"))
			{
				JSONObject verConfig = launcherConfig.optJSONObject("verViewConfig");
				if(verConfig != null)
				{
					verFlag = verConfig.optBoolean("visibile", true);
					verColor = verConfig.optString("textColor", "#626262");
					verSize  = verConfig.optInt("textSize", 18);
					// The version view's right margin is read from rightMarginVertical in both
					// orientations.
					tvrightMargin = verConfig.optInt("rightMarginVertical", 24);
					if(DimenUtils.isPortrait()){
						verbottomMargin = verConfig.optInt("bottomMarginVertical", 39);
					}else{
						verbottomMargin = verConfig.optInt("bottomMarginTraverse", 24);
					}
				}
			}
			
		}
		
		// Built-in images are copied out of the package into files/ucgamesdk under RESOURCE_PATH,
		// so loadDrawable can open them as plain files. The background image is copied only when
		// one is configured.
		if(useAssets) {
			ArrayList<String> list = new ArrayList<String>();
			
			if(bgNormalPath != null && bgNormalPath.length() > 0) {
				list.add(LoginWidgetConst.RESOURCE_PATH + File.separator + bgNormalPath);
			}
		
			list.add(LoginWidgetConst.RESOURCE_PATH + File.separator + logoName);
			list.add(LoginWidgetConst.RESOURCE_PATH + File.separator + rotateDarkName);
			list.add(LoginWidgetConst.RESOURCE_PATH + File.separator + rotateLightName);
			String initialDir = GlobalVars.context.
					getFilesDir().getAbsolutePath() + File.separator + "ucgamesdk";
			ZipResChecker.extractEntries(list, initialDir + File.separator + LoginWidgetConst.RESOURCE_PATH);
			
		}
		try {
			// A background image takes precedence over bgColor; the colour is used only when no
			// image path is set.
			if(bgNormalPath != null && bgNormalPath.length() > 0) {
				this.setBackgroundDrawable(loadDrawable(LoginWidgetConst.RESOURCE_PATH + File.separator + bgNormalPath));
			}else{
				//使用背景颜色
				if(StringUtils.isNotEmpty(bgColor)){
					// bgColor is RRGGBB or AARRGGBB hex, with or without a leading '#'.
					this.setBackgroundColor(ColorUtils.parseColor(bgColor.startsWith("#") ? bgColor : "#" + bgColor));
				}
			}
			
			if(logofalg)
			{
				Drawable logoDrawable = loadDrawable(LoginWidgetConst.RESOURCE_PATH + 
						File.separator + logoName);
				
				// The logo is sized from its intrinsic size times display density, then passed
				// through DimenUtils.scale. For example, 100 px at density 2 gives 200 before
				// scaling.
				FrameLayout.LayoutParams params = 
						new FrameLayout.LayoutParams(DimenUtils.scale(Math.round(logoDrawable.getIntrinsicWidth() * context.getResources().getDisplayMetrics().density)),
								DimenUtils.scale(Math.round(logoDrawable.getIntrinsicHeight() * context.getResources().getDisplayMetrics().density)));
				params.gravity = Gravity.CENTER;
				params.bottomMargin = DimenUtils.scale(bottomMargin);
				ImageView logoImgView = new ImageView(context);
				logoImgView.setImageDrawable(logoDrawable);
				this.addView(logoImgView,params);
			}
			if(rotateFlag){
				Drawable rotateDark = loadDrawable(LoginWidgetConst.RESOURCE_PATH + 
						File.separator + rotateDarkName);
				Drawable rotateLight = loadDrawable(LoginWidgetConst.RESOURCE_PATH + 
						File.separator + rotateLightName);
				// Both dimensions use the dark image's width, so the ring view is square.
				loadingView = new LoadingFrameView(context,
						DimenUtils.scale(Math.round(rotateDark.getIntrinsicWidth() * context.getResources().getDisplayMetrics().density)),
						DimenUtils.scale(Math.round(rotateDark.getIntrinsicWidth() * context.getResources().getDisplayMetrics().density)));
				// The ring receives four frames: the first image once, then the second image three
				// times.
				loadingView.setFrames(
							new Drawable[] {
									rotateDark,rotateLight,rotateLight,rotateLight
							}
					);
				FrameLayout.LayoutParams params = 
						new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = 
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM ;
				params.bottomMargin = DimenUtils.scale(brbottomMargin);
				this.addView(loadingView,params);

			}
			if(tipFlag){
				FrameLayout.LayoutParams params = 
						new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				if(isCenter)
				{
					params.gravity = 
							Gravity.CENTER;
				}else
				{
					params.gravity = 
							Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				}
				// The bottom margin is set for both gravities.
				params.bottomMargin = DimenUtils.scale(tvbottomMargin);
				tipView = new TextView(context);
				tipView.setText(text);
				// On SDK 11 and later the text is white at 30% alpha and textColor is not used;
				// only older versions apply the configured colour.
				tipView.setTextColor(Color.WHITE);
				if (Build.VERSION.SDK_INT >= 11) {
					tipView.setAlpha(0.3f);
				}else {
					tipView.setTextColor(ColorUtils.parseColor(textColor));
				}
				// The configured size is adjusted by the screen scale and then scaled again by
				// DimenUtils.scale.
				tipView.setTextSize(DimenUtils.scale(DimenUtils.scaleTextSize(textSize, DimenUtils.getScreenScale())));
				this.addView(tipView,params);
			}
			if(verFlag){
				FrameLayout.LayoutParams params = 
						new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = 
							Gravity.RIGHT | Gravity.BOTTOM;
				params.bottomMargin =DimenUtils.scale(verbottomMargin);
				params.rightMargin =DimenUtils.scale(tvrightMargin);
				versionView = new TextView(context);
				// Shows AppConfig.versionName. The same white-at-30% rule applies, and verColor is
				// used only below SDK 11.
				versionView.setText(AppConfig.versionName);
				versionView.setTextColor(Color.WHITE);
				if (Build.VERSION.SDK_INT >= 11) {
					versionView.setAlpha(0.3f);
				}else {
					versionView.setTextColor(ColorUtils.parseColor(verColor));
				}
				versionView.setTextSize(DimenUtils.scale(DimenUtils.scaleTextSize(verSize, DimenUtils.getScreenScale())));
				this.addView(versionView,params);
			}

		} catch (IOException e) {
			// An IOException from loadDrawable stops building the remaining views, and any views
			// already added stay in place.
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 加载资源返回Drawable，文件读取失败时改用内置资源流
	 */
	private Drawable loadDrawable(String path) throws IOException {
		InputStream fis = null;
		Drawable bg = null;
		
		try {
			
			// Assets are opened from files/ucgamesdk plus path, and rex files from the UI root
			// plus resourceDir plus path. If opening fails, the same relative path is opened as a
			// built-in resource stream instead.
			if(useAssets) {
				String absoluteUri = GlobalVars.context.
						getFilesDir().getAbsolutePath() + File.separator + "ucgamesdk" + File.separator + path;
				File file = new File(absoluteUri);
				
				fis = new FileInputStream(file);
			}
			else {
				String rexRootDir  = RexConfCtrl.getUiRootDir(RexController.isRexEnabled());        //资源根目录
				File file =new File(rexRootDir + File.separator + resourceDir + File.separator + path);
				fis = new FileInputStream(file);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			
			fis = WidgetDrawableUtil.openResourceStream(path);
		} 
		
		// When neither source could be opened, no Drawable is decoded and null is returned.
		if(fis != null) {
				bg = WidgetDrawableUtil.decodeDrawable(context, fis);
				
				fis.close();
		} 
		
		return bg;
	}
	
	/**
	 * 播放下一帧加载动画
	 */
	public void startLoading() {
		// Called on the timer thread. The frame change runs on the main thread and does nothing
		// when the ring is hidden.
		handler.post(new Runnable() {
			public void run() {
				if(loadingView != null) {
					loadingView.nextFrame();
				}
			}
		});
	}
	
	public void setTipText(String txt){
		// Must run on the main thread; LauncherManager.setTipText posts it there. Nothing happens
		// when the tip view is disabled.
		if(this.tipView != null) {
			this.tipView.setText(txt);
		}
	}
	
	/**
	 * 读取控件配置文件并转为json，失败时返回null
	 */
	protected JSONObject readConfigJson(String filePath){
		String s = null;
		InputStream fis = null;
		
		JSONObject obj = null;
		
		try {
			// Assets are read from the common relative path plus filePath, and rex files from the
			// UI root plus resourceDir plus filePath.
			if(useAssets) {
				//从assets中解析json
				String scratchPath = filePath;
				fis = ToastUtil.openAsset(RexConfCtrl.getCommonRelPath()+File.separator+scratchPath);
			}
			else {
				String rexRootDir  = RexConfCtrl.getUiRootDir(RexController.isRexEnabled());        //资源根目录
				File file =new File(rexRootDir + File.separator + resourceDir + File.separator + filePath);
				fis = new FileInputStream(file);
			}
			
			// No stream means no config, so applyConfig keeps all its defaults.
			if(fis == null) {
				return null;
			}

			s = IoUtil.readString(fis);
			obj = new JSONObject(s);
			Logger.debug(tag, "readConfigJson", "读取控件配置文件并转json成功:" + filePath);
		} 
		catch(IOException e) {
			// A missing file and bad JSON both log a warning and return null. The finally block
			// closes the stream in every case.
			Logger.warn(tag, "readConfigJson", "找不到控件配置文件:" + filePath);
		}
		catch(JSONException e)
		{
			Logger.warn(tag, "readConfigJson", "转json异常:" + filePath);
		}
		finally {
			IoUtil.closeQuietly(fis);
		}
		
		return obj;
	}
}
