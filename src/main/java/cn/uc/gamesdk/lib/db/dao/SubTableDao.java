package cn.uc.gamesdk.lib.db.dao;

/**
 * Store of the sub table of the web-resource database; the core only empties it, together
 * with the other resource tables.
 */
public class SubTableDao {

	private final WebResDbHelper dbHelper;

	public SubTableDao(WebResDbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * Deletes every row.
	 */
	public void clear() {
		// A null where clause deletes every row of the table, whatever project it belongs to.
		dbHelper.getWritableDatabase().delete(WebResDbHelper.SUB, null, null);
	}
}
