/*
 * Binds the game role in GlobalVars to the ucid that was current when check first saw that role
 * object. The role is cleared once the ucid changes. Roles are compared by reference, so a newly
 * submitted role object is rebound to the current account.
 */
package cn.uc.gamesdk.lib.util;

import cn.uc.gamesdk.lib.data.GameRoleParams;
import cn.uc.gamesdk.lib.global.GlobalVars;

/**
 * 游戏角色认证检查：游戏提交的登录角色（GlobalVars.gameRoleParams）只对提交时登录的账号有效。
 * 加载网页前检查，账号已变时清除该角色；退出登录时清除。
 */
public class CheckUtil {

	/** 已检查过的角色 */
	private static GameRoleParams checkedRole;

	/** 该角色所属账号的 ucid */
	private static int roleUcid;

	/**
	 * 新提交的角色记下当前账号；已记下的角色若账号已变（换了账号登录）则清除
	 */
	public static synchronized void check() {
		GameRoleParams role = GlobalVars.gameRoleParams;
		if (role == null) {
			checkedRole = null;
		} else if (role != checkedRole) {
			checkedRole = role;
			roleUcid = GlobalVars.ucid;
		} else if (roleUcid != GlobalVars.ucid) {
			GlobalVars.gameRoleParams = null;
			checkedRole = null;
		}
	}

	/**
	 * 清除认证的游戏角色
	 */
	public static synchronized void reset() {
		GlobalVars.gameRoleParams = null;
		checkedRole = null;
		roleUcid = 0;
	}
}
