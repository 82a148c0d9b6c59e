package cn.uc.gamesdk.lib.cache;

import android.content.Context;
import android.os.Environment;

import cn.uc.gamesdk.lib.data.dao.GameRecordDao;
import cn.uc.gamesdk.lib.data.dao.MessageDao;
import cn.uc.gamesdk.lib.db.dao.AccountConfigDao;
import cn.uc.gamesdk.lib.db.dao.CmccUserDao;
import cn.uc.gamesdk.lib.db.dao.DbHelper;
import cn.uc.gamesdk.lib.db.dao.ErrorLogDbHelper;
import cn.uc.gamesdk.lib.db.dao.FileInfoDao;
import cn.uc.gamesdk.lib.db.dao.GameAccountDao;
import cn.uc.gamesdk.lib.db.dao.LoginRecordDao;
import cn.uc.gamesdk.lib.db.dao.QqHistoryDao;
import cn.uc.gamesdk.lib.db.dao.ResProjectDao;
import cn.uc.gamesdk.lib.db.dao.SubTableDao;
import cn.uc.gamesdk.lib.db.dao.TempTableDao;
import cn.uc.gamesdk.lib.db.dao.UserAccountDao;
import cn.uc.gamesdk.lib.db.dao.WebResDbHelper;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.model.LocalAccount;
import cn.uc.gamesdk.lib.model.QqAccount;

import java.io.File;

/**
 * Facade over the SDK's local SQLite databases; it owns them and hands out their stores.
 * <p>
 * The SDK database lives in the app's data; the account history tables (ucid_history and
 * ucid_game) have a second copy in ucgamesdk/ucgamesdk.db on external storage, which other games
 * on the device share. When external storage is not mounted or not writable, the app's database
 * serves for that copy too. The resource projects and the error log have databases of their own.
 * The databases open on first use; {@link #initDatabase()} opens them ahead.
 */
public class AccountCache {

	private static final String DATABASE_NAME = "ucgamesdk.db";

	private static final String SD_DIR = "ucgamesdk";

	private static AccountCache instance = null;

	private final DbHelper dataDb;

	private final DbHelper sdDb;

	private final WebResDbHelper webResDb;

	private final ErrorLogDbHelper errorLogDb;

	private final UserAccountDao userAccountDao;

	private final GameAccountDao gameAccountDao;

	private final LoginRecordDao loginRecordDao;

	private final GameRecordDao gameRecordDao;

	private final QqHistoryDao qqHistoryDao;

	private final AccountConfigDao accountConfigDao;

	private final MessageDao messageDao;

	private final CmccUserDao cmccUserDao;

	private final ResProjectDao resProjectDao;

	private final SubTableDao subTableDao;

	private final FileInfoDao fileInfoDao;

	private final TempTableDao tempTableDao;

	private AccountCache(Context context) {
		dataDb = new DbHelper(context, DATABASE_NAME);
		// External storage is checked once per process. Mounting it later does not bring back the
		// external copy while this instance lives.
		File sdFile = externalDatabaseFile();
		// sdDb is null without usable external storage, and the account stores then work on the
		// app's database alone.
		sdDb = sdFile != null ? new DbHelper(context, sdFile.getAbsolutePath()) : null;
		webResDb = new WebResDbHelper(context);
		// The error log database is not opened in initDatabase; it opens on first use.
		errorLogDb = new ErrorLogDbHelper(context);

		// These two stores get both databases because their tables also have the shared external
		// copy.
		userAccountDao = new UserAccountDao(dataDb, sdDb);
		gameAccountDao = new GameAccountDao(dataDb, sdDb);
		loginRecordDao = new LoginRecordDao(dataDb);
		gameRecordDao = new GameRecordDao(dataDb);
		qqHistoryDao = new QqHistoryDao(dataDb);
		accountConfigDao = new AccountConfigDao(dataDb);
		messageDao = new MessageDao(dataDb);
		cmccUserDao = new CmccUserDao(dataDb);
		resProjectDao = new ResProjectDao(webResDb);
		subTableDao = new SubTableDao(webResDb);
		fileInfoDao = new FileInfoDao(webResDb);
		tempTableDao = new TempTableDao(webResDb);
	}

