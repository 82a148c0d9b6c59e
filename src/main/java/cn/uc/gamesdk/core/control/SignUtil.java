package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.net.param.CertQueryParam;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.hash.ByteHasher;
import cn.uc.gamesdk.lib.util.crypto.RsaUtils;
import cn.uc.gamesdk.lib.log.Logger;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SignCtrl 签名验签控制器
 * 
 */
public class SignUtil {
	/**
	 * log标签
	 */
	private static final String logTag = "SignCtrl";

	/**
	 * 请求MD5签名
	 * 
	 */
	public static final String md5Method = "md5";

	/**
	 * 请求RSA签名
	 * 
	 */
	public static final String rsaMethod = "rsa";

	/**
	 * 缓存参数 key:域名+"_"+sid，value :秘钥数据
	 */
	private static HashMap<String, String> keyCache;

	
	/**
	 * 签名
	 * 
	 * @param signStr
	 *            签名字符串
	 * @param domain
	 *            域名
	 * @param sid
	 *            登录的sid
	 * @param method
	 *            签名方式
	 *            <p>
	 *            如果签名方式为MD5，method参数传入"md5"
	 *            <p>
	 *            如果签名方式为RSA，method参数传入"rsa"
	 * @return 签名结果
	 */
	public static ApiResponse sign(String signStr, String domain, String sid,
			String method) {
		// The method name is matched case-insensitively, so "MD5" and "Md5" both select MD5. Null
		// or any other value yields code -1.
		if (method != null) {
			method = method.toLowerCase();

			if (md5Method.equals(method)) {
				return signWithMd5(signStr, domain, sid);
			}
			if (rsaMethod.equals(method)) {
				return signWithRsa(signStr, domain, sid);
			}
		}
		return ApiResponse.withCode(-1, "签名方式错误");
	}

	/**
	 * 验签接口接口
	 * 
	 * @param signStr
	 *            签名原串
	 * @param sign
	 *            要验证的签名串
	 * @param method
	 *            使用的验签方法 (可为"md5"或"rsa")
	 * @param domain
	 *            域名
	 * @param sid
	 *            sid
	 * @return 验签结果
	 * 
	 */
	public static ApiResponse verifySign(String signStr, String sign,
			String method, String domain, String sid) {
		if (method != null) {
			method = method.toLowerCase();

			if (md5Method.equals(method)) {
				return verifyWithMd5(signStr, sign, domain, sid);
			}
			if (rsaMethod.equals(method)) {
				return verifyWithRsa(signStr, sign, domain, sid);
			}
		}
		return ApiResponse.withCode(-1, "签名方式错误");
	}

	/**
	 * 获取domain关联的秘钥
	 * 
	 * @param domain
	 *            域名
	 * @param sid
	 *            sid
	 * @return 秘钥
	 */
	public static String getDomainKey(String domain, String sid) {

		// On a cache miss this makes a network request on the calling thread. A failed fetch is
		// not cached, so the next call fetches again.
		cacheDomainKey(domain, sid);

		// The empty string means no key is available; the signing methods turn a blank key into
		// code -10.
		String key = "";
		if (hasCachedKey(domain, sid)) {
			Logger.log(logTag, "getKey", "从缓存获取域名密钥");
			key = getKeyCache().get(domain + "_" + sid);
		}
		return key;
	}

	/**
	 * 获取秘钥缓存数据
	 * 
	 * @return 秘钥数据集合
	 */
	private static synchronized HashMap<String, String> getKeyCache() {
		if (keyCache == null) {
			keyCache = new HashMap<String, String>();
		}
		return keyCache;
	}

	/**
	 * 是否在缓存中有对应的秘钥
	 * 
	 * @param domain
	 *            域名
	 * @param sid
	 *            sid
	 * @return true 有 ; false 没有
	 */
	private static boolean hasCachedKey(String domain, String sid) {
		String key = domain + "_" + sid;

		// 已缓存
		return getKeyCache().containsKey(key);
	}

	/**
	 * 缓存当前域名的秘钥
	 * 
	 * @param domain
	 *            域名
	 * @param sid
	 *            sid
	 */
	private static void cacheDomainKey(String domain, String sid) {
		// 已缓存，直接返回
		if (hasCachedKey(domain, sid)) {
			return;
		}

		// 请求秘钥数据
		String certData = fetchDomainCert(domain, sid);

		// 获取失败，直接返回
		if (certData == null || certData.length() <= 0) {
			// Empty results are never cached, so only a successful fetch stops later requests for
			// this domain and sid.
			return;
		}

		// 缓存秘钥
		getKeyCache().put(domain + "_" + sid, certData);
	}

