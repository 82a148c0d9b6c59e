/*
 * Plain holder for one upgrade's details: a name, whether the upgrade is forced, the package URL
 * and its MD5 value. It has getters and setters and does no checks.
 */
package cn.uc.gamesdk.core.view.update;

/**
 * 功能简述：<br>
 * 升级信息
 * 
 */
public class UpdateInfo {
	private String name;

	/** 是否为强制升级 **/
	private boolean forced;

	/** 升级包链接地址 **/
	private String url;

	/** 升级包md5值 **/
	private String md5;

	public String getName() {
		return this.name;
	}

	public void setName(String name){
		this.name = name;
	}

	
	public void setForced(boolean forced) {
		this.forced = forced;
	}
	
	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url){
		this.url = url;
	}
	
	public String getMd5() {
		return this.md5;
	}
	
	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * 是否强制升级
	 */
	public boolean isForced() {
		return forced;
	}

}
