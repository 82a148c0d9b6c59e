/*
 * Holds the game's init parameters as plain fields read and written through getters and setters;
 * GlobalVars.save and restore carry cpId, gameId and serverId across process death.
 */
package cn.uc.gamesdk.lib.global;

/**
 * The game's parameters from init: cpId, gameId, serverId, the zone name and the feature switches.
 */
public class GameParamInfo {

	private int cpId;
	private int gameId;
	private int serverId;
	private String serverName;
	/**
	 * Created eagerly, so getFeatureSwitch returns an object with every flag false before any
	 * setter runs.
	 */
	private FeatureSwitch featureSwitch = new FeatureSwitch();

	public GameParamInfo() {
	}

	public void setCpId(int cpId) {
		this.cpId = cpId;
	}

	public int getCpId() {
		return cpId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getGameId() {
		return gameId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setFeatureSwitch(FeatureSwitch featureSwitch) {
		this.featureSwitch = featureSwitch;
	}

	public FeatureSwitch getFeatureSwitch() {
		return featureSwitch;
	}
}
