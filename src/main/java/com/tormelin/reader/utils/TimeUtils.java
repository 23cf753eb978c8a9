/*
 * Parses server time texts to epoch milliseconds, with 0 standing for empty or unparseable input,
 * and turns them into short labels. formatTime labels by calendar year and day, and howlongGo by
 * elapsed time within a one-day window. Both use the device's default time zone and locale.
 */
package com.tormelin.reader.utils;

import android.text.TextUtils;

import com.tormelin.commonlib.AppConfig;
import com.jr.changduxiaoshuo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Times of messages and records: parsing the server's "yyyy-MM-dd HH:mm:ss" texts and showing
 * them short.
 */
public class TimeUtils {
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** Entries younger than this count as recent. */
    public static final long WINDOW = 24 * 60 * 60 * 1000L;

    public static long parse(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            // A new SimpleDateFormat is made on each call because instances are not thread-safe;
            // any parse error gives 0.
            return new SimpleDateFormat(pattern).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Today's times as "HH:mm", this year's as "MM-dd HH:mm", older ones as the date.
     */
    public static String formatTime(String time) {
        long ms = parse(time, PATTERN);
        if (ms == 0) {
            // Unparseable text is shown unchanged, and null becomes an empty string.
            return time == null ? "" : time;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        Calendar now = Calendar.getInstance();
        String pattern;
        // The year is checked before the day of year, since the same day-of-year number comes
        // round every year.
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /**
     * How long ago: "just now", minutes or hours ago, else as formatTime.
     */
    public static String howlongGo(String time) {
        long ms = parse(time, PATTERN);
        long ago = System.currentTimeMillis() - ms;
        // Future times and times a day or more old fall back to formatTime. For example, 23:00
        // yesterday seen at 01:00 is 2 hours ago rather than MM-dd HH:mm.
        if (ms == 0 || ago < 0 || ago >= WINDOW) {
            return formatTime(time);
        }
        if (ago < 60 * 1000L) {
            return AppConfig.appContext.getString(R.string.time_just_now);
        }
        if (ago < 60 * 60 * 1000L) {
            // Integer division truncates: 150 s gives 2 minutes, and below this, 90 minutes gives
            // 1 hour.
            return AppConfig.appContext.getString(R.string.time_minutes_ago, (int) (ago / 60000L));
        }
        return AppConfig.appContext.getString(R.string.time_hours_ago, (int) (ago / 3600000L));
    }

    public static boolean isWithinWindow(Date date) {
        // The absolute difference makes dates up to a day ahead count as well.
        return date != null && Math.abs(System.currentTimeMillis() - date.getTime()) < WINDOW;
    }

    public static boolean isRecent(Date date) {
        return isWithinWindow(date);
    }
}
