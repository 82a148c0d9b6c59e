package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.lib.model.AccountConfigItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Store of the third-party ticket-login accounts (type 701 4399, 702 Aliyun), table
 * account_config: one row per account type and account, with the token, ticket and profile
 * fields of the last login. The type is stored as text ("701"). Lists and single finds give the
 * most recently saved row first.
 */
public class AccountConfigDao {

	private static final String TABLE = DbHelper.ACCOUNT_CONFIG;

	private static final String ORDER = "last_login_time DESC";

	/**
	 * Column names are spliced into the SQL text, so only these names may reach a selection. _id
	 * and last_login_time are left out, so a where map cannot filter on them.
	 */
	private static final Set<String> COLUMNS = new HashSet<String>(Arrays.asList("account_type", "account", "token",
			"third_party_uid", "ticket", "display_name", "game_id", "state", "account_name", "nick_name",
			"account_id", "account_no", "user_id"));

	private final DbHelper dbHelper;

	public AccountConfigDao(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	/**
	 * Inserts the item, or replaces the row of its account type and account; the item becomes the
	 * most recent one.
	 */
	public boolean save(AccountConfigItem item) {
		// Both are NOT NULL and together form the UNIQUE key that CONFLICT_REPLACE matches, so a
		// row cannot be saved without them.
		if (item.accountType == null || item.account == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("account_type", item.accountType);
		values.put("account", item.account);
		values.put("token", item.token);
		values.put("third_party_uid", item.thirdPartyUid);
		values.put("ticket", item.ticket);
		values.put("display_name", item.displayName);
		values.put("game_id", item.gameId);
		values.put("state", item.state);
		values.put("account_name", item.accountName);
		values.put("nick_name", item.nickName);
		values.put("account_id", item.accountId);
		values.put("account_no", item.accountNo);
		values.put("user_id", item.userId);
		// Stamped now, not taken from the item, so the saved item sorts first under ORDER.
		values.put("last_login_time", System.currentTimeMillis());
		// REPLACE deletes the old row and inserts a new one with a new _id. Any column not put
		// here would fall back to its default, so every column is put. Returns false when the
		// insert yields -1.
		return db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	/**
	 * Deletes the rows whose columns equal all the given values (all rows for null or empty).
	 *
	 * @param where column name to value, e.g. "account_type" to "702"
	 * @return the number of rows deleted
	 */
	public int delete(ContentValues where) {
		List<String> args = new ArrayList<String>();
		String selection = selection(where, args);
		// A null selection deletes every row, so a null or empty map empties the table.
		return db().delete(TABLE, selection, args.toArray(new String[args.size()]));
	}

	/**
	 * Deletes the row of the item's account type and account.
	 *
	 * @return the number of rows deleted
	 */
	public int delete(AccountConfigItem item) {
		if (item.accountType == null || item.account == null) {
			return 0;
		}
		return db().delete(TABLE, "account_type = ? AND account = ?", new String[] { item.accountType, item.account });
	}

	/**
	 * @return the most recent account of the type, or null
	 */
	public AccountConfigItem find(int accountType) {
		// account_type is a TEXT column, so the type is bound as text, e.g. 701 becomes "701" and
		// matches the stored form.
		return findOne("account_type = ?", new String[] { String.valueOf(accountType) });
	}

	public AccountConfigItem find(int accountType, String account) {
		if (account == null) {
			return null;
		}
		return findOne("account_type = ? AND account = ?", new String[] { String.valueOf(accountType), account });
	}

	/**
	 * @param column a column name such as "account"
	 * @return the most recent row whose column equals the value, or null
	 */
	public AccountConfigItem findBy(String column, String value) {
		if (value == null) {
			return null;
		}
		return findOne(checkColumn(column) + " = ?", new String[] { value });
	}

	/**
	 * @param where column name to value; null or empty for all rows
	 * @return the matching rows, the most recent first
	 */
	public List<AccountConfigItem> query(ContentValues where) {
		List<String> args = new ArrayList<String>();
		String selection = selection(where, args);
		List<AccountConfigItem> items = new ArrayList<AccountConfigItem>();
		Cursor cursor = db().query(TABLE, null, selection, args.toArray(new String[args.size()]), null, null, ORDER);
		try {
			while (cursor.moveToNext()) {
				items.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	private AccountConfigItem findOne(String selection, String[] args) {
		// The limit "1" together with ORDER returns only the newest match.
		Cursor cursor = db().query(TABLE, null, selection, args, null, null, ORDER, "1");
		try {
			return cursor.moveToFirst() ? fromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Builds "a = ? AND b = ?" from the keys and adds the values to args; null for no condition.
	 */
	private static String selection(ContentValues where, List<String> args) {
		// No condition; callers then get, or delete, all rows.
		if (where == null || where.size() == 0) {
			return null;
		}
		StringBuilder selection = new StringBuilder();
		for (Map.Entry<String, Object> entry : where.valueSet()) {
			if (selection.length() > 0) {
				selection.append(" AND ");
			}
			selection.append(checkColumn(entry.getKey())).append(" = ?");
			// Values are bound as text: an Integer 702 becomes "702". A null value becomes the
			// string "null" and matches only that text, never SQL NULL.
			args.add(String.valueOf(entry.getValue()));
		}
		return selection.toString();
	}

	private static String checkColumn(String column) {
		// Unknown names fail loudly rather than being built into SQL.
		if (!COLUMNS.contains(column)) {
			throw new IllegalArgumentException("unknown column: " + column);
		}
		return column;
	}

	private static AccountConfigItem fromCursor(Cursor cursor) {
		AccountConfigItem item = new AccountConfigItem();
		item.accountType = cursor.getString(cursor.getColumnIndexOrThrow("account_type"));
		item.account = cursor.getString(cursor.getColumnIndexOrThrow("account"));
		item.token = cursor.getString(cursor.getColumnIndexOrThrow("token"));
		item.thirdPartyUid = cursor.getString(cursor.getColumnIndexOrThrow("third_party_uid"));
		item.ticket = cursor.getString(cursor.getColumnIndexOrThrow("ticket"));
		item.displayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
		item.gameId = cursor.getString(cursor.getColumnIndexOrThrow("game_id"));
		item.state = cursor.getString(cursor.getColumnIndexOrThrow("state"));
		item.accountName = cursor.getString(cursor.getColumnIndexOrThrow("account_name"));
		item.nickName = cursor.getString(cursor.getColumnIndexOrThrow("nick_name"));
		item.accountId = cursor.getString(cursor.getColumnIndexOrThrow("account_id"));
		item.accountNo = cursor.getString(cursor.getColumnIndexOrThrow("account_no"));
		item.userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
		return item;
	}
}
