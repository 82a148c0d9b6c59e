package cn.uc.gamesdk.lib.db.dao;

import cn.uc.gamesdk.lib.cache.AccountCache;

/**
 * Removes leftover account rows: the rows without an account name in ucid_history and ucid_game
 * (both the external-storage and the app-data copy) and in the phone/ticket login records.
 */
public class DirtyDataCleaner {

	public DirtyDataCleaner() {
	}

	public void clean() {
		UserAccountDao userAccounts = AccountCache.getUserAccountDao();
		GameAccountDao gameAccounts = AccountCache.getGameAccountDao();
		// External copy first, then the app copy. When external storage cannot be used, both calls
		// hit the app copy and the second deletes nothing.
		userAccounts.deleteEmptyAccounts(1);
		userAccounts.deleteEmptyAccounts(0);
		gameAccounts.deleteEmptyAccounts(1);
		gameAccounts.deleteEmptyAccounts(0);
		AccountCache.getLoginRecordDao().deleteEmptyAccounts();
	}
}
