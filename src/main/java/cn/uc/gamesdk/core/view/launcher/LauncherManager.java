/*
 * Shows a full-screen launch view over one activity's window while initialization runs, and
 * removes it no sooner than a minimum display time. One manager is kept per activity, and building
 * it locks the screen orientation to the current rotation. startLaunch adds the view on the main
 * thread and starts a timer that advances the loading animation every pollPeriod milliseconds.
 * stopLaunch waits out the rest of the minimum time plus any extra delay. Then release removes the
 * view, stops the timer and reports through the given callback.
 */
package cn.uc.gamesdk.core.view.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.config.RexController;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.notice.NoticeDialogConfig;
import cn.uc.gamesdk.core.view.widget.notice.NoticeDialogController;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.UniversalCallback;

import java.util.Timer;
import java.util.TimerTask;

public class LauncherManager {
	
	private static final String tag=LauncherManager.class.getSimpleName();
	private Activity activity=null;
	private final WindowManager windowManager;
	private Timer timer=null;
	private TimerTask pollTask=null;
	private Handler handler=null;
	private Boolean shown=Boolean.valueOf(false);//对shown加锁
	private long startTime=0;//开启启动界面的时间
	private boolean starting=false;//是否正在启动动画播放
	private final LauncherView launcherView;//启动界面的Layout
	private static final int minShowMillis=2000;//最小显示时间
	private UniversalCallback<Boolean> callback;//launcher 启动完成的状态回调
	private static final int pollPeriod=600;//加载动画的帧时间间隔
	private static LauncherManager instance=null;
	
