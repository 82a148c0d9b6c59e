package cn.uc.gamesdk.lib.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.lib.db.dao.DbHelper;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.model.MessageRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store of the messages from the server's message API, table message: one row per message id
 * and user (ucid 0 for a message bound to nobody). Besides the server's fields a row keeps the
 * local flags: has_read (read in a bubble or page), has_show (displayed), state (0 while unread
 * in the inbox), type and no_remind ("do not show again").
 * <p>
 * "With user" queries take the rows of the current user (GlobalVars.ucid) and the rows bound to
 * nobody; the others only the rows bound to nobody. Mode 4 takes only unread rows (has_read and
 * state both 0); any other mode takes all rows.
 */
public class MessageDao {

	private static final String TABLE = "message";

	/**
	 * Only this value filters. Any other mode takes all rows.
	 */
	private static final int MODE_UNREAD = 4;

	/**
	 * A message id is unique only together with a user, so the same msg_id can be stored once per
	 * ucid.
	 */
	private static final String KEY = "msg_id = ? AND ucid = ?";

	/**
	 * updateMessages writes the column name straight into the SQL text, so only these names are
	 * accepted there.
	 */
	private static final Set<String> FLAGS = new HashSet<String>(Arrays.asList("has_read", "has_show", "no_remind",
			"state"));

	private final DbHelper dbHelper;

