/*
 * Chapter title line drawn with a decorative bitmap to its left. The constructor shifts every
 * measured character width by one offset taken from the layout metrics. layout lifts the text 15dp
 * and places a 30dp-wide box ending at the first character, spanning two thirds of 30dp above the
 * given y and one third below.
 */
package com.tormelin.bookread.text.textline;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tormelin.bookread.R;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.text.textpanel.TextLayout;

public class TitleDecorLine extends TextLine {
	RectF decorRect;
	Bitmap decorBitmap;
	float titleStartX;
	float lineY;

	public TitleDecorLine(TextLayout textLayout, String str, float space) {
		super(textLayout, str, space);

		int size = str.length();
		// The same offset is added to every width; it depends on the first and last widths, so the
		// string must be non-empty.
		float realTextWidth = charWidths[size - 1] - charWidths[0] + textSize;
		float layoutOffset = layoutMetrics.top - layoutMetrics.bottom;
		float offset = layoutOffset - realTextWidth - charWidths[0];
		for (int i = 0; i < size; i++) {
			charWidths[i] += offset;
		}

		decorRect = new RectF();

		Resources res = LocalViewCacheManager.getContext().getResources();
		decorBitmap = BitmapFactory.decodeResource(res, R.drawable.title_left_bg);
	}

	@Override
	public float layout(float x, float y, int width) {
		lineY = y;
		y = super.layout(x, y - UiUtils.densityDipToPx(15), width);
		titleStartX = charPositions[0];
		decorRect.set(titleStartX - UiUtils.densityDipToPx(30), lineY - UiUtils.densityDipToPx(30) * 2 / 3, titleStartX, lineY + UiUtils.densityDipToPx(30) / 3);
		// Returns the lower of the text bottom and the decoration bottom, so the next element
		// clears both.
		return Math.max(y, lineY + UiUtils.densityDipToPx(30) / 3);
	}

	@Override
	public void draw2(Canvas c, Paint paint) {
		super.draw2(c, paint);
		float textSizeOld = paint.getTextSize();
		int colorOld = paint.getColor();
		paint.setTextSize(textSize);
		// The bitmap is drawn with the paint color at 0.7 alpha; text size and color are restored
		// afterwards.
		paint.setColor(blendAlpha(0.7f, paint));
		c.drawBitmap(decorBitmap, null, decorRect, paint);
		paint.setTextSize(textSizeOld);
		paint.setColor(colorOld);
	}

	@Override
	public int getCharCount() {
		return 1;
	}

}
