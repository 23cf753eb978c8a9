/*
 * Fills its whole canvas with one ARGB colour; setColor stores the four components and invalidates
 * the view so the next draw uses them, and until it is called all four are 0.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class OutKeepLayer extends View {

    private int alpha;
    private int red;
    private int green;
    private int blue;

    public OutKeepLayer(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawARGB(alpha, red, green, blue);
    }

    public void setColor(int alpha, int r, int g, int b) {
        this.alpha = alpha;
        red = r;
        green = g;
        blue = b;
        invalidate();
    }
}
