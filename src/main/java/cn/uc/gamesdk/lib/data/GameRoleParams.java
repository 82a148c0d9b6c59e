package cn.uc.gamesdk.lib.data;

/**
 * The game role the game reported through the "loginGameRole" extend data: role id, level and
 * name, and the zone (server) it plays in.
 */
public class GameRoleParams {

	private String roleId;

	/**
	 * The level is kept as text, as the game sent it. No numeric check is made.
	 */
	private String roleLevel;

	private String roleName;

	private String zoneId;

	private String zoneName;

	/**
	 * Every field stays null until set, so a getter returns null for anything the game did not
	 * report.
	 */
	public GameRoleParams() {
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}
}
