/*
 * Holds one entry of a cloud file listing as a serializable value: path, name, type code, byte
 * size, modification time and hash. It adds two derived views: a size text formatted by StringUtil
 * and a thumbnail path.
 */
package com.evvevex.homedisk.beans;

import com.evvevex.homedisk.utils.StringUtil;

import java.io.Serializable;

/**
 * One entry of a cloud listing (filled by JsonUtil). fileType: 0 folder, 1 other, 2 music,
 * 3 video, 4 photo.
 */
public class CloudFileBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 文件在网盘中的绝对路径，以"/"开头
	private String absPath;
	private String filename;
	private int fileType;
	private long fileSize;
	// 最后修改时间
	private String updateTime;
	// 文件hash，为null时没有缩略图
	private String strHashcode;

	public CloudFileBean() {
	}

	public String getAbsPath() {
		return absPath;
	}

	public void setAbsPath(String absPath) {
		this.absPath = absPath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/** 文件大小，带单位 */
	public String getStrFileSize() {
		// The raw byte count stays in fileSize, and StringUtil picks the unit each time this is
		// called.
		return StringUtil.getSuitByteUnit(fileSize);
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getStrHashcode() {
		return strHashcode;
	}

	public void setStrHashcode(String strHashcode) {
		this.strHashcode = strHashcode;
	}

	/** 缩略图接口"/api.php/1/thumbnails/panbox"后面的路径部分 */
	public String getThumbnailsUrl() {
		// Returns absPath unchanged, leading slash included, so the thumbnail path part always
		// equals the absolute path.
		return absPath;
	}
}
