/*
 * Validates the role parameters a game supplies and stores the valid ones in GlobalVars. It also
 * fills in missing role fields of a PaymentInfo from those stored values.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.PaymentInfo;
import cn.uc.gamesdk.lib.util.StringUtils;

/**
 * 游戏参数、支付参数校验及预处理类
 * 
 */
public class RoleInfoFiller {
	
	/**
	 * Only an empty role id or name is replaced, so values the caller already set are kept.
	 */
	public static void fillRoleInfo(PaymentInfo paymentInfo){
		//填充角色信息
		if (StringUtils.isEmpty( paymentInfo.getRoleId() )) {
			paymentInfo.setRoleId( GlobalVars.roleId );
		}
		if (StringUtils.isEmpty( paymentInfo.getRoleName() ) ) {
			paymentInfo.setRoleName( GlobalVars.roleName );
		}
	}

	
	/**
	 * Each of the three fields is checked on its own, so one call can append up to three messages
	 * to validateMessage. A non-empty value is stored even when another field fails. The result is
	 * true only if all three are non-empty, and null and empty strings produce different message
	 * texts.
	 */
	public static boolean validateRoleParams(String serverId, String roleId,
			String roleName, StringBuilder validateMessage) {
		
		boolean isValidParams = true;
		// 游戏参数
		// 分区信息
		if ( StringUtils.isNotEmpty( serverId )) {
			// serverId is stored as gameParam's server name, so gameParam must be non-null
			// whenever serverId is non-empty.
			GlobalVars.gameParam.setServerName( serverId );
		} else if ( serverId != null){
			validateMessage.append( "zoneName无效," + "CP传入的ZoneName为 空串 " + "\n" );
			isValidParams = false;
		} else {
			validateMessage.append( "zoneName无效," + "CP传入的ZoneName为" + serverId + "\n" );
			isValidParams = false;
		}
		// 角色信息
		if ( StringUtils.isNotEmpty( roleId) ) {
			GlobalVars.roleId = roleId ;
		} else if (roleId != null){
			validateMessage.append( "roleId无效," + "CP传入的roleId为 空串 " + "\n" );
			isValidParams = false;
		} else {
			validateMessage.append( "roleId无效," + "CP传入的roleId为" + roleId + "\n" );
			isValidParams = false;
		}
		if ( StringUtils.isNotEmpty( roleName)) {
			GlobalVars.roleName = roleName;
		}else
			if (roleName != null) {
				validateMessage.append("roleName无效," + "CP传入的roleName为 空串 " + "\n");
				isValidParams = false;
			} else {
				validateMessage.append("roleName无效," + "CP传入的roleName为"
						+ roleName);
				isValidParams = false;
			}
		return isValidParams;
	}
}
