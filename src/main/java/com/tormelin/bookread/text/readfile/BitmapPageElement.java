/*
 * Places the reward bitmap from ReadSettings as a tappable element in the page's text flow,
 * centered horizontally on the typesetter width. layout fixes its vertical position and height,
 * draw2 paints it at half opacity while pressed, and a click sends the chapter reward event. The
 * copy constructor shares the bitmap but gives the copy its own bounds rectangle.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.TextViewerReceiver;
import com.tormelin.bookread.text.textpanel.Typesetter;
import com.tormelin.bookread.util.UiUtils;

public class BitmapPageElement extends BaseTextElement implements PageElement, TouchHandler {
	private static boolean enabled = true;
	private Bitmap bitmap;
	private float top;
	private float bottom;
	/**
	 * Stays 0 until layout has run.
	 */
	private float height = 0;
	RectF bounds;

	public BitmapPageElement(BitmapPageElement bitmapPageElement) {
		super(bitmapPageElement);
		this.bitmap = bitmapPageElement.bitmap;
		this.top = bitmapPageElement.top;
		this.bottom = bitmapPageElement.bottom;
		this.height = bitmapPageElement.height;
		this.bounds = new RectF(bitmapPageElement.bounds);
	}

	public BitmapPageElement(StringBuffer buffer, Typesetter typesetter) {
		super(buffer);

		this.bitmap =  ReadSettings.getInstance().getRewardBitmap();
		this.bounds = new RectF();

		int width = typesetter.getWidth();
		// Integer division centers the image: a 1080-pixel width and a 300-pixel bitmap give left
		// 390 and right 690.
		bounds.left = (width - bitmap.getWidth()) / 2;
		bounds.right = (width + bitmap.getWidth()) / 2;
	}


	@Override
	public float getContentHeight() {
		return height;
	}

	@Override
	public float getWidthValue() {
		return top;
	}

	@Override
	public float layout(float width, float top, int paintIndex) {
		this.top = top;
		bounds.top = top;
		bounds.bottom = top +  bitmap.getHeight();
		bottom = bounds.bottom + UiUtils.densityDipToPx(10.0F);
		height = bottom - this.top;
		return bottom;
	}

	@Override
	public void draw2(Canvas canvas, Paint paint) {
		if (!isOnScreen())
			return;

		// The paint's alpha is saved and restored so a pressed draw does not leave the shared
		// paint at half opacity.
		int oldAlpha = paint.getAlpha();
		paint.setDither(true);
		if (isPressed())
			paint.setAlpha(128);

		canvas.drawBitmap(bitmap, this.bounds.left, this.bounds.top, paint);
		paint.setAlpha(oldAlpha);
	}

	@Override
	public boolean isYInRange(int paintIndex, float y) {
		// The vertical range includes the spacing below the image, while hitTest accepts only
		// points inside the image itself.
		return y >= top && y <= bottom;
	}

	@Override
	protected void onPress() {
		refreshState();
		TextViewerReceiver.sendInvalidate();
	}

	@Override
	protected void onRelease() {
		refreshState();
		TextViewerReceiver.sendInvalidate();
	}

	@Override
	protected void onClick() {
		TextViewerReceiver.sendChapterReward();
	}

	@Override
	protected boolean hitTest(float fakeX, float fakeY) {
		return bounds.contains(fakeX, fakeY);
	}
}
