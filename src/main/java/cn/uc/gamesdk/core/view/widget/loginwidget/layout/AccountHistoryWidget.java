/*
 * Builds and shows a dialog listing saved accounts from one of three stores, chosen by loadType:
 * login records (104), local user accounts (60 or 62) or game records whose account type is
 * loadGameId (300). show loads the accounts into two parallel lists: items holds the adapter rows
 * and userInfoList holds the source objects. The two lists must stay index-aligned, because a row
 * tap and a delete both use the row position on both lists. Tapping a row reports its account
 * object through the callback and closes the dialog; tapping a row's delete icon asks for
 * confirmation, deletes the stored records, then drops the row from both lists. The callback also
 * receives code 2 when the list becomes empty and code 3 when the deleted account equals
 * GlobalVars.defaultUcid.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.layout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.uc.gamesdk.core.view.widget.ctrl.Callback;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.data.dao.GameRecordDao;
import cn.uc.gamesdk.lib.db.dao.UserAccountDao;
import cn.uc.gamesdk.lib.db.dao.LoginRecordDao;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.AccountInfo;
import cn.uc.gamesdk.lib.model.LocalAccount;
import cn.uc.gamesdk.lib.model.ThirdPartyAccount;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 登录历史窗口
 */

@SuppressLint("UseSparseArrays")
public class AccountHistoryWidget {

    private static final String TAG = "LoginHistoryDialog";

    private static final String SCROLL_BAR_IMAGE = "scroll.9.png";
    private static final String DIALOG_BACKGROUND_IMAGE = "dialog_bg.9.png";

    /**
     * Action code sent to the callback, together with the chosen account object, when a row is
     * tapped.
     */
    public static final int ACTION_ITEM_SELECTED = 1;

    private Context context;
    private AlertDialog.Builder dialogBuilder;
    private Callback<Integer> callback;

    /**
     * These margins go straight to setMargins, so they are pixels, not dp.
     */
    private int margin_left = 25;
    private int margin_right = 25;
    private int margin_top = 30;
    private int margin_bottom = 30;

    /**
     * Above this many rows the list gets a fixed height of this many rows and scrolls; at or below
     * it the list wraps its content.
     */
    private int maxSize = 5;

    /**
     * Created anew by each call to show; removeEntry and the row click dismiss it.
     */
    private AlertDialog dialog = null;

    /**
     * mainView, listView and adapter stay null until show runs, so getView returns null before
     * then.
     */
    private LinearLayout mainView = null;
    private ListView listView = null;
    private UserHistoryListAdapter adapter = null;
    /**
     * Set true right after the dialog is shown and back to false by the dismiss listener.
     */
    public boolean isShowing = false;

    /**
     * Selects the store: 104, 60 or 62, or 300; any other value leaves the list empty and makes
     * every deletion fail.
     */
    private int loadType = 60;
    /**
     * Only used for type 300, as the account type for loading and deleting game records.
     */
    private int loadGameId = 0;

    /**
     * The private constructor sets the context, dialog builder and callback, then this one sets
     * which store to read.
     */
    public AccountHistoryWidget(Context context, int loadType, int gameId, Callback<Integer> callback) {
        this(context, callback);
        this.loadType = loadType;
        this.loadGameId = gameId;
    }

    private AccountHistoryWidget(Context context, Callback<Integer> callback) {
        this.context = context;
        this.dialogBuilder = new AlertDialog.Builder(context);
        this.callback = callback;
    }

    /**
     * 删除指定位置的账号记录并刷新列表
     */
    private void removeEntry(List<Map<Integer, Object>> items, int position, List<Object> userInfoList) {
        // The stored records are deleted first; if nothing was deleted, the row stays and both
        // lists are left untouched.
        if (!hasRecordFor(items.get(position).get(1).toString(), loadGameId)) {
            return;
        }
        // The same position is removed from items and from userInfoList so the two lists stay
        // aligned; each cast matches the type that show loaded for this loadType.
        items.remove(position);
        String deledAccount = null;

        if (loadType == 104) {
            deledAccount = ((AccountInfo) userInfoList.remove(position)).getAccount();
        } else if (loadType == 300) {
            // Game records leave deledAccount null, so the default-account check below can't match
            // for type 300.
            userInfoList.remove(position);
        } else if (loadType == 60 || loadType == 62) {
            deledAccount = ((LocalAccount) userInfoList.remove(position)).getAccount();
        }

        adapter.setHistory(items);
        adapter.notifyDataSetChanged();

        // An empty list reports code 2 with the remaining count, 0, and closes the dialog.
        if (items.size() <= 0) {
            callback.onResult(2, items.size());
            dialog.dismiss();
        } else if (items.size() < maxSize) {
            // Example: with 7 accounts the list starts 5 rows tall; once deletions leave 4, the
            // height goes back to wrap content, so no blank rows remain.
            LinearLayout.LayoutParams lpParent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            lpParent.setMargins(margin_left, margin_top, margin_right, margin_bottom);
            mainView.updateViewLayout(listView, lpParent);
        }

        // Code 3 tells the caller that the deleted account was the default one.
        if (GlobalVars.defaultUcid.equals(deledAccount)) {
            callback.onResult(3, null);
        }
    }

