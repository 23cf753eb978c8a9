/*
 * Keeps one shared, pre-rendered page background bitmap for the reader and draws it onto page
 * canvases. layoutPage or setPageSize fix the size, and createPageBitmap builds an RGB_565 bitmap
 * of that size, which drawBackground paints with a solid color or a tiled or stretched image, plus
 * optional book box edges. The background image is cached by its path, and a cropped copy is built
 * lazily and discarded whenever the layout changes. Only the activity recorded by the last
 * layoutPage can release everything through recycle, which also drops the singleton so the next
 * getInstance starts fresh.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.setting.ReadSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReadBackgroundManager
{
	/**
	 * 页面总高度
	 */
	private int viewHeight;
	/**
	 * 页面总宽度
	 */
	private int viewWidth;
	
	/**
	 * Hash code of the activity that last called layoutPage; recycle ignores calls from any other
	 * activity.
	 */
	private int ownerHash=0;
	
	private BitmapDrawable boxDrawable;
	
	private Bitmap rightBoxBitmap;
	
	private Bitmap pageBitmap;
	
	private Bitmap backgroundBitmap;
	private String backgroundPath;
	private Bitmap croppedBitmap;
	
	private static ReadBackgroundManager instance;

	private ReadBackgroundManager()
	{
	}
	
	public synchronized static ReadBackgroundManager getInstance()
	{
		if (instance == null)
			instance = new ReadBackgroundManager();
		return instance;
	}
	
	public void recycle(Activity activity)
	{
		// Returns without releasing anything unless the caller is the activity that last called
		// layoutPage.
		if(activity.hashCode()!=ownerHash)
			return;		
		onActivityChanged(activity);
		if (!BitmapUtils.isNullOrRecycled(rightBoxBitmap))
		{
			rightBoxBitmap.recycle();
			rightBoxBitmap=null;
		}
		if (!BitmapUtils.isNullOrRecycled(backgroundBitmap))
		{
			backgroundBitmap.recycle();
			backgroundBitmap=null;
		}
		
		if (!BitmapUtils.isNullOrRecycled(pageBitmap))
		{
			pageBitmap.recycle();
			pageBitmap=null;
		}
		
		if (!BitmapUtils.isNullOrRecycled(croppedBitmap))
		{
			croppedBitmap.recycle();
			croppedBitmap=null;
		}
		
		instance = null;
	}

	public void onActivityChanged(Activity activity)
	{
	}
	
	public void layoutPage(Activity activity,int w,int h)
	{
		viewWidth = w;
		viewHeight = h;
		ownerHash = activity.hashCode();
		// The page bitmap is kept when it is live and already w by h. Otherwise it is recycled and
		// rebuilt, and if creation fails (size not positive or out of memory) layout stops without
		// drawing.
		if (BitmapUtils.isNullOrRecycled(pageBitmap) || pageBitmap.getHeight() != h || pageBitmap.getWidth() != w) {
			BitmapUtils.recycleBitmap(pageBitmap);
			pageBitmap = null;
			pageBitmap = createPageBitmap();
			if (pageBitmap == null) {
				return;
			}
			pageBitmap.eraseColor(Color.WHITE);
		}
		// Runs on every layout, so a kept bitmap is repainted with the current settings.
		drawBackground(w,h);
		
		//变化后，去掉缓存，下次实时重新生成
		if (!BitmapUtils.isNullOrRecycled(croppedBitmap))
		{
			croppedBitmap.recycle();
			croppedBitmap=null;
		}
	}
	
	/**
	 * 绘制背景，包括背景图和书盒
	 * @param w
	 * @param h
	 */
	private void drawBackground(int w, int h)
	{
		Canvas canvas=new Canvas(pageBitmap);
		// Mode 2 fills the page with the configured color; any other mode uses the background
		// image.
		if(ReadSettings.getInstance().getBackgroundMode()==2)
		{
			pageBitmap.eraseColor(ReadSettings.getInstance().getBackgroundColor());
		}else {
			backgroundBitmap = loadBackgroundImage(LocalViewCacheManager.getContext());
			
			if (!BitmapUtils.isNullOrRecycled(backgroundBitmap))
			{
				drawTiledBitmap(canvas,
						backgroundBitmap,
						w, h, null);
			}
		}
		
		//绘制书盒
		if (ReadSettings.getInstance().getBookBoxMode()==1&&ReadSettings.getInstance().isBookBoxEnabled())
		{
			// Box edges are drawn only in box mode 1 with the box enabled, and always in the
			// upright layout (hori false).
			drawLeftBox(canvas, false);
			drawRightBox(canvas, false);
		}
	}
	
	public Bitmap getCroppedPage()
	{
		// Built once and reused until layoutPage, setPageSize, releaseCache or recycle clears it.
		// createPageBitmap returns the live page bitmap itself when one exists, so the crop is
		// taken from the page with its background already drawn.
		if(BitmapUtils.isNullOrRecycled(croppedBitmap) )
		{
			Bitmap bitmap=createPageBitmap();
			if(bitmap!=null)
			{
				boolean hasBox=ReadSettings.getInstance().getBookBoxMode()!=0&&ReadSettings.getInstance().isBookBoxEnabled();
				// With a box shown, the same inset derived from getBoxPadding() is removed from
				// each edge. For example, an inset of 20 on a 1080-wide page gives a 1040-wide
				// crop starting at x 20.
				int leftCorp=hasBox?PageTurnHelper.subtractShadowInset(PageTurnHelper.getBoxPadding().left):0;
				int rightCorp=hasBox?PageTurnHelper.subtractShadowInset(PageTurnHelper.getBoxPadding().left):0;
				croppedBitmap=Bitmap.createBitmap(bitmap, leftCorp, 0, bitmap.getWidth()-leftCorp-rightCorp, bitmap.getHeight()) ;
			}
		}
		return croppedBitmap;
	}

	/**
	 * 绘制左侧书盒
	 * @param canvas
	 * @param hori 是否横屏显示
	 */
	private void drawLeftBox(Canvas canvas,boolean hori) {
		Bitmap bmp=hori? BitmapFactory.decodeResource(LocalViewCacheManager.getContext().getResources(), R.drawable.bookbox_hori_left)
		:BitmapFactory.decodeResource(LocalViewCacheManager.getContext().getResources(), R.drawable.bookbox_left);
		canvas.save();

		// The destination keeps the image's own width but stretches it to the full canvas height;
		// in the rotated case the height becomes the canvas width.
		RectF dst=new RectF(0, 0, bmp.getWidth(),canvas.getHeight());
		
		if(hori){
			canvas.rotate(90, canvas.getWidth() / 2, canvas.getWidth() / 2);
			dst.bottom=canvas.getWidth();
		}
		canvas.drawBitmap(bmp, null, dst, null);
		canvas.restore();
	}
	
	/**
	 * 绘制右侧书盒
	 * @param canvas
	 * @param hori 是否横屏显示
	 */
	private void drawRightBox(Canvas canvas,boolean hori) {
		// The right box image is decoded on first use and reused until it is recycled.
		if(BitmapUtils.isNullOrRecycled(rightBoxBitmap))
			rightBoxBitmap=BitmapFactory.decodeResource(LocalViewCacheManager.getContext().getResources(), R.drawable.bookbox_right);
		canvas.save();

		// Anchors the image to the right edge. On a 1080-wide canvas with a 60-pixel image, the
		// box spans x 1020 to 1080 over the full height.
		RectF dst=new RectF(canvas.getWidth()-rightBoxBitmap.getWidth(), 0,canvas.getWidth(),canvas.getHeight());
		
		if(hori){
			canvas.rotate(90, canvas.getWidth() / 2, canvas.getWidth() / 2);
			dst.left=canvas.getHeight()-rightBoxBitmap.getWidth();
			dst.right=canvas.getHeight();
			dst.bottom=canvas.getWidth();
		}
		canvas.drawBitmap(rightBoxBitmap, null, dst, null);
		canvas.restore();
	}
	
	/**
	 * 将页面图绘制到画布上
	 */
	public void drawPage(Canvas canvas) {
		if (!BitmapUtils.isNullOrRecycled(pageBitmap)) {
			canvas.drawBitmap(pageBitmap, 0, 0, null);
		}
	}
	
	public void drawPageRect(Canvas canvas,Rect rect) {
		if (!BitmapUtils.isNullOrRecycled(pageBitmap)) {
			// The same rect serves as source and destination, so only that region of the page is
			// copied, at the same position.
			canvas.drawBitmap(pageBitmap, rect,rect, null);
		}
	}
	
	/**
	 * 生成页面图
	 */
	private Bitmap createPageBitmap() {
		// Returns the existing live bitmap unchanged, so a caller wanting a new size must recycle
		// pageBitmap first, as layoutPage and setPageSize do.
		if (!BitmapUtils.isNullOrRecycled(pageBitmap)) {
			return pageBitmap;
		}

		if (viewWidth > 0 && viewHeight > 0) {
			try {
				// RGB_565 uses two bytes per pixel and has no alpha. On OutOfMemoryError, one
				// retry follows a GC request; a second failure leaves pageBitmap null.
				pageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
				try {
					pageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
				} catch (OutOfMemoryError e2) {
					e2.printStackTrace();
				}
			}
			if (pageBitmap == null) {
				return null;
			}
			pageBitmap.eraseColor(Color.WHITE);
			// drawBackground builds its canvas from the pageBitmap field, so the field must be
			// assigned before this call.
			drawBackground(viewWidth,viewHeight);
			return pageBitmap;
		} else {
			return null;
		}

	}
	
	/**
	 * 绘制背景图片
	 * @param context
	 * @param canvas
	 * @param bmp
	 * @param w
	 * @param h
	 * @param paint
	 */
	public void drawBackgroundImage(Context context,Canvas canvas, Bitmap bmp,
			int w, int h, Paint paint) {
		drawTiledBitmap(canvas, bmp, w, h, paint);
	}
	
	/**
	 * 绘制平铺类型的Bitmap
	 * @param canvas  Canvas画布
	 * @param bitmap  需要平铺的位图
	 * @param width   需要平铺的画布宽度
	 * @param height  需要平铺的画布高度
	 */
	public void drawTiledBitmap(Canvas canvas,Bitmap bitmap, int width, int height,Paint paint) {
		if (canvas == null || bitmap == null) {
			return;
		}
		// The image at the default asset path is stretched over the whole canvas; every other
		// image is tiled at its natural size.
		if (isDefaultImageBackground()){
			canvas.drawBitmap(bitmap, null, new RectF(0F, 0F, (float) canvas.getWidth(),
					(float) canvas.getHeight()), paint);
		}else{
			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();
			// Tile counts round up so a partial tile covers the last strip. Width 1080 with
			// 256-pixel tiles gives 4 remainder 56, so 5 columns.
			int widthCount = width % bmpWidth == 0 ? width / bmpWidth : width / bmpWidth + 1;
			int heightCount = height % bmpHeight == 0 ? height / bmpHeight : height / bmpHeight + 1;
			for (int yIndex = 0; yIndex < heightCount; yIndex++) {
				for (int xIndex = 0; xIndex < widthCount; xIndex++) {
					canvas.drawBitmap(bitmap, xIndex * bmpWidth, yIndex * bmpHeight, paint);
				}
			}
		}
		
	}
	
	public Bitmap loadBackgroundImage(Context context) {
		final String bgImageName = ReadSettings.getInstance().getBackgroundImagePath();
		
		//如果新的一样就不要反复加载
		if(backgroundPath!=null&&backgroundPath.equals(bgImageName)&&backgroundBitmap!=null
				&&!backgroundBitmap.isRecycled())
		{
			return backgroundBitmap;
		}
		
		InputStream is = null;
		try {
			// A path containing the custom image folder is read as a file; any other path is
			// opened from the app's assets.
			if (bgImageName.contains("/smiley_image/Custom/")) {
				is = new FileInputStream(new File(bgImageName));
			} else {
				is = context.getAssets().open(bgImageName);
			}
			// The old bitmap is recycled only after the new stream has opened. A missing file or
			// asset therefore leaves the previous bitmap and path in place, and that bitmap is
			// returned.
			if (backgroundBitmap != null&&!BitmapUtils.isNullOrRecycled(backgroundBitmap)) {
				backgroundBitmap.recycle();
				backgroundBitmap=null;
			}
			// If decoding yields null, the path is still recorded, but the cache check also needs
			// a live bitmap, so the next call with that path tries again.
			backgroundBitmap = BitmapFactory.decodeStream(is);
			backgroundPath=bgImageName;			
		} catch (Throwable e) {
			Logger.error(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return backgroundBitmap;
	}
	public boolean isDefaultImageBackground(){
		if("TextBackImage/1/image.jpg".equals(ReadSettings.getInstance().getBackgroundImagePath()))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Ignores sizes that are not positive or are unchanged; otherwise drops both cached bitmaps
	 * and builds a new page at the new size.
	 */
	public void setPageSize(int width,int height) {
		if(width>0&&height>0){
			if (viewWidth != width || viewHeight != height)
			{
				viewWidth = width;
				viewHeight = height;
				releaseCache();
				pageBitmap =createPageBitmap();
			}
		}
	}
	
	public void releaseCache()
	{
		BitmapUtils.recycleBitmap(pageBitmap);
		pageBitmap = null;
		if (croppedBitmap!= null&&!BitmapUtils.isNullOrRecycled(croppedBitmap)) {
			croppedBitmap.recycle();
			croppedBitmap=null;
		}
	}

}
