package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.uc.gamesdk.lib.model.LocalAccount;

import java.util.ArrayList;

/**
 * Store of the SDK-account login history, table ucid_history. One row per account (matched
 * without regard to case); lists are newest first.
 * <p>
 * Methods with a trailing storage int write the copy it names: 1 the one on external storage,
 * 0 the one in the app's data. Where external storage cannot be used, 1 writes the app's copy.
 * All other methods work on the app's copy.
 */
public class UserAccountDao {

	private static final String TABLE = DbHelper.UCID_HISTORY;

	private final DbHelper dataDb;

	private final DbHelper sdDb;

	/**
	 * @param dataDb the database in the app's data
	 * @param sdDb the database on external storage, or null when external storage cannot be used
	 */
	public UserAccountDao(DbHelper dataDb, DbHelper sdDb) {
		this.dataDb = dataDb;
		this.sdDb = sdDb;
	}

	private SQLiteDatabase db(int storage) {
		// Only 1 selects the external copy, and only when one was given. Any other value, for
		// example 2, writes the app's copy.
		return (storage == 1 && sdDb != null ? sdDb : dataDb).getWritableDatabase();
	}

	/**
	 * Inserts the account into the given copy, or updates its row there when it exists.
	 *
	 * @param storage 1 external storage, 0 app data
	 */
	public boolean insertWithType(LocalAccount account, int storage) {
		return save(db(storage), account);
	}

	/**
	 * Inserts the account, or updates its row when it exists.
	 */
	public boolean save(LocalAccount account) {
		return save(db(0), account);
	}

	/**
	 * Inserts the account; fails when it is already stored.
	 */
	public boolean insert(LocalAccount account) {
		// SQLiteDatabase.insert reports a failed insert as -1 rather than throwing.
		return db(0).insert(TABLE, null, toValues(account)) != -1;
	}

	/**
	 * Updates the row of the account.
	 *
	 * @return whether a row was updated
	 */
	public boolean update(LocalAccount account) {
		// The row is matched by the account's own name, so this cannot rename an account. The ucid
		// overload does that.
		return update(db(0), account.getAccount(), account);
	}

	/**
	 * Rewrites the row stored under the ucid (the account name a bound account had before it got a
	 * login name) in the given copy.
	 *
	 * @param ucid the account the row is stored under
	 * @param account the new values, including the new account name
	 * @param storage 1 external storage, 0 app data
	 * @return whether a row was updated
	 */
	public boolean update(String ucid, LocalAccount account, int storage) {
		return update(db(storage), ucid, account);
	}

	public LocalAccount findByAccount(String account) {
		// A null name returns null without querying, since "account = ?" cannot match NULL.
		if (account == null) {
			return null;
		}
		Cursor cursor = db(0).query(TABLE, null, "account = ?", new String[] { account }, null, null, null);
		try {
			return cursor.moveToFirst() ? fromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * @return all accounts, the most recent login first
	 */
	public ArrayList<LocalAccount> getAll() {
		ArrayList<LocalAccount> accounts = new ArrayList<LocalAccount>();
		// Rows with equal login times come back in no fixed order.
		Cursor cursor = db(0).query(TABLE, null, null, null, null, null, "last_login_time DESC");
		try {
			while (cursor.moveToNext()) {
				accounts.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return accounts;
	}

	/**
	 * Deletes the row of the account; only the account name is used.
	 *
	 * @return the number of rows deleted
	 */
	public int deleteAccount(LocalAccount account) {
		// Without a name nothing is deleted and 0 is returned.
		if (account.getAccount() == null) {
			return 0;
		}
		return db(0).delete(TABLE, "account = ?", new String[] { account.getAccount() });
	}

	/**
	 * @return the number of stored accounts, or -1 when the table cannot be read
	 */
	public int getAccountCount() {
		try {
			// The long count is narrowed to int. A read failure, such as a missing table, becomes
			// -1 instead of an exception.
			return (int) DatabaseUtils.queryNumEntries(db(0), TABLE);
		} catch (SQLiteException e) {
			return -1;
		}
	}

	/**
	 * @return the newest login time in the table, 0 when it is empty
	 */
	public long getLastLoginTime() {
		// MAX over an empty table yields NULL. IFNULL turns that into 0, so longForQuery always
		// gets a number.
		return DatabaseUtils.longForQuery(db(0), "SELECT IFNULL(MAX(last_login_time), 0) FROM " + TABLE, null);
	}

	/**
	 * Deletes every account of the app's copy.
	 */
	public void clearAll() {
		db(0).delete(TABLE, null, null);
	}

	/**
	 * Deletes the rows without an account name from the given copy.
	 *
	 * @return the number of rows deleted
	 */
	int deleteEmptyAccounts(int storage) {
		// Both NULL and "" count as having no name.
		return db(storage).delete(TABLE, "account IS NULL OR account = ''", null);
	}

	private boolean save(SQLiteDatabase db, LocalAccount account) {
		// Update first and insert only when no row matched, so a stored account is not inserted
		// twice. A null name skips the update and goes straight to insert.
		if (update(db, account.getAccount(), account)) {
			return true;
		}
		return db.insert(TABLE, null, toValues(account)) != -1;
	}

	/**
	 * The marker "noPwd" says that no new password was handed over, so the row keeps the one it
	 * holds.
	 */
	private boolean update(SQLiteDatabase db, String key, LocalAccount account) {
		// Without a key nothing can match, so save falls through to insert.
		if (key == null) {
			return false;
		}
		ContentValues values = toValues(account);
		// Dropping the column from the values leaves the stored password untouched by this update.
		if (LocalAccount.NO_PASSWORD.equals(account.getPassword())) {
			values.remove("password");
		}
		// Any matched row counts as success.
		return db.update(TABLE, values, "account = ?", new String[] { key }) > 0;
	}

	/**
	 * While the random flag is set and the record has no plain random password (it holds "noPwd"),
	 * the stored random password is left as it is.
	 */
	private static ContentValues toValues(LocalAccount account) {
		ContentValues values = new ContentValues();
		values.put("account", account.getAccount());
		values.put("password", account.getPassword());
		values.put("random_password", account.isRandomPassword() ? 1 : 0);
		// The value column is written when the flag is off, or when a value is present. With the
		// flag on and the value null, an update leaves the stored value as it was, and an insert
		// leaves the column empty.
		if (!account.isRandomPassword() || account.getRandomPassword() != null) {
			values.put("random_password_value", account.getRandomPassword());
		}
		values.put("last_login_time", account.getLastLoginTime());
		values.put("type", account.getType());
		values.put("game_id", account.getGameId());
		values.put("game_name", account.getGameName());
		return values;
	}

	private static LocalAccount fromCursor(Cursor cursor) {
		LocalAccount account = new LocalAccount();
		account.setAccount(cursor.getString(cursor.getColumnIndexOrThrow("account")));
		account.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
		// Only 1 reads back as true.
		account.setRandomPassword(cursor.getInt(cursor.getColumnIndexOrThrow("random_password")) == 1);
		account.setRandomPasswordValue(cursor.getString(cursor.getColumnIndexOrThrow("random_password_value")));
		account.setLastLoginTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_login_time")));
		account.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
		account.setGameId(cursor.getInt(cursor.getColumnIndexOrThrow("game_id")));
		account.setGameName(cursor.getString(cursor.getColumnIndexOrThrow("game_name")));
		return account;
	}
}
