package cn.uc.gamesdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain stand-in for the SDK's server, so that the SDK's code can run on this machine. It is not
 * the real server: it keeps accounts, sessions, orders and messages in memory and answers the
 * services the core calls, each POSTed to any path as {"service": name, "data": {...}} and answered
 * as {"code": int, "msg": string, "data": {...}} (code 1 = success). GET serves the files a test
 * registers (game update, resource packages). Passwords arrive RSA-encrypted
 * (RSA/ECB/PKCS1Padding, Base64) with the public key that system.config hands out as securityKey.
 * Payment services create unpaid orders only; nothing is ever paid.
 */
public class StandInServer {

	/** The resFlag system.channel.check answers; the bundled resource project must carry it. */
	public static final String RES_FLAG = "UC";

	/** The channel id system.channel.check answers. */
	public static final String CHANNEL_ID = "1";

	/** The game this server serves: id (system.config gameId) and name (login gameName). */
	public static final int GAME_ID = 1;
	public static final String GAME_NAME = "Stand-in Game";

	/** Service name of the resource package check used by the CheckAndDownload dispatcher. */
	public static final String RESOURCE_CHECK = "res.check";

	/** Session lifetime in seconds, answered as "timeout". */
	public static final int SESSION_TIMEOUT = 3600;

	public static final int OK = 1;
	public static final int PARAM_ERROR = 10;
	public static final int SID_INVALID = 11;
	public static final int WRONG_CAPTCHA = 12;
	public static final int WRONG_PASSWORD = 101;
	public static final int WRONG_ACCOUNT = 102;
	public static final int RSA_FAILED = 133;
	public static final int TICKET_INVALID = 139;
	public static final int TICKET_EMPTY = 140;
	/** uc4399Login: no 4399 credential yet; data.loginUrl is the 4399 sign-in page. */
	public static final int NEED_4399_SIGN_IN = 171;
	/** upSmsCodeLogin: the upstream SMS has not arrived yet; the client keeps polling. */
	public static final int UP_SMS_WAITING = 175;

	private static final String[] SCOPES = { "ucid", "auth", "system", "res", "pay", "msg", "client", "account",
			"ali", "uc4399", "paycenter", "forum" };

	/** Wrong passwords in a row after which a login needs a captcha. */
	private static final int CAPTCHA_AFTER_FAILURES = 3;

	private static final int HASH_SAMPLE = 10 * 1024;

	/** One service: takes the request data, returns the response data or throws a Failure. */
	private interface Service {
		JSONObject call(JSONObject data) throws Failure;
	}

	/** A non-success answer. */
	private static class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;
		final JSONObject data;

		Failure(int code, String msg) {
			this(code, msg, null);
		}

