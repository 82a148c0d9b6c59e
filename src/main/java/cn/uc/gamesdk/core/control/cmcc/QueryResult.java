package cn.uc.gamesdk.core.control.cmcc;

/**
 * What the carrier's download authentication returned: the user's IP and KUL key.
 */
public class QueryResult {
	private final String ip;
	private final String kul;

	/**
	 * The constructor is package-private, so results come only from OrderQuerier.
	 */
	QueryResult(String ip, String kul) {
		this.ip = ip;
		this.kul = kul;
	}

	public String getIp() {
		return ip;
	}

	public String getKul() {
		return kul;
	}
}
