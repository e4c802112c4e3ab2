/*
 * Checks StringUtil's pure helpers. md5 gives lowercase hex digests, and empty text for null.
 * getEncodeUrl percent-encodes a path. getSuitByteUnit picks a byte unit. cn2Spell turns Chinese
 * characters into pinyin.
 */
package com.evvevex.homedisk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void md5EncodeUrlByteUnitsAndPinyin() {
		// "abc" gives its well-known MD5 hex digest; the Chinese input shows the text is hashed as
		// UTF-8 bytes.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.md5("abc"));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", StringUtil.md5("中文"));
		assertEquals("", StringUtil.md5(null));

		// Each path segment is UTF-8 percent-encoded with the slashes kept; a space becomes %20
		// and a plus becomes %2B.
		assertEquals("/%E7%85%A7%E7%89%87/a%20b%2Bc.jpg", StringUtil.getEncodeUrl("/照片/a b+c.jpg"));

		// Below 1024 bytes the count is shown as plain B; from 1024 up there are two decimals,
		// e.g. 1536 × 1024 bytes is 1.5 MiB, shown as "1.50MB".
		assertEquals("1023B", StringUtil.getSuitByteUnit(1023));
		assertEquals("1.00KB", StringUtil.getSuitByteUnit(1024));
		assertEquals("1.50MB", StringUtil.getSuitByteUnit(1536L * 1024));
		assertEquals("5.00GB", StringUtil.getSuitByteUnit(5L << 30));

		// Chinese characters become toneless pinyin while spaces, Latin letters and digits are
		// kept; 吕 is spelled "lv".
		assertEquals("zhangsan Ann2", StringUtil.cn2Spell("张三 Ann2"));
		assertEquals("lvbu", StringUtil.cn2Spell("吕布"));
	}
}