	public MessageDao(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	/**
	 * Stores the messages: a new one as a new row; for a known one the server's fields are
	 * rewritten and the local flags kept.
	 */
	public void saveMessages(List<MessageRequest> messages) {
		SQLiteDatabase db = db();
		for (MessageRequest message : messages) {
			// A message without an id cannot form the key, so it is skipped.
			if (message.getMsgId() == null) {
				continue;
			}
			ContentValues values = serverValues(message);
			// Update first, with the server fields only, so a stored row keeps its local flags.
			// Zero rows changed means the message is new. Only then are the key and flags taken
			// from the message and inserted.
			if (db.update(TABLE, values, KEY, keyOf(message.getMsgId(), message.getUcid())) == 0) {
				values.put("msg_id", message.getMsgId());
				values.put("ucid", message.getUcid());
				values.put("has_read", message.getHasRead());
				values.put("has_show", message.getHasShow());
				values.put("state", message.getState());
				values.put("type", message.getType());
				values.put("no_remind", message.getNoRemind());
				db.insert(TABLE, null, values);
			}
		}
	}

	/**
	 * Stores the message items (objects in the server's message format, keyed by "msgId") for
	 * the current user; items already stored are left as they are.
	 *
	 * @return the number of messages inserted
	 */
	public int insert(JSONArray msgItems) {
		int count = 0;
		SQLiteDatabase db = db();
		for (int i = 0; i < msgItems.length(); i++) {
			JSONObject item = msgItems.optJSONObject(i);
			// An item without "msgId" is skipped. An item whose msgId is present but empty is
			// still stored.
			if (item == null || !item.has("msgId")) {
				continue;
			}
			MessageRequest message = new MessageRequest();
			message.setMsgId(item.optString("msgId"));
			message.setContent(item.optString("content"));
			message.setStartTime(item.optLong("startTime"));
			message.setEndTime(item.optLong("endTime"));
			message.setDisplayTime(item.optInt("displayTime"));
			message.setDisplayMode(item.optString("template"));
			message.setDisplayScene(item.optInt("displayScene"));
			message.setBusiness(item.optString("business"));
			// The receive time is the local clock at insert.
			message.setReceiveTime(System.currentTimeMillis());
			// Before gameParam is set, the game id is not filled from it.
			if (GlobalVars.gameParam != null) {
				message.setGameId(GlobalVars.gameParam.getGameId());
			}
			ContentValues values = serverValues(message);
			values.put("msg_id", message.getMsgId());
			// Rows from items are always bound to the current user, never to ucid 0.
			values.put("ucid", GlobalVars.ucid);
			values.put("has_read", item.optInt("hasRead"));
			values.put("has_show", item.optInt("hasShow"));
			// An item that clashes with a stored row leaves that row unchanged.
			// insertWithOnConflict then returns -1, so the item is not counted.
			if (db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * @param withUser whether to include the current user's messages
	 * @return the messages not displayed yet and not turned off by the user, oldest first
	 */
	public Queue<MessageRequest> queryAll(boolean withUser) {
		List<String> args = new ArrayList<String>();
		String selection = userClause(withUser, args) + " AND has_show = 0 AND no_remind = 0";
		// Oldest first, so the head of the queue is the earliest received message.
		return query(selection, args, "receive_time ASC", null);
	}

	/**
	 * One page of the messages shown by the given templates, newest first.
	 *
	 * @param templateNames the templates (display modes) to include
	 * @param withUser whether to include the current user's messages
	 * @param mode 4 for unread messages only
	 * @param offset the first row to return, -1 for no paging
	 * @param limit the number of rows to return, -1 for all
	 */
	public Queue<MessageRequest> query(List<String> templateNames, boolean withUser, int mode, int offset, int limit) {
		List<String> args = new ArrayList<String>();
		StringBuilder selection = new StringBuilder(userClause(withUser, args));
		// A null or empty template list becomes "0", so nothing is returned.
		selection.append(" AND ").append(in("template", templateNames, args));
		appendMode(selection, mode);
		String limitClause = null;
		if (limit >= 0) {
			// An offset only applies with a limit. For example, offset 20 and limit 10 give
			// "20,10": skip 20 rows, return 10. A negative limit returns all rows whatever the
			// offset.
			limitClause = offset >= 0 ? offset + "," + limit : String.valueOf(limit);
		}
		return query(selection.toString(), args, "receive_time DESC", limitClause);
	}

	/**
	 * The messages of the businesses for a bubble, newest first, as JSON objects with the keys
	 * msgId, business, template, displayScene, content, startTime, endTime, hasRead and state.
	 *
	 * @param businesses the businesses to include
	 * @param excludedTemplates templates whose messages are left out; null or empty for none
	 * @param mode 4 for unread messages only
	 */
	public JSONArray queryMessages(String[] businesses, String[] excludedTemplates, int mode) {
		List<String> args = new ArrayList<String>();
		StringBuilder selection = new StringBuilder(userClause(true, args));
		// A null businesses array throws NullPointerException here. An empty array matches
		// nothing.
		selection.append(" AND ").append(in("business", Arrays.asList(businesses), args));
		// A null or empty exclusion list leaves all templates in.
		appendExcluded(selection, excludedTemplates == null ? null : Arrays.asList(excludedTemplates), args);
		appendMode(selection, mode);
		JSONArray result = new JSONArray();
		for (MessageRequest message : query(selection.toString(), args, "receive_time DESC", null)) {
			JSONObject json = new JSONObject();
			try {
				json.put("msgId", message.getMsgId());
				json.put("business", message.getBusiness());
				json.put("template", message.getDisplayMode());
				json.put("displayScene", message.getDisplayScene());
				json.put("content", message.getContent());
				json.put("startTime", message.getStartTime());
				json.put("endTime", message.getEndTime());
				json.put("hasRead", message.getHasRead());
				json.put("state", message.getState());
			} catch (JSONException e) {
				// keys are non-null constants, put cannot fail
			}
			result.put(json);
		}
		return result;
	}

	/**
	 * @param mode 4 to count unread messages only
	 * @return the number of messages of the business for the current user
	 */
	public int countMessages(String business, int mode) {
		// A null business returns 0 without querying.
		if (business == null) {
			return 0;
		}
		List<String> args = new ArrayList<String>();
		StringBuilder selection = new StringBuilder(userClause(true, args));
		selection.append(" AND business = ?");
		args.add(business);
		appendMode(selection, mode);
		// queryNumEntries returns a long. It is narrowed to int here.
		return (int) DatabaseUtils.queryNumEntries(db(), TABLE, selection.toString(),
				args.toArray(new String[args.size()]));
	}

	/**
	 * Sets a flag to 1 on the messages of the businesses, except those of the given templates.
	 *
	 * @param field the flag: has_read, has_show, no_remind or state
	 * @param businessesCsv comma-separated businesses
	 * @param templatesCsv comma-separated templates to leave out; empty for none
	 * @param ucid the user whose messages (and the ones bound to nobody) are set
	 * @return the number of messages changed
	 */
	public int updateMessages(String field, String businessesCsv, String templatesCsv, int ucid) {
		// Any other name throws here, before any SQL is built.
		if (!FLAGS.contains(field)) {
			throw new IllegalArgumentException("not a message flag: " + field);
		}
		List<String> args = new ArrayList<String>();
		// Uses the ucid argument, not GlobalVars.ucid.
		StringBuilder selection = new StringBuilder("(ucid = ? OR ucid = 0)");
		args.add(String.valueOf(ucid));
		// An empty or null businessesCsv becomes "0", so no row changes and 0 is returned.
		selection.append(" AND ").append(in("business", split(businessesCsv), args));
		appendExcluded(selection, split(templatesCsv), args);
		// Only rows whose flag is still 0 are updated, so the count is the rows that went from 0
		// to 1. For example, businesses "a,b" with templates "" updates the unset rows of a and b.
		selection.append(" AND ").append(field).append(" = 0");
		ContentValues values = new ContentValues();
		values.put(field, 1);
		return db().update(TABLE, values, selection.toString(), args.toArray(new String[args.size()]));
	}

	/**
	 * @return the stored message of the user, or null
	 */
	public MessageRequest findMessage(String msgId, int ucid) {
		if (msgId == null) {
			return null;
		}
		List<String> args = new ArrayList<String>(Arrays.asList(keyOf(msgId, ucid)));
		// KEY matches at most the one row of this id and user. The limit of 1 keeps the query to
		// that row.
		Queue<MessageRequest> found = query(KEY, args, null, "1");
		return found.peek();
	}

	/**
	 * Records that the message was displayed.
	 */
	public void markShown(String msgId, int ucid) {
		setFlags(msgId, ucid, "has_show", 1);
	}

	/**
	 * Records that the user opened the message: it counts as read.
	 */
	public void markClicked(String msgId, int ucid) {
		if (msgId == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("has_read", 1);
		// Both flags are set, so the message leaves the unread set of mode 4, which needs both to
		// be 0.
		values.put("state", 1);
		db().update(TABLE, values, KEY, keyOf(msgId, ucid));
	}

	/**
	 * @param flag 1 to stop showing the message, 0 to show it again
	 */
	public void setNoLongerDisplay(String msgId, int ucid, int flag) {
		setFlags(msgId, ucid, "no_remind", flag);
	}

	/**
	 * Marks the message of the given type read in the inbox.
	 */
	public void updateMessageState(int type, String msgId) {
		if (msgId == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("state", 1);
		values.put("has_read", 1);
		// Matches every user's row with this id and type, not a single ucid.
		db().update(TABLE, values, "msg_id = ? AND type = ?", new String[] { msgId, String.valueOf(type) });
	}

	private void setFlags(String msgId, int ucid, String column, int value) {
		if (msgId == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(column, value);
		// When no row matches, nothing changes.
		db().update(TABLE, values, KEY, keyOf(msgId, ucid));
	}

	private Queue<MessageRequest> query(String selection, List<String> args, String orderBy, String limit) {
		Queue<MessageRequest> messages = new LinkedList<MessageRequest>();
		// The args must follow the order of the "?" placeholders in the selection, which is the
		// order the clauses were appended. With a null orderBy the row order is not defined.
		Cursor cursor = db().query(TABLE, null, selection, args.toArray(new String[args.size()]), null, null, orderBy,
				limit);
		try {
			while (cursor.moveToNext()) {
				messages.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return messages;
	}

	private static String[] keyOf(String msgId, int ucid) {
		return new String[] { msgId, String.valueOf(ucid) };
	}

	/**
	 * ucid 0 marks a message bound to nobody. Those rows are included in both cases.
	 */
	private static String userClause(boolean withUser, List<String> args) {
		if (withUser) {
			args.add(String.valueOf(GlobalVars.ucid));
			return "(ucid = ? OR ucid = 0)";
		}
		return "ucid = 0";
	}

	private static void appendMode(StringBuilder selection, int mode) {
		if (mode == MODE_UNREAD) {
			// A message with has_read 1 but state 0 does not count as unread here.
			selection.append(" AND has_read = 0 AND state = 0");
		}
	}

	private static void appendExcluded(StringBuilder selection, List<String> templates, List<String> args) {
		if (templates != null && !templates.isEmpty()) {
			// NOT IN on a null template yields null rather than true, which would drop the row. So
			// untemplated messages are kept explicitly.
			selection.append(" AND (template IS NULL OR NOT ").append(in("template", templates, args)).append(")");
		}
	}

	/**
	 * @return "column IN (?, ...)" with the values added to args, or a false condition for none
	 */
	private static String in(String column, List<String> values, List<String> args) {
		if (values == null || values.isEmpty()) {
			// "0" is a false SQL condition. An empty list therefore matches no row instead of
			// producing an invalid "IN ()".
			return "0";
		}
		StringBuilder clause = new StringBuilder(column).append(" IN (");
		for (int i = 0; i < values.size(); i++) {
			// One placeholder per value. For example, ["a", "b"] gives "business IN (?, ?)" and
			// appends a and b to args in that order.
			clause.append(i == 0 ? "?" : ", ?");
			args.add(values.get(i));
		}
		return clause.append(")").toString();
	}

	private static List<String> split(String csv) {
		List<String> values = new ArrayList<String>();
		if (csv != null) {
			// Empty pieces are dropped. For example, "a,,b," gives [a, b], and "" gives an empty
			// list.
			for (String value : csv.split(",")) {
				if (value.length() > 0) {
					values.add(value);
				}
			}
		}
		return values;
	}

	/**
	 * Only the server's fields are included. Leaving out the local flags is what lets saveMessages
	 * update a row without resetting them.
	 */
	private static ContentValues serverValues(MessageRequest message) {
		ContentValues values = new ContentValues();
		values.put("game_id", message.getGameId());
		values.put("business", message.getBusiness());
		values.put("template", message.getDisplayMode());
		values.put("display_scene", message.getDisplayScene());
		values.put("content", message.getContent());
		values.put("start_time", message.getStartTime());
		values.put("end_time", message.getEndTime());
		values.put("display_time", message.getDuration());
		values.put("receive_time", message.getTime());
		return values;
	}

	private static MessageRequest fromCursor(Cursor cursor) {
		MessageRequest message = new MessageRequest();
		message.setMsgId(cursor.getString(cursor.getColumnIndexOrThrow("msg_id")));
		message.setUcid(cursor.getInt(cursor.getColumnIndexOrThrow("ucid")));
		message.setGameId(cursor.getInt(cursor.getColumnIndexOrThrow("game_id")));
		message.setBusiness(cursor.getString(cursor.getColumnIndexOrThrow("business")));
		message.setDisplayMode(cursor.getString(cursor.getColumnIndexOrThrow("template")));
		message.setDisplayScene(cursor.getInt(cursor.getColumnIndexOrThrow("display_scene")));
		message.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
		message.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("start_time")));
		message.setEndTime(cursor.getLong(cursor.getColumnIndexOrThrow("end_time")));
		message.setDisplayTime(cursor.getInt(cursor.getColumnIndexOrThrow("display_time")));
		message.setReceiveTime(cursor.getLong(cursor.getColumnIndexOrThrow("receive_time")));
		message.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
		message.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
		message.setHasRead(cursor.getInt(cursor.getColumnIndexOrThrow("has_read")));
		message.setHasShow(cursor.getInt(cursor.getColumnIndexOrThrow("has_show")));
		message.setNoRemind(cursor.getInt(cursor.getColumnIndexOrThrow("no_remind")));
		return message;
	}
}
