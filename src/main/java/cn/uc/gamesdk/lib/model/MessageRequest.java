package cn.uc.gamesdk.lib.model;

/**
 * A message from the server's message API, as shown by the display managers and kept in the
 * local message table. The server fills msgId, content, the start, end and display times, the
 * read and shown flags, the template (display mode), the display scene and the business; the
 * state, type and "do not show again" flag are local.
 */
public class MessageRequest {

	private String msgId;

	/** The user the message is bound to; 0 when it is bound to nobody. */
	private int ucid;

	private int gameId;

	private String business;

	/** The name of the template that displays the message. */
	private String displayMode;

	/** 100 means immediate, full screen. */
	private int displayScene;

	/** A JSON text. */
	private String content;

	private long startTime;

	private long endTime;

	/** How long the message stays shown, in seconds. */
	private int displayTime;

	private int hasRead;

	private int hasShow;

	/**
	 * In milliseconds. It is read back through getTime.
	 */
	private long receiveTime;

	/** 0 while unread in the inbox. */
	private int state;

	/**
	 * Local only; the server does not fill it.
	 */
	private int type;

	/** 1 when the user chose "do not show again". */
	private int noRemind;

	public MessageRequest() {
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getUcid() {
		return ucid;
	}

	public void setUcid(int ucid) {
		this.ucid = ucid;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(String displayMode) {
		this.displayMode = displayMode;
	}

	public int getDisplayScene() {
		return displayScene;
	}

	public void setDisplayScene(int displayScene) {
		this.displayScene = displayScene;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return how long the message stays shown, in seconds
	 */
	public int getDuration() {
		// This pairs with setDisplayTime despite the different name. The value is in seconds.
		return displayTime;
	}

	public void setDisplayTime(int displayTime) {
		this.displayTime = displayTime;
	}

	public int getHasRead() {
		return hasRead;
	}

	public void setHasRead(int hasRead) {
		this.hasRead = hasRead;
	}

	public int getHasShow() {
		return hasShow;
	}

	public void setHasShow(int hasShow) {
		this.hasShow = hasShow;
	}

	/**
	 * @return when the message was received, in milliseconds
	 */
	public long getTime() {
		// This returns the receive time, not startTime. It pairs with setReceiveTime.
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNoRemind() {
		return noRemind;
	}

	public void setNoRemind(int noRemind) {
		this.noRemind = noRemind;
	}
}
