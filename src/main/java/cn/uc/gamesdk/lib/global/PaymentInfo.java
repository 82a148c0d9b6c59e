/*
 * Holds one pay request from the game as a mutable bean filled by setters; GlobalVars.paymentInfo
 * is a shared slot for it. toString renders every field in a fixed bracketed form.
 */
package cn.uc.gamesdk.lib.global;

/**
 * The fields of the game's pay request.
 */
public class PaymentInfo {

	private String roleId;
	private String roleName;
	private String grade;
	private String customInfo;
	/**
	 * The amount is a float, so values such as 0.1 are held approximately, and toString prints the
	 * float form, for example 6.0 for 6.
	 */
	private float amount;
	private boolean allowContinuousPay;
	/**
	 * This serverId is separate from GameParamInfo's serverId; nothing in this class keeps the two
	 * in step.
	 */
	private int serverId;
	private String notifyUrl;
	private String transactionNumCP;

	public PaymentInfo() {
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public boolean isAllowContinuousPay() {
		return allowContinuousPay;
	}

	public void setAllowContinuousPay(boolean allowContinuousPay) {
		this.allowContinuousPay = allowContinuousPay;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getTransactionNumCP() {
		return transactionNumCP;
	}

	public void setTransactionNumCP(String transactionNumCP) {
		this.transactionNumCP = transactionNumCP;
	}

	@Override
	public String toString() {
		// The order here differs from the declarations, with customInfo printed last, and null
		// strings print as "null".
		return "PaymentInfo[roleId=" + roleId + ", roleName=" + roleName + ", grade=" + grade + ", amount=" + amount
				+ ", serverId=" + serverId + ", allowContinuousPay=" + allowContinuousPay + ", notifyUrl=" + notifyUrl
				+ ", transactionNumCP=" + transactionNumCP + ", customInfo=" + customInfo + "]";
	}
}
