/*
 * Parses and formats timestamps in the text form yyyy-MM-dd HH:mm:ss, with a boolean resource
 * deciding whether stored times are UTC. When that flag is set, parseDate and convertUtcToLocal
 * read the input as UTC and reformat it in the device zone; otherwise strings are read in the
 * device zone. formatRelativeTime turns such a string into a short display date. formatTimestamp
 * builds the same text form by hand from a Calendar, and getServerTimeString shifts the current
 * time by an offset before formatting it.
 */
package com.tormelin.commonlib.utils;

import android.text.TextUtils;

import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.common.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    public static String formatDisplayTime(String originalTime) {
        return formatRelativeTime(originalTime, true);
    }

    /**
     * Gives the month abbreviation, day and year, leaving out the year when the date falls in the
     * current year. When hasTime is set, it also capitalises the first letter and appends " at "
     * plus an hour, minutes and AM/PM marker. Empty input gives an empty string.
     */
    public static String formatRelativeTime(String source, boolean hasTime) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.resolveLocale(AppConfig.appContext));
        // In UTC mode the text is parsed as UTC and rewritten in the device zone first, so the
        // parse below reads local time. If parseDate fails, the raw text is parsed as it stands.
        if (ResourceUtils.getBoolean2(R.bool.is_use_utc_time_zone)) {
            Date date = parseDate(source);
            if (date != null) {
                source = sdf.format(date);
            }
        }

        try {
            Date sourceDate = sdf.parse(source);
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            String dateStr = new SimpleDateFormat("MMM dd yyyy",LocaleUtils.resolveLocale(AppConfig.appContext)).format(sourceDate);

            cal.setTime(sourceDate);
            // The year is compared against the current year in the device's default calendar.
            if (cal.get(Calendar.YEAR) == year) {
                sdf = new SimpleDateFormat("MMM dd",LocaleUtils.resolveLocale(AppConfig.appContext));
                dateStr = sdf.format(sourceDate);
            }
            if (hasTime) {
                SimpleDateFormat sdf1 = new SimpleDateFormat("h:mm a",LocaleUtils.resolveLocale(AppConfig.appContext));
                dateStr = dateStr.substring(0, 1).toUpperCase() + dateStr.substring(1);
                String timeStr = sdf1.format(sourceDate);
                dateStr += " at " + timeStr;
            }

            return dateStr;
        } catch (Throwable e) {
            // Any failure returns the input text; in UTC mode that is the already converted local
            // text rather than the original.
            return source;
        }

    }

    /**
     * Normalises a date-only or full string to the full form in the device zone. Empty or
     * unparseable input gives an empty string, and in UTC mode the result is shifted into local
     * time because parseDate reads UTC.
     */
    public static String formatDateTime(String value) {
        Date date = parseDate(value);
        String result = "";
        if (date != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            result = sdf.format(date);
        }

        return result;
    }

    public static Date parseDate(String value) {
        Date date = null;
        try {
            if (value == null || value.equals(""))
                return null;

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (ResourceUtils.getBoolean2(R.bool.is_use_utc_time_zone)) {
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                // A string the full pattern rejects, such as a date alone, falls back to
                // yyyy-MM-dd and is read as midnight. If that also fails, the outer catch leaves
                // date null.
                date = sdf.parse(value);
            } catch (Throwable parseError) {
                //2017-11-01
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                if (ResourceUtils.getBoolean2(R.bool.is_use_utc_time_zone)) {
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                date = sdf.parse(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Returns the input unchanged when the flag is off or the text does not parse.
     */
    public static String convertUtcToLocal(String source) {
        if (ResourceUtils.getBoolean2(R.bool.is_use_utc_time_zone)) {
            SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.resolveLocale(AppConfig.appContext));

            SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fromFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = fromFormat.parse(source);
                return toFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
                return source;
            }

        } else {
            return source;
        }
    }

    public static String formatNow() {
        return formatTimestamp(0L);
    }

    public static String formatTimestamp(long timestamp) {
        Calendar cal = Calendar.getInstance();
        // Zero or negative keeps the current time, which is how formatNow works.
        if (timestamp > 0) cal.setTime(new Date(timestamp));

        String formatDateTime = "";
        formatDateTime = formatDateTime + cal.get(Calendar.YEAR);
        formatDateTime += "-";
        // Calendar months start at 0, hence the +1. Each field below is zero-padded to two digits,
        // so month 3 becomes "03" and minute 4 becomes "04".
        int m = cal.get(Calendar.MONTH) + 1;
        if (m < 10)
            formatDateTime += "0";
        formatDateTime += m;

        formatDateTime += "-";

        int d = cal.get(Calendar.DATE);
        if (d < 10)
            formatDateTime += "0";
        formatDateTime += d;

        formatDateTime += " ";

        d = cal.get(Calendar.HOUR_OF_DAY);
        if (d < 10)
            formatDateTime += "0";
        formatDateTime += d;

        formatDateTime += ":";

        d = cal.get(Calendar.MINUTE);
        if (d < 10)
            formatDateTime += "0";
        formatDateTime += d;

        formatDateTime += ":";

        d = cal.get(Calendar.SECOND);
        if (d < 10)
            formatDateTime += "0";
        formatDateTime += d;

        return formatDateTime;
    }


    /**
     * 获取后台时间
     */
    public static String getServerTimeString() {
        String currentTime ;
        if(ResourceUtils.getBoolean2(R.bool.is_use_utc_time_zone)){
            // verifyTime is always the offset on this branch. It subtracts
            // getTimezoneOffsetSeconds() * 1000 from the current time before formatting, so an
            // offset of 3600 moves the text back one hour.
            long verifyTime = ResourceUtils.getBoolean2(R.bool.is_use_utc_time_zone) ?AppMetaUtils.getTimezoneOffsetSeconds() * 1000L : 0L;
            Date d= Calendar.getInstance().getTime();
            currentTime = DateUtils.formatTimestamp(d.getTime() - verifyTime);

        }else {
            currentTime = DateUtils.formatNow();
        }
        return currentTime;
    }
}
