package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.lib.res.model.ResProject;

/**
 * Store of the installed resource projects, the main table (res_project) of the web-resource
 * database. A project is identified by its directory name.
 */
public class ResProjectDao {

	/**
	 * Rows are read and written with the column names created in WebResDbHelper.onCreate. Renaming
	 * a column there means updating insert and fromCursor here.
	 */
	private static final String TABLE = WebResDbHelper.PROJECT;

	private final WebResDbHelper dbHelper;

	public ResProjectDao(WebResDbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * SQLiteOpenHelper caches the open database, so calling this per operation reuses one
	 * connection.
	 */
	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	/**
	 * @param isSdCard whether to look for a project on the SD card
	 * @return the project in use there (one marked current first, then the newest), or null
	 */
	public ResProject queryProject(boolean isSdCard) {
		// A row marked current sorts first. Among rows with the same mark, the highest _id (the
		// latest insert) wins. The limit keeps only that one row.
		Cursor cursor = db().query(TABLE, null, "on_sd_card = ?", new String[] { isSdCard ? "1" : "0" }, null, null,
				"current DESC, _id DESC", "1");
		try {
			// No matching row gives null, not an exception. The finally closes the cursor on both
			// paths.
			return cursor.moveToFirst() ? fromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * @return the id of the new row, -1 on failure
	 */
	public long insert(ResProject project) {
		ContentValues values = new ContentValues();
		values.put("name", project.getName());
		// Booleans are stored as 1 or 0. fromCursor treats only 1 as true.
		values.put("current", project.isCurrent() ? 1 : 0);
		values.put("local", project.isLocal() ? 1 : 0);
		values.put("on_sd_card", project.isOnSdCard() ? 1 : 0);
		values.put("enabled", project.isEnabled() ? 1 : 0);
		values.put("status", project.getStatus());
		values.put("update_mode", project.getUpdateMode());
		values.put("type", project.getType());
		values.put("size", project.getSize());
		values.put("path", project.getPath());
		values.put("info", project.getInfo());
		return db().insert(TABLE, null, values);
	}

	/**
	 * Deletes the rows of the project's directory name.
	 *
	 * @return the number of rows deleted
	 */
	public int delete(ResProject project) {
		// In SQL, "name = ?" never matches a NULL name, so an unnamed project needs IS NULL to
		// reach its rows.
		if (project.getName() == null) {
			return db().delete(TABLE, "name IS NULL", null);
		}
		return db().delete(TABLE, "name = ?", new String[] { project.getName() });
	}

	/**
	 * Deletes every project row.
	 */
	public void clear() {
		db().delete(TABLE, null, null);
	}

	private static ResProject fromCursor(Cursor cursor) {
		ResProject project = new ResProject();
		project.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		project.setCurrent(cursor.getInt(cursor.getColumnIndexOrThrow("current")) == 1);
		project.setLocal(cursor.getInt(cursor.getColumnIndexOrThrow("local")) == 1);
		project.setOnSdCard(cursor.getInt(cursor.getColumnIndexOrThrow("on_sd_card")) == 1);
		project.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1);
		project.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
		project.setUpdateMode(cursor.getInt(cursor.getColumnIndexOrThrow("update_mode")));
		project.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
		project.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
		project.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
		project.setInfo(cursor.getString(cursor.getColumnIndexOrThrow("info")));
		return project;
	}
}
