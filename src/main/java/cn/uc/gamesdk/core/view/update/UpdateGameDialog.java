/*
 * A modal, untitled dialog that shows an UpdateGameDialogLayout and reports its close, main and
 * assist clicks to a single DialogInterface.OnClickListener, passing BUTTON_CLOSE, BUTTON_MAIN or
 * BUTTON_ASSIST as the button code. The layout calls back with a height, and the dialog sizes its
 * window to config.width by that height. This means setup must store a config before the layout
 * first reports a height. When the config shows a progress bar, setup registers a broadcast
 * receiver on the global context that forwards each "rate" extra to the layout. A later setup call
 * with the progress bar hidden unregisters it.
 */
package cn.uc.gamesdk.core.view.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.uc.gamesdk.core.view.widget.config.UpdateGameDialogConfig;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;

public class UpdateGameDialog extends Dialog{
	
	private static final String TAG = "UpdateGameDialog";
    
	private UpdateGameDialogLayout layout = null;
	
	/**
	 * Registered on GlobalVars.context rather than the activity. A non-null value means it is
	 * currently registered, which keeps repeated setup calls from registering it twice.
	 */
	private ProgressReceiver progressReceiver = null;
	
	private UpdateGameDialogConfig config = null;
	
	private Activity activity = null;
	
	/**
	 * Codes passed as the which argument of DialogInterface.OnClickListener.onClick, so the
	 * listener can tell the three controls apart.
	 */
	public static final int BUTTON_CLOSE = 0x01;
	public static final int BUTTON_MAIN = 0x02;
	public static final int BUTTON_ASSIST = 0x03;
	
	public UpdateGameDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Neither the back key nor a touch outside the window dismisses the dialog. Only the
		// listener's own handling of BUTTON_CLOSE can do that.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		layout = new UpdateGameDialogLayout(activity, new UniversalCallback<Integer>() {
			
			// The position argument is ignored. The width always comes from config, so config must
			// already be set when the layout reports a height.
			public void applyLayout(Integer position, Integer height) {
				Window window = getWindow();
				window.setLayout(config.width, height);
			}

			@Override
			public void callback(Integer position, Integer object) {
				applyLayout(position, object);
			}
		});
		setContentView(layout);
	}
	
	public UpdateGameDialogConfig getConfig(){
		return config;
	}
	
	
	/**
	 * Can be called more than once. Each call rebuilds the layout from the new config and replaces
	 * all three listeners.
	 */
	public void setup(UpdateGameDialogConfig config, final OnClickListener listener){
		this.config = config;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = config.width;
		params.height = config.height;
		getWindow().setBackgroundDrawable(WidgetDrawableUtil.loadResourceDrawable(activity, config.bgNormalPath));
		// Content must be built before the listeners are attached, because the set*Listener
		// methods read the layout's config and the buttons that buildContent creates.
		layout.buildContent(this.config);
		
		layout.setCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(UpdateGameDialog.this, BUTTON_CLOSE);
			}
		});
		
		layout.setMainListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(UpdateGameDialog.this, BUTTON_MAIN);
			}
		});
		
		layout.setAssistListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(UpdateGameDialog.this, BUTTON_ASSIST);
			}
		});
		
		// The receiver's lifetime follows the progress bar: it is registered the first time a
		// visible bar is requested and removed only when a later config hides the bar.
		if(config.progressBarConfig.visibile){
			if(progressReceiver == null){
				Logger.debug(TAG, "registerReceiver", "注册更新进度广播");
				IntentFilter filter = new IntentFilter();
				filter.addAction("cn.uc.gamesdk.lib.util.net.updaterate");
				progressReceiver = new ProgressReceiver();
				GlobalVars.context.registerReceiver(progressReceiver, filter);
			}
			// Resets the bar and re-renders the title with progress 0 before any broadcast
			// arrives.
			layout.setProgress(0);
		}else{
			if(progressReceiver != null){
				Logger.debug(TAG, "registerReceiver", "注销更新进度广播");
				GlobalVars.context.unregisterReceiver(progressReceiver);
				progressReceiver = null;
			}
		}
	}
	
	private class ProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (StringUtils.isEqual(action, "cn.uc.gamesdk.lib.util.net.updaterate")) {
				int rate = intent.getExtras().getInt("rate");
				Logger.debug(TAG, "receiver", "更新进度:"+rate);
				layout.setProgress(rate);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Because the dialog is not cancelable, the inherited behaviour does not dismiss it on
		// back.
		super.onBackPressed();
	}
}
