/*
 * Creates files/ucgamesdk through FileUtils.createDir while holding the class lock, and returns
 * without effect when the global context or its files dir is missing.
 */
package cn.uc.gamesdk.lib.util;

import cn.uc.gamesdk.lib.global.GlobalVars;

import java.io.File;

/**
 * 初始化运行环境：确保 SDK 在应用私有目录下的工作目录（files/ucgamesdk）存在。可重复调用，可在后台线程调用。
 */
public class EnvInitializer {

	private static final String SDK_DIR = "ucgamesdk";

	public static synchronized void init() {
		if (GlobalVars.context == null) {
			return;
		}
		File filesDir = GlobalVars.context.getFilesDir();
		if (filesDir != null) {
			FileUtils.createDir(filesDir.getAbsolutePath() + File.separator + SDK_DIR);
		}
	}
}
