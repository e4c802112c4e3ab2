package com.evvevex.homedisk.utils.music;

/**
 * One ID3v2 text frame (e.g. TIT2): its decoded text.
 */
public class FrameInfo {
	/**
	 * Kept as given; MusicInfo only passes in trimmed, non-blank text.
	 */
	private String contentStr;

	public FrameInfo(String contentStr) {
		this.contentStr = contentStr;
	}

	public String getContentStr() {
		return contentStr;
	}
}
