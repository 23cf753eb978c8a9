/*
 * Supplies the geometry, cached drawing resources and debug drawing for a page-curl reading view.
 * Static methods turn a touch point, a corner anchor and a ScreenSize into curl corners, mirror
 * and reflection matrices, shadow strip rectangles, draw offsets and closed Paths. Several methods
 * share mutable static state, so results can alias. Both matrix methods return one Matrix,
 * getBoxPadding returns one Rect that calcShadowStripRect also reads, and lastTheme is shared by
 * the theme colour cache and the page background cache. Theme resources (night filter, gradient
 * sets per colour scheme, background colour) are built lazily, and setThemeChanged clears
 * lastTheme so the next theme check sees a change.
 */
package com.tormelin.bookread.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.SchemeManager;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.util.UiUtils;

import java.lang.ref.SoftReference;

/**
 * 翻页工具类
 */
public class PageTurnHelper {

	/** 
	 * 边宽
	 */
	public static final int FOLD_MARGIN = 24;

	/**
	 *  检测到是否可定角变翻页效果的阈值
	 */
	public static final int TURN_THRESHOLD = TextDraw.PAGE_TURN_THRESHOLD;

	public static final int MODE_NONE = 0;

	private static final boolean ENABLED = true;

	/**
	 * 卷页曲线的控制点
	 */
	public static class CurlPoints {

		/**
		 * Start point of a quadratic curve: buildPageCurlPath begins the lt curve here and ends
		 * the rt curve here.
		 */
		public PointF start = new PointF();

		/**
		 * Control point of the quadratic curve; the lt control point is also the pivot of
		 * calcReflectMatrix and the base of several shadow rectangles.
		 */
		public PointF control = new PointF();

		public PointF vertex = new PointF();

		/**
		 * End point of the quadratic curve; buildPageCurlPath connects each end to the touch
		 * point.
		 */
		public PointF end = new PointF();

	}

	/**
	 * Selects the frame edge along which drawBoxPart places a bitmap; shadow_middle centres the
	 * bitmap horizontally.
	 */
	public enum Rece {

		left, top, right, bottom, shadow_middle, shadow_lefe
	}

	public static final int SHADOW_ALPHA = 100;

	/**
	 * Square root of SHADOW_ALPHA, so 10.
	 */
	public static final int SHADOW_RADIUS = (int) Math.sqrt(SHADOW_ALPHA);

	/**
	 * Upper bound in pixels applied by clampShadow, converted from 10 dp once when the class
	 * loads.
	 */
	private static final int MAX_CURL_DP = UiUtils.roundDipToPx(10.0f);
	
	public static final float CURL_SCALE = 1.3f;

	/**
	 * Row-major 4x5 colour matrix: red, green and blue are each scaled by 0.55 and raised by 100
	 * on the 0-255 scale, and alpha is scaled by 0.4.
	 */
	private static final float[] NIGHT_MATRIX_VALUES = {0.55f, 0, 0, 0, 100, 0, 0.55f, 0, 0, 100, 0,
		0, 0.55f, 0, 100, 0, 0, 0, 0.4f, 0 };
	
	/**
	 * Built on first call to getNightColorFilter and then reused.
	 */
	private static ColorMatrixColorFilter nightColorFilter;
	
	/**
	 * Nine values for a 3x3 Matrix; calcReflectMatrix rewrites only entries 0, 1, 3 and 4, so the
	 * translation entries stay 0 and the last entry stays 1, keeping the matrix affine.
	 */
	private static float[] shadowMatrixValues = new float[] { 0, 0, 0, 0, 0,
		0, 0, 0, 1 };
	
	/**
	 * Gradient sets indexed by colour scheme, held softly: if the array is reclaimed,
	 * getGradientArray allocates a new one and every holder is rebuilt on demand.
	 */
	private static SoftReference<GradientHolder[]> gradientCache;

	/**
	 * One Matrix reused by calcReflectMatrix and calcMirrorMatrix; each call resets it, so a
	 * caller must finish with a returned matrix before either method runs again.
	 */
	private static Matrix sharedMatrix;

	private PageTurnHelper() {}
	
