/*
 * A BitmapDrawable that can load its bitmap from a file path, optionally resizing it and rounding
 * its corners. It draws nothing once its bitmap is null or recycled. The file-path constructor
 * hands decodeScaledBitmap's result straight to the superclass, so a failed decode leaves the
 * drawable with a null bitmap instead of throwing. The other constructors only forward to
 * BitmapDrawable.
 */
package com.tormelin.commonlib.smiley;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.tormelin.commonlib.utils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScaledBitmapDrawable extends BitmapDrawable {
	public ScaledBitmapDrawable() {
		super();
	}

	public ScaledBitmapDrawable(Bitmap bitmap) {
		super(bitmap);
	}

	public ScaledBitmapDrawable(InputStream is) {
		super(is);
	}

	public ScaledBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public ScaledBitmapDrawable(Resources res, InputStream is) {
		super(res, is);
	}

	public ScaledBitmapDrawable(Resources res, String filepath) {
		super(res, filepath);
	}

	public ScaledBitmapDrawable(Resources res) {
		super(res);
	}

	/**
	 * dx and dy are the target width and height; if either is zero or less, the decoded size is
	 * kept. A round value of zero or less keeps square corners.
	 */
	public ScaledBitmapDrawable(String filepath, int dx, int dy, int round) {
		super(decodeScaledBitmap(filepath, dx, dy, round));
	}

	private static Bitmap decodeScaledBitmap(String filepath, int w, int h,
											 int round) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores no alpha, but roundCorners draws into a new ARGB_8888 bitmap, so rounded
		// corners can still be transparent.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;// 同时设置才会有效
		options.inInputShareable = true;
		InputStream inTmp = null;
		try {
			inTmp = new FileInputStream(new File(filepath));
			Bitmap bitmap = BitmapFactory.decodeStream(inTmp, null, options);

			try {
				Bitmap newBitmap;
				// Scales only when both targets are positive and differ from the decoded size. For
				// example, a 100x80 file with w=50 and h=50 becomes 50x50, and recycleIfChanged
				// then frees the 100x80 decode.
				if (w > 0 && h > 0 && (bitmap.getHeight() != h || bitmap.getWidth() != w)) {
					newBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
					BitmapUtils.recycleIfChanged(bitmap, newBitmap);
				} else {
					newBitmap = bitmap;
				}
				if (round > 0) {
					// roundCorners returns a new bitmap, so the intermediate is recycled here; if
					// rounding fails, its null result is what gets returned.
					bitmap = BitmapUtils.roundCorners(newBitmap, round);
					newBitmap.recycle();
				} else {
					bitmap = newBitmap;
				}
			} catch (Exception e) {
				// A failure while scaling returns whatever bitmap holds at that point, which may
				// still be the unscaled decode.
				e.printStackTrace();
			}

			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inTmp != null) {
				try {
					inTmp.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			// Drawing a recycled bitmap throws, so a null or recycled bitmap draws nothing.
			if(!BitmapUtils.isBitmapUnusable(getBitmap())) {
				super.draw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
