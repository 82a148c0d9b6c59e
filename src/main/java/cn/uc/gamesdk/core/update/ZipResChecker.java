/*
 * Locates the project's resource zip and extracts it, either whole or by entry name. The static
 * paths are built when the class loads, from the default project name and the app's cache
 * directory, so GlobalVars.context must already be set by then. copyAssetZip fills the cache copy
 * from the asset. unzip expands a given zip into a folder. extractEntries reads the cache copy if
 * it exists, else the asset, and writes only matching entries into one flat folder. Both skip
 * entry names containing "../".
 */
package cn.uc.gamesdk.core.update;

import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.lib.util.ResourceUtil;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip资源文件的管理器<br>
 * <ol>
 * <li>自动识别zip压缩文件是否存在
 * <li>自动完成解压缩操作
 * <li>获取资源文件数据
 * 
 */
public class ZipResChecker {
	private static final String logTag = "ZipResChecker";
	public static final String baseName = RexConfCtrl.findDefaultProject()
			.getName();
	public static final String zipExtension = "zip";
	private static final String zipFileName = String.format("%s.%s", baseName,
			zipExtension);
	public static final String cacheDir = GlobalVars.context.getCacheDir()
			+ File.separator;
	/**
	 * For a project named demo, this is the cache directory, a separator, then demo.zip.
	 */
	public static final String zipPath = cacheDir + zipFileName;
	private static final String assetPath = ResourceUtil
			.getAssetPath(zipFileName);

	/**
	 * 从asset目录中复制zip压缩文件到cache目录中
	 * 
	 * @return 是否复制成功
	 */
	public static boolean copyAssetZip() {
		return HtmlUtils.copyFile(assetPath, zipPath);
	}

	/**
	 * 检查本地cache目录中是否存在zip压缩文件
	 * 
	 * @return 本地zip压缩文件是否存在
	 */
	public static boolean zipExists() {
		File file = new File(zipPath);
		return file.exists();
	}

	/**
	 * 解压zip文件到指定目录。
	 * @param zipFile 压缩文件
	 * @param targetPath 目标文件目录
	 * @return 是否解压成功
	 */
	public static boolean unzip(String zipFile, String targetPath) {
		ZipInputStream inputStream = null;
		FileOutputStream targetFile = null;
		boolean result = false;
		Logger.log(logTag, "unzip", String.format("压缩文件=%s，目标路径=%s", zipFile,
				targetPath));

		File zf = new File(zipFile);
		// A missing zip returns false at once and writes no end-of-unzip log line.
		if (zf.exists()) {
			File rootDir = new File(targetPath);
			// 检查目标路径是否存在，如果不存在就创建
			if (rootDir.exists() || rootDir.mkdirs()) {
				try {
					inputStream = new ZipInputStream(new FileInputStream(zf));

					ZipEntry zipEntry = null;
					byte[] buffer = new byte[1024];

					// result becomes true only when getNextEntry returns null, so any break or
					// exception leaves it false even if some files were already written.
					while (true) {
						zipEntry = inputStream.getNextEntry();
						if (zipEntry == null) {
							// 所有条目都已处理完
							result = true;
							break;
						}
						if (zipEntry.getName().indexOf("../") != -1) {
							continue;
						} else if (zipEntry.isDirectory()) {
							// 可能出现空文件夹
							File folder = new File(rootDir.getAbsolutePath()
									+ File.separator + zipEntry.getName() + "");
							folder.mkdirs();
							continue;
						}

						targetFile = null;
						try {
							File file = new File(rootDir.getAbsoluteFile()
									+ File.separator + zipEntry.getName());
							// Creates the folders the entry path needs, since an archive may list
							// a file without a separate directory entry.
							file.getParentFile().mkdirs();
							targetFile = new FileOutputStream(file, false);

							int length = 0;
							// ZipInputStream.read returns -1 at the end of the current entry, so
							// this loop copies exactly one entry.
							while ((length = inputStream.read(buffer)) > 0) {
								targetFile.write(buffer, 0, length);
							}
						} catch (IOException e) {
							// Unlike in extractEntries, one failed file write here ends the whole
							// unzip with false.
							e.printStackTrace();
							// 写入失败时停止解压
							break;
						} finally {
							IoUtil.closeQuietly(targetFile);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					IoUtil.closeQuietly(inputStream);
				}
			}

			Logger.log(logTag, "unzip", "解压结束，结果: " + result);
		}
		return result;
	}

	/**
	 * 解压zip文件中某些文件
	 * @param files 要解压的文件名称
	 * @param targetPath 解压后放置的目录
	 * @return 是否解压成功
	 */
	public static boolean extractEntries(ArrayList<String> files,
			String targetPath) {
		ZipInputStream inputStream = null;
		FileOutputStream targetFile = null;
		boolean result = false;
		try {
			// Falling back to the packaged asset lets this work before copyAssetZip has run.
			if (zipExists()) {
				inputStream = new ZipInputStream(
						new FileInputStream(zipPath));
			} else {
				InputStream reader = ToastUtil.openAsset(assetPath);
				inputStream = new ZipInputStream(reader);
			}
			File rootDir = new File(targetPath);
			// 检查目标路径是否存在，如果不存在就创建
			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}

			ZipEntry zipEntry = null;
			byte[] buffer = new byte[1024];

			while ((zipEntry = inputStream.getNextEntry()) != null) {
				if (zipEntry.getName().indexOf("../") != -1) {
					continue;
				}
				for (String name : files) {
					// Matching is by suffix of the entry name: an entry res/img/a.png matches both
					// img/a.png and a.png, and each match writes to targetPath/a.png.
					if (zipEntry.getName().endsWith(name)) {
						// Takes the last path segment of the name; a name without "/" is used
						// whole.
						String fileName = name.substring(
								name.lastIndexOf("/") + 1, name.length());
						targetFile = null;
						try {
							File file = new File(targetPath
									+ File.separator + fileName);
							targetFile = new FileOutputStream(file, false);

							int length = 0;
							while ((length = inputStream.read(buffer)) > 0) {
								targetFile.write(buffer, 0, length);
							}
						} catch (IOException e) {
							// A failed write is only printed, and the loop goes on to later
							// entries.
							e.printStackTrace();
						} finally {
							IoUtil.closeQuietly(targetFile);
						}
					}
				}
			}

			// true means the archive was read to its end, not that any requested name was found.
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtil.closeQuietly(inputStream);
		}

		return result;
	}
}
