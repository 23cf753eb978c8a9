/*
 * Keeps one shared set of formatters built with the application's resolved locale, and turns full
 * date-time strings into day/month/year form. init(Context) must run before formatToSlashDate,
 * because that method reads the static instance. When is_use_utc_time_zone is set, the parsing
 * formatter and the date-only formatter switch to UTC. dateTimeFormat stays in the default zone,
 * so a UTC timestamp is printed back in local time.
 */
package com.tormelin.commonlib.common;

import android.content.Context;

import com.tormelin.commonlib.R;
import com.tormelin.commonlib.utils.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 提供格式化日期的方法
 */
public class DateFormatter {
    /**
     * 时间类型:yyyy-MM-dd HH:mm:ss
     */
    private static String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 日期类型: dd/MM/yyyy
     */
    private static String DATE_PATTERN = "dd/MM/yyyy";

    private static DateFormatter instance;

    private SimpleDateFormat dateTimeFormat;

    private SimpleDateFormat utcDateTimeFormat;

    private SimpleDateFormat dateFormat;

    /**
     * Only the first call builds the instance; later calls keep the original formatters, even when
     * they pass another Context.
     */
    public static void init(Context context) {
        if (null == instance) {
            instance = new DateFormatter(context);
        }
    }

    private DateFormatter(Context context) {
        dateTimeFormat = new SimpleDateFormat(DATE_TIME_PATTERN,
                LocaleUtils.resolveLocale(context.getApplicationContext()));

        utcDateTimeFormat = new SimpleDateFormat(DATE_TIME_PATTERN,
                LocaleUtils.resolveLocale(context.getApplicationContext()));

        dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                LocaleUtils.resolveLocale(context.getApplicationContext()));

        if (ResourceUtils.getBoolean2(R.bool.is_use_utc_time_zone)) {
            utcDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    public static String formatToSlashDate(String dateStr) {
        // The two TimeZone objects are compared by reference; when they match, no parsing happens
        // and the input is returned as given.
        if ((instance.dateTimeFormat.getTimeZone()) == (instance.dateFormat.getTimeZone())) {
            return dateStr;
        }

        try {
            Date parsedDate = instance.utcDateTimeFormat.parse(dateStr);
            // applyPattern changes the shared dateTimeFormat in place, so it keeps the dd/MM/yyyy
            // pattern for every later call.
            instance.dateTimeFormat.applyPattern(DATE_PATTERN);
            return instance.dateTimeFormat.format(parsedDate);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A parse failure is printed, and then the original string is returned.
        return dateStr;
    }
}
