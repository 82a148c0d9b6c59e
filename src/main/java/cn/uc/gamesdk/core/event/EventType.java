package cn.uc.gamesdk.core.event;

public enum EventType {
	c_init, // 初始化
	c_login, // 登录
	c_login_success, // 登录成功
	c_login_fail, // 登录失败
	c_foreground_heartbeat, // 前台游戏心跳
	c_background_heartbeat, // 后台游戏心跳
	c_pay, // 触发支付
	c_pay_finish, // 支付结束
	c_background_running, // 进入后台运行
	c_resume, // 返回前台运行
	c_exit_begin, // 开始退出
	c_exit_finish, // 退出完成
	c_expand_floatbutton, // 展开浮标
	c_shrink_floatbutton, // 收起浮标
	c_hide_floatbutton; // 隐藏浮标
	
	/**
	 * Matching is exact, e.g. "c_pay". An unknown name throws IllegalArgumentException and null
	 * throws NullPointerException.
	 */
	public static EventType fromString( String eventType ) {
		return Enum.valueOf( EventType.class, eventType );
	}
}
