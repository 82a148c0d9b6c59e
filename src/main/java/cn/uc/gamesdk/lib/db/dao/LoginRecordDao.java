package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.lib.model.AccountInfo;

import java.util.ArrayList;

/**
 * Store of the phone-number/ticket logins (account type 3, the "other accounts"), table
 * login_record. One row per account; its password column holds the login ticket. Lists are
 * newest first.
 */
public class LoginRecordDao {

	private static final String TABLE = DbHelper.LOGIN_RECORD;

	private final DbHelper dbHelper;

	public LoginRecordDao(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	/**
	 * Inserts the record, or replaces the row of its account.
	 */
	public boolean save(AccountInfo info) {
		if (info.getAccount() == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("account", info.getAccount());
		values.put("password", info.getPassword());
		values.put("type", info.getType());
		// Taken from the record, not stamped now; getAll orders by it.
		values.put("last_login_time", info.getLastLoginTime());
		// REPLACE deletes and re-inserts the row of the account. All four columns are put, so
		// nothing falls back to a default.
		return db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	public AccountInfo findByAccount(String account) {
		if (account == null) {
			return null;
		}
		Cursor cursor = db().query(TABLE, null, "account = ?", new String[] { account }, null, null, null);
		try {
			return cursor.moveToFirst() ? fromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * @return the stored ticket of the account, or null when it is not stored
	 */
	public String getTicket(String account) {
		AccountInfo info = findByAccount(account);
		// Null both when the account is not stored and when its stored ticket is null.
		return info != null ? info.getPassword() : null;
	}

	/**
	 * @return all records, the most recent login first
	 */
	public ArrayList<AccountInfo> getAll() {
		ArrayList<AccountInfo> records = new ArrayList<AccountInfo>();
		Cursor cursor = db().query(TABLE, null, null, null, null, null, "last_login_time DESC");
		try {
			while (cursor.moveToNext()) {
				records.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return records;
	}

	/**
	 * Deletes the row of the record's account.
	 *
	 * @return the number of rows deleted
	 */
	public int deleteRecord(AccountInfo info) {
		if (info.getAccount() == null) {
			return 0;
		}
		return db().delete(TABLE, "account = ?", new String[] { info.getAccount() });
	}

	/**
	 * @return the newest login time in the table, 0 when it is empty
	 */
	public long getLastLoginTime() {
		// MAX over no rows is NULL; IFNULL turns that into 0.
		return DatabaseUtils.longForQuery(db(), "SELECT IFNULL(MAX(last_login_time), 0) FROM " + TABLE, null);
	}

	/**
	 * Deletes the rows without an account name.
	 *
	 * @return the number of rows deleted
	 */
	int deleteEmptyAccounts() {
		// Rows whose account is whitespace only are kept.
		return db().delete(TABLE, "account IS NULL OR account = ''", null);
	}

	private static AccountInfo fromCursor(Cursor cursor) {
		AccountInfo info = new AccountInfo();
		info.setAccount(cursor.getString(cursor.getColumnIndexOrThrow("account")));
		info.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
		info.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
		info.setLastLoginTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_login_time")));
		return info;
	}
}
