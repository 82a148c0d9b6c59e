/*
 * Decides whether the current game may use landscape and which orientation rules apply, using a
 * server config and a locally kept whitelist of game ids. applyOrientConfig checks the received
 * whitelist against GlobalVars.portalGameId and saves it one id per line under the app's conf
 * directory. When the config has no whitelist key, it falls back to readWhiteList, which reads the
 * saved file or, if none exists yet, the copy bundled in assets. The outcome is left in three
 * public static fields instead of being returned.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 横竖屏逻辑控制类
 * 
 * 
 */

public class OrientationCtrl {

	private static final String TAG = "OrientCtrl";
	
	/** 读取预置在assets中的oriWhiteList.ini 不可修改 */
	private static final String ASSET_WHITELIST_PATH = "ucgamesdk" + File.separator + "config" + File.separator + "oriWhiteList.ini";
	/** 在conf目录下创建该文件用于横竖屏白名单 固定名为"oriWhiteList.ini" */
	private static final String WHITELIST_FILE_NAME = "oriWhiteList.ini";
	/**
	 * Computed during class initialization, so GlobalVars.context must already be set when
	 * OrientationCtrl is first used. It resolves to ucgamesdk/conf inside the parent of the app's
	 * files directory.
	 */
	private static final String CONFIG_DIR = GlobalVars.context.getFilesDir().getParent() + File.separator + "ucgamesdk" + File.separator + "conf";
	private static final String WHITELIST_PATH = CONFIG_DIR +File.separator+ WHITELIST_FILE_NAME;

	/** 白名单最终配置 */
	public static boolean landscapeAllowed = false;
	/**
	 * A value of -1 means there is no unified orientation. Only in that case is businessConfig
	 * taken while unifiedLands is present.
	 */
	public static int unifiedOrientation = -1;
	/**
	 * Starts as an empty array, but can become null, because optJSONArray returns null when
	 * businessConfig is absent.
	 */
	public static JSONArray businessConfig = new JSONArray();

	/**
	 * 记录白名单列表
	 */
	public synchronized static void writeWhiteList(JSONArray orientWhiteList) {
		
		File parentFile = new File( CONFIG_DIR );
		if( !parentFile.exists() )
			parentFile.mkdirs();
		
		// Any old file is deleted and created again, so the file is rewritten from scratch each
		// time.
		File save = new File( WHITELIST_PATH );
		if( save.exists() )
			save.delete();
		
		FileWriter writer = null;
		BufferedWriter bwriter = null;
		try {
			save.createNewFile();
			writer = new FileWriter( save );
			bwriter = new BufferedWriter( writer );
			for (int i = 0; i < orientWhiteList.length(); i++) {
				// optString turns each entry into text, so every id becomes one line. For example,
				// 1234 becomes the line "1234".
				String data = orientWhiteList.optString( i );
				data = data == null ? "" : data;
				bwriter.write( data );
				bwriter.newLine();
			}
			bwriter.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the BufferedWriter also closes the underlying FileWriter, and the second
				// close has no further effect.
				if( bwriter != null )
					bwriter.close();
				if( writer != null )
					writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * 应用横竖屏配置信息
	 * @param jsonObject
	 */
	public synchronized static void applyOrientConfig(JSONObject jsonObject) {
		// 读横竖屏白名单
		if (jsonObject.has("orientWhiteList")) {
			JSONArray gameIds = jsonObject.optJSONArray("orientWhiteList");
			
			if(gameIds != null && gameIds.length() > 0) {
				int count = gameIds.length();
				for (int i = 0; i < count; i++) {
					// This loop only ever sets landscapeAllowed to true. When the game id is not
					// listed, the field keeps its previous value.
					if (GlobalVars.portalGameId == gameIds.optInt( i )) {
						OrientationCtrl.landscapeAllowed = true;
						break;
					}
				}
			}
			
			// An empty array is still written. The result is an empty file, which readWhiteList
			// then finds and treats as no match.
			if (gameIds != null)
				OrientationCtrl.writeWhiteList( gameIds );
		} else {
			Logger.log( TAG, "orientWhiteList", "下发的横竖屏白名单数据为空" );
			OrientationCtrl.landscapeAllowed = OrientationCtrl.readWhiteList();
		}

		// Orientation rules are read only when the whitelist has not allowed landscape.
		if (!OrientationCtrl.landscapeAllowed) {
			JSONObject orientConfig = jsonObject
					.optJSONObject("orientConfig");
			if (orientConfig != null) {
				// 兼容全局配置
				if (orientConfig.has("unifiedLands")) {
					try {
						// A non-integer unifiedLands is ignored, and the previous
						// unifiedOrientation stays.
						OrientationCtrl.unifiedOrientation = orientConfig.getInt("unifiedLands");
					} catch (JSONException e) {
						// 格式有问题，默认不做任何处理
					}
					// With -1, the per-business config is taken. Any other value keeps the unified
					// orientation and leaves businessConfig as it was.
					if (-1 == OrientationCtrl.unifiedOrientation) {
						// 接管业务指定的横竖屏配置
						OrientationCtrl.businessConfig = orientConfig
								.optJSONArray("businessConfig");
					}
				} else {
					OrientationCtrl.businessConfig = orientConfig
							.optJSONArray("businessConfig");
				}
			}
		}
	}

	/**
	 * 读取本地旧白名单文件 按行读取，判断是否存在于版本
	 */
	public static synchronized boolean readWhiteList() {
		boolean isInWhite = false;
		BufferedReader br = null;
		
		try {
			br = openWhiteListReader();
			// A null reader, meaning neither source could be opened, yields false.
			String line = null != br ? br.readLine() : null;
			while (null != line) {
				try {
					// Each line must parse as a whole integer. Lines that don't, including blank
					// lines, are skipped, and the first match ends the scan.
					int gameId = Integer.valueOf( line );
					if (gameId == GlobalVars.portalGameId) {
						isInWhite = true;
						break;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	
				line = br.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if( null != br )
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return isInWhite;
	}
	
	private static BufferedReader openWhiteListReader() {
		File readFile = new File( WHITELIST_PATH );
		BufferedReader br = null;
		try {
			// Once writeWhiteList has created the saved file, it takes precedence over the copy in
			// assets. If either open fails, the error is logged and null is returned.
			if ( !readFile.exists() ) {
				InputStream is = ToastUtil.openAsset(ASSET_WHITELIST_PATH);
				br = new BufferedReader( new InputStreamReader( is ) );
			} else {
				InputStream is = new FileInputStream( new File( WHITELIST_PATH ) ) ;
				br = new BufferedReader( new InputStreamReader( is ) );
			}
		} catch (FileNotFoundException e) {
			Logger.logError( TAG, "readLocalFile", "io", "oriWhiteList.ini文件不存在", e,
					2, "core_4.0.6" );
		} catch (IOException e) {
			Logger.logError( TAG, "readLocalFile", "io", "oriWhiteList.ini文件不存在", e, 
					2, "core_4.0.6" );
		}
		return br;
	}
	
}
