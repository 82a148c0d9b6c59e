/*
 * Base controller for the account login widget. A subclass supplies the saved accounts and the
 * callback that handles MessageCodes, and this class picks which layout to show from them. With no
 * accounts it uses NoHistoryConfig and NoHistoryLayout; otherwise it uses a history layout showing
 * selectedAccount, which starts as the first loaded account. showAccountListDialog and
 * confirmDelete give subclasses the account picker and the delete flow. A confirmed delete updates
 * the store, the list and the selection, then rebuilds the layout through switchLayout.
 */
package cn.uc.gamesdk.core.view.widget.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.ctrl.AbsLoginWidgetCtrl;
import cn.uc.gamesdk.core.view.widget.ctrl.Callback;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.model.AccountConfigItem;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;

import java.util.List;

public abstract class AuthController extends AbsLoginWidgetCtrl {

    private static final String TAG = "AuthCtrl";

    /**
     * Codes carried as the Integer key of Callback.onResult; ArrowSelectorRow, NoHistoryLayout,
     * AccountListDialogCtrl and AccountItemLayout send MSG_ARROW, MSG_LOGIN, MSG_ACCOUNT_PICKED
     * and MSG_DELETE respectively.
     */
    public static class MessageCodes {
        public static final int MSG_ARROW = 256;
        public static final int MSG_RETRY = 257;
        public static final int MSG_LOGIN = 258;
        
        public static final int MSG_ACCOUNT_PICKED = 259;
        public static final int MSG_DELETE = 260;
        public static final int MSG_CLOSE = 261;
    }
    
    /**
     * Last width given to createLayout, reused when confirmDelete rebuilds the layout.
     */
    private int defaultWidth = 300;
    protected List<AccountConfigItem> accounts;
    protected AccountConfigItem selectedAccount;
    protected Callback<Integer> listener;
    protected AccountListDialogCtrl accountDialog;
    
    public AuthController(Activity activity, UniversalCallback<Activity> uc) {
        
        super(activity, uc);
        
        // selectedAccount stays null when loadAccounts returns null or an empty list.
        accounts = loadAccounts();
        if(accounts != null && accounts.size() > 0) {
            selectedAccount = accounts.get(0);
        }
        listener = createClickListener();
    }
    
    @Override
    protected BaseConfig createConfig() {
        // Uses the same null-or-empty test as createLayout, so the chosen config matches the
        // chosen layout.
        if (null == accounts || 0 == accounts.size()) {
            return NoHistoryConfig.createConfig();
        }
        return HistoryLayoutConfig.createDefault();
    }

    protected abstract Callback<Integer> createClickListener();
    
    protected abstract List<AccountConfigItem> loadAccounts();

    @Override
    protected BaseRoundLayout createLayout(int width) {
        
        // Both branches build their layout with a parent width of 300; the given width is only
        // stored.
        defaultWidth = width;
        if (null != accounts && 0 != accounts.size()) {
            HistoryLayoutConfig historyConfig = HistoryLayoutConfig.createDefault();
            AuthLoginWithHistoryLayout historyLayout =
                    new AuthLoginWithHistoryLayout(activity, historyConfig, 300, listener);
            historyLayout.showAccount(selectedAccount);
            return historyLayout;
        }
        
        NoHistoryConfig notHistoryConfig = NoHistoryConfig.createConfig();
        return new NoHistoryLayout(activity, notHistoryConfig, 300, listener);
    }    

    /**
     * Needs a non-null selectedAccount, whose accountId marks the current row; each call makes a
     * new dialog controller.
     */
    protected void showAccountListDialog() {

        accountDialog = new AccountListDialogCtrl(activity, accounts, listener);
        accountDialog.show(selectedAccount.accountId);
    }

    /**
     * 删除一条记录
     * 
     * @param account 要删除的账号
     */
    protected void confirmDelete(final AccountConfigItem account) {
        
        // account must be non-null, since it is logged through toString and its ids are compared
        // later.
        Logger.debug(TAG, "deleteRecord", account.toString());
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(String.format("确定要删除账号:%s?", account.accountName));
        // Not cancelable, so the user has to press one of the two buttons.
        builder.setCancelable(false);
        DialogInterface.OnClickListener btnClickListener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // On confirm, the account is removed from the store and the list. If it was the
                // selected one, selection moves to the first remaining account, or to null when
                // none remain. The layout is then rebuilt, which switches to the no-history layout
                // once the list is empty.
                if (button == android.content.DialogInterface.BUTTON_POSITIVE) {

                    AccountCache.getAccountConfigDao().delete(account);
                    accounts.remove(account);
                    if (account.accountId.equals(
                            selectedAccount.accountId)) {
                        
                        selectedAccount = accounts.size() == 0? null : accounts.get(0);
                    }
                    
                    switchLayout(createLayout(defaultWidth));
                }
                // Runs for both buttons. The list dialog closed itself when delete was pressed, so
                // it is reopened while any account remains, whether the user confirmed or
                // cancelled.
                if (accounts.size() > 0) {
                    
                    showAccountListDialog();
                }
            }
        };

        builder.setPositiveButton("确定", btnClickListener);
        builder.setNegativeButton("取消", btnClickListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
