package cn.uc.gamesdk.lib.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper of the SDK's own database: the account tables (SDK-account history ucid_history, the
 * game's old-account history ucid_game, phone/ticket logins, third-party logins, QQ logins,
 * third-party login configs), the message table and the carrier-billing user table.
 * <p>
 * The account tables exist in two copies: this helper opens the copy in the app's data and,
 * given an absolute path, the copy on external storage that other games on the device share.
 */
public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this calls onUpgrade on existing databases, which does nothing, so new tables or
	 * columns would be missing there.
	 */
	private static final int VERSION = 1;

	static final String UCID_HISTORY = "ucid_history";

	static final String UCID_GAME = "ucid_game";

	static final String LOGIN_RECORD = "login_record";

	static final String THIRD_PARTY_HISTORY = "third_party_history";

	static final String QQ_HISTORY = "qq_history";

	static final String ACCOUNT_CONFIG = "account_config";

	static final String MESSAGE = "message";

	static final String CMCC_USER = "cmcc_user";

	/**
	 * @param context any context
	 * @param name a database name in the app's database directory, or an absolute file path
	 */
	public DbHelper(Context context, String name) {
		// SQLiteOpenHelper opens the file lazily: the tables are made on the first
		// getWritableDatabase, not here.
		super(context, name, null, VERSION);
	}

	/**
	 * Runs once, when the file is new, so every table exists in both copies, including message and
	 * cmcc_user in the shared one.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// NOCASE makes accounts differing only in letter case collide here. ucid_game and
		// login_record match accounts exactly.
		db.execSQL("CREATE TABLE " + UCID_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " account TEXT NOT NULL UNIQUE COLLATE NOCASE, password TEXT, random_password INTEGER DEFAULT 0,"
				+ " random_password_value TEXT, last_login_time INTEGER DEFAULT 0, type TEXT, game_id INTEGER DEFAULT 0,"
				+ " game_name TEXT)");
		db.execSQL("CREATE TABLE " + UCID_GAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " account TEXT NOT NULL UNIQUE, password TEXT, ucid TEXT, login_name TEXT, type TEXT,"
				+ " last_login_time INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE " + LOGIN_RECORD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " account TEXT NOT NULL UNIQUE, password TEXT, type INTEGER DEFAULT 0, last_login_time INTEGER DEFAULT 0)");
		// account_type is INTEGER here but TEXT in account_config, so the two tables bind types
		// differently.
		db.execSQL("CREATE TABLE " + THIRD_PARTY_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " account TEXT NOT NULL, account_type INTEGER NOT NULL, res_flag TEXT, game_id INTEGER DEFAULT 0,"
				+ " game_name TEXT, token TEXT, last_login_time INTEGER DEFAULT 0, UNIQUE (account_type, account))");
		// One row per game and ucid; QqHistoryDao's key matches this pair.
		db.execSQL("CREATE TABLE " + QQ_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " game_id INTEGER NOT NULL, ucid INTEGER NOT NULL, open_id TEXT, access_token TEXT, ticket TEXT,"
				+ " nick_name TEXT, login_name TEXT, community_id TEXT, token_type TEXT, last_login_time INTEGER DEFAULT 0,"
				+ " UNIQUE (game_id, ucid))");
		db.execSQL("CREATE TABLE " + ACCOUNT_CONFIG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " account_type TEXT NOT NULL, account TEXT NOT NULL, token TEXT, third_party_uid TEXT, ticket TEXT,"
				+ " display_name TEXT, game_id TEXT, state TEXT, account_name TEXT, nick_name TEXT, account_id TEXT,"
				+ " account_no TEXT, user_id TEXT, last_login_time INTEGER DEFAULT 0, UNIQUE (account_type, account))");
		// The same message may be stored once per ucid.
		db.execSQL("CREATE TABLE " + MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " msg_id TEXT NOT NULL, ucid INTEGER DEFAULT 0, game_id INTEGER DEFAULT 0, business TEXT, template TEXT,"
				+ " display_scene INTEGER DEFAULT 0, content TEXT, start_time INTEGER DEFAULT 0, end_time INTEGER DEFAULT 0,"
				+ " display_time INTEGER DEFAULT 0, receive_time INTEGER DEFAULT 0, state INTEGER DEFAULT 0,"
				+ " type INTEGER DEFAULT 0, has_read INTEGER DEFAULT 0, has_show INTEGER DEFAULT 0,"
				+ " no_remind INTEGER DEFAULT 0, UNIQUE (msg_id, ucid))");
		// No unique key and no NOT NULL, so phone and imsi may both be null.
		db.execSQL("CREATE TABLE " + CMCC_USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " phone TEXT, imsi TEXT, pay_key TEXT, kul TEXT, ip TEXT, app_id TEXT, channel_id TEXT, content_id TEXT,"
				+ " wait_seconds INTEGER DEFAULT 0, query_interval INTEGER DEFAULT 0, query_times INTEGER DEFAULT 0,"
				+ " login_url TEXT, user_agent TEXT, down_url TEXT, refer_url TEXT, delay_down INTEGER DEFAULT 0,"
				+ " delay_login INTEGER DEFAULT 0, saved_time INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only schema so far; there is nothing to migrate.
	}
}
