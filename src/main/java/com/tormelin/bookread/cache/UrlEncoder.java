/*
 * Percent-encodes strings for URLs in a form-style scheme. ASCII letters, digits and ".-*_" pass
 * through, a space becomes '+', and every other byte becomes '%' plus two uppercase hex digits
 * taken from N. The one-argument encode converts each character separately with the platform
 * default charset. The two-argument one gathers runs of other characters and hands each run to the
 * private encode with the named charset.
 */
package com.tormelin.bookread.cache;

import java.io.UnsupportedEncodingException;

public class UrlEncoder {
    private UrlEncoder() {}
    static final String N = "0123456789ABCDEF";

    public static String encode(String s) {
		StringBuffer sbuf = new StringBuffer();
		int len = s.length();
		for (int i = 0; i < len; i++) {
			int ch = s.charAt(i);
			if ((ch >= 'a') && (ch <= 'z')) {
				sbuf.append((char) ch); // 'a'-'z'
			} else if ((ch >= 'A') && (ch <= 'Z')) {
				sbuf.append((char) ch); // 'A'-'Z'
			} else if ((ch >= '0') && (ch <= '9')) {
				sbuf.append((char) ch); // '0'-'9'
			} else if (".-*_".indexOf(ch) > -1) { // 其他字符
				sbuf.append((char) ch);
			} else if (ch == ' ') { // 空格
				sbuf.append('+');
			} else {
				byte[] b;
				String hex;
				b = s.substring(i, i + 1).getBytes();
				for (int j = 0; j < b.length; j++) {
					sbuf.append('%');
					// The high nibble indexes N for the first digit and the low nibble for the
					// second, so '/' (0x2F) becomes "%2F". Masking before shifting keeps negative
					// bytes in the range 0 to 15.
					hex = UrlEncoder.N.substring((b[j] & 0xf0) >> 4, ((b[j] & 0xf0) >> 4) + 1);
					sbuf.append(hex);
					hex = UrlEncoder.N.substring((b[j] & 0x0f), (b[j] & 0x0f) + 1);
					sbuf.append(hex);
				}
			}
		}
		return sbuf.toString();
	}
    
    /**
	 * 将String类型的数据使用指定的编码进行URL-encode
	 */
	public static String encode(String s, String enc)
	throws UnsupportedEncodingException {
		if (s == null || enc == null) {
			throw new NullPointerException();
		}

		StringBuffer sbuf = new StringBuffer();
		int len = s.length();
		int ch = -1;
		int from = -1;
		for (int i = 0; i < len; i++) {
			ch = s.charAt(i);
			if ((ch >= 'a') && (ch <= 'z')) {
				if (from >= 0) {
					encode(s.substring(from, i), sbuf, enc);
					from = -1;
				}
				sbuf.append((char) ch); // 'a'-'z'
			} else if ((ch >= 'A') && (ch <= 'Z')) {
				if (from >= 0) {
					encode(s.substring(from, i), sbuf, enc);
					from = -1;
				}
				sbuf.append((char) ch); // 'A'-'Z'
			} else if ((ch >= '0') && (ch <= '9')) {
				if (from >= 0) {
					encode(s.substring(from, i), sbuf, enc);
					from = -1;
				}
				sbuf.append((char) ch); // '0'-'9'
			} else if (" .-*_".indexOf(ch) > -1) {
				if (from >= 0) {
					encode(s.substring(from, i), sbuf, enc);
					from = -1;
				}
				if (ch == ' ') { // 空格
					sbuf.append('+');
				} else {
					sbuf.append((char) ch); // 其他字符
				}
			} else {
				// from marks the start of a pending run. The next pass-through character, or the
				// check after the loop, flushes it, so "a b/c" becomes "a+b%2Fc".
				if (from < 0) {
					from = i;
				}
			}
		}

		if (from >= 0) {
			encode(s.substring(from, len), sbuf, enc);
		}

		return sbuf.toString();
	}

	private static void encode(String str, StringBuffer sbuf,
			String enc) throws UnsupportedEncodingException {
		String hex;
		byte[] b;
		// An unknown charset name throws UnsupportedEncodingException here, which propagates out
		// through the public encode.
		b = str.getBytes(enc);
		for (int j = 0; j < b.length; j++) {
			sbuf.append('%');
			hex = N.substring((b[j] & 0xf0) >> 4, ((b[j] & 0xf0) >> 4) + 1);
			sbuf.append(hex);
			hex = N.substring((b[j] & 0x0f), (b[j] & 0x0f) + 1);
			sbuf.append(hex);
		}
	}
}
