package cn.uc.gamesdk.lib.verify;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import cn.uc.gamesdk.lib.common.ToastUtil;

/**
 * Expected MD5s of the released resource files, from the asset list ucgamesdk/res/apk.list
 * ("name,md5" lines).
 */
public class Checksums {

	private static final String LIST_ASSET = "ucgamesdk/res/apk.list";

	/**
	 * The listed MD5 of a file name, or "" when the file is not listed.
	 */
	public static String getExpectedMd5(String fileName) {
		InputStream in = null;
		try {
			in = ToastUtil.openAsset(LIST_ASSET);
			// The list is reopened and scanned on every call.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines without a comma are skipped. Names match exactly after trimming, and
				// fields after the MD5 are ignored.
				String[] parts = line.split(",");
				if (parts.length >= 2 && parts[0].trim().equals(fileName)) {
					return parts[1].trim();
				}
			}
		} catch (IOException e) {
			// no list: nothing is expected
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
		// A null fileName matches no line and also ends here.
		return "";
	}
}
