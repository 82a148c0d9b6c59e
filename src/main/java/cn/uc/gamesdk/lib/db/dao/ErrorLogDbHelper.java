package cn.uc.gamesdk.lib.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper of the error-log database. The core defines no table in it and only closes it before
 * an old resource project is removed.
 */
public class ErrorLogDbHelper extends SQLiteOpenHelper {

	/**
	 * A bare name, so the file is placed in the app's database directory.
	 */
	private static final String NAME = "ucgamesdk_errorlog.db";

	private static final int VERSION = 1;

	public ErrorLogDbHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table of the core lives here.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only schema so far; there is nothing to migrate.
	}
}
