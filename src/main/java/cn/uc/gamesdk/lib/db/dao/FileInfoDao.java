package cn.uc.gamesdk.lib.db.dao;

/**
 * Store of the file-info table of the web-resource database; the core only empties it, together
 * with the other resource tables.
 */
public class FileInfoDao {

	private final WebResDbHelper dbHelper;

	public FileInfoDao(WebResDbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * Deletes every row.
	 */
	public void clear() {
		// A null where clause deletes every row.
		dbHelper.getWritableDatabase().delete(WebResDbHelper.FILE_INFO, null, null);
	}
}
