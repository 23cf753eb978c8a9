// Stand-in for com.jaygoo.widget.Utils of Jay-Goo's RangeSeekBar (not on Maven Central): the dp2px the app calls.
package com.jaygoo.widget;

import android.content.Context;

public class Utils {
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
