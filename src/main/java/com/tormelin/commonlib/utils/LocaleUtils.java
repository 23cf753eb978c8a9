/*
 * Picks a locale from the running package name and applies it to a context's resources.
 * resolveLocale fixes the choice once in the static currentLocale, so each later call, including
 * each wrapContext, uses the same locale for the life of the process. wrapContext then writes that
 * locale into the resources' configuration and, on API 24 and up, returns a new configuration
 * context; on failure the original context is returned.
 */
package com.tormelin.commonlib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Any Throwable from resolving or applying the locale falls back to returning the passed
     * context unchanged.
     */
    public static Context wrapContext(Context context) {
        try {
            Locale targetLocale = resolveLocale(context);
            Context result = applyLocale(context, targetLocale);
            return result;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return context;
    }
    /**
     * Result of resolveLocale; null until the first call.
     */
    static Locale currentLocale;

    public static Locale resolveLocale(Context context) {
        if (currentLocale != null) {
            return currentLocale;
        }

        try {
            String packageName = context.getPackageName();
            // Known package names map to fixed locales, e.g. "com.jr.cdxs.frreader" gives fr_FR;
            // any other name takes the device default at the time of the first call.
            switch (packageName) {
                case "com.jr.cdxs.spain": {
                    currentLocale = new Locale("es", "ES");
                    break;
                }
                case "com.jr.cdxs.frreader":
                    currentLocale = Locale.FRANCE;
                    break;
                case "com.jr.cdxs.ptreader":
                    currentLocale = new Locale("pt", "PT");
                    break;
                case "com.jr.cdxs.ereader":
                    currentLocale = Locale.ENGLISH;
                    break;
                case "com.jr.cdxs.stories":
                    currentLocale = Locale.TRADITIONAL_CHINESE;
                    break;
                default:
                    currentLocale = Locale.getDefault();
                    break;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            currentLocale = Locale.getDefault();
        }

        return currentLocale;
    }

    private static Context applyLocale(Context context, Locale newLocale) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();

        // setLocale exists from API 17; earlier releases set the public locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(newLocale);
        } else {
            config.locale = newLocale;
        }

        try {
            // updateConfiguration changes the passed context's resources in place, so the locale
            // applies even where the context itself is returned.
            res.updateConfiguration(config, dm);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        // From API 24 the locale comes through a new context built from config; below that the
        // original context, already updated above, is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createConfigurationContext(config);
        }else{
            return context;
        }
    }

    public static String identity(String content) {
        return content;
    }
}
