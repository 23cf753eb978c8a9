/*
 * Computes lowercase hex MD5 digests of strings, files and streams. All methods of an instance
 * share one MessageDigest, which digest() resets after each result, so calls on one instance must
 * not overlap across threads. md5OfString and md5OfFilePath feed md5OfStream, while md5OfFile
 * reads the file with its own loop and formatting.
 */
package com.tormelin.bookread.util.crypto;

import android.text.TextUtils;

import com.tormelin.bookread.cache.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Digest {
	private MessageDigest digest = null;
	private char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public Md5Digest() {
		super();

		try {
			// If MD5 is unavailable the field stays null; md5OfStream then returns "", and
			// md5OfFile ends in its catch and also returns "".
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Logger.error(e);
		}
	}

	public String md5Hex(String str) {
		return md5OfString(str);
	}

	/**
	 * The string is encoded with the platform default charset, and any failure, including null
	 * input, returns null.
	 */
	public String md5OfString(String str) {
		String hex = null;
		ByteArrayInputStream inputStream;
		try {
			inputStream = new ByteArrayInputStream(str.getBytes());
			hex = md5OfStream(inputStream);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hex;

	}

	/**
	 * Returns "" for an empty path or one that is not an existing regular file; md5OfStream closes
	 * the stream opened here after reading.
	 */
	public String md5OfFilePath(String filePath) {
		String strFileMD5 = "";
		try {
			if (!TextUtils.isEmpty(filePath)) {
				File f = new File(filePath);
				if (f.exists() && f.isFile()) {
					FileInputStream fileInputStream = new FileInputStream(f);
					strFileMD5 = md5OfStream(fileInputStream);
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return strFileMD5;
	}

	public String md5OfStream(InputStream inputStream) {
		if (digest == null) {
			return "";
		}

		// read the stream and calculate the md5.
		BufferedInputStream bin = null;
		try {
			bin = new BufferedInputStream(inputStream);
			final int bufferSize = 8192;
			byte[] buffer = new byte[bufferSize];
			int len = 0;

			// A read error returns null, distinct from the "" of a missing digest. The finally
			// block closes the caller's stream through the buffered wrapper.
			while ((len = bin.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}

			byte[] encryptKey = digest.digest();
			String hex = toHexString(encryptKey);

			return hex;
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (bin != null) {
				try {
					bin.close();
				} catch (Exception e2) {
					Logger.verbose(e2);
				}
			}
		}

		return null;
	}

	private String toHexString(byte[] encryptKey) {
		StringBuilder ret = new StringBuilder(encryptKey.length * 2);
		for (int i = 0; i < encryptKey.length; ++i) {
			// Masking with 0xf0 and shifting unsigned keeps the sign bit out, so the byte 0xA5
			// (-91) gives the digits 'a' and '5'.
			ret.append(hexDigits[(encryptKey[i] & 0xf0) >>> 4]);
			ret.append(hexDigits[encryptKey[i] & 0x0f]);
		}
		return ret.toString();
	}
	
	public String md5OfFile(File f) {
		String result = "";

		if (!f.isFile()) {
			return result;
		}

		InputStream is = null;

		// Any failure, including a null digest, is swallowed and the method returns "", the same
		// as for a path that is not a file.
		try {
			byte[] buffer = new byte[1024];

			is = new FileInputStream(f);

			while (true) {
				int len = is.read(buffer, 0, 1024);

				if (len == -1) {
					break;
				}

				digest.update(buffer, 0, len);
			}

			is.close();

			is = null;

			buffer = digest.digest();

			StringBuilder sb = new StringBuilder();

			for (byte b : buffer) {
				// This matches toHexString's output: n below 16 gets a leading zero, so 10 gives
				// "0a".
				int n = b & 0xff;
				if (n < 16) {
					sb.append(0);
				}

				sb.append(Integer.toHexString(n));
			}

			result = sb.toString();
		} catch (Throwable ex) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				is = null;
			}
		}

		return result;
	}
}
