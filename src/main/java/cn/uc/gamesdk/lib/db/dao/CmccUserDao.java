package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.lib.cmcc.CmccUserInfo;

/**
 * Store of the carrier-billing (China Mobile) user records, table cmcc_user: the record of a
 * phone number (pay key, KUL, IP, billing ids) and the cached billing authorisation of a SIM
 * (IMSI), with the time it was saved.
 */
public class CmccUserDao {

	private static final String TABLE = DbHelper.CMCC_USER;

	private final DbHelper dbHelper;

	public CmccUserDao(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	/**
	 * @return the record of the phone number, or null
	 */
	public CmccUserInfo findByPhone(String phone) {
		return findOne("phone", phone);
	}

	/**
	 * @return the record of the SIM, or null
	 */
	public CmccUserInfo findByImsi(String imsi) {
		return findOne("imsi", imsi);
	}

	/**
	 * Stores the record as a new row and sets its saved time to now.
	 */
	public boolean insert(CmccUserInfo info) {
		// Also sets the time on the caller's object, so it sees the value that was stored.
		info.setSavedTime(System.currentTimeMillis());
		// cmcc_user has no unique key, so each insert adds a row. Finds then take the newest by
		// saved_time.
		return db().insert(TABLE, null, toValues(info)) != -1;
	}

	/**
	 * Rewrites the row of the record's phone number, or of its IMSI when it has no phone number,
	 * and sets its saved time to now.
	 *
	 * @return whether a row was updated
	 */
	public boolean update(CmccUserInfo info) {
		// An empty phone (null or "") means the row is matched by IMSI instead.
		String column = isEmpty(info.getPhone()) ? "imsi" : "phone";
		String key = isEmpty(info.getPhone()) ? info.getImsi() : info.getPhone();
		// Null only when there is no phone and no IMSI; an empty IMSI still goes ahead and matches
		// rows whose imsi is "".
		if (key == null) {
			return false;
		}
		info.setSavedTime(System.currentTimeMillis());
		// Every column is written, nulls included, and every row with the key is rewritten, not
		// just the newest.
		return db().update(TABLE, toValues(info), column + " = ?", new String[] { key }) > 0;
	}

	private CmccUserInfo findOne(String column, String value) {
		if (value == null) {
			return null;
		}
		// Several rows may share the key; the newest saved one wins.
		Cursor cursor = db().query(TABLE, null, column + " = ?", new String[] { value }, null, null, "saved_time DESC",
				"1");
		try {
			return cursor.moveToFirst() ? fromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static ContentValues toValues(CmccUserInfo info) {
		ContentValues values = new ContentValues();
		values.put("phone", info.getPhone());
		values.put("imsi", info.getImsi());
		values.put("pay_key", info.getPayKey());
		values.put("kul", info.getKul());
		values.put("ip", info.getIp());
		values.put("app_id", info.getAppId());
		values.put("channel_id", info.getChannelId());
		values.put("content_id", info.getContentId());
		values.put("wait_seconds", info.getWaitSeconds());
		values.put("query_interval", info.getQueryInterval());
		values.put("query_times", info.getQueryTimes());
		values.put("login_url", info.getLoginUrl());
		values.put("user_agent", info.getUserAgent());
		values.put("down_url", info.getDownUrl());
		values.put("refer_url", info.getAuthUrl());
		values.put("delay_down", info.getDelayDown());
		values.put("delay_login", info.getDelayLogin());
		values.put("saved_time", info.getSavedTime());
		return values;
	}

	private static CmccUserInfo fromCursor(Cursor cursor) {
		CmccUserInfo info = new CmccUserInfo();
		info.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
		info.setImsi(cursor.getString(cursor.getColumnIndexOrThrow("imsi")));
		info.setPayKey(cursor.getString(cursor.getColumnIndexOrThrow("pay_key")));
		info.setKul(cursor.getString(cursor.getColumnIndexOrThrow("kul")));
		info.setIp(cursor.getString(cursor.getColumnIndexOrThrow("ip")));
		info.setAppId(cursor.getString(cursor.getColumnIndexOrThrow("app_id")));
		info.setChannelId(cursor.getString(cursor.getColumnIndexOrThrow("channel_id")));
		info.setContentId(cursor.getString(cursor.getColumnIndexOrThrow("content_id")));
		info.setWaitSeconds(cursor.getInt(cursor.getColumnIndexOrThrow("wait_seconds")));
		info.setQueryInterval(cursor.getInt(cursor.getColumnIndexOrThrow("query_interval")));
		info.setQueryTimes(cursor.getInt(cursor.getColumnIndexOrThrow("query_times")));
		info.setLoginUrl(cursor.getString(cursor.getColumnIndexOrThrow("login_url")));
		info.setUserAgent(cursor.getString(cursor.getColumnIndexOrThrow("user_agent")));
		info.setDownUrl(cursor.getString(cursor.getColumnIndexOrThrow("down_url")));
		info.setReferUrl(cursor.getString(cursor.getColumnIndexOrThrow("refer_url")));
		info.setDelayDown(cursor.getInt(cursor.getColumnIndexOrThrow("delay_down")));
		info.setDelayLogin(cursor.getInt(cursor.getColumnIndexOrThrow("delay_login")));
		info.setSavedTime(cursor.getLong(cursor.getColumnIndexOrThrow("saved_time")));
		return info;
	}
}
