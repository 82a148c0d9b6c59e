package cn.uc.gamesdk.lib.db.dao;

/**
 * Store of the temp table of the web-resource database; the core only empties it, together
 * with the other resource tables.
 */
public class TempTableDao {

	private final WebResDbHelper dbHelper;

	public TempTableDao(WebResDbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * Deletes every row.
	 */
	public void clear() {
		// A null where clause deletes every row of the table, whatever project it belongs to.
		dbHelper.getWritableDatabase().delete(WebResDbHelper.TEMP, null, null);
	}
}
