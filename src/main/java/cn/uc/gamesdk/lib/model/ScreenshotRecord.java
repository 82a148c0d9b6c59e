package cn.uc.gamesdk.lib.model;

import android.graphics.Bitmap;

/**
 * A screenshot saved to a file and the details sent with it when it is shared to the forum
 * (server API "forum.sdkclient").
 */
public class ScreenshotRecord {

	/**
	 * Nothing derives mimeType from this format, so both must be set to match.
	 */
	private Bitmap.CompressFormat fileType;

	private String filePath;

	private String fileName;

	private String fileDesc;

	private String mimeType;

	/**
	 * An int, so the size must fit in Integer.MAX_VALUE.
	 */
	private int fileSize;

	/** The file content as encoded text. */
	private String fileData;

	public ScreenshotRecord() {
	}

	public Bitmap.CompressFormat getFileType() {
		return fileType;
	}

	/**
	 * This is the setter for fileType despite the name.
	 */
	public void setFormat(Bitmap.CompressFormat fileType) {
		this.fileType = fileType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileDesc() {
		return fileDesc;
	}

	public void setFileDesc(String fileDesc) {
		this.fileDesc = fileDesc;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileData() {
		return fileData;
	}

	public void setFileData(String fileData) {
		this.fileData = fileData;
	}
}
