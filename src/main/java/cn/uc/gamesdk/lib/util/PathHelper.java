/*
 * Holds a key set by setEncryptKey in a volatile static field.
 */
package cn.uc.gamesdk.lib.util;

/**
 * 保存初始化时设定的本地路径密钥。
 */
public class PathHelper {

	private static volatile String encryptKey;

	public static void setEncryptKey(String key) {
		encryptKey = key;
	}
}
