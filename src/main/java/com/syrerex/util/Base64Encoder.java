/*
 * Encodes bytes as standard Base64 with = padding and adds a space after every 15 four-character
 * groups.
 */
package com.syrerex.util;

/**
 * Base64编码，每输出15组后插入一个空格
 */
class Base64Encoder {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();
	
	public static String encode(byte[] data) {
		int len = data.length;
		StringBuffer ret = new StringBuffer((len * 3) / 2);
		int pos = 0;
		int i = 0;
		int triad;
		int lineLen = 0;

		// Consumes whole 3-byte groups, and a leftover of 1 or 2 bytes is padded below. Empty
		// input gives an empty string.
		while (i <= (len - 3)) {
			// 三个字节生成一个三分字节
			triad = (data[i] & 0xFF) << 16 | (data[i + 1] & 0xFF) << 8
					| (data[i + 2] & 0xFF);
			// 按每6位查表得到编码字符
			ret.append(ALPHABET[(triad >> 18) & 0x3F]);
			ret.append(ALPHABET[(triad >> 12) & 0x3F]);
			ret.append(ALPHABET[(triad >> 6) & 0x3F]);
			ret.append(ALPHABET[triad & 0x3F]);

			pos += 3;
			i += 3;
			// 每15组插入一个空格
			if (lineLen++ >= 14) {
				// lineLen is tested before it is incremented, so a space follows the 15th, 30th
				// and each later 15th group, e.g. after 60 characters for 45 bytes.
				lineLen = 0;
				ret.append(" ");
			}
		}

		if (pos == len - 2) {// 判断是否进行补位符的补齐
			// 将剩余两个字节编码为三个字符
			triad = (data[pos] & 0xFF) << 16 | (data[pos + 1] & 0xFF) << 8;
			ret.append(ALPHABET[(triad >> 18) & 0x3F]);
			ret.append(ALPHABET[(triad >> 12) & 0x3F]);
			ret.append(ALPHABET[(triad >> 6) & 0x3F]);
			// 末尾添加补码
			ret.append("=");
		} else if (pos == len - 1) {
			// A single byte 0xFF gives triad 0xFF0000 and indices 63 and 48, so the output is
			// /w==.
			triad = (data[pos] & 0xFF) << 16;
			ret.append(ALPHABET[(triad >> 18) & 0x3F]);
			ret.append(ALPHABET[(triad >> 12) & 0x3F]);
			ret.append("==");
		}
		
		return ret.toString();
	}
}
