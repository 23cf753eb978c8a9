/*
 * Hides and shows the soft keyboard and measures how many lines a TextView's text would take at a
 * given width. getLineCount2 builds a StaticLayout from the view's own text, paint, spacing and
 * padding settings, using StaticLayout.Builder on API 23 and up and the older constructor below
 * that, then reads the layout's line count.
 */
package com.tormelin.commonlib.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.tormelin.commonlib.AppConfig;

public class KeyboardUtils {
    /**
     * 隐藏虚拟键盘
     */
    public static void hideKeyboard(View view) {
        // Uses the application context for the service, so any attached view works; flags 0 means
        // HIDE_NOT_ALWAYS is not set, unlike the Activity overload.
        InputMethodManager imm = (InputMethodManager) AppConfig.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when nothing in the activity has focus.
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        // HIDE_NOT_ALWAYS leaves the keyboard up when it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyboard(final View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) AppConfig.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is only requested when the input method is already accepting text; with no
        // active input connection the call does nothing.
        boolean isInputActivie = imm.isAcceptingText();
        if (isInputActivie) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }


    /**
     * 按给定宽度计算文本的行数
     */
    public static int getLineCount2(TextView textView, int screenWidth) {

        // Padding, including compound drawables, is taken off the given width, e.g. 1080 with 40
        // on the left and 40 on the right leaves 1000 px for text.
        int targetWidth = screenWidth - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        StaticLayout layout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout = buildStaticLayoutApi23(textView, targetWidth);
        } else {
            layout = buildStaticLayout(textView, targetWidth);
        }
        return layout.getLineCount();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(Build.VERSION_CODES.M)
    private static StaticLayout buildStaticLayoutApi23(TextView textView, int targetWidth) {
        // Copies the TextView's settings so the count matches what the view would lay out; a
        // maxLines of -1 is turned into Integer.MAX_VALUE, so no line limit applies.
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(textView.getText(), 0, textView.getText().length(), textView.getPaint(), targetWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding())
                .setBreakStrategy(textView.getBreakStrategy())
                .setHyphenationFrequency(textView.getHyphenationFrequency())
                .setMaxLines(textView.getMaxLines() == -1 ? Integer.MAX_VALUE : textView.getMaxLines());

        // setJustificationMode exists only from API 26, hence the extra check inside the API 23
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setJustificationMode(textView.getJustificationMode());
        }

        // Ellipsizing is copied only when the view has an ellipsize mode and no KeyListener, and
        // it uses the full target width.
        if (textView.getEllipsize() != null && textView.getKeyListener() == null) {
            builder.setEllipsize(textView.getEllipsize()).setEllipsizedWidth(targetWidth);
        }

        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static StaticLayout buildStaticLayout(TextView textView, int targetWidth) {
        // Takes the spacing multiplier before the extra spacing, as this constructor expects.
        // Break strategy, hyphenation, max lines and justification are not passed, so counts can
        // differ from the API 23 path.
        return new StaticLayout(textView.getText(), 0, textView.getText().length(), textView.getPaint(), targetWidth,
                Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(),
                textView.getIncludeFontPadding(), textView.getEllipsize(), targetWidth);
    }


}
