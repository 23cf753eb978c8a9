/*
 * Turns a byte count into a short, readable size in binary units from B up to TB, with at most two
 * decimals.
 */
package com.tormelin.advertise.toutiao;

import java.text.DecimalFormat;

public class FileSizeFormatter {

    private static final long BYTES_PER_KB = 1024;

    private static final long BYTES_PER_MB = BYTES_PER_KB * 1024;

    private static final long BYTES_PER_GB = BYTES_PER_MB * 1024;

    private static final long BYTES_PER_TB = BYTES_PER_GB * 1024;

    public static String format(long bytes) {
        // Units run largest first, so the first unit not above bytes is chosen. For example, 1536
        // picks KB and prints 1.5 KB.
        long[] units = new long[]{BYTES_PER_TB, BYTES_PER_GB, BYTES_PER_MB, BYTES_PER_KB, 1L};
        String[] unitNames = new String[]{"TB", "GB", "MB", "KB", "B"};
        // Zero and all negative counts print as 0 B.
        if (bytes < 1L) {
            return "0 " + unitNames[unitNames.length - 1];
        } else {
            for (int i = 0; i < units.length; ++i) {
                long unit = units[i];
                if (bytes >= unit) {
                    return formatWithUnit(bytes, unit, unitNames[i]);
                }
            }
            return null;
        }
    }

    private static String formatWithUnit(long bytes, long unit, String unitName) {
        double value;
        if (unit > 1L) {
            value = (double) bytes / (double) unit;
        } else {
            value = (double) bytes;
        }
        // #.## keeps at most two decimals and drops trailing zeros, so 1024 prints as 1 KB. The
        // decimal separator follows the default locale.
        return (new DecimalFormat("#.##")).format(value) + " " + unitName;
    }
}
