package cn.uc.gamesdk.iface;

/**
 * The commands the front sends to a module through {@link IDispatcher#invoke}. The order is part
 * of the protocol: the CheckAndDownload module is told "check" with type ordinal()+1 and
 * "download" with type ordinal()+2.
 */
public enum Commands {
	/**
	 * Inserting or reordering constants shifts every ordinal and so the check and download type
	 * numbers.
	 */
	InitSdk,
	Login,
	Logout,
	LoginGuest,
	BindGuest,
	SetLogoutNotifyListener,
	Pay,
	UPointCharge,
	EnterUI,
	EnterUserCenter,
	SubmitExtendData,
	NotifyZone,
	ExitSdk,
	GetSid,
	IsUCVip,
	GetUCVipInfo,
	GetUCZoneFriendList,
	CreateFloatButton,
	ShowFloatButton,
	DestroyFloatButton,
	ActivityCallback,
	/**
	 * For CheckAndDownload itself, check is type 22 and download is type 23.
	 */
	CheckAndDownload
}
