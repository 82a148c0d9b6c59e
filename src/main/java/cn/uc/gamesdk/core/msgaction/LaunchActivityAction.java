/*
 * A message action that starts the activity named by the package_name and activity_name keys of
 * its config. Both names are read at construction. doAction starts that explicit component in a
 * new task from the global context. It logs an error instead when either name is missing or the
 * start throws, for example because no such activity exists.
 */
package cn.uc.gamesdk.core.msgaction;

import android.content.ComponentName;
import android.content.Intent;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.MessageRequest;

import org.json.JSONObject;

/**
 * 打开某包名的Activity
 */
public class LaunchActivityAction extends MsgAction {
    
    private static final String TAG = "LaunchActivity";
    
    private String packageName;
    
    private String activityName;
    
    public LaunchActivityAction(JSONObject config, MessageRequest msgInfo) {
        super(config, msgInfo);
        
        // A null fallback keeps a missing key as null for the check in doAction; an empty-string
        // value stays empty and still passes that check.
        packageName = config.optString("package_name", null);
        activityName = config.optString("activity_name", null);
    }
    
    @Override
    protected void doAction() {
        Logger.debug(TAG, "action", "");
        if (packageName != null && activityName != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, activityName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            try {
                GlobalVars.context.startActivity(intent);
            } catch (Exception e) {
                Logger.error(TAG, "doAction", "找不到Activity --pkgName：" + packageName + " activityName:" + activityName);
            }
            
        } else {
            Logger.error(TAG, "action", "pkgName:" + packageName + " activityName:" + activityName);
        }
        
    }
    
}
