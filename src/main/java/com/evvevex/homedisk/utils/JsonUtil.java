/*
 * Parses one listing page into beans and classifies each entry by extension through getFileType
 * and contains. The total is handed to the activity before the items are read. Any JSONException,
 * such as a missing "contents" array or an item without "path", fails the whole page with null
 * instead of returning part of a list.
 */
package com.evvevex.homedisk.utils;

import com.evvevex.homedisk.beans.CloudFileBean;
import com.evvevex.homedisk.interfaces.IShowActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Turns a listing answer {"total":N,"contents":[{"path","is_dir","bytes","modified","hash"}]}
 * into CloudFileBeans.
 */
public class JsonUtil {

	private static final String[] MUSIC = new String[] { "mp3", "wma", "wav", "aac", "ogg", "flac", "ape", "m4a", "mid" };
	private static final String[] VIDEO = new String[] { "mp4", "avi", "mkv", "rmvb", "rm", "3gp", "flv", "wmv", "mov",
			"mpg", "mpeg", "ts", "m4v", "vob" };
	private static final String[] PHOTO = new String[] { "jpg", "jpeg", "png", "gif", "bmp", "webp" };

	/**
	 * 解析文件列表，总条数通过act.setAllSize交给界面；数据格式错误时返回null（加载失败）
	 */
	public static ArrayList<CloudFileBean> JsonChangeToArrayList(IShowActivity act, String json) {
		ArrayList<CloudFileBean> list = new ArrayList<CloudFileBean>();
		try {
			JSONObject jo = new JSONObject(json);
			if (act != null) {
				// This is reported even when a later item fails to parse, so a total can be set
				// for a page that returns null.
				act.setAllSize(jo.optInt("total", 0));
			}
			JSONArray contents = jo.getJSONArray("contents");
			for (int i = 0; i < contents.length(); i++) {
				JSONObject item = contents.getJSONObject(i);
				String path = item.getString("path");
				CloudFileBean bean = new CloudFileBean();
				bean.setAbsPath(path);
				// The name is the text after the last slash, so "/a/b/photo.JPG" gives
				// "photo.JPG".
				bean.setFilename(path.substring(path.lastIndexOf("/") + 1));
				// Folders become type 0 whatever their name; other entries get 1 to 4 from the
				// extension.
				bean.setFileType(item.optBoolean("is_dir") ? 0 : getFileType(path));
				bean.setFileSize(item.optLong("bytes"));
				bean.setUpdateTime(item.optString("modified"));
				bean.setStrHashcode(item.optString("hash").length() > 0 ? item.getString("hash") : null);
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/** 根据扩展名判断文件类型：2 音乐，3 视频，4 图片，1 其他 */
	private static int getFileType(String path) {
		int dot = path.lastIndexOf(".");
		// Having no dot, or a dot only in a folder name, means no extension: in "/a.b/file" the
		// dot at index 2 comes before the slash at index 4, giving type 1.
		if (dot < path.lastIndexOf("/")) {
			return 1;
		}
		// Lower-cased so that "JPG" matches "jpg"; the music, video and photo lists are checked in
		// that order.
		String ext = path.substring(dot + 1).toLowerCase(Locale.US);
		if (contains(MUSIC, ext)) {
			return 2;
		}
		if (contains(VIDEO, ext)) {
			return 3;
		}
		if (contains(PHOTO, ext)) {
			return 4;
		}
		return 1;
	}

	private static boolean contains(String[] exts, String ext) {
		for (String e : exts) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}
}
