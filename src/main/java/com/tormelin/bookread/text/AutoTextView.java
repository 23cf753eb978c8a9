/*
 * Rewraps the view's own text on its first draw by measuring it character by character against the
 * view width, keeps at most a line limit, and ends the last kept line with "..." when the text
 * overflows, then sets the result back as its text. The limit comes from setMaxLines when that
 * value is not 1, and otherwise from the view height divided by the line height. A flag makes the
 * rewrite run once per instance, so text set later is drawn as given.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

public class AutoTextView extends TextView {
    /**
     * Set on the first draw before any measuring, so every later onDraw skips straight to the
     * normal TextView drawing.
     */
    private boolean truncated = false;
    /**
     * Mirrors the value passed to setMaxLines; the default of 1 means the line count is derived
     * from the height instead.
     */
    private int maxLines = 1;
    private String ellipsis ="...";
    public AutoTextView(Context context) {
        super(context);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!truncated) {
            truncated = true;

            String value = super.getText().toString();
            Paint paint = super.getPaint();
            float width = super.getWidth();
            int length = value.length();
            // Integer division: a height of 300 with a line height of 40 gives 7 lines.
            int maxLine = super.getHeight() / super.getLineHeight();
            if (maxLines != 1) {
                maxLine = maxLines;
            }
            super.setMaxLines(maxLine);
            ArrayList<String> lines = new ArrayList<String>();
            // start is the first character of the line being built; i is the exclusive end of the
            // span measured so far.
            int start = 0, i = 1;
            while (start < length) {
                int i1 = i - 1;
                String s = value.substring(i1, i);
                // A newline closes the current line without including itself, and start jumps past
                // it.
                if (s.equals("\n")) {
                    lines.add(value.substring(start, i1));
                    start = i++;
                } else if (paint.measureText(value, start, i) > width) {
                    lines.add(value.substring(start, i1));
                    start = i1;
                } else {
                    // The final line is added only when the span reaches the end of the text and
                    // still fits.
                    if (i == length) {
                        lines.add(value.substring(start, i));
                        break;
                    }
                    ++i;
                }
            }
            StringBuffer buff = new StringBuffer();
            if (lines.size() <= maxLine) {
                for (int k = 0; k < lines.size(); k++) {
                    buff.append(k == 0 ? "" : "\n").append(lines.get(k));
                }
            } else {
                for (int j = 0; j < maxLine; j++) {
                    if (j == maxLine - 1) {
                        String temp = "";
                        // When the last kept line plus "..." fits, it is used as is; otherwise
                        // characters are dropped from its end.
                        if ((paint.measureText(lines.get(j) + ellipsis) <= width)) {
                            temp = lines.get(j) + ellipsis;
                        } else {
                            // n grows until the first n characters plus "..." are too wide, and
                            // then n - 1 characters are kept, so the shortened line plus "..."
                            // always fits the width.
                            int n = 1;
                            while (lines.get(j).length() > 0) {
                                String ts = lines.get(j).substring(0, n) + ellipsis;
                                if (paint.measureText(ts) > width) {
                                    temp = lines.get(j).substring(0, n - 1) + ellipsis;
                                    break;
                                }
                                n++;
                            }
                        }
                        lines.set(j, temp);
                    }

                    buff.append(j == 0 ? "" : "\n").append(lines.get(j));
                }
            }
            super.setText(buff.toString());
        }
        super.onDraw(canvas);
    }
}
