/*
 * Drives the saved-account login panel. It lists the stored accounts whose account_type is 701 and
 * turns the panel's message codes into actions. Entering the game logs in through
 * ThirdPartyLoginHelper with the selected account. Adding an account logs in with an empty
 * LoginVo. Picking an account updates both the displayed row and selectedAccount, and delete
 * requests go to confirmDelete. A static helper returns the first stored account's userId once
 * login has succeeded.
 */
package cn.uc.gamesdk.core.view.widget.auth;

import android.app.Activity;
import android.content.ContentValues;

import cn.uc.gamesdk.core.control.ThirdPartyLoginHelper;
import cn.uc.gamesdk.core.view.widget.ctrl.Callback;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.model.AccountConfigItem;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.global.UniversalCallback;

import java.util.List;

/**
 * 登录界面提供控制
 */
public class I4399LoginLayoutCtrl extends AuthController {

    private static final String TAG = "I4399LoginLayoutCtrl";

    public I4399LoginLayoutCtrl(Activity activity, UniversalCallback<Activity> callback) {
        super(activity, callback);
    }

    /**
     * 获取当前账号，默认取第0个
     *
     * @return {@link java.lang.String} 正常则返回User_ID 失败，返回""
     */
    public static String getLoggedInAccount() {
        // 判断是否有登陆
        boolean loginSucceeded = GlobalVars.loginSucceeded;
        // Returns "" when login has not succeeded or no account is stored. Otherwise the first
        // entry of an unfiltered query is taken as the current account, not one limited to type
        // 701.
        if (loginSucceeded) {
            // 获取活跃的帐号数据列表
            List<AccountConfigItem> accountInfos = AccountCache.getAccountConfigDao().query(null);
            if (accountInfos != null && accountInfos.size() > 0) {
                // 返回第一个，认为是最近活跃
                return accountInfos.get(0).userId;
            }
        }
        return "";
    }

    /**
     * 创建历史界面的点击回调
     */
    @Override
    protected Callback<Integer> createClickListener() {
        Callback<Integer> listener = new Callback<Integer>() {

            @Override
            public void onResult(Integer resultCode, Object value) {

                Logger.log(TAG, "getDefaultClickListener", "callback-resultCode:"
                        + resultCode);
                // MSG_RETRY comes from the panel's button and MSG_LOGIN from its link. The other
                // codes arrive from views that share this callback, such as the account row.
                switch (resultCode) {
                    case MessageCodes.MSG_ARROW:
                        Logger.log(TAG, "", "OPEN_HISTORY");
                        showAccountListDialog();
                        break;
                    // toLoginVo is called on selectedAccount, so an account must already be
                    // selected when this code arrives.
                    case MessageCodes.MSG_RETRY:
                        Logger.log(TAG, "", "ENTER_GAME");
                        // 执行登陆方法
                        ThirdPartyLoginHelper.i4399Login(selectedAccount.toLoginVo());
                        break;
                    case MessageCodes.MSG_LOGIN:
                        Logger.log(TAG, "", "ADD_ACCOUNT");
                        // 添加帐号
                        ThirdPartyLoginHelper.i4399Login(new LoginVo());
                        break;
                    // value is cast to AccountConfigItem without a type check, unlike in the
                    // delete case. The row text is updated before selectedAccount is stored, and a
                    // later MSG_RETRY logs in with this account.
                    case MessageCodes.MSG_ACCOUNT_PICKED:
                        Logger.log(TAG, "", "SELECT_ACCOUNT");
                        AccountConfigItem acountConfig = (AccountConfigItem) value;

                        ((AuthLoginWithHistoryLayout) currentLayout).showAccount(acountConfig);
                        selectedAccount = acountConfig;
                        break;
                    // Delete requests are ignored unless value is an AccountConfigItem.
                    case MessageCodes.MSG_DELETE:
                        if (value != null && value instanceof AccountConfigItem) {
                            AccountConfigItem accountConfig = (AccountConfigItem) value;
                            confirmDelete(accountConfig);
                        }
                        break;
                    default:
                        break;
                }
            }

        };

        return listener;
    }

    @Override
    protected List<AccountConfigItem> loadAccounts() {
        // Only accounts stored with account_type 701 appear in the list.
        ContentValues pickValues = new ContentValues();
        pickValues.put("account_type", "701");
        return AccountCache.getAccountConfigDao().query(pickValues);
    }
}
