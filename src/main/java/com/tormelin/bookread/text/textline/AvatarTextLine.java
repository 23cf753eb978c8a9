/*
 * Text line that keeps room above its text for a name and draws a round avatar image to the left
 * of it. layout places the text below the name area and derives the avatar box from the first
 * laid-out character; draw2 clips the bitmap to an oval, when one is present, before drawing the
 * text.
 */
package com.tormelin.bookread.text.textline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.tormelin.bookread.R;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.text.readfile.AuthorNoteBlock;
import com.tormelin.bookread.text.textpanel.TextLayout;

public class AvatarTextLine extends TextLine {
	RectF avatarRect;
	private Bitmap avatarBitmap;
	private AuthorNoteBlock readStyle;
	public boolean selected = false;
	private final String userName;

	public AvatarTextLine(TextLayout textLayout, String text, String userName, float space) {
		super(textLayout, text, space);
		this.userName = userName;
		avatarRect = new RectF();
	}

	@Override
	public float layout(float x, float y, int width) {
		selected = false;
		// Text starts one nameLayout dimension below y, and the avatar box is then placed
		// headWidthWithGap to the left of the first character's x, 10dp below y.
		float top = super.layout(x, LocalViewCacheManager.getContext().getResources().getDimension(R.dimen.nameLayout) + y, width);
		x = charPositions[0] - AuthorNoteBlock.headWidthWithGap;
		float avatarTop = UiUtils.densityDipToPx(10) + y;
		avatarRect.set(x, avatarTop, x + AuthorNoteBlock.userHeadWidth, avatarTop + AuthorNoteBlock.headWidthCopy);
		// Returns whichever is further down, the text bottom or y plus the avatar height, so a
		// short line still leaves room for the avatar.
		return Math.max(y + AuthorNoteBlock.headWidthCopy, top);
	}

	@Override
	public void draw2(Canvas c, Paint paint) {
		if (avatarBitmap != null) {
			// clip the avatar bitmap to a circle
			int layId = c.saveLayer(avatarRect, null, Canvas.ALL_SAVE_FLAG);
			c.drawOval(avatarRect, paint);
			// SRC_IN keeps the bitmap only where the oval was painted in this layer; restoring the
			// layer composites the result, and the xfermode is cleared so later drawing with this
			// paint is normal.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			c.drawBitmap(avatarBitmap, null, avatarRect, paint);
			c.restoreToCount(layId);
			paint.setXfermode(null);
		}
		super.draw2(c, paint);
	}

	public void setReadStyle(AuthorNoteBlock readStyle) {
		this.readStyle = readStyle;
	}

	@Override
	public int getCharCount() {
		return 1;
	}

}
