/*
 * Builds parts of API requests: getEncodeUrl encodes a path segment by segment through
 * getEncodeStr, and getSignUrl signs that encoded path with md5 together with the app token. The
 * other helpers format byte counts and turn Chinese characters into pinyin.
 */
package com.evvevex.homedisk.utils;

import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.interfaces.IShowActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * String helpers: MD5 signing, URL encoding, size units and pinyin.
 */
public class StringUtil {

	/**
	 * 32位小写MD5，null当作空串处理
	 */
	public static String md5(String str) {
		if (str == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// OR-ing 0x100 forces three hex digits and the first is dropped, so byte 0x0a
				// gives "10a" and then "0a", keeping each byte at two digits.
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked; every Java platform must provide MD5
			// and UTF-8, so neither is expected.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 对路径的每一段做URL编码，保留"/"
	 */
	public static String getEncodeUrl(String path) {
		// Limit -1 keeps trailing empty segments, so "a/b/" splits into "a", "b", "" and joins
		// back as "a/b/".
		String[] parts = path.split("/", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append("/");
			}
			// URLEncoder writes a space as "+", which is form encoding; replacing it gives "%20"
			// for paths, while a literal plus is already "%2B" and stays that way.
			sb.append(getEncodeStr(parts[i]).replace("+", "%20"));
		}
		return sb.toString();
	}

	/**
	 * 接口签名：编码后的路径加token和客户端信息的MD5
	 */
	public static String getSignUrl(String apiPath, IShowActivity act) {
		SysApp app = act != null ? (SysApp) act.getApplicationContext() : (SysApp) SysApp.getAppContext();
		String signUrl = getEncodeUrl(apiPath) + "?access_token=" + app.app_token
				+ "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
		return md5(signUrl);
	}

	/**
	 * UTF-8 URL编码
	 */
	public static String getEncodeStr(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * 字节数转换为合适的单位，如 1.50MB
	 */
	public static String getSuitByteUnit(long bytes) {
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		double size = bytes;
		int i = 0;
		// Divides by 1024 until the value is under 1024 or the unit is TB: 1572864 becomes 1536
		// and then 1.5, printed as "1.50MB".
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		if (i == 0) {
			// Below 1024 the exact integer is printed without decimals, for example "512B".
			return bytes + units[0];
		}
		return new DecimalFormat("0.00").format(size) + units[i];
	}

	/**
	 * 汉字转拼音（小写、无声调，ü写作v），其他字符原样保留
	 */
	public static String cn2Spell(String chinese) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] spells = null;
			// Only chars above 128 are looked up; for a character with several readings the first
			// is used, and characters with no pinyin are copied unchanged.
			if (c > 128) {
				try {
					spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			if (spells != null && spells.length > 0) {
				sb.append(spells[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
