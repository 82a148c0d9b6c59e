package cn.uc.gamesdk.lib.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.lib.db.dao.DbHelper;
import cn.uc.gamesdk.lib.model.ThirdPartyAccount;

import java.util.ArrayList;

/**
 * Store of the third-party account login history, table third_party_history: one row per account
 * type and account, with the resource flag, the game, the token and the login time. Lists are
 * newest first.
 */
public class GameRecordDao {

	private static final String TABLE = "third_party_history";

	/**
	 * Every list uses this order. If more than one row matched, find would return the most recent
	 * login.
	 */
	private static final String ORDER = "last_login_time DESC";

	private final DbHelper dbHelper;

	public GameRecordDao(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	private SQLiteDatabase db() {
		// Reads also go through the writable database.
		return dbHelper.getWritableDatabase();
	}

	/**
	 * Inserts the account, or replaces the row of its account type and account.
	 */
	public boolean save(ThirdPartyAccount account) {
		// A null account saves nothing and returns false, because it is half of the row's key.
		if (account.getAccount() == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("account", account.getAccount());
		values.put("account_type", account.getAccountType());
		values.put("res_flag", account.getResFlag());
		values.put("game_id", account.getGameId());
		values.put("game_name", account.getGameName());
		values.put("token", account.getToken());
		values.put("last_login_time", account.getLastLoginTime());
		// CONFLICT_REPLACE removes the clashing row and inserts a new one, so every column takes
		// the new values. -1 means the insert failed.
		return db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	public ThirdPartyAccount find(int accountType, String account) {
		if (account == null) {
			return null;
		}
		ArrayList<ThirdPartyAccount> found = query("account_type = ? AND account = ?",
				new String[] { String.valueOf(accountType), account });
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * @return all accounts, the most recent login first
	 */
	public ArrayList<ThirdPartyAccount> getAll() {
		return query(null, null);
	}

	/**
	 * @return the accounts of the type, the most recent login first
	 */
	public ArrayList<ThirdPartyAccount> getAccountsByType(int accountType) {
		return query("account_type = ?", new String[] { String.valueOf(accountType) });
	}

	/**
	 * Deletes the row of the account's type and name.
	 *
	 * @return the number of rows deleted
	 */
	public int deleteRecord(ThirdPartyAccount account) {
		// A null account deletes nothing and returns 0.
		if (account.getAccount() == null) {
			return 0;
		}
		return db().delete(TABLE, "account_type = ? AND account = ?",
				new String[] { String.valueOf(account.getAccountType()), account.getAccount() });
	}

	/**
	 * Deletes every third-party account.
	 */
	public void clearAccounts() {
		// With no where clause, every row of every account type is deleted.
		db().delete(TABLE, null, null);
	}

	private ArrayList<ThirdPartyAccount> query(String selection, String[] args) {
		ArrayList<ThirdPartyAccount> accounts = new ArrayList<ThirdPartyAccount>();
		// Null columns selects every column.
		Cursor cursor = db().query(TABLE, null, selection, args, null, null, ORDER);
		try {
			while (cursor.moveToNext()) {
				ThirdPartyAccount account = new ThirdPartyAccount();
				// getColumnIndexOrThrow throws IllegalArgumentException if the table lacks the
				// column.
				account.setAccount(cursor.getString(cursor.getColumnIndexOrThrow("account")));
				account.setAccountType(cursor.getInt(cursor.getColumnIndexOrThrow("account_type")));
				account.setResFlag(cursor.getString(cursor.getColumnIndexOrThrow("res_flag")));
				account.setGameId(cursor.getInt(cursor.getColumnIndexOrThrow("game_id")));
				account.setGameName(cursor.getString(cursor.getColumnIndexOrThrow("game_name")));
				account.setToken(cursor.getString(cursor.getColumnIndexOrThrow("token")));
				account.setLastLoginTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_login_time")));
				accounts.add(account);
			}
		} finally {
			// Closing in finally releases the cursor even when reading a row throws.
			cursor.close();
		}
		return accounts;
	}
}
