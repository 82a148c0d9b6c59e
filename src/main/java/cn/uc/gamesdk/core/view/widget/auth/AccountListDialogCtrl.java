/*
 * Shows the saved accounts in a popup list and turns the user's choices into messages for the
 * callback given at construction. show creates and displays an AlertDialog and sizes its window.
 * It then builds a ListView whose adapter makes one AccountItemLayout per account, marking the row
 * whose accountId equals the id passed to show. Tapping a row closes the dialog and reports
 * MSG_ACCOUNT_PICKED with that account. A row's delete button goes through the adapter, which
 * closes the dialog on MSG_DELETE and forwards the message. The adapter reads the caller's account
 * list directly.
 */
package cn.uc.gamesdk.core.view.widget.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.uc.gamesdk.core.view.widget.ctrl.Callback;
import cn.uc.gamesdk.core.view.widget.qqlogin.QqLoginHistoryListItemLayout;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.model.AccountConfigItem;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.DimenUtils;

import java.lang.reflect.Field;
import java.util.List;

public class AccountListDialogCtrl {

    private static final String TAG = "AuthAccountListDialogCtrl";
    
    public final static int FLAG_DEFAULT = 1;
    /** UI */
    private int marginLeft = 25;
    private int marginRight = 25;
    private int marginTop = 30;
    private int marginBottom = 30;
    /**
     * With more accounts than this, the list gets a fixed height and scrolls.
     */
    private int maxVisibleRows = 5;

    private Activity activity;
    private AlertDialog dialog = null;
    private LinearLayout container = null;
    private ListView listView = null;
    private AccountAdapter adapter = new AccountAdapter();
    private Callback<Integer> listener;
    private List<AccountConfigItem> accounts;
    
    /**
     * accountId of the account to mark as current; show sets it before the list is built.
     */
    private String currentAccount;
    
    private static final String SCROLLBAR_PATH = "scroll.9.png";
    private static final String DIALOG_BG_PATH = "dialog_bg.9.png";
    
    public AccountListDialogCtrl(Activity activity, List<AccountConfigItem> accounts,
            Callback<Integer> callback) {
        this.activity = activity;

        listener = callback;
        this.accounts = accounts;
    }

    public void show(String currentA) {
        
        currentAccount = currentA;

        // The dialog is shown first, then resized to scale(400) wide with all window flags
        // cleared, and only after that given its content view.
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setBackgroundDrawable(WidgetDrawableUtil.loadResourceDrawable(activity, DIALOG_BG_PATH));
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = DimenUtils.scale(400);
        layoutParams.flags = 0;

        window.setAttributes(layoutParams);
        
        listView = new ListView(activity);

        //替换滚动条
        try {
        	
			Field scrollCacheField = android.view.View.class
					.getDeclaredField("mScrollCache");
			scrollCacheField.setAccessible(true); 
			Object scrollCache = scrollCacheField.get(listView); 

			Field scrollBarField = scrollCacheField.getType()
					.getDeclaredField("scrollBar"); 

			scrollBarField.setAccessible(true);

			Object scrollBar = scrollBarField.get(scrollCache);
			
			Field verticalThumb= scrollBarField.getType().getDeclaredField("mVerticalThumb");
			verticalThumb.setAccessible(true);
			
			Drawable mVerticalThumb = (Drawable) verticalThumb.get(scrollBar);
			
			verticalThumb.set(scrollBar, WidgetDrawableUtil.loadResourceDrawable(activity, SCROLLBAR_PATH));

		} catch (Exception e) {
			
			Logger.error(TAG, "show", "替换对话框滚动条出错");
		}
        
        listView.setAdapter(adapter);
        
        //设置ListView
        listView.cancelLongPress(); // 取消长按事件
        listView.setCacheColorHint(Color.TRANSPARENT);// 取消拖动条默认背景 
        listView.setSmoothScrollbarEnabled(true);
        listView.setBackgroundColor(Color.WHITE);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then reports the account at the tapped position to the outer
                // listener.
                dialog.dismiss();
                
                listener.onResult(AuthController.MessageCodes.MSG_ACCOUNT_PICKED,
                		adapter.getAccount(position));
            }
        });
        
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        
        // With up to five accounts the list wraps its content. With more, the height is five rows
        // of QqLoginHistoryListItemLayout.itemHeight, scaled; six accounts with an itemHeight of
        // 65 give scale(65) * 5.
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (accounts.size() > maxVisibleRows) {
            dialogHeight = DimenUtils.scale(QqLoginHistoryListItemLayout.itemHeight) * maxVisibleRows;
        }
        
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dialogHeight);
        listParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        
        container.addView(listView, listParams);
        
        dialog.setContentView(container);
    }

    /**
     * Feeds the list and also acts as the Callback for each row, so row events pass through
     * onResult before they reach the outer listener.
     */
    class AccountAdapter extends BaseAdapter implements Callback<Integer> {

        public AccountConfigItem getAccount(int position) {
            return accounts.get(position);
        }
        
		@Override
		public void onResult(Integer key, Object data) {
			
			// Closes the list before forwarding a delete; every code, including the delete, is
			// then passed on with its data unchanged.
			if(key==AuthController.MessageCodes.MSG_DELETE){
				
				dialog.dismiss();
			}
			listener.onResult(key,data);
		}
        
		@Override
		public int getCount() {
			
			// A null account list counts as empty.
			return accounts == null ? 0 : accounts.size();
		}
        
        @Override
        public Object getItem(int position) {
            return getAccount(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the item click handler uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // Builds a fresh row on every call instead of reusing convertView, then marks it if
            // its accountId equals currentAccount, so accountId must be non-null.
            AccountItemLayout accountLayout = new AccountItemLayout(activity, getAccount(position));
            if (getAccount(position).accountId.equals(currentAccount)) {
                
                accountLayout.setCurrentMark(true);
            }
            accountLayout.setListener(this);
            return accountLayout;
        }
    }
}