    /**
     * Deletes the records for name from the store chosen by loadType and returns true only when
     * something was removed; removeEntry uses this to decide whether to drop the row.
     */
    private boolean hasRecordFor(String name, int sourceType) {
        if (loadType == 104) {
            return hasLoginRecords(name);
        } else if (loadType == 300) {
            return hasGameRecords(name, sourceType);
        } else if (loadType == 60 || loadType == 62) {
            return hasUserRecords(name);
        }
        return false;
    }

    /**
     * Both deletes always run: the account delete happens before the return, and deleteByAccount
     * sits on the left of ||, so it is never short-circuited; the result is true when either
     * delete removed something.
     */
    private boolean hasUserRecords(String name) {
        UserAccountDao accountDao = AccountCache.getUserAccountDao();
        LocalAccount local = new LocalAccount();
        local.setAccount(name);
        int cnt = accountDao.deleteAccount(local);

        return AccountCache.getGameAccountDao().deleteByAccount(name) || cnt > 0;
    }

    private boolean hasGameRecords(String name, int sourceType) {
        GameRecordDao gameRecordDao = AccountCache.getGameRecordDao();
        ThirdPartyAccount account = new ThirdPartyAccount();
        account.setAccount(name);
        // For game records, sourceType is loadGameId, which holds the account type of the list,
        // so only the entry of that type is deleted.
        account.setAccountType(sourceType);
        // True when at least one game record with that name and type was deleted.
        return gameRecordDao.deleteRecord(account) > 0;
    }


    /**
     * Deletes login records matching the account name; true when at least one was removed.
     */
    private boolean hasLoginRecords(String name) {

        LoginRecordDao loginRecordDao = AccountCache.getLoginRecordDao();
        AccountInfo account = new AccountInfo();
        account.setAccount(name);
        return loginRecordDao.deleteRecord(account) > 0;
    }

    /**
     * 加载本地账号数据
     */
    private ArrayList<LocalAccount> loadUserAccounts() {
        return AccountCache.getUserAccountDao().getAll();
    }

    private ArrayList<AccountInfo> loadLoginAccounts() {
        return AccountCache.getLoginRecordDao().getAll();
    }

    private ArrayList<ThirdPartyAccount> loadGameRecords() {
        // Only game records whose type equals loadGameId are loaded.
        return AccountCache.getGameRecordDao().getAccountsByType(loadGameId);
    }

    /**
     * Exposes the builder so callers can set options before show calls create on it.
     */
    public AlertDialog.Builder getDialogBuilder() {
        return dialogBuilder;
    }

