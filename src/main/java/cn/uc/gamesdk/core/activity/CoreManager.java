/*
 * Keeps track of the app's front activity by registering lifecycle callbacks on
 * GlobalVars.application. When an activity is created or resumed it becomes currentActivity, and a
 * broadcast with ACTIVITY_ACTION is sent through GlobalVars.context. Other lifecycle events are
 * ignored, so a destroyed activity stays stored until another one is created or resumed.
 */
package cn.uc.gamesdk.core.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.uc.gamesdk.lib.global.GlobalVars;

public class CoreManager{
	
	private static final String TAG = "ActivityObserver";
	public static final String ACTIVITY_ACTION = "cn.uc.gamesdk.nofity.activity";
	private static CoreManager instance = null;
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;
	private Activity currentActivity = null;
	
	/**
	 * Built once in the constructor and reused for every broadcast; it carries only the action.
	 */
	private Intent notifyIntent;
	private CoreManager(){
		notifyIntent = new Intent();
		notifyIntent.setAction(ACTIVITY_ACTION);
	}
	public static CoreManager getInstance(){
		synchronized (CoreManager.class) {
			if( instance == null){
				instance = new CoreManager();
			}
		}
		return instance;
	}
	/**
	 * Needs GlobalVars.context to be non-null, as set by CoreDispatcher.register.
	 */
	private void notifyActivityChanged(Activity activity){
		currentActivity = activity;
		GlobalVars.context.sendBroadcast(notifyIntent);
	}
	@TargetApi(14)
	public void registerCallbacks(){
		// Does nothing below API level 14 or before GlobalVars.application is set.
		if( GlobalVars.application != null && Build.VERSION.SDK_INT >= 14 ){
			GlobalVars.application.registerActivityLifecycleCallbacks(getLifecycleCallbacks());
		}
	}
	/**
	 * Created on first use and then reused, so every caller gets the same callbacks object.
	 */
	public Application.ActivityLifecycleCallbacks getLifecycleCallbacks(){
		if( lifecycleCallbacks == null){
			lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityStopped(Activity activity) {
				}
				@Override
				public void onActivityStarted(Activity activity) {
				}
				@Override
				public void onActivitySaveInstanceState(Activity activity,
						Bundle outState) {
				}
				@Override
				public void onActivityResumed(Activity activity) {
					notifyActivityChanged(activity);
				}
				@Override
				public void onActivityPaused(Activity activity) {
				}
				@Override
				public void onActivityDestroyed(Activity activity) {
				}
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					notifyActivityChanged(activity);
				}				
			};
		}
		return lifecycleCallbacks;
	}
	/**
	 * Null until the first create or resume event after registration.
	 */
	public Activity getCurrentActivity(){
		return this.currentActivity;
	}
}
