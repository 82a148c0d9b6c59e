package cn.uc.gamesdk.lib.res.model;

import cn.uc.gamesdk.lib.common.api.ClientApi;
import cn.uc.gamesdk.lib.data.model.ResInfo;

import java.util.HashMap;

/**
 * A resource (UI) project. It has two roles: a &lt;project nbr packTime resFlag default
 * resVersion&gt; entry of init_rexproj.xml with its node and client-API maps, and a row of the
 * project table of the resource database. In both the name is the project's directory name
 * under ucgamesdk/ui/ (the "nbr" of the XML entry).
 */
public class ResProject {

	private String name;

	private String packTime;

	private String resFlag;

	private boolean isDefault;

	/**
	 * getResourceVersion reads this field; there is no getResVersion.
	 */
	private String resVersion;

	/**
	 * The three maps are null until set. The setters keep the given map itself and the getters
	 * hand it back, so a caller's changes show in the project.
	 */
	private HashMap<String, ResInfo> nodeMap;

	private HashMap<String, ClientApi> clientApiMap;

	private HashMap<String, String> clientApiUrlMap;

	/**
	 * These flags and numbers stay false, 0 and null until their setters are called.
	 */
	private boolean current;

	private boolean local;

	private boolean onSdCard;

	private boolean enabled;

	private int status;

	private int updateMode;

	private int type;

	private long size;

	private String path;

	private String info;

	public ResProject() {
	}

	/**
	 * @return the directory name of the project
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPackTime(String packTime) {
		this.packTime = packTime;
	}

	public String getResFlag() {
		return resFlag;
	}

	public void setResFlag(String resFlag) {
		this.resFlag = resFlag;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * @return the resource version of the XML entry
	 */
	public String getResourceVersion() {
		return resVersion;
	}

	public void setResVersion(String resVersion) {
		this.resVersion = resVersion;
	}

	public HashMap<String, ResInfo> getNodeMap() {
		return nodeMap;
	}

	public void setNodeMap(HashMap<String, ResInfo> nodeMap) {
		this.nodeMap = nodeMap;
	}

	public HashMap<String, ClientApi> getClientApiMap() {
		return clientApiMap;
	}

	public void setClientApiMap(HashMap<String, ClientApi> clientApiMap) {
		this.clientApiMap = clientApiMap;
	}

	public HashMap<String, String> getClientApiUrlMap() {
		return clientApiUrlMap;
	}

	public void setClientApiUrlMap(HashMap<String, String> clientApiUrlMap) {
		this.clientApiUrlMap = clientApiUrlMap;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	/**
	 * @return whether the project was released from the assets rather than downloaded
	 */
	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public boolean isOnSdCard() {
		return onSdCard;
	}

	public void setOnSdCard(boolean onSdCard) {
		this.onSdCard = onSdCard;
	}

	/**
	 * @return whether the project lies in internal storage, i.e. not on the SD card
	 */
	public boolean isInternal() {
		// Derived from onSdCard alone, with no separate field, so setOnSdCard(false) makes a
		// project internal.
		return !onSdCard;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUpdateMode() {
		return updateMode;
	}

	public void setUpdateMode(int updateMode) {
		this.updateMode = updateMode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the size of the project directory in bytes
	 */
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
