/*
 * Checks local copies of cloud files and builds a view intent for a file from its extension.
 */
package com.evvevex.homedisk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.evvevex.homedisk.SysApp;

import java.io.File;
import java.util.Locale;

/**
 * Local file helpers.
 */
public class FileUtil {

	/**
	 * 文件是否已经完整下载到本地缓存目录
	 */
	public static boolean isFileDowneOver(String absPath, long size, Context context) {
		SysApp app = (SysApp) context.getApplicationContext();
		File file = new File(app.LOCAL_ROOT_FLODER + absPath);
		// The size must match exactly, so a partly written download counts as not done, and a
		// directory at that path fails too.
		return file.isFile() && file.length() == size;
	}

	/**
	 * 根据文件扩展名得到打开该文件的Intent
	 */
	public static Intent getSuitIntent(File file) {
		String name = file.getName();
		// With no dot, lastIndexOf gives -1 and the whole name is used, so "README" looks up
		// "readme".
		String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
}