	/**
	 * 请求域名秘钥
	 * 
	 * @param domain
	 *            要查询的域名
	 * @param sid
	 *            sid
	 * @return 域名秘钥
	 */
	private static String fetchDomainCert(String domain, String sid) {
		// 请求参数
		CertQueryParam condition = new CertQueryParam();
		condition.setCurrentSid(GlobalVars.currentSid);
		condition.setDomain(domain);
		condition.setSid(sid);

		// 请求证书
		ApiResponse apiResponse = ApiClient.request(
				"pay.charge.config.getRSACert", condition, "core_4.0.6");
		if (apiResponse.isSuccess()) {

			JSONObject jo = apiResponse.getData();
			try {
				// The sid returned with the response is saved before the cert is read, even if the
				// cert turns out to be unusable.
				AccountUtil.saveSidFromResult(apiResponse);
				String certData = jo.optString("certData", "");
				// The first two characters are dropped, e.g. "xyABC" becomes "ABC"; a value of two
				// characters or fewer gives "".
				if (certData != null && certData.length() > 2) {
					return certData.substring(2, certData.length());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * RSA签名方式
	 * 
	 * @param signStr
	 *            签名原串
	 * @param domain
	 *            域名
	 * @param sid
	 *            sid
	 * @return ApiResponse
	 */
	private static ApiResponse signWithRsa(String signStr, String domain,
			String sid) {

		// 获取域名秘钥
		String domainKey = getDomainKey(domain, sid);

		// Only the key length is logged, never the key itself.
		Logger.log(logTag, logTag, "private key length = "
				+ (domainKey == null ? 0 : domainKey.length()));

		// 错误判断
		if (StringUtils.isBlank(domainKey)) {
			return ApiResponse.withCode(-10, "域名私钥获取失败");
		}

		// RSA签名
		String signResult_rsa = "";
		RsaUtils rsa = new RsaUtils();
		ApiResponse apiResp_rsa = null;
		JSONObject result = new JSONObject();

		try {
			// 请求签名
			signResult_rsa = rsa.sign(signStr, domainKey);
			result.put("result", signResult_rsa);
			apiResp_rsa = ApiResponse.success(result, "生成RSA签名成功");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(logTag, "signResult", "生成RSA签名出错", e);
			apiResp_rsa = ApiResponse.error("生成RSA签名出错");
		}
		return apiResp_rsa;
	}

	/**
	 * MD5签名方式
	 * 
	 * @param signStr
	 *            签名原串
	 * @param domain
	 *            域名
	 * @param sid
	 *            sid
	 * @return ApiResponse
	 */
	private static ApiResponse signWithMd5(String signStr, String domain,
			String sid) {

		// 获取域名秘钥
		String domainKey = getDomainKey(domain, sid);
		// 错误判断
		if (StringUtils.isBlank(domainKey)) {
			return ApiResponse.withCode(-10, "域名密钥获取失败");
		}

		// 签名结果变量
		String signResult_md5;
		// 最终返回结果
		ApiResponse apiResp_md5 = null;
		JSONObject result = new JSONObject();

		// md5签名
		signResult_md5 = signStr + domainKey;
		signResult_md5 = ByteHasher.md5(signResult_md5)
				.toUpperCase();

		try {
			result.put("result", signResult_md5);
			apiResp_md5 = ApiResponse.success(result, "生成MD5签名成功");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(logTag, "signResult", "生成MD5签名失败", e);
			apiResp_md5 = ApiResponse.error("生成MD5签名失败");
		}
		return apiResp_md5;

	}

	/**
	 * MD5验签方式
	 * 
	 * @param signStr
	 *            签名原串
	 * @param sign
	 *            签名串
	 * @param domain
	 *            域名
	 * @param sid
	 *            sid
	 * @return ApiResponse
	 */
	private static ApiResponse verifyWithMd5(String signStr, String sign,
			String domain, String sid) {
		// Verification recomputes the MD5 signature; a signing failure such as -10 is returned
		// unchanged.
		ApiResponse apiResponse = signWithMd5(signStr, domain, sid);
		if (apiResponse.isSuccess()) {
			JSONObject respondStr = apiResponse.getData();
			String result = respondStr.optString("result");
			JSONObject jsonObject = new JSONObject();
			try {
				// The comparison is exact on bytes, so a signature in lowercase hex yields false.
				if (sign != null
						&& MessageDigest.isEqual(
								result.getBytes(Charset.forName("UTF-8")),
								sign.getBytes(Charset.forName("UTF-8")))) {
					jsonObject.put("result", true);
				} else {
					jsonObject.put("result", false);
				}
				// Success only means the check ran; whether the signature matched is in the
				// boolean "result".
				apiResponse = ApiResponse.success(jsonObject, "验证签名调用成功");
			} catch (JSONException e) {
				Logger.error(logTag, "verifySignMD5", "验证签名调用失败", e);
				apiResponse = ApiResponse.error("验证签名调用失败");
			}
		}
		return apiResponse;
	}

	/**
	 * RSA验签方式
	 * 
	 * @param signStr
	 *            签名原串
	 * @param sign
	 *            签名串
	 * @param domain
	 *            域名
	 * @param sid
	 *            sid
	 * @return ApiResponse
	 */
	private static ApiResponse verifyWithRsa(String signStr, String sign,
			String domain, String sid) {

		// RSA verification always returns an error response, whatever the input.
		return ApiResponse.error("RSA签名没有数据");
	}
}
