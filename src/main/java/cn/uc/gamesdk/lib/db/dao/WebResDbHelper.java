package cn.uc.gamesdk.lib.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper of the web-resource (resource project) database: the main table of installed projects
 * and its sub, file-info and temp tables.
 */
public class WebResDbHelper extends SQLiteOpenHelper {

	private static final String NAME = "ucgamesdk_webres.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files. onUpgrade does
	 * nothing, so a schema change needs its migration written there.
	 */
	private static final int VERSION = 1;

	static final String PROJECT = "res_project";

	static final String SUB = "res_sub";

	static final String FILE_INFO = "res_file_info";

	static final String TEMP = "res_temp";

	public WebResDbHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the database file does not exist yet. The flag and number columns
		// default to 0, so an omitted value reads back as false or 0.
		db.execSQL("CREATE TABLE " + PROJECT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
				+ " current INTEGER DEFAULT 0, local INTEGER DEFAULT 0, on_sd_card INTEGER DEFAULT 0,"
				+ " enabled INTEGER DEFAULT 0, status INTEGER DEFAULT 0, update_mode INTEGER DEFAULT 0,"
				+ " type INTEGER DEFAULT 0, size INTEGER DEFAULT 0, path TEXT, info TEXT)");
		// project_id carries no foreign key constraint. Deleting a project row leaves its sub,
		// file-info and temp rows in place.
		db.execSQL("CREATE TABLE " + SUB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, project_id INTEGER,"
				+ " name TEXT, version TEXT)");
		db.execSQL("CREATE TABLE " + FILE_INFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, project_id INTEGER,"
				+ " path TEXT, size INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE " + TEMP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, project_id INTEGER,"
				+ " path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only schema so far; there is nothing to migrate.
	}
}
