/*
 * Holds one resource-package record: its path, resource flag, MD5 and version, plus the path of
 * the tag file it came from. deleteFile and deleteTagFile each delete their file only when its
 * path is non-empty, and return false otherwise or when File.delete fails.
 */
package cn.uc.gamesdk.core.update;

import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.File;

/**
 * 资源包记录
 */
public class ResourceRecord {
	
	// 资源包路径
	private String path;
	
	// 资源标识
	private String resourceFlag;
	
	// Md5
	private String md5;
	
	// 资源版本
	private String resourceVersion;
	
	// 资源记录文件路径
	private String tagFile;

	/**
	 * tagFile is set only here. The other fields stay null until their setters are called.
	 */
	public ResourceRecord ( String tagFile ) {
		this.tagFile = tagFile;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getResourceFlag() {
		return resourceFlag;
	}

	public void setResourceFlag(String resourceFlag) {
		this.resourceFlag = resourceFlag;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getResourceVersion() {
		return resourceVersion;
	}

	public void setResourceVersion(String resourceVersion) {
		this.resourceVersion = resourceVersion;
	}

	// 删除文件
	public boolean deleteFile() {
		if ( StringUtils.isNotEmpty( path ) ) {
			return new File( path ).delete();
		}
		return false;
	}
	
	// 删除记录文件
	public boolean deleteTagFile() {
		if ( StringUtils.isNotEmpty( tagFile ) ) {
			return new File( tagFile ).delete();
		}
		return false;
	}
}