    /**
     * name picks the row that gets the current-user mark. The window size is set after
     * dialog.show(), and the content view is attached at the end, once the list is built.
     */
    public void show(final String name) {
        dialog = dialogBuilder.create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowing = false;
            }
        });
        dialog.setCanceledOnTouchOutside(true);

        Drawable dialogBg = WidgetDrawableUtil.loadResourceDrawable(context,
                DIALOG_BACKGROUND_IMAGE);
        dialog.getWindow().setBackgroundDrawable(dialogBg);
        dialog.show();
        isShowing = true;

        //设置Dialog大小
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // 460 dp matches the width UserHistoryItemView gives each row.
        params.width = DimenUtils.dip2px(460);
        // Setting flags to 0 clears every window flag, so defaults such as dimming behind the
        // dialog are dropped.
        params.flags = 0;
        win.setAttributes(params);

        listView = new ListView(context);

        // One map per row, keyed 1 for account name, 2 for last login time and 3 for whether the
        // row is the current account.
        final List<Map<Integer, Object>> items = new ArrayList<Map<Integer, Object>>();
        // 数组key与适配器中数组元素Map的key保持一致
        final int[] ids = new int[]{1, 2, 3};

        //原始用户数据
        final List<Object> userInfoList = new ArrayList<Object>();

        // Login and local accounts skip empty names and names containing '#', while game records
        // below skip only empty names; a skipped account goes into neither list, which keeps the
        // lists aligned.
        if (loadType == 104) {
            Iterator<AccountInfo> it = loadLoginAccounts().iterator();
            while (it.hasNext()) {
                Map<Integer, Object> map = new HashMap<Integer, Object>();
                AccountInfo account = it.next();
                String userName = account.getAccount();
                if (!StringUtils.isNotEmpty(userName) || userName.contains("#")) {
                    continue;
                } else {
                    userInfoList.add(account);
                }
                map.put(ids[0], account.getAccount());
                map.put(ids[1], account.getLastLoginTime());
                // The current-user flag is true only for an exact match with name; a null name
                // marks no row.
                if (null != name && name.equals(userName)) {
                    map.put(ids[2], true);
                } else {
                    map.put(ids[2], false);
                }
                items.add(map);
            }

        } else if (loadType == 60
                || loadType == 62) {
            Iterator<LocalAccount> it = loadUserAccounts().iterator();
            while (it.hasNext()) {
                Map<Integer, Object> map = new HashMap<Integer, Object>();
                LocalAccount userInfo = it.next();
                String userName = userInfo.getAccount();
                if (!StringUtils.isNotEmpty(userName) || userName.contains("#")) {
                    continue;
                } else {
                    userInfoList.add(userInfo);
                }

                map.put(ids[0], userInfo.getAccount());
                map.put(ids[1], userInfo.getLastLoginTime());
                if (null != name && name.equals(userName)) {
                    map.put(ids[2], true);
                } else {
                    map.put(ids[2], false);
                }
                items.add(map);
            }

        } else if (loadType == 300) {
            Iterator<ThirdPartyAccount> it = loadGameRecords().iterator();
            while (it.hasNext()) {
                Map<Integer, Object> map = new HashMap<Integer, Object>();
                ThirdPartyAccount userInfo = it.next();
                String userName = userInfo.getAccount();
                if (!StringUtils.isNotEmpty(userName)) {
                    continue;
                } else {
                    userInfoList.add(userInfo);
                }

                map.put(ids[0], userInfo.getAccount());
                map.put(ids[1], userInfo.getLastLoginTime());
                if (null != name && name.equals(userName)) {
                    map.put(ids[2], true);
                } else {
                    map.put(ids[2], false);
                }
                items.add(map);
            }
        }

        // The adapter reports action 1 with the row position when a delete icon is tapped; other
        // actions are ignored.
        adapter = new UserHistoryListAdapter(context, items, ids, new Callback<Integer>() {
            @Override
            public void onResult(Integer action, Object data) {
                if (action == 1) {
                    final int position = (Integer) data;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    // Key 1 of the row map is the account name.
                    builder.setMessage(String.format("确定要删除账号%s?", (String) items.get(
                            position).get(1)));
                    // Not cancelable, so the back key can't close it; only the two buttons can.
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    removeEntry(items, position, userInfoList);
                                }
                            }).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                }
            }
        });

        // Replaces the list's vertical scroll-bar thumb by reflecting into View's private scroll
        // cache, following mScrollCache, then scrollBar, then mVerticalThumb; if any field is
        // missing or inaccessible, the error is logged and the default thumb stays.
        try {
            Drawable drawble = null;
            // 替换下拉框滚动条
            Class<?> clazz = View.class;
            Field field_scrollCache = clazz.getDeclaredField("mScrollCache");
            field_scrollCache.setAccessible(true);
            Object scrollCacheValue = field_scrollCache.get(listView);

            Field field_scrollBar = field_scrollCache.getType().getDeclaredField("scrollBar");
            field_scrollBar.setAccessible(true);
            Object scrollBarValue = field_scrollBar.get(scrollCacheValue);

            Field field_verticalBar = field_scrollBar.getType().getDeclaredField("mVerticalThumb");
            field_verticalBar.setAccessible(true);
            drawble = (Drawable) field_verticalBar.get(scrollBarValue);

            //替换滚动条
            drawble = WidgetDrawableUtil.loadResourceDrawable(context, SCROLL_BAR_IMAGE);
            field_verticalBar.set(scrollBarValue, drawble);
        } catch (Exception e) {
            Logger.error(TAG, "show", "替换对话框滚动条出错");
        }

        listView.setAdapter(adapter);
        listView.cancelLongPress();
        // A cache color hint of 0 is transparent, so the white background is not overdrawn while
        // scrolling.
        listView.setCacheColorHint(0);
        listView.setSmoothScrollbarEnabled(true);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Sends the source account object for the tapped row; it lines up with the row
                // because both lists skip the same accounts.
                callback.onResult(ACTION_ITEM_SELECTED, userInfoList.get(position));
                dialog.dismiss();
            }
        });

        //加入主视图
        mainView = new LinearLayout(context);
        LinearLayout.LayoutParams lpParent = null;
        // Example: 7 accounts with itemHeight 65 give a scrolling list 5 × dip2px(65) pixels tall;
        // 5 or fewer accounts wrap their content.
        if (userInfoList.size() > this.maxSize) {
            lpParent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DimenUtils.dip2px(UserHistoryItemView.itemHeight) * maxSize, Gravity.CENTER);
        } else {
            lpParent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        }
        lpParent.setMargins(margin_left, margin_top, margin_right, margin_bottom);
        mainView.addView(listView, lpParent);

        dialog.setContentView(mainView);
    }

    public View getView() {
        return mainView;
    }

    public void showDefault() {
        // Every loaded row has a non-empty name, so passing "" marks no row as current.
        show("");
    }
}
