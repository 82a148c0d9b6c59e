package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.lib.model.QqAccount;

import java.util.ArrayList;

/**
 * Store of the QQ login history, table qq_history: one row per game and ucid, with the QQ open
 * id, access token and ticket, the nickname and the login name of the bound SDK account. Lists
 * are newest first.
 */
public class QqHistoryDao {

	private static final String TABLE = DbHelper.QQ_HISTORY;

	/**
	 * The same pair as the table's UNIQUE (game_id, ucid).
	 */
	private static final String KEY = "game_id = ? AND ucid = ?";

	private final DbHelper dbHelper;

	public QqHistoryDao(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	/**
	 * @return the QQ account that logged in to the game last, or null
	 */
	public QqAccount findByGameId(int gameId) {
		// Several QQ accounts may share a game; only the newest login is returned.
		Cursor cursor = db().query(TABLE, null, "game_id = ?", new String[] { String.valueOf(gameId) }, null, null,
				"last_login_time DESC", "1");
		try {
			return cursor.moveToFirst() ? fromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * @return the QQ accounts of the game, the most recent login first
	 */
	public ArrayList<QqAccount> getAccountsByGame(int gameId) {
		ArrayList<QqAccount> accounts = new ArrayList<QqAccount>();
		Cursor cursor = db().query(TABLE, null, "game_id = ?", new String[] { String.valueOf(gameId) }, null, null,
				"last_login_time DESC");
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
	 * Records a login of the account: updates the row of its game and ucid with the values the
	 * record holds (a login without a token keeps the stored one), or inserts a new row.
	 */
	public boolean save(QqAccount account) {
		ContentValues values = toValues(account);
		values.put("last_login_time", System.currentTimeMillis());
		// Update first. game_id and ucid are not in values here because they form the key.
		if (db().update(TABLE, values, KEY, keyOf(account)) > 0) {
			return true;
		}
		// Added only for the insert; fields the record leaves null are stored as NULL.
		values.put("game_id", account.getGameId());
		values.put("ucid", account.getUcid());
		// Returns false if the insert fails, e.g. when a row with the same key was added after the
		// update missed.
		return db().insert(TABLE, null, values) != -1;
	}

	/**
	 * Writes the values the record holds (such as a new login name) into the row of its game and
	 * ucid.
	 *
	 * @return whether a row was updated
	 */
	public boolean update(QqAccount account) {
		ContentValues values = toValues(account);
		// SQLiteDatabase.update rejects empty values with an exception, so a record holding
		// nothing returns false instead.
		if (values.size() == 0) {
			return false;
		}
		return db().update(TABLE, values, KEY, keyOf(account)) > 0;
	}

	/**
	 * Deletes the row of the account's game and ucid.
	 *
	 * @return whether a row was deleted
	 */
	public boolean delete(QqAccount account) {
		return db().delete(TABLE, KEY, keyOf(account)) > 0;
	}

	private static String[] keyOf(QqAccount account) {
		// Bound as text; the INTEGER affinity of the columns converts them before comparing, e.g.
		// "12" matches 12.
		return new String[] { String.valueOf(account.getGameId()), String.valueOf(account.getUcid()) };
	}

	/**
	 * Only the values the record holds, so an update leaves the others as stored.
	 */
	private static ContentValues toValues(QqAccount account) {
		ContentValues values = new ContentValues();
		putIfSet(values, "open_id", account.getOpenId());
		putIfSet(values, "access_token", account.getToken());
		putIfSet(values, "ticket", account.getTicket());
		putIfSet(values, "nick_name", account.getNickName());
		putIfSet(values, "login_name", account.getLoginName());
		putIfSet(values, "community_id", account.getCommunityId());
		putIfSet(values, "token_type", account.getTokenType());
		return values;
	}

	private static void putIfSet(ContentValues values, String column, String value) {
		// Null means "not given". An empty string is stored, and a column cannot be reset to NULL
		// through save or update.
		if (value != null) {
			values.put(column, value);
		}
	}

	private static QqAccount fromCursor(Cursor cursor) {
		QqAccount account = new QqAccount();
		account.setGameId(cursor.getInt(cursor.getColumnIndexOrThrow("game_id")));
		account.setUcid(cursor.getInt(cursor.getColumnIndexOrThrow("ucid")));
		account.setOpenId(cursor.getString(cursor.getColumnIndexOrThrow("open_id")));
		account.setToken(cursor.getString(cursor.getColumnIndexOrThrow("access_token")));
		account.setTicket(cursor.getString(cursor.getColumnIndexOrThrow("ticket")));
		account.setNickName(cursor.getString(cursor.getColumnIndexOrThrow("nick_name")));
		account.setLoginName(cursor.getString(cursor.getColumnIndexOrThrow("login_name")));
		account.setCommunityId(cursor.getString(cursor.getColumnIndexOrThrow("community_id")));
		account.setTokenType(cursor.getString(cursor.getColumnIndexOrThrow("token_type")));
		return account;
	}
}
