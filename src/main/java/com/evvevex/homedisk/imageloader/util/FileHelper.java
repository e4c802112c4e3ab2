package com.evvevex.homedisk.imageloader.util;

import java.io.File;

public class FileHelper {

	/** Size in bytes of a local file; 0 when it does not exist. */
	public static long getFileSize(String path) {
		// Also 0 when the path cannot be read.
		return new File(path).length();
	}
}
