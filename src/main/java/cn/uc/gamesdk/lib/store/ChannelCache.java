package cn.uc.gamesdk.lib.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.uc.gamesdk.lib.global.GlobalVars;

/**
 * A copy of the last known channel id in a small file under the app's files dir, outside the
 * preferences, so that it survives a preferences reset.
 */
public class ChannelCache {

	private static final String FILE_NAME = "ucgamesdk" + File.separator + "channel";

	private static File file() {
		return new File(GlobalVars.context.getFilesDir(), FILE_NAME);
	}

	/**
	 * The saved channel id, or "" when none is saved.
	 */
	public static synchronized String get() {
		File f = file();
		if (!f.isFile()) {
			return "";
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			// The buffer is sized from the length at this moment. The loop stops early at end of
			// stream, and bytes appended later are not read.
			byte[] data = new byte[(int) f.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return new String(data, 0, off, "UTF-8").trim();
		} catch (IOException e) {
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

	public static synchronized void save(String channelId) {
		File f = file();
		// The mkdirs result is ignored. If the directory cannot be made, the open below throws and
		// is only logged.
		f.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			// false truncates, so a shorter id leaves no tail of the previous one.
			out = new FileOutputStream(f, false);
			// null is stored as empty content, which get() then returns as "".
			out.write((channelId == null ? "" : channelId).getBytes("UTF-8"));
		} catch (IOException e) {
			android.util.Log.e("ChannelCache", "save: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	public static void setChannelId(String channelId) {
		save(channelId);
	}
}
