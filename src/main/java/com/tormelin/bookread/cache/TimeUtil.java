/*
 * Builds the current local time as "yyyy-MM-dd HH:mm:ss" by hand from a Calendar, zero-padding
 * each field below 10.
 */
package com.tormelin.bookread.cache;

import java.util.Calendar;

public class TimeUtil {
	public static String getCurrentDateTime() {
		String time = "";
		Calendar calendar = Calendar.getInstance();
		time += calendar.get(Calendar.YEAR);
		time += "-";
		// Calendar.MONTH counts from 0, so 1 is added both for the padding test and for the
		// output: month index 2 is written as "03".
		if (calendar.get(Calendar.MONTH) + 1 < 10) {
			time += "0";
		}
		time += calendar.get(Calendar.MONTH) + 1;
		time += "-";
		if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
			time += "0";
		}
		time += calendar.get(Calendar.DAY_OF_MONTH) + " ";

		if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
			time += "0";
		}
		time += calendar.get(Calendar.HOUR_OF_DAY) + ":";

		if (calendar.get(Calendar.MINUTE) < 10) {
			time += "0";
		}
		time += calendar.get(Calendar.MINUTE) + ":";

		if (calendar.get(Calendar.SECOND) < 10) {
			time += "0";
		}
		time += calendar.get(Calendar.SECOND);

		return time;
	}
}
