/*
 * Keeps one RSA public key text in a static volatile field and encrypts fields with it. The key
 * arrives through setSecurityKey or a system.config response in refreshKey, and saveSecurityKey
 * persists it to private SharedPreferences. When the field is empty, encrypt falls back to the
 * saved key through useDefaultKey, so a key stored on an earlier run is used until a new one
 * arrives. Storage works only once GlobalVars.context is set; before that, saving and loading do
 * nothing. sign is an unrelated instance method that uses a caller-supplied private key.
 */
package cn.uc.gamesdk.lib.util.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.util.base64.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * RSA 工具：用服务器在 system.config 中下发的公钥（securityKey）加密密码等字段，
 * 以及用服务器下发的私钥对支付参数签名。
 * <p>
 * 公钥文本为 RSA 公钥 X.509（SubjectPublicKeyInfo）DER 编码的 Base64；加密方式为
 * RSA/ECB/PKCS1Padding，结果为不换行的 Base64 文本。下发的公钥保存在本地，没有下发时沿用上次保存的公钥。
 */
public class RsaUtils {

	private static final String TAG = "RsaUtils";

	private static final String PREFS_NAME = "ucgamesdk_security";

	private static final String PREF_KEY = "securityKey";

	private static final String CIPHER = "RSA/ECB/PKCS1Padding";

	private static final String SIGN_ALGORITHM = "SHA1withRSA";

	/** 当前使用的公钥文本 */
	private static volatile String securityKey;

	/**
	 * 用当前公钥加密 plain（UTF-8）。mode 1（登录、注册、旧密码）与 mode 2（新密码）使用相同的公钥和格式。
	 * 没有可用公钥或加密失败时抛出异常。
	 */
	public static String encrypt(int mode, String plain) throws Exception {
		if (plain == null) {
			throw new IllegalArgumentException("plain text is null");
		}
		// The volatile field is read once into a local, so the check and the use see the same key
		// even if another thread replaces it meanwhile.
		String key = securityKey;
		if (key == null || key.length() == 0) {
			useDefaultKey();
			key = securityKey;
		}
		if (key == null || key.length() == 0) {
			throw new IllegalStateException("no security key");
		}
		// A malformed key text makes decode or generatePublic throw, and the exception reaches the
		// caller unchanged.
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(key)));
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// PKCS#1 padding limits the input to the key size in bytes minus 11; with a 2048-bit key
		// that is 245 UTF-8 bytes, and longer input makes doFinal throw.
		byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
		return android.util.Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP);
	}

	public static String crypt(int mode, String plain) throws Exception {
		return encrypt(mode, plain);
	}

	/**
	 * 服务器无法解密（133）后重新请求 system.config 获取公钥；请求成功时返回 true
	 */
	public static boolean refreshKey() {
		ApiResponse response = ApiClient.request("system.config", null, TAG);
		// A failed request returns false and leaves the current key as it was.
		if (response == null || !response.isSuccess()) {
			Logger.debug(TAG, "refreshKey", "重新获取公钥失败");
			return false;
		}
		JSONObject data = response.getData();
		if (data != null) {
			// The key may sit under data.clientConfig or directly in data; the nested object is
			// used when present.
			JSONObject config = data.optJSONObject("clientConfig");
			if (config == null) {
				config = data;
			}
			String key = config.optString("securityKey", "");
			// An empty or missing securityKey keeps the current key, yet the method still returns
			// true because the request itself succeeded.
			if (key.length() > 0) {
				setSecurityKey(key);
				saveSecurityKey();
			}
		}
		return true;
	}

	public static boolean isNetworkAvailable() {
		return refreshKey();
	}

	public static void setSecurityKey(String key) {
		securityKey = key;
	}

	/**
	 * 把当前公钥保存到本地，供以后启动时在没有下发公钥的情况下使用
	 */
	public static void saveSecurityKey() {
		SharedPreferences prefs = getPrefs();
		if (prefs != null && securityKey != null) {
			// commit writes synchronously, so the key is on disk when this returns.
			prefs.edit().putString(PREF_KEY, securityKey).commit();
		}
	}

	/**
	 * 使用之前的 system.config 下发并保存在本地的公钥；没有保存过时当前公钥不变
	 */
	public static void useDefaultKey() {
		SharedPreferences prefs = getPrefs();
		if (prefs == null) {
			return;
		}
		String saved = prefs.getString(PREF_KEY, null);
		if (saved != null && saved.length() > 0) {
			securityKey = saved;
		}
	}

	/**
	 * 用私钥（PKCS#8 DER 的 Base64 文本）对 data（UTF-8）做 SHA1withRSA 签名，结果为不换行的 Base64 文本
	 */
	public String sign(String data, String privateKey) throws Exception {
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(privateKey)));
		Signature signature = Signature.getInstance(SIGN_ALGORITHM);
		signature.initSign(key);
		signature.update(data.getBytes("UTF-8"));
		return android.util.Base64.encodeToString(signature.sign(), android.util.Base64.NO_WRAP);
	}

	/**
	 * Returns null until GlobalVars.context is set, and callers then skip storage.
	 */
	private static SharedPreferences getPrefs() {
		Context context = GlobalVars.context;
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
