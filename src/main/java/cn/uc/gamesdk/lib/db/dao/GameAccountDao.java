package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.lib.model.UcidRecord;

import java.util.ArrayList;

/**
 * Store of the game's old-account history, table ucid_game: game accounts (account type 1) with
 * the ucid each maps to, plus the login name of that ucid and an "A" (added) / "U" (updated)
 * marker. One row per account (matched exactly); lists are newest first.
 * <p>
 * Methods with a trailing storage int work on the copy it names: 1 the one on external storage,
 * 0 the one in the app's data. Where external storage cannot be used, 1 works on the app's copy.
 * All other methods work on the app's copy.
 */
public class GameAccountDao {

	private static final String TABLE = DbHelper.UCID_GAME;

	private final DbHelper dataDb;

	private final DbHelper sdDb;

	/**
	 * @param dataDb the database in the app's data
	 * @param sdDb the database on external storage, or null when external storage cannot be used
	 */
	public GameAccountDao(DbHelper dataDb, DbHelper sdDb) {
		this.dataDb = dataDb;
		this.sdDb = sdDb;
	}

	private SQLiteDatabase db(int storage) {
		// Any storage value other than 1 selects the app copy, as does 1 when sdDb is null.
		return (storage == 1 && sdDb != null ? sdDb : dataDb).getWritableDatabase();
	}

	/**
	 * Marks the row of the account as updated ("U") in the given copy.
	 *
	 * @param storage 1 external storage, 0 app data
	 * @return whether a row was marked
	 */
	public boolean updateType(String account, int storage) {
		if (account == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("type", "U");
		// Only the marker changes; the login time and order stay as they were.
		return db(storage).update(TABLE, values, "account = ?", new String[] { account }) > 0;
	}

	/**
	 * Sets the login name of the rows of the ucid in the given copy.
	 *
	 * @param storage 1 external storage, 0 app data
	 * @return whether a row was updated
	 */
	public boolean updateLoginName(String ucid, String loginName, int storage) {
		if (ucid == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("login_name", loginName);
		// ucid is not unique, so every row of that ucid gets the name.
		return db(storage).update(TABLE, values, "ucid = ?", new String[] { ucid }) > 0;
	}

	/**
	 * Deletes the row of the account.
	 *
	 * @return whether a row was deleted
	 */
	public boolean deleteByAccount(String account) {
		if (account == null) {
			return false;
		}
		return db(0).delete(TABLE, "account = ?", new String[] { account }) > 0;
	}

	/**
	 * @return all game accounts, the most recent login first
	 */
	public ArrayList<UcidRecord> getAccountList() {
		ArrayList<UcidRecord> records = new ArrayList<UcidRecord>();
		// Rows with equal login times come back in no set order.
		Cursor cursor = db(0).query(TABLE, null, null, null, null, null, "last_login_time DESC");
		try {
			while (cursor.moveToNext()) {
				records.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return records;
	}

	public UcidRecord findByAccount(String account) {
		if (account == null) {
			return null;
		}
		// account is UNIQUE, so there is at most one row; the match is case-sensitive.
		Cursor cursor = db(0).query(TABLE, null, "account = ?", new String[] { account }, null, null, null);
		try {
			return cursor.moveToFirst() ? fromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Inserts the record as a new ("A") row; fails when the account is already stored.
	 */
	public boolean insert(UcidRecord record) {
		// A duplicate or null account breaks UNIQUE or NOT NULL; insert then returns -1 and this
		// returns false.
		ContentValues values = toValues(record);
		values.put("type", "A");
		return db(0).insert(TABLE, null, values) != -1;
	}

	/**
	 * Updates the row of the record's account and marks it "U".
	 *
	 * @return whether a row was updated
	 */
	public boolean saveRecord(UcidRecord record) {
		if (record.getAccount() == null) {
			return false;
		}
		// toValues holds no login_name, so the stored login name survives. Password, ucid and
		// login time are overwritten, nulls included.
		ContentValues values = toValues(record);
		values.put("type", "U");
		return db(0).update(TABLE, values, "account = ?", new String[] { record.getAccount() }) > 0;
	}

	/**
	 * Deletes the rows without an account name from the given copy.
	 *
	 * @return the number of rows deleted
	 */
	int deleteEmptyAccounts(int storage) {
		// Whitespace-only accounts are not treated as empty and stay.
		return db(storage).delete(TABLE, "account IS NULL OR account = ''", null);
	}

	private static ContentValues toValues(UcidRecord record) {
		ContentValues values = new ContentValues();
		values.put("account", record.getAccount());
		values.put("password", record.getPassword());
		values.put("ucid", record.getUcid());
		// The time is the record's own, not now, so the caller decides where the row sorts.
		values.put("last_login_time", record.getLastLoginTime());
		return values;
	}

	private static UcidRecord fromCursor(Cursor cursor) {
		UcidRecord record = new UcidRecord();
		record.setAccount(cursor.getString(cursor.getColumnIndexOrThrow("account")));
		record.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
		record.setUcid(cursor.getString(cursor.getColumnIndexOrThrow("ucid")));
		record.setLastLoginTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_login_time")));
		return record;
	}
}
