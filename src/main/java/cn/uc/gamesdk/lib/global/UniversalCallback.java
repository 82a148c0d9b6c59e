package cn.uc.gamesdk.lib.global;

/**
 * The SDK's generic result callback: a result code plus a typed value.
 */
public interface UniversalCallback<T> {

	/**
	 * code is a boxed Integer. Compare it with equals or after unboxing, not with == between two
	 * Integers.
	 */
	void callback(Integer code, T result);
}