		Failure(int code, String msg, JSONObject data) {
			super(msg);
			this.code = code;
			this.data = data;
		}
	}

	/** An account; realm is uc (SDK), PJ/SG (partner), qq, alipay, taobao, 4399, yunos, mobile or game. */
	private static class Account {
		int ucid;
		String realm;
		String name;
		String password;
		boolean randomPassword;
		String nickName;
		String key;
		String openId;
		String ticket;
		int failures;
		long lastLogin;
	}

	/** A login session, known by its sid; token is the partner login token. */
	private static class Session {
		String sid;
		Account account;
		long expires;
		String token;
	}

	private final HttpServer http;
	private final ExecutorService executor;
	private final KeyPair keyPair;
	private final String securityKey;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Service> services = new HashMap<String, Service>();

	private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private final Map<String, Account> names = new HashMap<String, Account>();
	private final Map<String, Account> thirdParty = new HashMap<String, Account>();
	private final Map<String, Account> tickets = new HashMap<String, Account>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String[]> upSms = new HashMap<String, String[]>();
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> uploads = new HashMap<String, JSONObject>();
	private final Map<Integer, List<JSONObject>> feedback = new HashMap<Integer, List<JSONObject>>();
	private final Map<String, String> domainKeys = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<Object[]> messages = new ArrayList<Object[]>();
	private final List<JSONObject> notices = new ArrayList<JSONObject>();
	private final JSONArray templates = new JSONArray();
	private final List<String> events = new ArrayList<String>();
	private final List<JSONObject> gameData = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> configBlocks = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Object> clientOverrides = new LinkedHashMap<String, Object>();
	private final List<JSONObject> logs = new ArrayList<JSONObject>();

	private int nextUcid = 100001;
	private long nextSeq = 1;
	private String lastCaptcha;
	private boolean alpha;
	private boolean open = true;
	private JSONObject gameUpdate;
	private JSONObject resourceUpdate;
	private String resFlag = RES_FLAG;
	private JSONArray exitDialogContents;
	private final Map<String, Failure> refusals = new HashMap<String, Failure>();

	private StandInServer(int port) throws IOException {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024, random);
			keyPair = generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		securityKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
		configBlocks.put("floatConfig", obj("switch", obj(), "minToSide", 10, "timeToSide", 8, "timeToTransparent", 8,
				"rotateUpwardHold", 300, "rotateUpwardZ", "7.0", "rotateDownwardZ", "-7.0"));
		configBlocks.put("notice", obj("data", new JSONArray()));
		registerServices();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		files.put("/upoint/h5Recharge", ("<html><body>" + GAME_NAME
				+ ": top-up is not available on the stand-in server.</body></html>").getBytes(StandardCharsets.UTF_8));
		http.createContext("/", exchange -> handle(exchange));
		http.start();
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port. */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:port", the URL for every scope. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Runs the server on the port given as first argument (default: any free port). */
	public static void main(String[] args) throws IOException {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stand-in server listening on " + server.getUrl());
	}

	// ---- what a test reads or sets ----

	/** The captcha issued last, whatever its user name. */
	public synchronized String lastCaptcha() {
		return lastCaptcha;
	}

	/** The SMS code issued last for the phone and not used yet, or null. */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** A text auth.captcha.getUpSmsCode issued for a phone to send upstream and not delivered yet, or null. */
	public synchronized String pendingUpSmsCode() {
		for (String[] pending : upSms.values()) {
			if (pending[1] == null) {
				return pending[0];
			}
		}
		return null;
	}

	/** Plays the carrier: the phone has sent the text as an upstream SMS. True when it matched a pending login. */
	public synchronized boolean deliverUpSms(String phone, String text) {
		for (String[] pending : upSms.values()) {
			if (pending[0].equals(text.trim()) && pending[1] == null) {
				pending[1] = phone;
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds an SDK account with a login name. A random password is one the server gave at a first
	 * login on this device (so ucid.user.ucidHistory lists it; the user is asked to change it).
	 * Returns its ucid.
	 */
	public synchronized int addAccount(String name, String password, boolean randomPassword) {
		Account a = newAccount("uc", null);
		setName(a, name);
		a.password = password;
		a.randomPassword = randomPassword;
		if (randomPassword) {
			a.lastLogin = System.currentTimeMillis();
		}
		return a.ucid;
	}

	/** What every login answers about the game: in alpha test (a code is needed) and open. */
	public synchronized void setGameState(boolean alpha, boolean open) {
		this.alpha = alpha;
		this.open = open;
	}

	/** Sets a block of the client config system.config answers (e.g. randomPasswdUpdate), replacing the default. */
	public synchronized void setConfig(String key, JSONObject value) {
		configBlocks.put(key, copy(value));
	}

	/** The password the account with this login name now has, or null. */
	public synchronized String passwordOf(String name) {
		Account a = findByName("uc", name);
		return a == null ? null : a.password;
	}

	/** The ucid of the live session with this sid, or 0. */
	public synchronized int sessionUcid(String sid) {
		Session s = sessions.get(sid);
		return s == null || s.expires < System.currentTimeMillis() ? 0 : s.account.ucid;
	}

	/** A copy of the order, or null. */
	public synchronized JSONObject getOrder(String orderId) {
		JSONObject order = orders.get(orderId);
		return order == null ? null : copy(order);
	}

	/** Queues a message for msg.tips.list / client.event.report; ucid 0 means every user. */
	public synchronized void addMessage(int ucid, JSONObject msg) {
		long seq = nextSeq++;
		JSONObject m = copy(msg);
		if (!m.has("msgId")) {
			put(m, "msgId", String.valueOf(seq));
		}
		messages.add(new Object[] { seq, ucid, m });
	}

	/** Adds a notice {priority, content, contentDetail, isAuto} for msg.notice.list. */
	public synchronized void addNotice(JSONObject notice) {
		notices.add(copy(notice));
	}

	/** The events client.event.report received, in order. */
	public synchronized List<String> reportedEvents() {
		return new ArrayList<String>(events);
	}

	/** Sets a key of system.config's clientConfig (replacing the default) for later requests. */
	public synchronized void setClientConfig(String key, Object value) {
		clientOverrides.put(key, value);
	}

	/** The logs client.log.upload received: {level, source, content} with the content decoded. */
	public synchronized List<JSONObject> uploadedLogs() {
		return new ArrayList<JSONObject>(logs);
	}

	/** The records ucid.game.gameData received: {ucid, category, content}. */
	public synchronized List<JSONObject> gameData() {
		return new ArrayList<JSONObject>(gameData);
	}

	/** Creates an account of the realm (uc, PJ, SG) with this login name and password; returns its ucid. */
	public synchronized int addAccount(String realm, String name, String password) {
		Account a = newAccount(realm, null);
		setName(a, name);
		a.password = password;
		return a.ucid;
	}

	/** Adds a message template {templ_name, disp_type, layout_name?, layout_attr?} for res.msgtempl.get. */
	public synchronized void addMessageTemplate(JSONObject template) {
		templates.put(copy(template));
	}

	/** The file info of a forum upload, or null. */
	public synchronized JSONObject getUpload(String aid) {
		JSONObject upload = uploads.get(aid);
		return upload == null ? null : copy(upload);
	}

	/** The signing key handed out for a domain (certData without its 2-character prefix), or null. */
	public synchronized String domainKey(String domain) {
		return domainKeys.get(domain);
	}

	/** Serves the bytes by GET at the path; returns the full URL. */
	public synchronized String serveFile(String path, byte[] bytes) {
		files.put(path, bytes);
		return getUrl() + path;
	}

	/** Makes system.config (and system.configByKey) answer this block under the key in clientConfig, replacing the built-in value. */
	public synchronized void setConfigBlock(String key, JSONObject block) {
		configBlocks.put(key, copy(block));
	}

	/** Makes system.config hand out these exit dialog contents [{type, priority, items}] and switch their use on. */
	public synchronized void setExitDialogContents(JSONArray contents) {
		exitDialogContents = contents;
	}

	/** Makes system.game.check ask for an update to the given APK (served here); null goes back to "no update". */
	public synchronized void setGameUpdate(byte[] apk, boolean force, String desc) {
		if (apk == null) {
			gameUpdate = null;
			return;
		}
		String url = serveFile("/download/game.apk", apk);
		int sample = Math.min(HASH_SAMPLE, apk.length);
		CRC32 tail = new CRC32();
		tail.update(apk, apk.length - sample, sample);
		byte[] head = new byte[sample];
		System.arraycopy(apk, 0, head, 0, sample);
		// httpsUpdateUrl is what the downloader fetches, so it carries the same URL.
		gameUpdate = obj("isNeedUpdate", 1, "isForceUpdate", force ? 1 : 0, "updateUrl", url, "httpsUpdateUrl", url,
				"desc", desc, "headMd5", md5(head), "", Long.toString(tail.getValue()), "bigFileSize", apk.length);
	}

	/**
	 * Makes the resource check answer type 2 (patch) or 3 (full package) with the package served here, to
	 * clients whose version differs; 1 keeps the current one.
	 */
	public synchronized void setResourceUpdate(int resourceType, String resourceVer, byte[] pkg) {
		if (resourceType == 1 || pkg == null) {
			resourceUpdate = null;
			return;
		}
		String url = serveFile("/download/res-" + resourceVer + ".zip", pkg);
		resourceUpdate = obj("resourceType", resourceType, "resourceUrl", url, "resourceVer", resourceVer);
	}

	/** Makes the next call of the service answer this failure code and message. */
	public synchronized void refuseNext(String service, int code, String msg) {
		refusals.put(service, new Failure(code, msg));
	}

	/** Makes system.channel.check answer this resFlag (a partner channel: PJ, SG, SSJJ, ALIYUN). */
	public synchronized void setResFlag(String resFlag) {
		this.resFlag = resFlag;
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				byte[] body = answer(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
						.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				sendFile(exchange);
			}
		} finally {
			exchange.close();
		}
	}

	private void sendFile(HttpExchange exchange) throws IOException {
		byte[] bytes;
		synchronized (this) {
			bytes = files.get(exchange.getRequestURI().getPath());
		}
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		int from = 0, to = bytes.length - 1, status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] parts = range.substring(6).split("-", -1);
			from = Integer.parseInt(parts[0].trim());
			if (parts.length > 1 && !parts[1].trim().isEmpty()) {
				to = Math.min(to, Integer.parseInt(parts[1].trim()));
			}
			if (from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		}
		int length = to - from + 1;
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes, from, length);
	}

	/** Answers one request envelope. */
	private String answer(String body) {
		int code = OK;
		String msg = "ok";
		JSONObject data;
		try {
			JSONObject request = new JSONObject(body);
			String name = request.optString("service");
			JSONObject in = request.optJSONObject("data");
			Service service = services.get(name);
			if (service == null) {
				throw new Failure(PARAM_ERROR, "unknown service: " + name);
			}
			synchronized (this) {
				Failure refusal = refusals.remove(name);
				if (refusal != null) {
					throw refusal;
				}
				data = service.call(in == null ? new JSONObject() : in);
			}
		} catch (JSONException e) {
			code = PARAM_ERROR;
			msg = "body is not a JSON object";
			data = new JSONObject();
		} catch (Failure f) {
			code = f.code;
			msg = f.getMessage();
			data = f.data == null ? new JSONObject() : f.data;
		}
		return obj("code", code, "msg", msg, "data", data).toString();
	}

	private void registerServices() {
		services.put("system.config", this::systemConfig);
		services.put("system.configByKey", this::systemConfigByKey);
		services.put("system.channel.check", d -> obj("channelId", CHANNEL_ID, "resFlag", resFlag));
		services.put("system.game.check", d -> gameUpdate == null ? obj("isNeedUpdate", 0, "isForceUpdate", 0)
				: copy(gameUpdate));
		services.put("res.msgtempl.get", this::messageTemplates);
		services.put("res.pkginfo.get", d -> obj("upd_type", 0, "pkg_addr", ""));
		services.put(RESOURCE_CHECK, this::resourceCheck);

		services.put("ucid.user.login", d -> passwordLogin("uc", d));
		services.put("account.paojiaoLogin", d -> passwordLogin("PJ", d));
		services.put("account.sogouLogin", d -> passwordLogin("SG", d));
		services.put("ucid.user.register", d -> register("uc", d));
		services.put("account.paojiaoRegister", d -> register("PJ", d));
		services.put("account.sogouRegister", d -> register("SG", d));
		services.put("account.sogouRegisterSuggest", this::registerSuggest);
		services.put("ucid.user.qqLogin", d -> tokenLogin("qq", d));
		services.put("uc4399.uc4399Login", this::login4399);
		services.put("ali.yunosLogin", d -> tokenLogin("yunos", d));
		services.put("ali.alipayLogin", d -> tokenLogin("alipay", d));
		services.put("ali.taobaoLogin", d -> tokenLogin("taobao", d));
		services.put("ali.getYunOSDynamicCode", d -> obj("code", digits(6)));
		services.put("ucid.bind.verify", this::bindVerify);
		services.put("ucid.user.smsCodeLogin", this::smsCodeLogin);
		services.put("ucid.user.ticketLogin", this::ticketLogin);
		services.put("ucid.user.refreshLogin", d -> sessionTime(renew(session(d, "sid"))));
		services.put("ucid.user.changePassword", this::changePassword);
		services.put("ucid.user.ucidHistory", this::ucidHistory);
		services.put("ucid.account.initLoginNameAndPassword", this::initLoginInfo);
		services.put("auth.captcha.getCaptcha", this::getCaptcha);
		services.put("auth.captcha.sendSmsCode", this::sendSmsCode);
		services.put("auth.captcha.getUpSmsCode", this::getUpSmsCode);
		services.put("ucid.user.upSmsCodeLogin", this::upSmsCodeLogin);
		services.put("account.sogouFeedbackSubmit", this::feedbackSubmit);
		services.put("account.sogouFeedbackList", this::feedbackList);

		services.put("ucid.vip.isVip", d -> obj("status", 0, "ucid", session(d, "sid").account.ucid));
		services.put("ucid.vip.info", d -> obj("status", 0, "ucid", session(d, "sid").account.ucid));
		services.put("ucid.game.gameData", this::submitGameData);
		services.put("msg.tips.list", d -> messagesFor(session(d, "sid").account, text(d, "svrParam")));
		services.put("client.event.report", this::reportEvent);
		services.put("msg.notice.list", d -> obj("msgs", new JSONArray(notices)));
		services.put("client.log.upload", this::uploadLog);

		services.put("pay.page.wap.create", d -> createOrder("pay.page.wap.create", d));
		services.put("pay.charge.cmcc.pay", d -> createOrder("pay.charge.cmcc.pay", d));
		services.put("pay.charge.cmcc.queryKUL", this::queryKul);
		services.put("pay.charge.config.getRSACert", this::domainCert);
		services.put("paycenter.upoint.autoLogin", d -> obj("url", getUrl() + "/upoint/h5Recharge?sid="
				+ session(d, "sid").sid));
		services.put("forum.sdkclient", this::forumUpload);
	}

	// ---- configuration ----

	private JSONObject systemConfig(JSONObject d) {
		JSONArray events = new JSONArray();
		for (String e : new String[] { "c_init", "c_login", "c_login_success", "c_login_fail", "c_pay", "c_pay_finish",
				"c_exit_begin", "c_exit_finish", "c_resume", "c_background_running", "c_foreground_heartbeat",
				"c_background_heartbeat", "c_hide_floatbutton", "c_expand_floatbutton", "c_shrink_floatbutton" }) {
			events.put(e);
		}
		JSONObject client = obj("host", hosts(), "host_debug", hosts(), "securityKey", securityKey,
				"connectTimeout", obj("normal_timeout", 15000, "proxy_timeout", 30000),
				"tenrai", new JSONArray(), "tenraiConfig", obj("cacheTimeout", 3600, "ipCount", 1), "openTenraiLog", obj(),
				"sendUserAliveInterval", 60, "apiLimitPeriod", 60, "apiLimitCount", 100,
				"firstTipsDispalyTime", 5, "getTipsInfoTime", 5, "getMsgInterval", 60, "tipsShowBlankPeriod", 5,
				"loginTipsShowTime", 3, "loginUISwitchByUC", 0, "resetUI", 0, "floatHidden", 0,
				"randomPasswdUpdate", obj("remind", 6, "force", 12, "disable", 0),
				"appUpdateSwitch", 1, "behaviorsLogsSwitch", 0, "deviceVerifySwitch", 1, "exitDialogSwitch", 1,
				"hiddenButtonSwitch", 1, "smsCodeSwitch", 1, "clientDown", 0, "initstat", 0, "OrientLandscape", 0,
				"retinaSwitch", 0, "antiHijackSwitch", 1, "urlAppendParams", obj(), "urlPostParams", obj(),
				"useServerExitdialogContentSwitch", 0,
				"phoneLoginConfig", obj("loopTime", obj("aggLoop", 20, "delayPerLoop", 3, "delayBeforeLoop", 2)),
				"phoneLoginSwitch", 1, "checkAppList", new JSONArray(), "operatorConfig", new JSONArray(),
				"advertisementConfig", new JSONArray(), "noticeSwitch", obj(), "submitEvents", events, "eventInterval", 5,
				"thirdPartyConfig", thirdPartyConfig());
		for (Map.Entry<String, JSONObject> block : configBlocks.entrySet()) {
			put(client, block.getKey(), copy(block.getValue()));
		}
		for (Map.Entry<String, Object> key : clientOverrides.entrySet()) {
			put(client, key.getKey(), key.getValue());
		}
		if (exitDialogContents != null) {
			put(client, "useServerExitdialogContentSwitch", 1);
			put(client, "exitDialogContents", exitDialogContents);
		}
		return obj("si", token(), "gameId", GAME_ID, "trustDomain", new JSONArray().put("127.0.0.1"),
				"trustDownloadDomain", new JSONArray().put("127.0.0.1"), "log", obj("size", 10, "upload", 0, "level", 0),
				"appCache", 0, "clientConfig", client);
	}

	/**
	 * The web sign-in providers (qq, alipay, taobao, 4399), all switched on. Their sign-in pages are
	 * outside services this server does not serve; the provider pages and callback URLs are given
	 * under this server's address so that they are in the trusted domain. The provider redirects to
	 * callbackURL with the parameters interceptKey names.
	 */
	private JSONArray thirdPartyConfig() {
		JSONArray list = new JSONArray();
		list.put(obj("src", "qq", "appId", "100001", "loginURL", getUrl() + "/oauth/qq?", "callbackURL",
				getUrl() + "/qqcallback", "interceptRegex", "^http://.*(?=.*access_token=).*$", "scope", "get_user_info",
				"interceptKey", "access_token", "disableURLRegexSwitch", 0, "switch", 0, "isAllowedLogin", 1));
		list.put(obj("src", "alipay", "appId", "100002", "loginURL", getUrl() + "/oauth/alipay?", "callbackURL",
				getUrl() + "/alipaycallback", "interceptKey", "code", "disableURLRegexSwitch", 1, "switch", 0));
		list.put(obj("src", "taobao", "appId", "100003", "loginURL", getUrl() + "/oauth/taobao?", "callbackURL",
				getUrl() + "/taobaocallback", "interceptKey", "access_token", "disableURLRegexSwitch", 1, "switch", 0));
		list.put(obj("src", "4399", "loginURL", getUrl() + "/oauth/4399", "callbackURL", getUrl() + "/4399callback",
				"interceptKey", "state:uid:username", "disableURLRegexSwitch", 1, "switch", 0));
		return list;
	}

	private JSONObject systemConfigByKey(JSONObject d) throws Failure {
		String key = required(d, "key");
		JSONObject client = obj();
		if (configBlocks.containsKey(key)) {
			put(client, key, copy(configBlocks.get(key)));
		}
		return obj("clientConfig", client);
	}

	/** The message templates this server holds (none unless a test adds some); an unchanged etag gets empty data. */
	private JSONObject messageTemplates(JSONObject d) {
		String etag = md5(templates.toString().getBytes(StandardCharsets.UTF_8));
		return etag.equals(text(d, "etag")) ? obj() : obj("etag", etag, "templ_data", templates);
	}

	private JSONObject resourceCheck(JSONObject d) throws Failure {
		required(d, "upResource");
		boolean current = resourceUpdate == null || resourceUpdate.optString("resourceVer").equals(text(d, "currResourceVer"));
		JSONObject result = !current ? copy(resourceUpdate)
				: obj("resourceType", 1, "resourceUrl", "", "resourceVer", text(d, "currResourceVer"));
		return obj("status", 1, "data", result);
	}

	private JSONArray hosts() {
		JSONArray hosts = new JSONArray();
		for (String scope : SCOPES) {
			hosts.put(obj("scope", scope, "url", getUrl()));
		}
		return hosts;
	}

	// ---- accounts and sessions ----

	/** Account login with name (or ucid) and password; realms PJ/SG are partner accounts that also get a token. */
	private JSONObject passwordLogin(String realm, JSONObject d) throws Failure {
		String name = required(d, "account");
		String password = decrypt(required(d, "password"));
		Account a = findByName(realm, name);
		if (a == null) {
			throw new Failure(WRONG_ACCOUNT, "账号不存在", obj("isCheckCaptcha", 0));
		}
		if (a.failures >= CAPTCHA_AFTER_FAILURES) {
			checkCaptcha(name, text(d, "captcha"));
		}
		if (a.password == null || !a.password.equals(password)) {
			a.failures++;
			throw new Failure(WRONG_PASSWORD, "账号或密码错误",
					obj("isCheckCaptcha", a.failures >= CAPTCHA_AFTER_FAILURES ? 1 : 0));
		}
		a.failures = 0;
		Session s = newSession(a);
		JSONObject out = loginData(s);
		if (!"uc".equals(realm)) {
			s.token = token();
			put(out, "token", s.token);
		}
		return out;
	}

	private JSONObject register(String realm, JSONObject d) throws Failure {
		String password = decrypt(required(d, "password"));
		if (password.isEmpty()) {
			throw new Failure(PARAM_ERROR, "密码为空");
		}
		String name = text(d, "accountName");
		if (!name.isEmpty() && findByName(realm, name) != null) {
			throw new Failure(PARAM_ERROR, "账号已存在", obj("isCheckCaptcha", 0));
		}
		Account a = newAccount(realm, null);
		setName(a, name);
		a.password = password;
		String userName = text(d, "userName");
		if (!userName.isEmpty()) {
			a.nickName = userName;
		}
		if (!"uc".equals(realm)) {
			return obj("isCheckCaptcha", 0, "ucid", a.ucid);
		}
		return loginData(newSession(a));
	}

	private JSONObject registerSuggest(JSONObject d) {
		String name;
		do {
			name = "sg" + digits(6);
		} while (findByName("SG", name) != null);
		return obj("name", name, "password", token().substring(0, 8));
	}

	/**
	 * Logins whose identity comes from elsewhere (qq, alipay, taobao, 4399, yunos): the account is
	 * the one for thirdPartyUid, else token, created on first sight; a ticket this server issued
	 * stands for its account on later (background) logins.
	 */
	private JSONObject tokenLogin(String realm, JSONObject d) throws Failure {
		String token = text(d, "token");
		String ticket = text(d, "ticket");
		String key = text(d, "thirdPartyUid").isEmpty() ? token : text(d, "thirdPartyUid");
		Account a;
		if (!key.isEmpty()) {
			a = thirdPartyAccount(realm, key);
		} else if (!ticket.isEmpty()) {
			a = tickets.get(ticket);
			if (a == null || !realm.equals(a.realm)) {
				throw new Failure(TICKET_INVALID, "登录凭证无效");
			}
		} else {
			throw new Failure(TICKET_EMPTY, "缺少登录凭证");
		}
		JSONObject out = loginData(newSession(a));
		put(out, "ticket", a.ticket);
		put(out, "thirdPartyUid", a.key);
		put(out, "token", token);
		put(out, "state", token);
		put(out, "gameId", GAME_ID);
		if ("qq".equals(realm)) {
			put(out, "openId", a.openId);
			put(out, "qqNickName", a.nickName);
		}
		return out;
	}

	/**
	 * The 4399 login: without any credential the player has to sign in with 4399 first, so the
	 * answer is code 171 with the (URL-encoded) 4399 sign-in page as loginUrl.
	 */
	private JSONObject login4399(JSONObject d) throws Failure {
		if (text(d, "token").isEmpty() && text(d, "ticket").isEmpty() && text(d, "thirdPartyUid").isEmpty()) {
			throw new Failure(NEED_4399_SIGN_IN, "请先登录4399账号", obj("loginUrl",
					URLEncoder.encode(getUrl() + "/oauth/4399", StandardCharsets.UTF_8)));
		}
		return tokenLogin("4399", d);
	}

	/** The game's own login: its sid stands for a game account, which gets a random password. */
	private JSONObject bindVerify(JSONObject d) throws Failure {
		String gameSid = required(d, "sid");
		Account a = thirdParty.get("game:" + gameSid);
		if (a == null) {
			a = thirdPartyAccount("game", gameSid);
			a.password = token().substring(0, 8);
			a.randomPassword = true;
		}
		Session s = newSession(a);
		return obj("sid", s.sid, "timeout", SESSION_TIMEOUT, "gameName", GAME_NAME, "ucid", a.ucid,
				"password", a.randomPassword ? a.password : "");
	}

	private JSONObject smsCodeLogin(JSONObject d) throws Failure {
		String phone = required(d, "account");
		String code = required(d, "smsCode");
		if (!code.equals(smsCodes.get(phone))) {
			throw new Failure(PARAM_ERROR, "短信验证码错误");
		}
		smsCodes.remove(phone);
		return mobileLogin(phone);
	}

	private JSONObject ticketLogin(JSONObject d) throws Failure {
		String phone = required(d, "account");
		String ticket = text(d, "ticket");
		if (ticket.isEmpty()) {
			throw new Failure(TICKET_EMPTY, "缺少登录凭证");
		}
		Account a = tickets.get(ticket);
		if (a == null || !"mobile".equals(a.realm) || !a.key.equals(phone)) {
			throw new Failure(TICKET_INVALID, "登录凭证无效");
		}
		return mobileLogin(phone);
	}

	private JSONObject mobileLogin(String phone) {
		Account a = thirdPartyAccount("mobile", phone);
		JSONObject out = loginData(newSession(a));
		put(out, "ticket", a.ticket);
		put(out, "mobile", phone);
		return out;
	}

	private JSONObject changePassword(JSONObject d) throws Failure {
		Session s = session(d, "sid");
		String newPassword = decrypt(required(d, "encryptedAccount"));
		String oldPassword = decrypt(required(d, "encryptedPassword"));
		Account a = s.account;
		if (a.password == null || !a.password.equals(oldPassword)) {
			throw new Failure(WRONG_PASSWORD, "原密码错误");
		}
		if (newPassword.isEmpty()) {
			throw new Failure(PARAM_ERROR, "新密码为空");
		}
		a.password = newPassword;
		a.randomPassword = false;
		return sessionTime(renew(s));
	}

	/** The SDK accounts with a password that have logged in, latest first; a random password goes with its account. */
	private JSONObject ucidHistory(JSONObject d) {
		List<Account> list = new ArrayList<Account>();
		for (Account a : accounts.values()) {
			if (a.lastLogin > 0 && a.password != null && "uc".equals(nameSpace(a.realm))) {
				list.add(a);
			}
		}
		list.sort((x, y) -> Long.compare(y.lastLogin, x.lastLogin));
		JSONArray uids = new JSONArray();
		for (Account a : list) {
			uids.put(obj("ucid", a.ucid, "password", a.randomPassword ? a.password : ""));
		}
		return obj("uids", uids);
	}

	private JSONObject initLoginInfo(JSONObject d) throws Failure {
		Session s = session(d, "sid");
		String name = text(d, "loginName");
		String password = text(d, "password");
		if (name.isEmpty() && password.isEmpty()) {
			throw new Failure(PARAM_ERROR, "登录名和密码均为空");
		}
		if (!name.isEmpty()) {
			Account other = findByName("uc", name);
			if (other != null && other != s.account) {
				throw new Failure(PARAM_ERROR, "登录名已被使用");
			}
		}
		String plain = password.isEmpty() ? null : decrypt(password);
		if (!name.isEmpty()) {
			setName(s.account, name);
		}
		if (plain != null) {
			s.account.password = plain;
			s.account.randomPassword = false;
		}
		return obj();
	}

	// ---- captcha and SMS codes ----

	private JSONObject getCaptcha(JSONObject d) throws Failure {
		required(d, "actionType");
		String code = digits(4);
		captchas.put(text(d, "userName"), code);
		lastCaptcha = code;
		return obj("img", Base64.getEncoder().encodeToString(CaptchaImage.png(code)));
	}

	/** A captcha is good once, for the user name it was issued to. */
	private void checkCaptcha(String userName, String given) throws Failure {
		String issued = captchas.remove(userName);
		if (issued == null || !issued.equalsIgnoreCase(given)) {
			throw new Failure(WRONG_CAPTCHA, given.isEmpty() ? "请输入验证码" : "验证码错误", obj("isCheckCaptcha", 1));
		}
	}

	private JSONObject sendSmsCode(JSONObject d) throws Failure {
		String phone = required(d, "phone");
		if (!phone.matches("\\d{5,20}")) {
			throw new Failure(PARAM_ERROR, "手机号码格式错误");
		}
		smsCodes.put(phone, digits(6));
		return obj();
	}

	/**
	 * Issues the text the phone is to send upstream. The carrier numbers are left empty: this
	 * server receives no SMS, so a device sends none; a test delivers it with deliverUpSms.
	 */
	private JSONObject getUpSmsCode(JSONObject d) {
		String id = token();
		String code = "DL" + digits(6);
		upSms.put(id, new String[] { code, null });
		return obj("upSmsCode", code, "uniqueIdentifier", id, "cmccIsp", "", "unicomIsp", "", "telecomIsp", "");
	}

	private JSONObject upSmsCodeLogin(JSONObject d) throws Failure {
		String id = required(d, "uniqueIdentifier");
		String[] pending = upSms.get(id);
		if (pending == null || !pending[0].equals(text(d, "upSmsCode"))) {
			throw new Failure(PARAM_ERROR, "短信登录请求无效");
		}
		if (pending[1] == null) {
			throw new Failure(UP_SMS_WAITING, "尚未收到短信");
		}
		upSms.remove(id);
		return mobileLogin(pending[1]);
	}

	// ---- partner feedback ----

	private Session partnerSession(JSONObject d) throws Failure {
		Session s = session(d, "sid");
		if (s.token == null || !s.token.equals(text(d, "token"))) {
			throw new Failure(PARAM_ERROR, "token无效");
		}
		return s;
	}

	private JSONObject feedbackSubmit(JSONObject d) throws Failure {
		Session s = partnerSession(d);
		String content = required(d, "content");
		List<JSONObject> list = feedback.computeIfAbsent(s.account.ucid, k -> new ArrayList<JSONObject>());
		list.add(obj("content", content, "contact", text(d, "contact"), "replies", new JSONArray()));
		return obj();
	}

	private JSONObject feedbackList(JSONObject d) throws Failure {
		Session s = partnerSession(d);
		List<JSONObject> list = feedback.getOrDefault(s.account.ucid, new ArrayList<JSONObject>());
		JSONArray out = new JSONArray();
		for (int i = list.size() - 1; i >= 0 && out.length() < 10; i--) {
			out.put(copy(list.get(i)));
		}
		return obj("feedbackList", out);
	}

	// ---- game data, events, messages ----

	private JSONObject submitGameData(JSONObject d) throws Failure {
		Session s = session(d, "sid");
		JSONObject data = d.optJSONObject("data");
		if (data == null) {
			throw new Failure(PARAM_ERROR, "缺少data");
		}
		gameData.add(obj("ucid", s.account.ucid, "category", data.optString("category"), "content",
				data.optString("content")));
		return obj();
	}

	private JSONObject reportEvent(JSONObject d) throws Failure {
		events.add(required(d, "event"));
		Session s = sessions.get(text(d, "sid"));
		if (s == null || s.expires < System.currentTimeMillis()) {
			return obj("svrParam", text(d, "svrParam"), "msgs", new JSONArray());
		}
		return messagesFor(s.account, text(d, "svrParam"));
	}

	/** The messages queued after the one svrParam names, for this user or everyone. */
	private JSONObject messagesFor(Account a, String svrParam) {
		long after = svrParam.matches("\\d+") ? Long.parseLong(svrParam) : 0;
		long last = after;
		JSONArray msgs = new JSONArray();
		for (Object[] m : messages) {
			long seq = (Long) m[0];
			int ucid = (Integer) m[1];
			if (seq > after && (ucid == 0 || ucid == a.ucid)) {
				msgs.put(copy((JSONObject) m[2]));
				last = Math.max(last, seq);
			}
		}
		return obj("svrParam", String.valueOf(last), "msgs", msgs);
	}

	/** Keeps an uploaded log; the content arrives as Base64 of UTF-8 text. */
	private JSONObject uploadLog(JSONObject d) throws Failure {
		String content;
		try {
			content = new String(Base64.getDecoder().decode(required(d, "content")), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new Failure(PARAM_ERROR, "日志内容错误");
		}
		logs.add(obj("level", d.optInt("level"), "source", text(d, "source"), "content", content));
		return obj();
	}

	// ---- payment (orders are created, never paid) ----

	private JSONObject createOrder(String service, JSONObject d) throws Failure {
		Session s = session(d, "sid");
		double amount = d.optDouble("amount", Double.NaN);
		if (Double.isNaN(amount) || amount <= 0) {
			throw new Failure(PARAM_ERROR, "金额错误");
		}
		String orderId = "SO" + System.currentTimeMillis() + digits(4);
		JSONObject order = obj("orderId", orderId, "ucid", s.account.ucid, "amount", amount, "paid", false,
				"service", service);
		for (String key : new String[] { "payType", "grade", "roleId", "roleName", "customInfo", "extra", "channelId" }) {
			if (d.has(key)) {
				put(order, key, d.opt(key));
			}
		}
		orders.put(orderId, order);
		return obj("orderId", orderId, "amount", amount);
	}

	/** Carrier billing authorisation: this server has no carrier, so the user is never authorised (result 1). */
	private JSONObject queryKul(JSONObject d) throws Failure {
		Session s = session(d, "sid");
		s.expires = System.currentTimeMillis() + SESSION_TIMEOUT * 1000L;
		return obj("sid", s.sid, "timeout", SESSION_TIMEOUT, "result", 1, "loginUrl", "", "ua", "", "payKey", "",
				"referUrl", "", "downUrl", "", "delayDown", 0, "delayLogin", 0);
	}

	/** The signing key of a web domain (Base64 PKCS#8 RSA private key), made once per domain. */
	private JSONObject domainCert(JSONObject d) throws Failure {
		session(d, "currentSid");
		String domain = required(d, "domain");
		String key = domainKeys.get(domain);
		if (key == null) {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(1024, random);
				key = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
			domainKeys.put(domain, key);
		}
		return obj("certData", "01" + key);
	}

	private JSONObject forumUpload(JSONObject d) throws Failure {
		byte[] file;
		try {
			file = Base64.getMimeDecoder().decode(required(d, "filedata"));
		} catch (IllegalArgumentException e) {
			throw new Failure(PARAM_ERROR, "文件数据错误");
		}
		if (d.has("filesize") && d.optLong("filesize", -1) != file.length) {
			throw new Failure(PARAM_ERROR, "文件大小不符");
		}
		String aid = String.valueOf(nextSeq++);
		uploads.put(aid, obj("ucid", d.optInt("ucid"), "gameid", text(d, "gameid"), "filename", text(d, "filename"),
				"filedesc", text(d, "filedesc"), "filetype", text(d, "filetype"), "filesize", file.length));
		return obj("aid", aid);
	}

	// ---- helpers ----

	private Account newAccount(String realm, String key) {
		Account a = new Account();
		a.ucid = nextUcid++;
		a.realm = realm;
		a.key = key;
		a.nickName = realm + "_" + a.ucid;
		a.openId = token();
		a.ticket = token();
		accounts.put(a.ucid, a);
		tickets.put(a.ticket, a);
		return a;
	}

	private Account thirdPartyAccount(String realm, String key) {
		Account a = thirdParty.get(realm + ":" + key);
		if (a == null) {
			a = newAccount(realm, key);
			thirdParty.put(realm + ":" + key, a);
		}
		return a;
	}

	/** Login names are unique per partner realm (PJ, SG) and across all other accounts ("uc"). */
	private static String nameSpace(String realm) {
		return "PJ".equals(realm) || "SG".equals(realm) ? realm : "uc";
	}

	private Account findByName(String realm, String name) {
		String space = nameSpace(realm);
		Account a = names.get(space + ":" + name);
		if (a == null && "uc".equals(space) && name.matches("\\d{1,9}")) {
			Account byUcid = accounts.get(Integer.valueOf(name));
			if (byUcid != null && "uc".equals(nameSpace(byUcid.realm))) {
				a = byUcid;
			}
		}
		return a;
	}

	private void setName(Account a, String name) {
		if (name.isEmpty()) {
			return;
		}
		if (a.name != null) {
			names.remove(nameSpace(a.realm) + ":" + a.name);
		}
		a.name = name;
		names.put(nameSpace(a.realm) + ":" + name, a);
	}

	private Session newSession(Account a) {
		Session s = new Session();
		s.sid = token();
		s.account = a;
		s.expires = System.currentTimeMillis() + SESSION_TIMEOUT * 1000L;
		sessions.put(s.sid, s);
		a.lastLogin = System.currentTimeMillis();
		return s;
	}

	/** Replaces the session by one with a new sid (the old sid stops working). */
	private Session renew(Session old) {
		sessions.remove(old.sid);
		Session s = newSession(old.account);
		s.token = old.token;
		return s;
	}

	private Session session(JSONObject d, String key) throws Failure {
		Session s = sessions.get(text(d, key));
		if (s == null || s.expires < System.currentTimeMillis()) {
			if (s != null) {
				sessions.remove(s.sid);
			}
			throw new Failure(SID_INVALID, "未登录或登录已失效");
		}
		return s;
	}

	private static JSONObject sessionTime(Session s) {
		return obj("sid", s.sid, "timeout", SESSION_TIMEOUT);
	}

	/** The session fields and flags every login answers. */
	private JSONObject loginData(Session s) {
		Account a = s.account;
		return obj("ucid", a.ucid, "gameName", GAME_NAME, "nickName", a.nickName, "serviceTicket", token(),
				"sid", s.sid, "timeout", SESSION_TIMEOUT, "isCheckCaptcha", 0, "isAlpha", alpha ? 1 : 0, "isOpen", open ? 1 : 0,
				"needPop", "qq".equals(a.realm) && a.password == null ? 1 : 0,
				"loginName", a.name == null ? "" : a.name, "passwordSecureLevel", secureLevel(a.password),
				"ex", obj("yyhost", hosts()));
	}

	/** 0 no password, 1 weak, 2 medium, 3 strong (length and kinds of characters). */
	private static int secureLevel(String password) {
		if (password == null || password.isEmpty()) {
			return 0;
		}
		int kinds = (password.matches(".*\\d.*") ? 1 : 0) + (password.matches(".*[a-zA-Z].*") ? 1 : 0)
				+ (password.matches(".*[^a-zA-Z0-9].*") ? 1 : 0);
		return password.length() < 8 || kinds < 2 ? 1 : kinds == 2 ? 2 : 3;
	}

	private String decrypt(String base64) throws Failure {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new Failure(RSA_FAILED, "RSA解密失败");
		}
	}

	private static String text(JSONObject d, String key) {
		return d.isNull(key) ? "" : d.optString(key).trim();
	}

	private static String required(JSONObject d, String key) throws Failure {
		String value = text(d, key);
		if (value.isEmpty()) {
			throw new Failure(PARAM_ERROR, "缺少参数 " + key);
		}
		return value;
	}

	private String token() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Builds a JSON object from key, value pairs. */
	private static JSONObject obj(Object... keyValues) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			put(o, (String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	private static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
