/*
 * Turns each character of a string into a lowercase initial. Each character is encoded in GB2312,
 * and its two-byte value is matched against the ranges in CODES. A single shared instance is
 * handed out by getInstance. ASCII passes through unchanged, as do characters that encode to one
 * byte or fall outside every range.
 */
package com.norlania.mechanicsbao.contacts;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母（按 GB2312 一级汉字的拼音分区），用于联系人按字母排序
 */
public class CharacterParser {
	/**
	 * Ascending range starts: a code at or above CODES[i] and below CODES[i + 1] maps to
	 * LETTERS.charAt(i). CODES must therefore hold one more entry than LETTERS, 24 and 23 here.
	 */
	private static final int[] CODES = { 45217, 45253, 45761, 46318, 46826,
			47010, 47297, 47614, 48119, 49062, 49324, 49896, 50371, 50614,
			50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481,
			55290 };
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	private static CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * 每个汉字换成其拼音首字母，其它字符不变
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		// chs must not be null. An empty string gives an empty result.
		for (int i = 0; i < chs.length(); i++) {
			buffer.append(convert(chs.charAt(i)));
		}
		return buffer.toString();
	}

	private char convert(char ch) {
		if (ch < 128) {
			return ch;
		}
		try {
			byte[] bytes = String.valueOf(ch).getBytes("GB2312");
			if (bytes.length < 2) {
				return ch;
			}
			// Masking with 0xff reads each signed byte as 0 to 255. For example, bytes 0xB0 and
			// 0xA2 give 176 * 256 + 162 = 45218, not a negative number.
			int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
			for (int i = 0; i < LETTERS.length(); i++) {
				if (code >= CODES[i] && code < CODES[i + 1]) {
					return LETTERS.charAt(i);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ch;
	}
}
