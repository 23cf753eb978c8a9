/*
 * Draws a bitmap into a stored destination rectangle, either as a plain scaled bitmap when the
 * corner radius is zero or as a rounded rectangle filled by a clamped BitmapShader. The shader is
 * built lazily on the first rounded draw and then reused; changing the radius or the bounds drops
 * it so the next draw rebuilds it.
 */
package pl.droidsonroids.gif.b;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.ag;
import androidx.annotation.r;

/**
 * {@link BitmapShader} rounded rectangle drawer.
 */
public class a implements b {

    private final RectF c = new RectF();

    private float a;
    private Shader b;

    /**
     * @param radius 圆角半径, less than 0 will be treated as 0
     */
    public a(@r(a = 0.0) float radius) {
        b(radius);
    }

    public void a(@r(a = 0.0) float radius) {
        b(radius);
    }

    private void b(@r(a = 0.0) float radius) {
        radius = Math.max(0, radius);
        // Only a real change drops the cached shader, and a negative radius such as -3 is first
        // clamped to 0.
        if (radius != a) {
            a = radius;
            b = null;
        }
    }

    @r(a = 0.0)
    public float a() {
        return a;
    }

    @ag
    public RectF b() {
        return c;
    }

    @Override
    public void a(Rect bounds) {
        c.set(bounds);
        b = null;
    }

    @Override
    public void a(Canvas canvas, Paint paint, Bitmap bitmap) {
        if (a == 0f) {
            canvas.drawBitmap(bitmap, null, c, paint);
        } else {
            if (b == null) {
                b = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.setTranslate(c.left, c.top);
                // Translate then pre-scale maps the bitmap onto c: a 100x50 bitmap in a 200x100
                // rect at (10,20) is scaled by 2 and shifted to (10,20).
                matrix.preScale(c.width() / bitmap.getWidth(), c.height() / bitmap.getHeight());
                b.setLocalMatrix(matrix);
            }
            paint.setShader(b);
            canvas.drawRoundRect(c, a, a, paint);
        }
    }
}
