package cn.uc.gamesdk.lib.log;

/**
 * Records stat keys as STAT log lines through Logger. "now" sends a stat to the log server at
 * once; the callback variants report the result of that send. begin/mark time a flow: a mark
 * records the milliseconds since the flow began.
 */
public class StatsReporter {

	/**
	 * An empty key and a zero start mean no flow is running; init restores this state.
	 */
	private static String flowKey = "";
	private static long flowStart = 0L;

	/**
	 * Forgets the timed flow.
	 */
	public static synchronized void init() {
		flowKey = "";
		flowStart = 0L;
	}

	/**
	 * Starts a timed flow and records its key.
	 */
	public static void begin(String key) {
		// The key and start are set together under the lock so mark never pairs one flow's key
		// with another's start. The log write happens outside the lock.
		synchronized (StatsReporter.class) {
			flowKey = key;
			flowStart = System.currentTimeMillis();
		}
		Logger.writeStat(key, "begin", "", false, null);
	}

	/**
	 * Records a key with the milliseconds since the flow began.
	 */
	public static void mark(String key) {
		String flow;
		long elapsed;
		synchronized (StatsReporter.class) {
			flow = flowKey;
			// A zero start means begin was never called, so the result is 0 rather than the whole
			// epoch time.
			elapsed = flowStart > 0 ? System.currentTimeMillis() - flowStart : 0L;
		}
		Logger.writeStat(key, flow, String.valueOf(elapsed), false, null);
	}

	/**
	 * With now false the stat is only written as a log line; nothing is sent to the server at
	 * once.
	 */
	public static void addStat(String key, boolean now) {
		Logger.writeStat(key, "", "", now, null);
	}

	public static void addStat(String key) {
		addStat(key, false);
	}

	public static void addEventNow(String key, boolean now) {
		addStat(key, now);
	}

	public static void report(String key, Logger.Callback cb, boolean now) {
		Logger.writeStat(key, "", "", now, cb);
	}

	public static void addEventWithCallback(String key, Logger.ExitCallback cb, boolean now) {
		report(key, cb, now);
	}

	public static void report(String key, boolean now) {
		addStat(key, now);
	}

	public static void report(String key) {
		addStat(key);
	}

	public static void addEvent(String key) {
		addStat(key);
	}

	public static void addClickEvent(String key) {
		addStat(key);
	}

	public static void addData(String key) {
		addStat(key);
	}

	public static void logEvent(String key) {
		addStat(key);
	}

	public static void record(String key) {
		addStat(key);
	}

	public static void recordEvent(String key) {
		addStat(key);
	}

	public static void recordModule(String key) {
		addStat(key);
	}

	public static void recordPage(String key) {
		addStat(key);
	}

	public static void recordStat(String key) {
		addStat(key);
	}

	public static void recordStep(String key) {
		addStat(key);
	}

	public static void reportStart(String key) {
		addStat(key);
	}
}
