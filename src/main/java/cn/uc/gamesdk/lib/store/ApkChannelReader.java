package cn.uc.gamesdk.lib.store;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import android.content.Context;

/**
 * Reads the channel id packed into the game's APK: the first line of the asset
 * ucgamesdk/config/channel.txt.
 */
public class ApkChannelReader {

	private static final String CHANNEL_ASSET = "ucgamesdk/config/channel.txt";

	/**
	 * The packed channel id, or "" when the APK carries none.
	 */
	public static String getChannelId(Context context) {
		if (context == null) {
			return "";
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(CHANNEL_ASSET);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = reader.readLine();
			// Only the first line counts. Surrounding whitespace is trimmed, so " 123\r" gives
			// "123".
			return line == null ? "" : line.trim();
		} catch (IOException e) {
			// An APK without the asset throws FileNotFoundException here, which also yields "".
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