	/**
	 * 变色矩阵滤镜(夜间模式用)
	 */
	public static synchronized ColorMatrixColorFilter getNightColorFilter() {
		// Lazy creation under the class lock, so concurrent first calls build only one filter.
		if (null == nightColorFilter) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.set(NIGHT_MATRIX_VALUES);
			nightColorFilter = new ColorMatrixColorFilter(matrix);
		}
		return nightColorFilter;
	}

	/**
	 *	Matrix-ReflectMatrix(翻卷页矩阵)
	 */
	public static synchronized Matrix calcReflectMatrix(PointF f, CurlPoints lt, CurlPoints rt) {
		// Reuses the shared matrix instead of allocating one per frame; the reset clears the
		// previous caller's transform.
		if (null == sharedMatrix) {
			sharedMatrix = new Matrix();
		} else {
			sharedMatrix.reset();
		}

		// rotateRad is the length of the vector (f.x - control.x, rt.control.y - f.y); dividing by
		// it gives the cosine and sine of that vector's direction. A zero-length vector makes both
		// NaN.
		float rotateRad = (float)Math.hypot(f.x - lt.control.x, rt.control.y - f.y);
		float cosV = (f.x - lt.control.x) / rotateRad;
		float sinV = (rt.control.y - f.y) / rotateRad;

		// These four entries form a reflection across the line through the origin with direction
		// (cosV, sinV), since 1 - 2sin² equals cos² - sin². For example, cosV = 1 and sinV = 0
		// give diag(1, -1), which flips y.
		shadowMatrixValues[0] = 1 - (2 * sinV * sinV);
		shadowMatrixValues[1] = 2 * sinV * cosV;
		shadowMatrixValues[3] = shadowMatrixValues[1];
		shadowMatrixValues[4] = 1 - (2 * cosV * cosV);
		sharedMatrix.setValues(shadowMatrixValues);
		
		// preTranslate moves lt.control to the origin before reflecting, and postTranslate moves
		// it back, so the mirror line passes through the control point.
		sharedMatrix.preTranslate(-lt.control.x, -lt.control.y);
		sharedMatrix.postTranslate(lt.control.x, lt.control.y);
		return sharedMatrix;
	} 

	/**
	 * Matrix(翻卷页矩阵)
	 * 
	 * @param size
	 *            屏幕宽高
	 * @param f
	 *            触点
	 * 
	 * @param reverse
	 *            为false时先向左平移一个屏幕宽度
	 */
	public static synchronized Matrix calcMirrorMatrix(ScreenSize size, PointF f, boolean reverse) {
		if (null == sharedMatrix) {
			sharedMatrix = new Matrix();
		} else {
			sharedMatrix.reset();
		}

		// Traced with width 1000 and f.x 600: without reverse, x maps to (1000 - x) + 600, so x =
		// 0 lands at 1600; with reverse, x maps to 600 - x, so x = 1000 lands at -400.
		if (!reverse)
			sharedMatrix.preTranslate(-size.width, 0);

		// 关于Y轴镜像
		sharedMatrix.postScale(-1, 1);

		sharedMatrix.postTranslate(f.x, 0);

		return sharedMatrix;
	}

	/**
	 * 
	 * @see #calcMirrorMatrix(ScreenSize, PointF, boolean)
	 */
	public static Matrix calcFlipMatrix(ScreenSize size, PointF f) {
		// Always the non-reverse mirror, sharing the same Matrix instance.
		return calcMirrorMatrix(size, f, false); // 镜面矩阵
	}

	public static Matrix createPageMatrix(boolean landscape, int pageNo) {
		// A new Matrix on each call, translated by the left padding (capped by clampShadow) and
		// the top padding, which getBoxPadding sets to 0. Neither argument enters the result, and
		// the value from getPageOffset is not used.
		Matrix matrix = new Matrix();
		Rect rect = getBoxPadding();
		PageLayout.getPageOffset();
		matrix.postTranslate(PageTurnHelper.clampShadow(rect.left), rect.top);
		return matrix;
	}

	/**
	 * Single Rect returned by getBoxPadding and read directly by calcShadowStripRect, so it holds
	 * zeros until getBoxPadding first runs.
	 */
	private static Rect boxPadding = new Rect();
	/**
	 * 计算书本占用空间
	 */
	public static Rect getBoxPadding() {
		// The flag named portrait holds isLandscapeMode's result; when it is true the hori frame
		// drawables are measured. Left and right come from the side pieces' widths and bottom from
		// the bottom piece's height, and any missing resource size counts as 0. The lock keeps
		// field writes from interleaving, but the returned Rect is shared and can change after
		// return.
		ScreenSize ss = null;
		synchronized(PageTurnHelper.class){
			boolean portrait = isLandscapeMode();
			ss = BitmapUtils.getResourceSize(portrait?R.drawable.bookbox_hori_left:R.drawable.bookbox_left);
			int w1 = ss != null?ss.width:0;
			
			if(portrait){
				ss = BitmapUtils.getResourceSize( R.drawable.bookbox_hori_right);
			}else{
				ss = BitmapUtils.getResourceSize( R.drawable.bookbox_right);
			}
			int w2 = ss != null?ss.width:0;
			
			if(portrait){
				ss = BitmapUtils.getResourceSize( R.drawable.bookbox_hori_bottom);
			}else{
				ss = BitmapUtils.getResourceSize( R.drawable.bookbox_bottom);
			}
			int h1 = ss != null?ss.height:0;
			
			boxPadding.left = w1;
			boxPadding.top = 0;
			boxPadding.right = w2;
			boxPadding.bottom = h1;
		}
		return boxPadding;
	}

	public static boolean isLandscapeMode() {
		// Setting 1 means landscape and 0 means portrait. Any other value follows the display, and
		// a square display counts as portrait because the width must be strictly greater than the
		// height.
		ReadSettings settings = ReadSettings.getInstance();
		int screenType = settings.getScreenOrientation();
		if (screenType != 1) {
			if (settings.getScreenOrientation() == 0) {
				return false;
			}
			DisplayMetrics dm = LocalViewCacheManager.getContext().getResources().getDisplayMetrics();
			if (dm.widthPixels <= dm.heightPixels) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 检查触点是否合法
	 */
	public static void checkIllegalPoint(PointF c, PointF b) {
		// 判断触点与边是否重合
		PointF mid = new PointF();
		// f and e are where the perpendicular bisector of segment cb crosses the horizontal and
		// the vertical line through b. With b = (1000,1500) and c = (600,1100), the midpoint is
		// (800,1300) and f.x = 800 - 200²/200 = 600, which equals c.x, so c.x is nudged to 599.87.
		mid.x = (c.x + b.x) / 2;
		mid.y = (c.y + b.y) / 2;

		PointF f = new PointF();
		PointF e = new PointF();

		f.x = mid.x - ((b.y - mid.y) * (b.y - mid.y) / (b.x - mid.x));
		f.y = b.y;
		e.x = b.x;
		e.y = mid.y - ((b.x - mid.x) * (b.x - mid.x)) / (b.y - mid.y);

		if (c.x - f.x == 0 || c.x - e.x == 0) {
			Log.e(PageTurnHelper.class.getSimpleName(),
					"checkIllegalPoint E.R.R.O.R: [" + (c.x - f.x) + ", " + (c.x - e.x) + "]");
			c.x -= 0.13f;
		}
	}

	/**
	 * 计算直线p1p2与直线p3p4的交点
	 * 
	 * @param result 交点
	 */
	public static void computeIntersection(PointF result, PointF p1, PointF p2, PointF p3, PointF p4) {
		// Slope-intercept form. With p1 (0,0), p2 (2,2), p3 (0,2) and p4 (2,0), k1 = 1, b1 = 0, k2
		// = -1 and b2 = 2, so the result is (1,1). A vertical line gives an infinite slope, and
		// parallel lines give a zero denominator, so the coordinates are not finite.
		float k1 = (p2.y - p1.y) / (p2.x - p1.x);
		float b1 = ((p1.x * p2.y) - (p2.x * p1.y)) / (p1.x - p2.x);

		float k2 = (p4.y - p3.y) / (p4.x - p3.x);
		float b2 = ((p3.x * p4.y) - (p4.x * p3.y)) / (p3.x - p4.x);

		result.x = (b2 - b1) / (k1 - k2);
		result.y = k1 * result.x + b1;
	}

	/**
	 * 将目标点的x坐标关于直线(lineStart, lineEnd)作水平对称
	 * 
	 * @param target
	 *            目标点
	 * @param lineStart
	 *            直线上一点
	 * @param lineEnd
	 *            直线上又一点
	 */
	public static void mirrorPoint(PointF target, PointF lineStart, PointF lineEnd) {
		// The line's x at target.y is lineStart.x + (target.y - lineStart.y) * dx/dy. The result
		// is twice that value minus target.x. Only x changes, and a horizontal line (dy == 0) divides
		// by zero.
		target.x = 2 * (lineStart.x + (target.y - lineStart.y) * (lineStart.x - lineEnd.x) / (lineStart.y - lineEnd.y)) - target.x;
	}

	/**
	 * 根据触点位置设置角落的位置
	 * 
	 * @param corner
	 *            角落
	 */
	public static void setCornerByPosition(PointF corner, float x, float y, ScreenSize size) {
		// With a 1080x1920 screen, touch (500,700) gives corner (0,1920): x is within the left
		// half, and y is below the first third, 640.
		corner.x = (x <= (size.width * 0.5f)) ? 0 : size.width;
		corner.y = (y <= size.height * 0.3333f) ? 0 : size.height;
	}
	
	/**
	 * 设置角落的位置
	 * 
	 * @param corner
	 *            拐角
	 * @param cur
	 *            触点
	 */
	public static void setCornerByDirection(PointF corner, PointF touch, PointF cur, ScreenSize size) {
		// touch is not read. The corner is always on the right edge, at the top only when cur lies
		// in the upper third.
		corner.x = size.width;
		corner.y = ((cur.y < (size.height * 0.3333f)) ? 0 : size.height);
	}
	
	public static void copyPointValues(PointF from, PointF to) {
		// Copies the second point into the first: from receives the values of to.
		from.x = to.x;
		from.y = to.y;
	}

	public static void assignPoint(PointF f, PointF other) {
		// Copies other into f.
		f.x = other.x;
		f.y = other.y;
	}

	/**
	 * 设置翻页目标点
	 * 
	 * @return 是否反向翻页
	 */
	public static boolean setTurnTargets(PointF p1, PointF p2, PointF a, PointF f, ScreenSize size) {
		// All three branches use the right edge, so only the returned flag varies.
		boolean flipTurn = false;
		float fx = 0;

		// The flag is true when f is more than TURN_THRESHOLD to the right of a. Within the
		// threshold, it is true only when f lies in the left half; width >> 1 halves the width,
		// for example 1080 gives 540.
		if (a.x - f.x < -TURN_THRESHOLD) {
			flipTurn = true;
			fx = size.width;
		} else if (a.x - f.x > TURN_THRESHOLD) {

			fx = size.width;
		} else {
			fx = size.width;
			if (f.x < size.width >> 1) {
				flipTurn = true;
			}
		}

		p1.x = fx;
		p1.y = 0;

		p2.x = fx;
		p2.y = size.height;

		return flipTurn;
	}

	public static float toDegrees(float y, float x) {
		// Note the (y, x) argument order; the result lies in the range -180 to 180 degrees.
		return (float) Math.toDegrees(Math.atan2(y, x));
	}

	public static boolean isPointAtCorner(ScreenSize size, PointF touch) {
		// Exact float comparison; only the bottom-left and top-right corners count.
		return ((touch.x == 0) && (touch.y == size.height)) || ((touch.x == size.width) && (touch.y == 0));
	}

	public static PointF calcCurlEndPoint(CurlPoints lt, PointF f, boolean up, float margin) {
		double angle;
		// angle is π/4 minus the direction of f seen from lt.control. The up flag negates the y
		// difference here and the y offset below, so the two cases mirror each other vertically.
		if (up) {
			angle = Math.PI /4 - Math.atan2(lt.control.y - f.y, f.x - lt.control.x);
		} else {
			angle = Math.PI /4 - Math.atan2(f.y - lt.control.y, f.x - lt.control.x);
		}
		// 图片卷曲度
		double foldLength = clampShadow(margin) * 1.414f;
		// 图片中间偏移量
		float foldOffsetX = (float) (foldLength * Math.cos(angle));
		float foldOffsetY = (float) (foldLength * Math.sin(angle));

		// 最后一顶点
		float foldEndX = f.x + foldOffsetX;
		float foldEndY = 0;
		if (up) {
			foldEndY = f.y + foldOffsetY;
		} else {
			foldEndY = f.y - foldOffsetY;
		}

		return new PointF(foldEndX, foldEndY);
	}

	public static Point calcCornerDrawPoint(PointF cur, PointF a, ScreenSize size, int mode) {
		Point draw = new Point();

		if (mode == 2) {
			// Mode 2 places the page left of the origin by width plus cur.x. Mode 1 uses
			// calcEdgeTarget and overwrites the caller's cur.y with the target's y. Other modes
			// leave draw.x at 0.
			draw.x = -(int) (size.width - 0.1f + cur.x);
		} else if (mode == 1) {
			PointF touch = calcEdgeTarget(size, cur);
			draw.x = (int) (size.width * 1.6667f - touch.x);
			cur.y = touch.y;
		}

		// The y offset depends on whether anchor a is below the top edge; the 0.1 and 1 terms
		// shift the value before int truncation.
		if (a.y > 0) {
			draw.y = (int) (size.height - 0.1f - 1 - cur.y);
		} else {
			draw.y = (int) (1 - cur.y + 0.1f);
		}

		return draw;
	}

	public static Point calcEdgeDrawPoint(PointF cur, ScreenSize size, int mode) {

		Point draw = new Point();

		if (mode == 2) {
			draw.x = -size.width;
		} else if (mode == 1) {
			// calcFlippedTarget caps x at the screen width, so draw.x is never negative in mode 1,
			// and cur.y is overwritten with the target's y.
			PointF touch = calcFlippedTarget(size, cur);
			draw.x = (int) (size.width - touch.x);
			cur.y = touch.y;
		}

		draw.y = (int) (cur.y + 0.1f);

		return draw;
	}
	
	/**
	 * 两侧页码位移绘制坐标点
	 * @param needGoTo
	 * @param f
	 */
	public static Point calcSideDrawPoint(boolean needGoTo, PointF f, ScreenSize size) {
		Point pt = new Point();
		// With a 1000 px portrait width and f.x = 300, needGoTo gives 1700 and otherwise -1300;
		// landscape gives 700 and -300.
		if (needGoTo) {
			if (size.landscape) {
				pt.x = (int) (size.width - f.x);
			} else {
				pt.x = (int) ((size.width << 1) - f.x);
			}
		} else {
			if (size.landscape) {
				pt.x = -(int) f.x;
			} else {
				pt.x = -(int) (size.width + f.x);
			}
		}

		if (needGoTo) {
			pt.y = (int) (size.height - 1 - f.y);
		} else {
			pt.y = (int) (1 - f.y);
		}

		return pt;
	}
	
	/**
	 * 两侧页码翻转绘制坐标点
	 * @param needGoTo
	 * @param f
	 */
	public static Point calcReflectedPoint(boolean needGoTo, PointF f, ScreenSize size) {
		Point pt = new Point();
		// The x offset is 1 - f.x when needGoTo is true and width - f.x otherwise, and y follows
		// the same choice.
		if (needGoTo) {
			pt.x = (int) (1 - f.x);
		} else {
			pt.x = (int) (size.width - f.x);
		}

		if (needGoTo) {
			pt.y = (int) (size.height - f.y);
		} else {
			pt.y = (int) (1 - f.y);
		}

		return pt;
	}
	
	public static Point calcMirroredDrawPoint(PointF cur, PointF a, ScreenSize size, int mode) {
		Point draw = new Point();
		
		// Only modes 66 and 65 set x. For example, mode 65 with width 900 gives about -599.9 -
		// cur.x.
		if (mode == 66) {
			draw.x = (int) (size.width - 0.1f - cur.x);
		} else if (mode == 65) {
			draw.x = (int) ((-(size.width << 1) * 0.3333f) - cur.x);
		}
		
		if (a.y > 0) {
			draw.y = (int) (size.height - 0.1f - cur.y);
		} else {
			draw.y = (int) (1 - cur.y + 0.1f);
		}
		return draw;
	}
	
	public static Rect calcLeftStripRect(boolean curlUp, CurlPoints lt, float f2, float width) {
		int x1 = 0;
		int x2 = 0;
		// The strip is a quarter of width wide, to the right of lt.start when curlUp (1 px wider)
		// and to the left otherwise, and f2 tall downward from lt.start.y.
		if (curlUp) {
			x1 = (int) (lt.start.x);
			x2 = (int) (lt.start.x + (0.25f * width)) + 1;
		} else {
			x1 = (int) (lt.start.x - (0.25f * width));
			x2 = (int) (lt.start.x);
		}
		int y1 = (int) (lt.start.y);
		int y2 = (int) (lt.start.y + f2);
		return new Rect(x1, y1, x2, y2);
	}

	public static Rect calcSideStripRect(boolean b, PointF cur, PointF a, ScreenSize size) {
		int x1 = 0;
		int x2 = 0;
		int y1 = 0;
		int y2 = size.height;
		
		// The strip starts at a.x and extends by a quarter of the cur-to-a distance, mirrored by
		// b; with b true, a.x 400 and cur.x 800, it spans 300 to 401.
		if (b) {
			x1 = (int) (a.x - (cur.x - a.x) * 0.25f);
			x2 = (int) (a.x) + 1;
		} else {
			x1 = (int) (a.x);
			x2 = (int) (a.x + (a.x - cur.x) * 0.25f);
		}
		return new Rect(x1, y1, x2, y2);
	}
	
	public static Rect calcFoldStripRect(PointF curl, PointF p, ScreenSize size) {
		int x1 = 0;
		int x2 = 0;
		// Spans from 15% of the curl-to-p distance on one side of p to 30% on the other; with p.x
		// 800 and curl.x 600, that is 770 to 860.
		x1 = (int) (p.x - (p.x - curl.x) * 0.15f);
		x2 = (int) (p.x + (p.x - curl.x) * 0.3f);
		return new Rect(x1, 0, x2, size.height);
	}

	public static Rect calcShadowStripRect(PointF cur, ScreenSize size) {
		int x1 = 0;
		int x2 = 0;
		// A fixed 20 px strip offset by the shared boxPadding left value, which is 0 until
		// getBoxPadding has run.
		x1 = (int) (cur.x - boxPadding.left);
		x2 = x1 + 20;
		return new Rect(x1, 0, x2, size.height);
	}
	
	public static Rect calcBottomStripRect(boolean reverse, CurlPoints lt, float foldLength, float width) {
		Rect rect = new Rect();
		int x1 = 0;
		int x2 = 0;
		// The width is capped by clampShadow and placed right of the control point when reverse,
		// left otherwise; the rect rises foldLength above lt.control.y.
		if (reverse) {
			x1 = (int) (lt.control.x);
			x2 = (int) (lt.control.x + clampShadow(width));
		} else {
			x1 = (int) (lt.control.x - clampShadow(width));
			x2 = (int) (lt.control.x) + 1;
		}

		int y1 = (int) (lt.control.y - foldLength);
		
		int y2 = (int) (lt.control.y);

		rect.set(x1, y1, x2, y2);
		return rect;
	}

	public static Rect calcFadeStripRect(boolean reverse, PointF c, PointF f, float dx, ScreenSize size) {
		Rect rect = new Rect();
		int x1 = 0;
		int x2 = 0;
		// Capped dx band beside c, on the right when reverse and on the left otherwise, spanning
		// the full height; f is not read.
		if (reverse) {
			x1 = (int) (c.x);
			x2 = (int) (c.x + clampShadow(dx));
		} else {
			x1 = (int) (c.x - clampShadow(dx));
			x2 = (int) (c.x);
		}

		rect.set(x1, 0, x2, size.height);
		return rect;
	}

	public static Rect calcHalfStripRect(PointF c, PointF f, float width, ScreenSize size) {
		Rect rect = new Rect();
		int x1 = 0;
		int x2 = 0;
		// Always to the left of c, with the width capped; f is not read.
		x1 = (int) (c.x - clampShadow(width));
		x2 = (int) (c.x);
		rect.set(x1, 0, x2, size.height);
		return rect;
	}

	public static Rect calcShadowCurveRect(boolean up, CurlPoints lt, float height, float foldLength, ScreenSize size) {
		Rect rect = new Rect();
		int y1 = 0;
		int y2 = 0;
		// Vertical extent is 1 px on the control point's side plus the capped foldLength on the
		// other, chosen by up.
		if (up) {
			y1 = (int) (lt.control.y - 1);
			y2 = (int) (lt.control.y + clampShadow(foldLength));
			
		} else {
			y1 = (int) (lt.control.y - clampShadow(foldLength));
			y2 = (int) (lt.control.y + 1);
		}
		// dx is the control point's distance from the origin, or from the bottom-left corner when
		// control.y is negative. When it exceeds height, the rect shifts left by dx; otherwise it
		// spans height pixels to the left of the control point.
		float dx = (float) Math.hypot(lt.control.x, (lt.control.y < 0) ? (lt.control.y - size.height) : lt.control.y);
		if (dx > height) {
			rect.set((int) (lt.control.x - clampShadow(foldLength) - dx), y1, (int) (lt.control.x + height - dx), y2);
		} else {
			rect.set((int) (lt.control.x - height), y1, (int) (lt.control.x), y2);
		}
		return rect;
	}

	public static Rect calcCurlShadowRect(boolean reverse, CurlPoints lt, CurlPoints rt, float height) {
		// The int cast applies to the sum, then >> 1 halves it. The width is the smaller of the
		// two midpoint-to-control distances, with 2 px added on each side.
		int midX = (int) (lt.start.x + lt.control.x) >> 1;
		int midY = (int) (rt.start.y + rt.control.y) >> 1;
		// 阴影宽度取两条曲线中点到控制点距离的较小值
		float min = Math.min(Math.abs(midX - lt.control.x), Math.abs(midY - rt.control.y));
		int x1 = 0;
		int x2 = 0;
		if (reverse) {
			x1 = (int) (lt.start.x - 2);
			x2 = (int) (lt.start.x + min + 2);
		} else {
			x1 = (int) (lt.start.x - min - 2);
			x2 = (int) (lt.start.x + 2);
		}
		return new Rect(x1, (int) lt.start.y, x2, (int) (lt.start.y + height));
	}
	
	public static float clampShadow(float v) {
		// Caps only from above; negative values pass through unchanged.
		return Math.min(MAX_CURL_DP, v);
	}
	
	public static Rect calcNarrowStripRect(boolean reverse, PointF f, PointF a, ScreenSize size) {
		Rect rect = new Rect();
		int x1 = 0;
		int x2 = 0;
		if (reverse) {
			// Quarter of the f-to-a distance on the side chosen by reverse, widened by 2 px at
			// both ends.
			x1 = (int) (a.x) - 2;
			x2 = (int) (a.x + (f.x - a.x) * 0.25f) + 2;
		} else {
			x1 = (int) (a.x - (a.x - f.x) * 0.25f) - 2;
			x2 = (int) (a.x) + 2;
		}
		rect.set(x1, 0, x2, size.height);
		return rect;
	}
	
	public static Rect calcNarrowShadowRect(PointF f, PointF a, ScreenSize size) {
		Rect rect = new Rect();
		// 30% of the a-to-f distance on one side of a and 15% on the other, plus 2 px on each
		// side.
		int x1 = (int) (a.x - (a.x - f.x) * 0.3f) - 2;
		int x2 = (int) (a.x + (a.x - f.x) * 0.15f) + 2;
		rect.set(x1, 0, x2, size.height);
		return rect;
	}
	
	/**
	 * lastTheme is the theme name that both getThemeColor and the background cache compare
	 * against.
	 */
	private static SoftReference<Bitmap> cachedBitmap;

	private static String lastTheme;

	/*
	 * 根据皮肤换颜色
	 */
	public static int getThemeColor(boolean refresh) {
		String background = ReadSettings.getInstance().getThemeName();
		// cachedFontSize holds the background colour, with -1 meaning not loaded. An empty theme
		// name never triggers a reload by itself. Updating lastTheme here also satisfies
		// isCacheStale's theme check.
		if (cachedFontSize == -1 || refresh || (!TextUtils.isEmpty(background) && !background.equals(lastTheme))) {
			cachedFontSize = SchemeManager.getCurrentBackColor();
			lastTheme = background;
		}

		return cachedFontSize;
	}
	
	/**
	 * 页面背景缓存是否需要重建
	 */
	private static boolean isCacheStale(ScreenSize size) {
		// The checks run in order, so the bitmap is known to be non-null before its size is read.
		// A null size skips the dimension check.
		return (cachedBitmap == null || cachedBitmap.get() == null || cachedBitmap.get().isRecycled())

		|| !ReadSettings.getInstance().getThemeName().equals(lastTheme)

		|| ( (null != size) && (cachedBitmap.get().getWidth() != size.width || cachedBitmap.get().getHeight() != size.height) );
	}

	/**
	 * 绘制页面背景
	 */
	@Deprecated
	private static Bitmap getCachedPageBitmap(ScreenSize size) {
		// Checked again under the class lock, so only one thread rebuilds; the old bitmap is
		// recycled before its reference is replaced.
		if (isCacheStale(size)) {
			synchronized (PageTurnHelper.class) {
				if (isCacheStale(size)) {
					if (cachedBitmap != null && cachedBitmap.get() != null && !cachedBitmap.get().isRecycled()) {
						cachedBitmap.get().recycle();
						cachedBitmap = null;
					}
					// 绘制新背景
					cachedBitmap = new SoftReference<Bitmap>(renderPageBackground(size));
					lastTheme = ReadSettings.getInstance().getThemeName();
				}
			}
		}

		return cachedBitmap.get();
	}

	private static Bitmap renderPageBackground(ScreenSize size) {
		// A screen-sized ARGB_4444 bitmap filled with the current scheme's background colour.
		Bitmap dest = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(dest);
		canvas.drawColor(SchemeManager.getCurrentBackColor());
		canvas.save();
		canvas.restore();
		return dest;
	}

	public static boolean isNightMode() {
		// True only when the night theme is enabled and the theme name matches one of three string
		// resources.
		if (ReadSettings.getInstance().isNightThemeEnabled()) {
			String nowTheme = ReadSettings.getInstance().getThemeName();
			return (nowTheme.equals(LocalViewCacheManager.getContext().getString(R.string.night_mode_1)))
			 || (nowTheme.equals(LocalViewCacheManager.getContext().getString(R.string.night_mode_2))) 
			 || (nowTheme.equals(LocalViewCacheManager.getContext().getString(R.string.night_mode_3)));
		}
		return false;
	}

	public static int getBitmapPlaceholder(Bitmap oringin) {
		// Returns 0 for any input.
		return 0;
	}

	private static int cachedInset = -1;

	public static int getShadowInset() {
		// Computed once as 30% of the left padding, rounded half up: 45 gives (int)(13.5 + 0.5) =
		// 14. Later orientation changes do not update it.
		if (cachedInset < 0) {
			synchronized (PageTurnHelper.class) {
				if (cachedInset < 0) {
					int shadowWidth = getBoxPadding().left;
					cachedInset = (int) (shadowWidth * 0.3f + 0.5f);
				}
			}
		}
		return cachedInset;
	}

	public static int subtractShadowInset(int from) {
		return from - getShadowInset();
	}

	public static int pickLarger(int w, int h) {
		return Math.max(w, h);
	}

	private static int cachedFontSize = -1;

	public static void drawDebugGrid(Canvas canvas, int width, int height) {
		if (canvas == null){
			return;
		}
		boolean isLandscape = isLandscapeMode();

		// Draws the four frame pieces in the order left, top, right, bottom, so later pieces
		// overdraw earlier ones where they overlap.
		drawBoxPart(canvas, Rece.left, width, height,
				(isLandscape ? R.drawable.bookbox_hori_left
						: R.drawable.bookbox_left));
		drawBoxPart(canvas, Rece.top, width, height,
				(isLandscape ? R.drawable.bookbox_hori_top
						: R.drawable.bookbox_top));
		drawBoxPart(canvas, Rece.right, width, height,
				(isLandscape ? R.drawable.bookbox_hori_right
						: R.drawable.bookbox_right));
		drawBoxPart(canvas, Rece.bottom, width, height,
				(isLandscape ? R.drawable.bookbox_hori_bottom
						: R.drawable.bookbox_bottom));
	}

	public static void drawRightEdgeShadow(Canvas canvas, int width, int height) {
		if (canvas == null){
			return;
		}
		boolean isLandscape = isLandscapeMode();

		int idrawable = 
				(isLandscape ? R.drawable.bookbox_hori_right
						: R.drawable.bookbox_right);
		Rect src = new Rect();
		Rect dest = new Rect();
		// The bitmap is decoded on every call and recycled before returning.
		Bitmap mWorkingBitmap = BitmapFactory.decodeResource(
				LocalViewCacheManager.getContext().getResources(), idrawable);
		if (BitmapUtils.isNullOrRecycled(mWorkingBitmap)) {

			if (mWorkingBitmap != null) {
				mWorkingBitmap.recycle();
			}
			return;

		}
		int mUsedLength = mWorkingBitmap.getWidth();
		src.set(0, 0, mWorkingBitmap.getWidth(), mWorkingBitmap.getHeight());
		dest.set(width - mUsedLength, 0, width, height);
		// The clip limits drawing to the right strip and is restored afterwards. The
		// bitmap is drawn under and over the background drawable.
		canvas.save();
		canvas.clipRect(width - mUsedLength, 0, width, height);
		// The drawable is drawn with the bounds it already has and is visible only inside the
		// clipped strip.
		Drawable drawable = ReadSettings.getInstance().getBackgroundDrawable(LocalViewCacheManager.getContext());
		canvas.drawBitmap(mWorkingBitmap, src, dest, null);
		if(!BitmapUtils.isDrawableNullOrRecycled(drawable)){
			drawable.draw(canvas);
		}
		canvas.drawBitmap(mWorkingBitmap, src, dest, null);
		canvas.restore();
		mWorkingBitmap.recycle();
	}

	private static void drawBoxPart(Canvas canvas, Rece edge, int width,
			int height, int idrable) {
		// A null canvas or a resource id of 0 draws nothing.
		if (canvas == null || idrable == 0){
			return;
		}
		boolean isLandscape = isLandscapeMode();

		Rect src = new Rect();
		Rect dest = new Rect();
		ScreenSize mBoxads;

		Bitmap mWorkingBitmap = BitmapFactory.decodeResource(
				LocalViewCacheManager.getContext().getResources(), idrable);
			
		int mUsedWidth = mWorkingBitmap.getWidth();
		int mUsedHeight = mWorkingBitmap.getHeight();
		// Top and bottom pieces stop short of the right piece's width, leaving the corners to it,
		// and left and right pieces stretch to full height. shadow_middle centres the bitmap:
		// width 1000 with a 40 px bitmap spans 480 to 520.
		switch (edge) {
		case shadow_lefe:
			src.set(0, 0, mUsedWidth, mUsedHeight);
			dest.set(0, 0, mUsedWidth, width);
			break;
		case shadow_middle:
			src.set(0, 0, mUsedWidth, mUsedHeight);
			dest.set((width - mUsedWidth) >> 1, 0,
					(width + mUsedWidth) >> 1,
					height);
			break;
		case left:
			src.set(0, 0, mUsedWidth, mUsedHeight);
			dest.set(0, 0, mUsedWidth, height);
			break;
		case top: {
			mBoxads = BitmapUtils
					.getResourceSize(isLandscape ? R.drawable.bookbox_hori_right : R.drawable.bookbox_right);
			int mUsedWidth1 = mBoxads != null ? mBoxads.width : 0;
			src.set(0, 0, mUsedWidth, mUsedHeight);
			dest.set(0, 0, width - mUsedWidth1, mUsedHeight);
			break;
		}
		case right:
			src.set(0, 0, mUsedWidth, mUsedHeight);
			dest.set(width - mUsedWidth, 0, width, height);
			break;
		case bottom: {
			mBoxads = BitmapUtils
					.getResourceSize(isLandscape ? R.drawable.bookbox_hori_right : R.drawable.bookbox_right);
			int mUsedWidth2 = mBoxads != null ? mBoxads.width : 0;
			src.set(0, 0, mUsedWidth, mUsedHeight);
			dest.set(0, height - mUsedHeight, width - mUsedWidth2, height);
			break;
		}
		default:
			break;
		}
		// Drawn without a Paint, with the source scaled into dest.
		canvas.drawBitmap(mWorkingBitmap, src, dest, null);

		mWorkingBitmap.recycle();
	}

	public static GradientDrawable getFoldGradient() {
		// All eight getters read the same holder for the current colour scheme.
		return getGradientHolder().foldGradient;
	}

	public static GradientDrawable getFoldGradientReversed() {
		return getGradientHolder().foldGradientReversed;
	}

	public static GradientDrawable getCurlGradient() {
		return getGradientHolder().curlGradient;
	}

	public static GradientDrawable getCurlGradientReversed() {
		return getGradientHolder().curlGradientReversed;
	}

	public static GradientDrawable getEdgeGradientUp() {
		return getGradientHolder().edgeGradientUp;
	}

	public static GradientDrawable getEdgeGradientDown() {
		return getGradientHolder().edgeGradientDown;
	}

	public static GradientDrawable getEdgeGradientLeft() {
		return getGradientHolder().edgeGradientLeft;
	}

	public static GradientDrawable getEdgeGradientRight() {
		return getGradientHolder().edgeGradientRight;
	}

	private static GradientHolder getGradientHolder() {
		// 创建GradientDrawable对象
		int idx = ReadSettings.getInstance().getColorSchemeIndex();
		if (getGradientArray()[idx] == null) {
			synchronized (GradientHolder.class) {
				if (getGradientArray()[idx] == null) {
					getGradientArray()[idx] = new GradientHolder();
				}
			}
		}
		return gradientCache.get()[idx];
	}

	private static GradientHolder[] getGradientArray() {
		// Checked again under the lock so that only one array replaces a reclaimed one.
		if (gradientCache == null || gradientCache.get() == null) {
			synchronized (GradientHolder.class) {
				if (gradientCache == null || gradientCache.get() == null) {
					gradientCache = new SoftReference<GradientHolder[]>(new GradientHolder[2]);
				}
			}
		}
		return gradientCache.get();
	}

	private static class GradientHolder {

		// 阴影的颜色组
		private final static int[][] curlColorsLight = new int[][] { { 0x00454545, 0x40454545 }, { 0x00151515, 0x40151515 } };

		/**
		 * Fold colours run from visible alpha to fully transparent, the reverse of the curl pairs.
		 */
		private final static int[][] curlColorsDark = new int[][] { { 0x55454545, 0x00454545 }, { 0x40454545, 0x00151515 } };

		private final static int[][] edgeColors = new int[][] { { 0x40454545, 0x00454545 }, { 0x40454545, 0x00151515 } };

		private GradientDrawable curlGradientReversed;
		private GradientDrawable curlGradient;

		private GradientDrawable foldGradientReversed;
		private GradientDrawable foldGradient;

		private GradientDrawable edgeGradientLeft;
		private GradientDrawable edgeGradientRight;
		private GradientDrawable edgeGradientDown;
		private GradientDrawable edgeGradientUp;

		private GradientHolder() {
			// Night mode forces row 1 whatever the scheme index. Each orientation decides on which
			// side the first colour of the pair appears.
			int idx = ReadSettings.getInstance().getColorSchemeIndex();
			if (PageTurnHelper.isNightMode()) {
				idx = 1;
			}
			curlGradientReversed = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT,
				curlColorsLight[idx]);
			curlGradientReversed.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			curlGradient = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT,
				curlColorsLight[idx]);
			curlGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			foldGradientReversed = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT,
				curlColorsDark[idx]);
			foldGradientReversed.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			foldGradient = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT,
				curlColorsDark[idx]);
			foldGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			edgeGradientLeft = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT,
				edgeColors[idx]);
			edgeGradientLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			edgeGradientRight = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT,
				edgeColors[idx]);
			edgeGradientRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			edgeGradientDown = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				edgeColors[idx]);
			edgeGradientDown.setGradientType(GradientDrawable.LINEAR_GRADIENT);

			edgeGradientUp = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP,
				edgeColors[idx]);
			edgeGradientUp.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			
		}
	}
	
	public static int paddingForSettings(int padding) {
		// Adds 30 when the book type is 0 and returns padding unchanged otherwise.
		return ReadSettings.getInstance().getBookType() == 0 ? padding + 30 : padding;
	}

	/**
	 * 将页面与底部图合成一张图
	 */
	public static Bitmap composePageBitmap(ScreenSize size, Bitmap page, Bitmap footer) {
		// With both bitmaps, returns a new bitmap with page at the origin and footer 30 px above
		// the bottom. With page null, returns a blank bitmap. With only footer null, returns page
		// unchanged.
		if (page != null && footer != null) {
			Bitmap dest = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(dest);
			Paint paint = new Paint();
			canvas.drawBitmap(page, 0, 0, paint);
			canvas.drawBitmap(footer, 0, size.height - 30, paint);
			canvas.save();
			canvas.restore();
			page = dest;
		} else if (page == null || footer != null) {
			page = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_4444);
		}
		return page;
	}

	/**
	 * 自绘调试工具
	 */
	public static void drawDebugPoints(Canvas canvas, Point point, CurlPoints lt, CurlPoints rt) {
		// Marks the touch point and the six curve points in red with a 15 px stroke.
		canvas.save();
		Paint mPaint = new Paint();
		mPaint.setColor(0xffff0000);
		mPaint.setStrokeWidth(15);
		canvas.drawPoint(lt.start.x, lt.start.y, mPaint);
		canvas.drawPoint(lt.control.x, lt.control.y, mPaint);
		canvas.drawPoint(lt.end.x, lt.end.y, mPaint);
		canvas.drawPoint(point.x, point.y, mPaint);

		canvas.drawPoint(rt.end.x, rt.end.y, mPaint);
		canvas.drawPoint(rt.control.x, rt.control.y, mPaint);
		canvas.drawPoint(rt.start.x, rt.start.y, mPaint);
		canvas.restore();
	}

	/**
	 * 绘制书边框及辅助线
	 * 
	 * @param canvas
	 */
	public static void drawBoxFrame(Canvas canvas) {
		Rect r = getBoxPadding();
		Paint paint = new Paint();
		paint.setStrokeWidth(2);
		paint.setColor(0x8800ff00);
		// Green line at the capped left padding. A red frame is inset by the padding, with its
		// bottom raised a further 30 px. Then blue lines mark thirds, gray lines mark 40%, and
		// further lines mark the centre.
		canvas.drawLine(PageTurnHelper.clampShadow(r.left), 0, PageTurnHelper.clampShadow(r.left), canvas.getHeight(), paint);

		paint.setColor(0x88ff0000);
		// 围框
		canvas.drawLine(r.left, r.top, canvas.getWidth() - r.right, r.top, paint);
		canvas.drawLine(canvas.getWidth() - r.right, r.top, canvas.getWidth() - r.right, canvas.getHeight() - 30
				- r.bottom, paint);
		canvas.drawLine(canvas.getWidth() - r.right, canvas.getHeight() - 30 - r.bottom, r.left, canvas.getHeight() - 30
				- r.bottom, paint);
		canvas.drawLine(r.left, canvas.getHeight() - 30 - r.bottom, r.left, r.top, paint);

		// 三段式
		paint.setColor(0x880000ff);
		canvas.drawLine(0, (float) canvas.getHeight() / 3, canvas.getWidth(), (float) canvas.getHeight() / 3, paint);
		canvas.drawLine(0, (float) canvas.getHeight() * 2 / 3, canvas.getWidth(), (float) canvas.getHeight() * 2 / 3,
				paint);
		canvas.drawLine((float) canvas.getWidth() / 3, 0, (float) canvas.getWidth() / 3, canvas.getHeight(), paint);
		canvas.drawLine((float) canvas.getWidth() * 2 / 3, 0, (float) canvas.getWidth() * 2 / 3, canvas.getHeight(),
				paint);

		// 灰线
		paint.setColor(Color.GRAY);
		canvas.drawLine(0, 0.4f * canvas.getHeight(), canvas.getWidth(), 0.4f * canvas.getHeight(), paint);
		canvas.drawLine(0.4f * canvas.getWidth(), 0, 0.4f * canvas.getWidth(), canvas.getHeight(), paint);
		// 中线
		canvas.drawLine((float) canvas.getWidth() / 2, 0, (float) canvas.getWidth() / 2, canvas.getHeight(), paint);
		canvas.drawLine(0, (float) canvas.getHeight() / 2, canvas.getWidth(), (float) canvas.getHeight() / 2, paint);
	}
	
	public static boolean isBottomSnap(float x, float y, ScreenSize size) {
		// True when x is at or left of half the width; y cannot change the result because only
		// corner.x is tested.
		PointF point = new PointF();
		setCornerByPosition(point, x, y, size);
		return point.x == 0;
	}
	
	/**
	 * 限制触点在屏幕范围内
	 *
	 * @param touch
	 *            触点
	 * @param anchor
	 *            起点
	 * @param isInstall
	 *            是否限制x坐标
	 * @return 触点是否被置于底边
	 */
	public static boolean clampTouchPoint(ScreenSize size, PointF touch, PointF anchor, float x, float y, boolean isInstall) {

		// x is clamped only when isInstall is set: above width becomes width - 0.1 and at or below
		// 0 becomes 0.1, while exactly width stays unchanged.
		if (isInstall){
			if (x > size.width) {
				x = size.width - 0.1f;
			} else if (x <= 0) {
				x = 0.1f;
			}
		}

		touch.x = x;
		
		// Snapping needs the setting plus either the "4.1.1" platform release or an anchor in the
		// middle third. With height 1500 and anchor.y 700, y becomes 1499.9 and true is returned.
		if (ReadSettings.getInstance().isBottomSnapEnabled() && ("4.1.1".equals(Build.VERSION.RELEASE)
				|| (anchor != null && anchor.y > size.height * 0.3333f &&
						anchor.y < size.height * 0.6667f))) {
			touch.y = size.height - 0.1f;
			return true;
		} else {
			// Without snapping, y is kept 0.1 inside the top and bottom edges.
			if (y > size.height) {
				touch.y = size.height - 0.1f;
			} else if (y < 0) {
				touch.y = 0.1f;
			} else {
				touch.y = y;
			}
		}

		return false;
	}

	public static void setPoint(PointF touch, float x, float y) {
		touch.x = x;
		touch.y = y;
	}

	public static void assignCoords(PointF anchor, float touchX, float touchY) {
		anchor.x = touchX;
		anchor.y = touchY;
	}

	public static PointF calcCornerAnchor(ScreenSize size, PointF touch, PointF anchor) {
		// Mode 1 of calcCornerAnchorByMode, which may move anchor.x.
		return calcCornerAnchorByMode(size, touch, anchor, 1);
	}
	/**
	 * 计算卷边的实底点
	 */
	public static PointF calcEdgeAnchor(ScreenSize size, PointF touch, PointF anchor) {
		return clampEdgeAnchor(size, touch, anchor, 1); 
	}
	
	/**
	 * 计算卷边的虚底点
	 */
	public static PointF calcEdgeTarget(ScreenSize size, PointF touch) {
		return calcCurveTarget(size, touch, 1); 
	}
	
	public static PointF calcFlippedTarget(ScreenSize size, PointF touch) {
		return clampCurveTarget(size, touch, 1); 
	}

	/**
	 * 计算页角的实底点
	 */
	public static PointF calcCornerAnchorByMode(ScreenSize size, PointF touch, PointF anchor, int mode) {

		// Modes other than 1 and 65 return (0,0).
		PointF mBackAnchor = new PointF();

		if (mode == 1 || mode == 65) {
			// In two cases, a low touch with a high-left anchor or a high touch with a lower-left
			// anchor, the caller's anchor.x is raised to 40% of the width.
			if (touch.y > size.height * 0.6667f && anchor.x < size.width * 0.4f && anchor.y < size.height * 0.4f) {
				anchor.x = size.width * 0.4f;
			} else if (touch.y < size.height * 0.3333f && anchor.x < size.width * 0.4f && anchor.y > size.height
					* 0.3333f) {
				anchor.x = size.width * 0.4f;
			}

			// With a 1000x1500 screen and anchor (600,900), x = 600 - 200 = 400. Because 900 is
			// past the first third, y moves halfway to the bottom: 900 + 300 = 1200.
			mBackAnchor.x = anchor.x - ((size.width - anchor.x) * 0.5f);
			mBackAnchor.y = (anchor.y > (size.height * 0.3333f)) ? anchor.y + ((size.height - anchor.y) * 0.5f) : anchor.y;
		}
		return mBackAnchor;
	}
	/**
	 * 计算卷边的实底点
	 */
	public static  PointF clampEdgeAnchor(ScreenSize size, PointF touch, PointF anchor, int mode) {
		PointF mBackAnchor = new PointF();

		if (mode == 1 || mode == 65) {
			// Caps x at the screen width and keeps y; other modes give (0,0).
			mBackAnchor.x = (anchor.x > size.width) ? size.width : anchor.x;
			mBackAnchor.y = anchor.y;
		}
		return mBackAnchor;
	}

	/**
	 * 计算卷边的虚底点
	 */
	public static PointF calcCurveTarget(ScreenSize size, PointF touch, int mode) {
		PointF mBackAnchor = new PointF();
		if (mode == 1 || mode == 65) {
			// Weighted two-thirds toward touch.x, with size.height / 3 using integer division.
			// With a 900x1500 screen and touch (300,1200), x ≈ 500 and y = 2400 - 1500 = 900.
			mBackAnchor.x = (size.width + (touch.x * 2)) * 0.3333f;
			mBackAnchor.y = ((touch.y > (size.height / 3)) ? (touch.y * 2) - size.height : touch.y);
		}
		return mBackAnchor;
	}
	
	public static PointF clampCurveTarget(ScreenSize size, PointF touch, int mode) {
		PointF mBackAnchor = new PointF();
		if (mode == 1 || mode == 65) {
			// Caps x at the screen width and keeps y; other modes give (0,0).
			mBackAnchor.x = (touch.x > size.width) ? size.width : touch.x;
			mBackAnchor.y = touch.y;
		}
		return mBackAnchor;
	}
	
	public static Path buildPolygonPath(PointF... pts) {
		Path frontFace = new Path();
		// With at least two points, joins them in order and closes the shape; otherwise the Path
		// stays empty.
		int sz = pts.length;
		if (pts != null && sz > 1) {
			frontFace.moveTo(pts[0].x, pts[0].y);
			for (int i = 1; i < sz; i++) {
				frontFace.lineTo(pts[i].x, pts[i].y);
			}
			frontFace.close();
		}
		return frontFace;
	}
	
	public static Path buildClosedPolygon(PointF... pts) {
		// Same construction as buildPolygonPath.
		Path frontFace = new Path();
		int sz = pts.length;
		if (pts != null && sz > 1) {
			frontFace.moveTo(pts[0].x, pts[0].y);
			for (int i = 1; i < sz; i++) {
				frontFace.lineTo(pts[i].x, pts[i].y);
			}
			frontFace.close();
		}
		return frontFace;
	}
	
	public static Path buildPageCurlPath(CurlPoints lt, CurlPoints rt, PointF cur, PointF a)
	{
		Path frontFace = new Path();
		// Any null argument gives an empty Path. The outline runs along the lt curve to the touch
		// point, back along the rt curve, then to a, and closes.
		if (lt != null && rt != null && cur != null && a != null) {
			frontFace.moveTo(lt.start.x, lt.start.y);
			frontFace.quadTo(lt.control.x, lt.control.y, lt.end.x, lt.end.y);
			frontFace.lineTo(cur.x, cur.y);
			frontFace.lineTo(rt.end.x, rt.end.y);
			frontFace.quadTo(rt.control.x, rt.control.y, rt.start.x, rt.start.y);
			frontFace.lineTo(a.x, a.y);
			frontFace.close();
		}
		return frontFace;
	}

	/** The theme changed: the cached page background is drawn again on next use. */
	public static void setThemeChanged(boolean changed) {
		// false changes nothing. After clearing, isCacheStale reports stale because a theme name
		// never equals null, and getThemeColor reloads only if the theme name is non-empty.
		if (changed) {
			lastTheme = null;
		}
	}
}