	/**
	 * @return the database file on external storage, or null when external storage is not mounted
	 *         or its SDK directory is not writable
	 */
	private static File externalDatabaseFile() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), SD_DIR);
		// mkdirs is tried only when the directory is missing; a failed mkdirs gives null.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		// A directory that exists but cannot be written to also gives null, so the app's database
		// serves instead.
		return dir.canWrite() ? new File(dir, DATABASE_NAME) : null;
	}

	/**
	 * Built on first use with GlobalVars.context.
	 */
	public static synchronized AccountCache getInstance() {
		// GlobalVars.context must be set before the first call. The instance keeps the context it
		// was built with for the life of the process.
		if (instance == null) {
			instance = new AccountCache(GlobalVars.context);
		}
		return instance;
	}

	/**
	 * Opens the databases, creating their tables on the first run.
	 */
	public void initDatabase() {
		// getWritableDatabase creates or upgrades the tables, so the first run pays that cost here
		// instead of on first use.
		dataDb.getWritableDatabase();
		if (sdDb != null) {
			sdDb.getWritableDatabase();
		}
		webResDb.getWritableDatabase();
	}

	/**
	 * Deletes the QQ account's row of the QQ login history.
	 */
	public void removeAccount(QqAccount account) {
		qqHistoryDao.delete(account);
	}

	/**
	 * Deletes the SDK-account history row a QQ login left: it is stored under the open id, or
	 * under the ucid when there is no open id.
	 */
	public void removeLoginRecord(QqAccount account) {
		LocalAccount record = new LocalAccount();
		String openId = account.getOpenId();
		// An empty open id counts as none. For example, with no open id and ucid 12345, the record
		// "12345" is deleted.
		record.setAccount(openId != null && openId.length() > 0 ? openId : String.valueOf(account.getUcid()));
		userAccountDao.deleteAccount(record);
	}

	/**
	 * @return the SDK-account login history (ucid_history)
	 */
	public static UserAccountDao getUserAccountDao() {
		// Every static getter goes through getInstance, so any of them can build the cache and
		// open nothing ahead.
		return getInstance().userAccountDao;
	}

	/**
	 * @return the game's old-account history (ucid_game)
	 */
	public static GameAccountDao getGameAccountDao() {
		return getInstance().gameAccountDao;
	}

	/**
	 * @return the phone/ticket login records
	 */
	public static LoginRecordDao getLoginRecordDao() {
		return getInstance().loginRecordDao;
	}

	/**
	 * @return the third-party account login history
	 */
	public static GameRecordDao getGameRecordDao() {
		return getInstance().gameRecordDao;
	}

	/**
	 * @return the QQ login history (qq_history)
	 */
	public static QqHistoryDao getQqHistoryDao() {
		return getInstance().qqHistoryDao;
	}

	/**
	 * @return the third-party ticket-login accounts (types 701 and 702)
	 */
	public static AccountConfigDao getAccountConfigDao() {
		return getInstance().accountConfigDao;
	}

	public static MessageDao getMessageDao() {
		return getInstance().messageDao;
	}

	/**
	 * @return the carrier-billing user records
	 */
	public static CmccUserDao getCmccUserDao() {
		return getInstance().cmccUserDao;
	}

	/**
	 * @return the main (project) table of the resource database
	 */
	public static ResProjectDao getResProjectDao() {
		return getInstance().resProjectDao;
	}

	public static SubTableDao getSubTable() {
		return getInstance().subTableDao;
	}

	public static FileInfoDao getFileInfoTable() {
		return getInstance().fileInfoDao;
	}

	public static TempTableDao getTempTable() {
		return getInstance().tempTableDao;
	}

	/**
	 * @return the helper of the SDK database in the app's data
	 */
	public static DbHelper getDbHelper() {
		return getInstance().dataDb;
	}

	public static WebResDbHelper getWebResDbHelper() {
		return getInstance().webResDb;
	}

	public static ErrorLogDbHelper getErrorLogDbHelper() {
		return getInstance().errorLogDb;
	}
}
