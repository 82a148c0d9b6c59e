package cn.uc.gamesdk.lib.common.api;

/**
 * One clientapi element of the resource project: the API name, the entry node of its page and
 * the page hash.
 */
public class ClientApi {

	private String apiName;

	private String entryNodeNbr;

	private String hash;

	/**
	 * Every field stays null until its setter runs.
	 */
	public ClientApi() {
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public void setEntryNodeNbr(String entryNodeNbr) {
		this.entryNodeNbr = entryNodeNbr;
	}

	public String getEntryNodeNbr() {
		return entryNodeNbr;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getHash() {
		return hash;
	}
}
