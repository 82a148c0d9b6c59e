package cn.uc.gamesdk.core.view.notice;

import android.os.Bundle;

public class NoticeViewFactory {

	/**
	 * 根据公告展示时机创建不同的公告
	 * 
	 * @param showOpportunity 公告展示时机
	 * @param extra 额外参数
	 * @return 对应时机的公告, 不支持的时机返回null
	 */
	public static BaseNotice create(String showOpportunity, Bundle extra) {
		// Notices never receive a null Bundle. Unknown or null timings return null below.
		if (extra == null) {
			extra = new Bundle();
		}
		if ("beforeLogin".equals(showOpportunity)) {
			return new BeforeLoginNotice(extra);
		} else if ("afterLogin".equals(showOpportunity)) {
			return new AfterLoginNotice(extra);
		}
		return null;
	}
}
