/*
 * Draws a magnifier: a content bitmap clipped to a rounded-rectangle path, then overlaid with a
 * semi-transparent frame bitmap. setZoomBitmap must come before setMagnifierDown, which reads the
 * frame size. onAttachedToWindow puts the view on a software layer.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.util.UiUtils;

import java.lang.reflect.Field;

public class ZoomView extends View {

	private Bitmap contentBitmap;
	private Bitmap zoomBitmap;
	private boolean magnifierDown=true;//放大镜放大区域是下面还是上面
	private Paint paint;
	public ZoomView(Context context) {
		super(context);
		paint=new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff008000);
		paint.setStyle(Paint.Style.STROKE);

		clipPath = new Path();
	}
	
	public void setZoomBitmap(Bitmap bitmap){
		zoomBitmap = bitmap;
		// Each call adds another rounded contour to clipPath. Under the default winding fill, with
		// clockwise contours, the clip is the union of all of them. This one is inset 3dp left and
		// top, 5dp right and 13dp bottom.
		clipPath.addRoundRect(new RectF(UiUtils.roundDipToPx(3),
				UiUtils.roundDipToPx(3),
				zoomBitmap.getWidth() - UiUtils.roundDipToPx(5),
				zoomBitmap.getHeight() - UiUtils.roundDipToPx(13)),
				5, 5, Path.Direction.CW);
	}

	public void setContentBitmap(Bitmap bitmap){
		this.contentBitmap=bitmap;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// 把放大内容裁剪成放大镜的形状
			canvas.save();
			canvas.clipPath(clipPath);
			paint.setAlpha(255);
			if(contentBitmap!=null && !contentBitmap.isRecycled()){
				if (magnifierDown) {
					// True draws the content 5dp from the top; false draws it 16dp down.
					canvas.drawBitmap(contentBitmap,
							UiUtils.roundDipToPx(5), UiUtils.roundDipToPx(5), paint);
				} else {
					canvas.drawBitmap(contentBitmap,
							UiUtils.roundDipToPx(5), UiUtils.roundDipToPx(16), paint);
				}

			}
			// Restoring removes the clip, so the frame bitmap covers the whole view at alpha 220.
			canvas.restore();

			paint.setAlpha(220);
			if(zoomBitmap!=null && !zoomBitmap.isRecycled()){
				canvas.drawBitmap(zoomBitmap, 0, 0, paint);
			}
		} catch (Exception e) {
			Logger.debug(e);
		}
	}

	/**
	 * 放大镜方向
	 * @param magnifierDown
	 */
	public void setMagnifierDown(boolean magnifierDown) {
		this.magnifierDown = magnifierDown;
		// Needs zoomBitmap already set. It adds a larger rectangle, inset 3dp right and 9dp
		// bottom, to the existing path.
		clipPath.addRoundRect(new RectF(UiUtils.roundDipToPx(3),
				UiUtils.roundDipToPx(3),
				zoomBitmap.getWidth() - UiUtils.roundDipToPx(3),
				zoomBitmap.getHeight() - UiUtils.roundDipToPx(9)),
				5, 5, Path.Direction.CW);
	}

	private Path clipPath;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		UiUtils.setLayerType(this, View.LAYER_TYPE_SOFTWARE);
		try {
			// Sets private attach-info fields by reflection to report no hardware acceleration and
			// no hardware renderer. If the fields are absent, the exception is only logged.
			Field declaredField = View.class.getDeclaredField("mAttachInfo");
			declaredField.setAccessible(true);
			Object attachInfoObj = declaredField.get(this);
			Class<?> aClass = Class.forName("android.view.View$AttachInfo");
			Field hardwareAcceleratedField = aClass.getDeclaredField("mHardwareAccelerated");
			hardwareAcceleratedField.setAccessible(true);
			hardwareAcceleratedField.setBoolean(attachInfoObj, false);

			Field hardwareRenderer = aClass.getDeclaredField("mHardwareRenderer");
			hardwareRenderer.setAccessible(true);
			hardwareRenderer.set(attachInfoObj, null);
		} catch (Exception e) {
			Logger.debug(e);
		}
	}
}
