/*
 * Helpers that build two-entry ColorStateLists for pressed, enabled or selected states, blend two
 * colours channel by channel, and replace a colour's alpha.
 */
package com.tormelin.commonlib.common;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.StateSet;

public class ColorUtils
{

    /**
     * ColorStateList uses the first entry that matches, so the specific state must come before the
     * wildcard, which catches every other state.
     */
    public static final ColorStateList createPressedColorStateList(int defaultColor, int pressedColor)
    {
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = StateSet.WILD_CARD;
        return createColorStateList(states, new int[]{pressedColor, defaultColor});
    }

    public static final ColorStateList createEnabledColorStateList(int defaultColor, int enabledColor)
    {
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_enabled};
        states[1] = StateSet.WILD_CARD;
        return createColorStateList(states, new int[]{enabledColor, defaultColor});
    }

    public static final ColorStateList createSelectedColorStateList(int defaultColor, int selectedColor)
    {
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = StateSet.WILD_CARD;
        return createColorStateList(states, new int[]{selectedColor, defaultColor});
    }

    public static final ColorStateList createColorStateList(int[][] states, int[] colors)
    {
        return new ColorStateList(states, colors);
    }

    /**
     * @param ratio 0~1
     */
    public static int blendColors(float ratio, int color1, int color2) {
        // Each RGB channel is blended linearly and truncated, and Color.rgb makes the result fully
        // opaque. Example: ratio 0.25, red channels 200 and 100 give 200 × 0.75 + 100 × 0.25 =
        // 175.
        float inverseRatio = 1 - ratio;
        float r = Color.red(color1) * inverseRatio + Color.red(color2) * ratio;
        float g = Color.green(color1) * inverseRatio + Color.green(color2) * ratio;
        float b = Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio;
        return Color.rgb((int) r, (int) g, (int) b);
    }

    public static int withAlpha(int originalColor, float ratio) {

        // Ratio 0.5 gives 127, because 127.5 is truncated.
        int alpha = (int) ((ratio * 0xFF));

        // The RGB bits are kept and the alpha byte is replaced. Only the low 8 bits of alpha
        // survive, so ratio 1.5 gives 382, which is stored as 126.
        return (originalColor & 0x00FFFFFF) | (alpha << 24 & 0xFF000000);
    }
}
