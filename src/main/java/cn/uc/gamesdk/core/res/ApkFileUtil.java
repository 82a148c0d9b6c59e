package cn.uc.gamesdk.core.res;

import java.io.File;

/**
 * File operations on the apk, dex and jar files that the SDK writes into its private directories
 * for dynamic loading.
 */
public class ApkFileUtil {

	/**
	 * Makes every file in dirPath whose name ends with extension read-only, because newer
	 * Android versions refuse to load writable dex, apk and jar files. Files are replaced by
	 * deleting them first, which read-only files allow.
	 */
	public static void processFiles(String dirPath, String extension) {
		File[] files = listFiles(dirPath, extension);
		for (File file : files) {
			file.setReadOnly();
		}
	}

	/**
	 * Deletes the other files with extension in the directory of currentApkPath and keeps the
	 * current one.
	 */
	public static void deleteOldApks(String currentApkPath, String extension) {
		if (currentApkPath == null) {
			return;
		}
		File current = new File(currentApkPath);
		File[] files = listFiles(current.getParent(), extension);
		for (File file : files) {
			if (!file.getAbsolutePath().equals(current.getAbsolutePath())) {
				file.delete();
			}
		}
	}

	/**
	 * Deletes every file in dirPath whose name ends with extension.
	 */
	public static void deleteFilesWithExt(String dirPath, String extension) {
		File[] files = listFiles(dirPath, extension);
		for (File file : files) {
			file.delete();
		}
	}

	/**
	 * The plain files directly in dirPath whose names end with extension; empty when the
	 * directory does not exist.
	 */
	private static File[] listFiles(String dirPath, final String extension) {
		if (dirPath == null || extension == null) {
			return new File[0];
		}
		File[] files = new File(dirPath).listFiles(new java.io.FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().endsWith(extension);
			}
		});
		return files != null ? files : new File[0];
	}
}
