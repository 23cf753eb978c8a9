/*
 * Appends error stack traces to a log file in a fixed folder under the default storage path.
 */
package com.tormelin.bookread.debug;

import com.tormelin.commonlib.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class ErrorLogWriter {
	private static final String logDirName = "changdutest/";
	private static final String logFileName = "log.txt";
	private final static int maxLogBytes = 240000;

	private static File getLogFile() {
		String dir = StoragePaths.getDefaultStorageInfo().getPath();
		File logDir = new File(dir, logDirName);
		if (!logDir.exists()) {
			// mkdir creates only the last folder, and if it fails nothing is written.
			if (!logDir.mkdir()) {
				return null;
			}
		}
		File logFile = new File(logDir, logFileName);
		if (logFile.exists()) {
			long size = logFile.length();
			// A log larger than maxLogBytes is deleted, so the next append starts a new file.
			if (size > maxLogBytes) {
				logFile.delete();
			}
		}
		return logFile;
	}

	public static void writeLog(Throwable error) {
		File logFile = getLogFile();
		if (logFile == null) {
			return;
		}

		try {
			PrintStream writeStream = new PrintStream(new FileOutputStream(
					logFile, true));
			error.printStackTrace(writeStream);
			writeStream.print('\n');
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public static void log(String log) {
	}

}
