/*
 * Reads whole files into byte arrays and writes byte arrays to files, either on the caller's
 * thread or on a new thread started for each call. Failures are swallowed: a failed read returns
 * null and a failed write deletes the target file, so callers learn of errors only by checking the
 * result or the file.
 */
package com.tormelin.common.data;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PullHelper {

	public static byte[] getNdData(String path) {
		byte[] readBytes = null;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			readBytes = getNdData(file);
		}
		return readBytes;
	} 

	/**
	 * Returns null if the file is missing or any read fails; an existing empty file gives an empty
	 * array rather than null.
	 */
	public static byte[] getNdData(File file) {
		byte[] readBytes = null;
		if (file != null && file.exists()) {
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				out = new BufferedOutputStream(baos);
				byte[] buffer = new byte[2048];
				int len = buffer.length;
				while((len = in.read(buffer, 0, len)) != -1) {
					out.write(buffer, 0, len);
				}
				out.flush();
				readBytes = baos.toByteArray();
			} catch (Exception e) {
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
				}
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return readBytes;
	}
	
	/**
	 * No callback is given, so code that reads the file right after this call may find the old
	 * state.
	 */
	public static void asyncSaveNdData(final byte[] data, final File absFile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchSaveNdData(data, absFile);
			}
		}).start();
	}

	public static void synchSaveNdData(byte[] data, File file) {
		if (data != null && file != null) {
			// An existing file is deleted before writing, so a failed write leaves no file rather
			// than the previous contents.
			if (file.exists()) {
				file.delete();
			} else {
				file.getParentFile().mkdirs();
			}
			BufferedOutputStream out = null;
			try {
				file.createNewFile();
				out = new BufferedOutputStream(new FileOutputStream(file));
				out.write(data, 0, data.length);
				out.flush();
			} catch (Exception e) {
				if (file.exists()) {
					file.delete();
				}
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Unlike the File overload, this one skips empty arrays and empty paths.
	 */
	public static void asyncSaveNdData(byte[] datas, String path) {
		if (datas != null && datas.length > 0 && !TextUtils.isEmpty(path)) {
			File file = new File(path);
			asyncSaveNdData(datas, file);
		}
	}
	
	/**
	 * Always returns 1; the class argument is not read.
	 */
	public static int getSuperVersion(Class<?> clazz) {
		int superVersion = 1;
		return superVersion;
	}
}
