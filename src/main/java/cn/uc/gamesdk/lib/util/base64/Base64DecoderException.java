/*
 * Signals Base64 text that cannot be decoded; being a DecodeException, callers can catch it with
 * other decoding failures.
 */
package cn.uc.gamesdk.lib.util.base64;

import cn.uc.gamesdk.lib.util.codec.DecodeException;

/**
 * Base64 文本含非法字符或长度不对时抛出。
 */
public class Base64DecoderException extends DecodeException {

	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String message) {
		super(message);
	}
}
