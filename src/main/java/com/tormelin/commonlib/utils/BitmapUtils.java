/*
 * Static helpers for testing, recycling, rounding and rasterising bitmaps. A bitmap counts as
 * unusable when it is null or recycled, and isDrawableUnusable and roundCorners both rely on that
 * test. roundCorners reuses the single static maskPaint, clearing its transfer mode to draw the
 * mask and then setting SRC_IN again, which is the state the static initialiser leaves it in.
 */
package com.tormelin.commonlib.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {
	private static Paint maskPaint = new Paint();

	static {
		maskPaint.setAntiAlias(true);
		maskPaint.setColor(0xff424242);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	public static boolean isBitmapUnusable(Bitmap bitmap) {
		return bitmap == null || bitmap.isRecycled();
	}

	public static boolean isDrawableUnusable(Drawable d) {
		return isBitmapUnusable(extractBitmap(d));
	}

	/**
	 * Anything that is not a BitmapDrawable gives null, so isDrawableUnusable treats such
	 * drawables as unusable.
	 */
	public static Bitmap extractBitmap(Drawable d) {
		if (d != null && d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) d;
			return bd.getBitmap();
		}
		return null;
	}
	
	@SuppressLint("NewApi")
	public static void recycleIfChanged(Bitmap oldBitmap, Bitmap currentBitmap) {
		// oldBitmap is recycled unless currentBitmap is the same image, and a null or already
		// recycled oldBitmap is left alone. On older platforms, only the very same object with
		// equal size and config counts as unchanged.
		boolean needRecycle = false;

		if(oldBitmap != null) {
			if(!oldBitmap.isRecycled()) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
					// sameAs compares dimensions, config and pixel data, so a distinct copy with
					// identical pixels is also kept, and passing the same object back never
					// recycles it.
					needRecycle = currentBitmap == null || !currentBitmap.sameAs(oldBitmap);
				} else {
					if (currentBitmap != oldBitmap || oldBitmap.getWidth()!=currentBitmap.getWidth() 
							|| oldBitmap.getHeight() != currentBitmap.getHeight() || currentBitmap.getConfig().compareTo( oldBitmap.getConfig())!=0)
					{
						needRecycle = true;
					}
				}
			}
		}

		if(needRecycle )
		{
			if(!oldBitmap.isRecycled())
			{
				oldBitmap.recycle();
			}
		}
	}
	
	public static Bitmap roundCorners(Bitmap bitmap, int radius) {
		Bitmap roundedBitmap = null;
		try {
			if (!BitmapUtils.isBitmapUnusable(bitmap)) {
				// The output is always ARGB_8888 so that the areas outside the rounded rectangle
				// can be transparent.
				roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				maskPaint.setXfermode(null);
				Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				RectF rectF = new RectF(rect);
				Canvas canvas = new Canvas(roundedBitmap);
				canvas.drawARGB(0, 0, 0, 0);
				// Draws the opaque rounded mask first; SRC_IN then keeps the source bitmap's
				// pixels only where the mask has coverage, which clips the corners.
				canvas.drawRoundRect(rectF, radius, radius, maskPaint);
				maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, maskPaint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns null when the input is unusable or drawing fails. The input bitmap is never
		// recycled here.
		return roundedBitmap;
	}

	/**
	 * return null when the drawable is null or has no intrinsic size
	 * */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if(drawable == null) {
			return null;
		}
		int height = drawable.getIntrinsicHeight();
		int width = drawable.getIntrinsicWidth();
		if (width <= 0 || height <= 0) {
			return null;
		}
		// Opaque drawables get RGB_565 to save memory; anything else keeps alpha. An intrinsic
		// size of zero or less, as colour drawables report, gives null above.
		Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The drawable keeps these bounds after the call, since setBounds changes its own state.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
	
}
