/*
 * Reports SDK events to the server in the background. report turns an EventType into its constant
 * name and passes it to uploadEvent. uploadEvent drops empty names, applies the allowed-event
 * filter, and submits a task to the static thread pool that calls
 * MessageCtrl.fetchMessagesWithEvent with a fixed command name and version. The singleton is
 * created lazily, and the pool is shared by the class, so setPoolSize changes it for every upload.
 */
package cn.uc.gamesdk.core.event;

import android.text.TextUtils;

import cn.uc.gamesdk.core.control.MessageCtrl;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.thread.TaskRunner;
import cn.uc.gamesdk.lib.util.thread.ThreadPool;

import java.util.HashSet;
import java.util.Set;

public class EventReporter {

	private String tag = EventReporter.class.getSimpleName();
	private static final int POOL_SIZE = 3;
	private static ThreadPool executor = new ThreadPool( POOL_SIZE );
	private Set<String> allowedEvents = null;
	
	/**
	 * volatile is what makes the double-checked locking in getInstance work, so another thread
	 * never sees a partly built instance.
	 */
	public static volatile EventReporter instance;

	private EventReporter() {}

	public static EventReporter getInstance() {
		if ( instance == null ) {
			synchronized (EventReporter.class) {
				if ( instance == null ) {
					instance = new EventReporter();
				}
			}
		}
		return instance;
	}
	
	public static ThreadPool getExecutor() {
		if ( null == executor ) {
			executor = new ThreadPool( POOL_SIZE );
		}
		return executor;
	}

	// 允许上报的事件集合，为空时允许所有事件
	public Set<String> getAllowedEvents() {
		if ( allowedEvents == null ) {
			allowedEvents = new HashSet<String>();
		}
		return allowedEvents;
	}
	
	// 配置线程池大小
	public void setPoolSize( int poolSize ) {
		getExecutor().setPoolSize( poolSize );
	}
	
	// 判断当前事件是否允许上报
	private boolean isAllowed( String eventType ) {
		// An empty set means no filter. With {"c_init"} only c_init passes, and with {} every
		// event passes.
		if ( getAllowedEvents().size() > 0 ) {
			return getAllowedEvents().contains( eventType );
		}
		return true;
	}
	
	// 上报事件
	public void report( EventType event ) {
		if ( event != null ) {
			uploadEvent( event.toString() );
		}
	}
	
	// 后台上报事件
	public void uploadEvent( final String eventType ) {
		if(!TextUtils.isEmpty(eventType)){
			Logger.debug(tag, "uploadData", " eventType = " + eventType);
			if ( isAllowed( eventType ) ) {
				new TaskRunner().execute( getExecutor(), new Runnable() {

					@Override
					public void run() {
						MessageCtrl.fetchMessagesWithEvent( "client.event.report", "2.0", eventType );
					}
				} );
			}
		}
	}
}