	private LauncherManager(Activity act) {
		activity=act;
		
		// The orientation is read before locking, so the lock keeps the screen as it is now.
		// getRotation needs SDK 8, so earlier versions are treated as rotation 0.
		int oldOrientation=activity.getResources().getConfiguration().orientation;
		int curRotation;
		if(Build.VERSION.SDK_INT>=8)
		{
			curRotation=activity.getWindowManager().getDefaultDisplay().getRotation();
		}else
		{
			curRotation=0;
		}
		//按当前屏幕旋转方向锁定请求的屏幕方向
		int rotation;
		// In landscape, rotations 0 and 1 lock to plain landscape and rotations 2 and 3 lock to
		// value 8. In portrait, rotations 0 and 3 lock to plain portrait and rotations 1 and 2
		// lock to value 9. For example, a portrait activity at rotation 2 requests 9.
		if(oldOrientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			switch(curRotation)
			{
				case 0:
					rotation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case 1:
					rotation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case 2:
					rotation=8;
					break;
				case 3:
					rotation=8;
					break;
				default:
					rotation=oldOrientation;
					break;
			}
		}else if(oldOrientation==Configuration.ORIENTATION_PORTRAIT)
		{
			switch(curRotation)
			{
				case 0:
					rotation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case 1:
					rotation=9;
					break;
				case 2:
					rotation=9;
					break;
				case 3:
					rotation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				default:
					rotation=oldOrientation;
					break;
			}
		}else
		{
			rotation=oldOrientation;
		}
		activity.setRequestedOrientation(rotation);
		windowManager=(WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		// The handler posts to the main looper, so window and view changes run on the UI thread
		// whichever thread calls in. The timer only drives the animation ticks.
		handler=new Handler(Looper.getMainLooper());
		timer=new Timer();
		launcherView=new LauncherView(activity);
	}
	
	/**
	 * 请不要调用此方法
	 */
	@Deprecated
	public static synchronized LauncherManager peekInstance()
	{
		return instance;
	}
	
	/**
	 * A new manager is built whenever the activity differs from the held one, with a new view and
	 * a fresh orientation lock. The old instance is dropped, not released.
	 */
	public static synchronized LauncherManager getInstance(Activity act)
	{
		if(instance==null||act!=instance.activity)
		{
			instance=new LauncherManager(act);
		}
		return instance;
	}
	
	/**
	 * 隐藏启动动画界面
	 */
	private void release() {
		synchronized(shown) {
			// The view is removed only if it was added. SdkViewCtrl's reference count is decreased
			// only on this path, so a second release does not decrease it again.
			if(shown) {
				//activity已finish时不再removeView
				if(!activity.isFinishing())
				{
					windowManager.removeView(launcherView);
				}
				SdkViewCtrl.getInstance().decreaseRef();
				shown=false;
			}
			// starting is cleared even when nothing was shown, so startLaunch may run again after
			// any release.
			starting=false;
			if(pollTask!=null) {
				pollTask.cancel();
				pollTask=null;
			}
			if(timer!=null) {
				// A cancelled Timer cannot be rescheduled, so a new Timer is created before the
				// animation runs again.
				timer.cancel();
				timer=null;
			}	
		}
	}
	
	public void setCallback(UniversalCallback<Boolean> tip){
		this.callback = tip;
	}
	
	public void setTipText(final String txt){
		// Posted to the main thread because the tip text view may only be touched there.
		handler.post(new Runnable(){
			public void run(){
				launcherView.setTipText(txt);
			}
		});
	}
	
	public void showNotice(final String title,final String content){
		handler.post(new Runnable(){
			public void run(){
				NoticeDialogConfig config = NoticeDialogController.getInstance().loadConfig();
				config.titleConfig.text = title;
				config.contentConfig.text = content;
				// The notice dialog is shown with its button hidden.
				config.btnConfig.visibile = false;
				NoticeDialogController.showDialog(activity, config);
			}
		});
	}
	
	/**
	 * 隐藏启动界面，如果时间不够长，再等一段延时
	 * @param time 额外的时间
	 * @param cb 结束回调，回调会在UI线程中被执行
	 */
	public synchronized void stopLaunch(int time,final UniversalCallback<Object> cb) {
		Logger.debug(tag,"launchStop","launcher stop");
		// The remaining minimum time is 2000 minus the elapsed time, floored at 0. For example, a
		// view shown 500 ms ago gives 1500, and time=300 makes the delay 1800 ms. If startTime is
		// still 0, the elapsed time is huge and the delay is just time.
		int sleep=(int) Math.max(0L, minShowMillis-(System.currentTimeMillis()-startTime));
		if(sleep<0) {
			sleep=0;
		}
		sleep+=time;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				release();
				if(cb!=null) {
					// The callback receives -2 and null. The loading indicator is hidden only when
					// a callback is given.
					cb.callback(-2, null);
					LoadingIndicator.hide();
				}
			}
		}, sleep);
	}

	/**
	 * 展示启动动画
	 */
	public synchronized boolean startLaunch() {
		Logger.debug(tag,"launchStart","launcher start");
		boolean result=true;
		if(starting) {
			//已经在播放了，忽略
			Logger.warn(tag,"launchStart","launchStart abord");
			result=false;
		}else {
			// starting is set here on the calling thread, before the view is actually added, so a
			// second call made before the posted runnable runs is still rejected.
			starting=true;
			final WindowManager.LayoutParams params=new WindowManager.LayoutParams();
			params.gravity=Gravity.TOP|Gravity.LEFT;
			params.width=WindowManager.LayoutParams.MATCH_PARENT;
			params.height=WindowManager.LayoutParams.MATCH_PARENT;
			params.type=WindowManager.LayoutParams.TYPE_APPLICATION;
			params.format=PixelFormat.TRANSLUCENT;
			handler.post(new Runnable() {
				@Override
				public void run() {
					synchronized(shown) {
						// shown keeps the view from being added twice. startTime is taken only
						// when the view is really added, so the minimum display time counts from
						// then.
						if(!shown) {
							shown=true;
							windowManager.addView(launcherView,params);
							startTime=System.currentTimeMillis();
							pollTask=new TimerTask() {
								@Override
								public void run() {
									launcherView.startLoading();
								}
							};
							// release sets timer to null after cancelling it, so a relaunch needs
							// a new one.
							if(timer==null) {
								timer=new Timer();
							}
							timer.schedule(pollTask,0,pollPeriod);
							// The launch callback receives -2 and true once the view is on screen.
							if(callback!=null){
								callback.callback(-2, true);
							}
						}
					}
				}
			});
			// While rex resources are not ready, a text indicator is shown over the launcher;
			// stopLaunch hides it when given a callback.
			if(!RexController.isRexReady()){
				LoadingIndicator.showWithText(activity, "资源初始化,请稍候.");
			}
		}
		return result;
	}
	
	public boolean isShown(){
		// Reads shown without locking, while startLaunch and release change it on the main thread.
		return this.shown;
	}
}
