/*
 * Checked base exception for decoding failures; subclasses such as Base64DecoderException name the
 * specific format.
 */
package cn.uc.gamesdk.lib.util.codec;

/**
 * 解码失败（如服务器下发的 Base64 文本格式错误）。
 */
public class DecodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecodeException(String message) {
		super(message);
	}
}
