/*
 * Helpers that lay out, load, reshape, compress, save and recycle bitmaps for the reader's text
 * pages and small icon tiles. drawImage and drawInlineImage pass a bitmap from loadBitmap to
 * drawImageInternal, which sizes it with computeScale against the static pageHeight. setPageHeight
 * must therefore run before images are laid out. Several helpers recycle the bitmap they are given
 * (resizeExact, centerCrop, tileBitmap, compressToKb and, when the result differs,
 * drawImageInternal), so callers must not use that input afterwards. roundCorners draws with the
 * shared static sharedPaint and resets its xfermode on every call.
 */
package com.tormelin.bookread.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.ReadingScheme;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.ReadHeaderPainter;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPageCache.ImageLabel;
import com.tormelin.bookread.text.textpanel.TextPanelInsets;
import com.tormelin.bookread.util.UiUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Default size budget in KB. compressForUpload uses it as its limit, 500 * 1024 = 512000
     * bytes, and decodeScaledFile passes it on.
     */
    private static final int maxSizeKb = 500;
    /**
     * Turns a KB budget into the byte count that the compression loops compare against the JPEG
     * length.
     */
    private static final int BYTES_PER_KB = 1024;
    /**
     * Starting JPEG quality for the compression loops, and the fixed quality used by saveJpeg.
     */
    private static final int defaultQuality = 90;
    /**
     * Each retry multiplies quality by this and truncates to int: 90, 76, 64, 54, 45 and so on
     * down to 1 and then 0. Quality 0 ends the loops, so they always stop.
     */
    private static final float QUALITY_STEP = 0.85f;

    private static final Bitmap.CompressFormat jpegFormat = Bitmap.CompressFormat.JPEG;
    private static final Bitmap.CompressFormat pngFormat = Bitmap.CompressFormat.PNG;
    /**
     * RGB_565 uses 2 bytes per pixel and has no alpha. It is the decode config in the compression
     * helpers and the output config of resizeExact, centerCrop and tileBitmap.
     */
    private static final Bitmap.Config rgb565Config = Bitmap.Config.RGB_565;

    /**
     * These settings values are read once when the class loads. The layout and decode code below
     * reads the current text padding and target density from settings on each call.
     */
    private static ReadSettings settings = ReadSettings.getInstance();
    private static int textPadding = settings.getTextPadding();
    private static int targetDensity = settings.getTargetDensity();


    /**
     * Mask paint for roundCorners. The static block gives it anti-aliasing, an opaque grey and
     * SRC_IN. Each roundCorners call clears the xfermode before drawing the mask and sets SRC_IN
     * again before drawing the source.
     */
    private static Paint sharedPaint = new Paint();
    /**
     * Page height in pixels that drawImageInternal uses as the bottom limit. It stays 0 until
     * setPageHeight is called.
     */
    private static int pageHeight;
    static {
        sharedPaint.setAntiAlias(true);
        sharedPaint.setColor(0xff424242);
        sharedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * When true, captureViewSized first tries the view's drawing cache. It is false by default, so
     * views are measured and drawn into a new bitmap.
     */
    static boolean useDrawingCache = false;

    public static void setPageHeight(int pageHeight) {
        BitmapUtils.pageHeight = pageHeight;
    }

    /**
     * Lays out a block image from the label's three text fields, with no x offset. Returns the
     * vertical space used: 0 when there is no bitmap, or the whole page height when the image is
     * pushed to the next page.
     */
    public static int drawImage(PageLayout layout, ImageLabel label, Paint paint, float y, boolean doClip) {
        return drawImageInternal(layout, label, paint, loadBitmap(label.getFirstText(), label.getSecondText(), label.getThirdText()), y, doClip, 0, false);
    }

    /**
     * Inline variant. It never takes the push-to-next-page exit, and a positive xOffset draws the
     * image as a small icon at that x.
     */
    public static int drawInlineImage(PageLayout layout, ImageLabel label, Paint paint, float y, boolean doClip, int xOffset) {
        return drawImageInternal(layout, label, paint, loadBitmap(label.getFirstText(), label.getSecondText(), label.getThirdText()), y, doClip, xOffset, true);
    }

    /**
     * Returns the vertical pixels the image takes up. When the image is drawn, the scaled bitmap
     * is stored on the label with its position and the label is registered with the layout helper.
     */
    private static int drawImageInternal(PageLayout layout, ImageLabel label, Paint paint, Bitmap bitmap,
            float y, boolean doClip, int xOffset, boolean isInlineMode) {
        if (bitmap == null) {
            return 0;
        }

        // Width available to the image is the view width minus the page offset.
        int left = PageLayout.getPageOffset();
        int usableHeight = layout.getUsableHeight();
        int bottomPadding = TextDraw.bottomGap2;
        int pageWidth = layout.getViewWidth() - left;

        // In page-turn mode 1, the left and right box padding narrow the width further.
        if (ReadSettings.getInstance().getPageTurnMode() == 1) {
            Rect rect = PageTurnHelper.getBoxPadding();
            pageWidth -= (rect.left + rect.right);
        }

        final int height = pageHeight;
        // scrollHeight holds the bitmap's height and imageHeight its width. They go to
        // computeScale as orgHeight and orgWidth.
        int scrollHeight = bitmap.getHeight();
        int imageHeight = bitmap.getWidth();

        // For block images: if the unscaled height exceeds the space left below y (with 0.5 px
        // slack), y is not on the first line of the page, and no clip is requested, report a full
        // page. For example, pageHeight 1000, y 700 and a bitmap 400 high give 400 > 299.5.
        if (!isInlineMode && scrollHeight > height - y - 0.5 && !fitsTextSize(y, paint) && !doClip) {
            return height;
        }

        int textHeight = (int) paint.getTextSize();
        // Re-read from settings on each call, so a padding change is picked up. This local shadows
        // the static field.
        int textPadding = settings.getTextPadding();
        // Remaining height is measured from the baseline y down to the page bottom.
        float scale = computeScale((int) (height - y), pageWidth, scrollHeight, imageHeight, (int) paint.getTextSize());
        float scaledHeightF = scrollHeight * scale;
        int scaledHeight = (int) scaledHeightF;
        float scaledWidthF = scale * imageHeight;
        int scaledWidth = (int) scaledWidthF;
        // y is a text baseline, so top moves up one text height to start the image at the top of
        // the current line.
        float top = y - textHeight;
        // Number of whole text lines (text height plus padding) the scaled image spans. With text
        // 40, padding 10 and scaledHeight 230: lineCount is 4 and linesHeight is 3 * 50 = 150.
        int lineCount = scaledHeight / (textPadding + textHeight);
        float linesHeight = (float) (textPadding + textHeight) * (lineCount - 1);
        // 高度按整行对齐
        if (lineCount > 0 && (top < textHeight + 0.1 ? linesHeight + top : linesHeight) < pageHeight) {
            // Snaps the returned height down to lineCount - 1 whole lines so the following text
            // stays on the line grid, for example 230 becomes 150. Near the page top, top is added
            // before comparing with pageHeight. The drawn rect still uses the unsnapped
            // scaledHeightF.
            scaledHeight = (textPadding + textHeight) * (lineCount - 1);
        }

        // Drawn only when it fits below top, or when doClip forces it. Otherwise nothing is
        // registered, but scaledHeight is still returned.
        if (scaledHeight + top <= height || doClip) {
            // Horizontal centring within pageWidth. For example, pageWidth 1000 and an image 600
            // wide give an offset of 200.
            float offset = (pageWidth - scaledWidth) / 2.0f;
            RectF rect; // destination
            // Icon mode: a square 1.5 text heights wide at x = xOffset, one line above top. The
            // reported height becomes two text heights, for example 60 px square and 80 returned
            // for text 40.
            if (xOffset > 0) {
                float iconSize = textHeight * 3 / 2.0f;
                rect = new RectF(xOffset, top - textHeight, xOffset + iconSize, iconSize + (top - textHeight));
                scaledHeight = 2 * textHeight;
            } else {
                rect = new RectF(offset, top, scaledWidthF + offset, top + scaledHeightF);
            }
            label.setPosition(rect.left, rect.top);
            // Rescaled to the destination rect's integer size, with filtering.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) rect.width(), (int) rect.height(), true);
            if (xOffset > 0) {
                scaled = UiUtils.scaleBitmap(scaled, scaled.getWidth(), scaled.getHeight());
            }
            // The loaded bitmap is recycled unless the scaled result is the same bitmap, so the
            // label becomes the only holder of pixel data.
            BitmapUtils.recycleIfChanged(bitmap, scaled);
            label.setBitmap(scaled);
            layout.getLayoutHelper().addImage(label);
        }
        return scaledHeight;
    }


    /**
     * True when y lies within the first text line below the chapter header and top margin. An
     * image that starts there cannot gain space by moving to a new page.
     */
    private static final boolean fitsTextSize(float y, Paint paint) {
        return y < paint.getTextSize() + ReadHeaderPainter.getInstance().getChapterNameHeight() +
                TextPanelInsets.marginTop + 0.01f;
    }


    /**
     * Loads the bitmap only to read its height. Returns 0 when loadBitmap yields null.
     */
    public static int getImageHeight(String imageId, String encryption, String fileName) {
        Bitmap bitmap = loadBitmap(imageId, encryption, fileName);
        if (bitmap == null) {
            return 0;
        } else {
            return bitmap.getHeight();
        }
    }


    /**
     * The result is the bitmap of a BitmapDrawable built on the settings' resources at the current
     * target density. Any exception while building the drawable gives null, which the draw helpers
     * treat as no image.
     */
    public static Bitmap loadBitmap(String imageId, String encryption, String fileName) {
        BitmapDrawable bitmapDrawable;
        try {
            bitmapDrawable = new BitmapDrawable(settings.getResources());
        } catch (Exception e) {
            e.printStackTrace();
            bitmapDrawable = null;
        }

        if (bitmapDrawable != null) {
            bitmapDrawable.setTargetDensity(settings.getTargetDensity());
            return bitmapDrawable.getBitmap();
        }
        return null;
    }

    /**
     * Scale that fits both the remaining height and the page width, capped at 1.0 so images are
     * never enlarged. For example, remain 800, padding 10, height 1000 give 0.775; width 1000,
     * margins 40+40, orgWidth 500 give 1.83; the result is 0.775.
     */
    public static float computeScale(int remainHeight, int pageWidth, int orgHeight, int orgWidth, int textSize) {
        int textPadding = settings.getTextPadding();
        float scale1 = (remainHeight - 5.0f - textPadding * 2) / orgHeight;
        float scale2 = (float) (pageWidth - 5 - TextPanelInsets.marginLeft - TextPanelInsets.marginRight) / orgWidth;

        float scaleRet = Math.min(1.0f, Math.min(scale1, scale2));

        return scaleRet;
    }

    /**
     * Intrinsic size of a drawable resource. Returns (0,0) when id is 0 or loading throws.
     */
    public static ScreenSize getResourceSize(int id) {
        ScreenSize screenSize = new ScreenSize(0, 0);
        if (id != 0) {
            try {
                Drawable drawable = LocalViewCacheManager.getContext().getResources().getDrawable(id);

                if (drawable != null) {
                    screenSize = new ScreenSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return screenSize;
    }

    /**
     * Converts both values from the given TypedValue unit to pixels and truncates them. For
     * example, 10 dp at density 2.0 gives 20.
     */
    public static ScreenSize dpToSize(int width, int height, int unit) {
        DisplayMetrics  dm = LocalViewCacheManager.getContext().getResources().getDisplayMetrics();
        final float scale = TypedValue.applyDimension(unit, width, dm);
        final float scale2 = TypedValue.applyDimension(unit, height, dm);
        return new ScreenSize((int)scale, (int)scale2);
    }


    /**
     * Bounds-only decode, so no pixel memory is allocated. Returns (0,0) for an empty path or a
     * missing file. If the decoder cannot read the file, it reports -1 for both sides.
     */
    public static ScreenSize getImageSize(String picPath) {
        ScreenSize screenSize = new ScreenSize(0, 0);
        if (!TextUtils.isEmpty(picPath)) {
            File file = new File(picPath);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(picPath,options);
                screenSize = new ScreenSize(options.outWidth, options.outHeight);
            }
        }
        return screenSize;
    }

    /**
     * Returns null for id 0. The bounds decode already reports the resource's size scaled to the
     * display density.
     */
    public static Rect getResourceRect(int id) {
        Rect rect = null;
        if (id != 0) {
            rect = new Rect();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(LocalViewCacheManager.getContext().getResources(), id, options);
            // left and top stay 0, so right and bottom are also the width and height.
            rect.right = options.outWidth;
            rect.bottom = options.outHeight;
        }

        return rect;
    }


    /**
     * Null in gives null out. Otherwise the bitmap is wrapped without resources.
     */
    public static Drawable toDrawable(Bitmap bitmap) {
        Drawable drawable = null;
        if (bitmap != null) {
            drawable = new BitmapDrawable(bitmap);
        }
        return drawable;
    }

    /**
     * Only a BitmapDrawable yields a bitmap, and it is the drawable's own instance, not a copy.
     * Every other drawable type gives null.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        }
        return bitmap;
    }

    /**
     * 字节图片转为Drawable
     *
     * @param bytes
     * @return
     */
    public static Drawable bytesToDrawable(byte[] bytes) {
        Drawable drawable = null;
        // Null or empty bytes give null. Bytes that fail to decode still give a drawable, but one
        // with no bitmap.
        if (bytes != null && bytes.length > 0) {
            drawable = new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
        return drawable;
    }

    /**
     * 字节图片转为Bitmap
     *
     * @param bytes
     * @return
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        Bitmap bitmap = null;
        // Gives the decoded bitmap, or null when the bytes are null, empty or undecodable.
        if (bytes != null && bytes.length > 0) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            bitmap = bitmapDrawable.getBitmap();
        }
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality argument has no effect. Returns null for a null bitmap or
     * when compress throws.
     */
    public static byte[] bitmapToPng(Bitmap bitmap) {
        byte[] bytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                bytes = baos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * Same as bitmapToPng, but the input is a drawable. Drawables that are not a BitmapDrawable
     * give null.
     */
    public static byte[] drawableToPng(Drawable drawable) {
        byte[] bytes = null;
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                bytes = baos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * 选择StateListDrawable的选项
     *
     * @param drawable     StateListDrawable
     * @param state        第一选择
     * @param defaultState 次选,如果第一选择没有的话,选这个
     * @return Drawable
     */
    public static Drawable selectStateDrawable(StateListDrawable drawable, int[] state, int[] defaultState) {
        Drawable ret = null;

        if (drawable != null) {
            if (state != null && defaultState != null) {
                drawable.setState(state);
                ret = drawable.getCurrent();

                // The first-choice state matched no entry, so the default state is tried next.
                if (ret == null) {
                    drawable.setState(defaultState);
                    ret = drawable.getCurrent();
                }
            } else if (state != null && defaultState == null) {
                drawable.setState(state);
                ret = drawable.getCurrent();
            } else if (state == null && defaultState != null) {
                drawable.setState(defaultState);
                ret = drawable.getCurrent();
            }

            // Last resort: an empty state set selects whichever entry applies with no states. The
            // drawable is left in the last state set here, and callers see that state.
            if (ret == null) {
                drawable.setState(new int[]{});
                ret = drawable.getCurrent();
            }
        }
        return ret;
    }

    /**
     * 选择StateListDrawable的选项
     *
     * @param drawable     StateListDrawable
     * @param state        第一选择
     * @param defaultState 次选,如果第一选择没有的话,选这个
     * @return Bitmap
     */
    public static Bitmap selectStateBitmap(StateListDrawable drawable, int[] state, int[] defaultState) {
        return toBitmap(selectStateDrawable(drawable, state, defaultState));
    }

    /**
     * Converts to a bitmap, rounds it and wraps it again. A drawable that is not a BitmapDrawable
     * gives null.
     */
    public static Drawable roundDrawable(Drawable drawable, Rect rect, int roundPx, Bitmap.Config config) {
        return toDrawable(roundBitmap(toBitmap(drawable), rect, roundPx, config));
    }

    /**
     * 圆角图片
     *
     * @param rect
     * @param preRoundPx 0,不进行圆角
     * @param config     图片的格式
     */
    public static Bitmap roundBitmap(Bitmap bitmap, Rect rect, int preRoundPx, Bitmap.Config config) {
        // Masks with a round rect: an opaque rounded rectangle is drawn first, then the source is
        // drawn with SRC_IN, so only pixels inside the rounded shape stay. A radius of 0 keeps
        // square corners. Returns null for a null or recycled input.
        Bitmap output = null;
        Canvas canvas = null;
        Paint paint = null;
        RectF rectF = null;
        Rect src = null;
        Rect dst = null;

        if (bitmap != null && !bitmap.isRecycled()) {
            src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            dst = rect != null ? rect : src;

            // The output size comes from dst, which defaults to the full source. Corners can only
            // be transparent if config has an alpha channel.
            output = Bitmap.createBitmap(dst.right - dst.left, dst.bottom - dst.top, config);
            canvas = new Canvas(output);
            paint = new Paint();

            rectF = new RectF(dst);

            paint.setAntiAlias(true);
            canvas.drawColor(Color.TRANSPARENT);

            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, preRoundPx, preRoundPx, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, src, dst, paint);
        }

        return output;
    }

    /**
     * Walks LayerDrawable children recursively and detaches the callback of each leaf, so the
     * leaves no longer reference their host.
     */
    public static void clearCallbacks(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int layerCount = layerDrawable.getNumberOfLayers();

                for (int i = 0; i < layerCount; i++) {
                    clearCallbacks(layerDrawable.getDrawable(i));
                }
            } else {
                drawable.setCallback(null);
            }
        }
    }


    /**
     * Ids of 0 or below are ignored. An OutOfMemoryError while loading the drawable triggers
     * System.gc and is then swallowed.
     */
    public static void recycleResource(int id) {
        if (id > 0) {
            try {
                recycleDrawable(LocalViewCacheManager.getContext().getResources().getDrawable(id));
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
            }
        }
    }

    /**
     * 回收图片资源
     *
     * @param drawable
     */
    public static void recycleDrawable(Drawable drawable) {
        // Layers are handled recursively. A StateListDrawable is only detached, so its bitmaps are
        // not recycled. A BitmapDrawable is detached and its bitmap recycled, so any other holder
        // of that bitmap can no longer draw it.
        if (drawable != null) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int layerCount = layerDrawable.getNumberOfLayers();

                for (int i = 0; i < layerCount; i++) {
                    recycleDrawable(layerDrawable.getDrawable(i));
                }
            } else if (drawable instanceof StateListDrawable) {
                drawable.setCallback(null);
            } else if (drawable instanceof BitmapDrawable) {
                drawable.setCallback(null);
                Bitmap bitmap = toBitmap(drawable);

                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } else {
                drawable.setCallback(null);
            }
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Null or recycled input gives null. The target density comes from settings, so the drawable
     * reports its size scaled for that density.
     */
    public static BitmapDrawable toBitmapDrawable(Bitmap bitmap) {
        BitmapDrawable drawable = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            drawable = new BitmapDrawable(bitmap);
            drawable.setTargetDensity(ReadSettings.getInstance().getTargetDensity());
        }
        return drawable;
    }

    /**
     * Decodes the file at picPath. An empty path gives null.
     */
    public static BitmapDrawable createBitmapDrawable(String picPath) {
        BitmapDrawable drawable = null;
        if (!TextUtils.isEmpty(picPath)) {
            drawable = new BitmapDrawable(picPath);
            drawable.setTargetDensity(ReadSettings.getInstance().getTargetDensity());
        }
        return drawable;
    }


    /**
     * Null counts as not recycled here, but isNullOrRecycled below counts it as unusable.
     */
    public static boolean isRecycled(Bitmap b) {
        return b != null && b.isRecycled();
    }

    public static boolean isDrawableRecycled(Drawable drawable) {
        return isRecycled(BitmapUtils.toBitmap(drawable));
    }

    public static boolean isNullOrRecycled(Bitmap b) {
        return b == null || b.isRecycled();
    }

    public static boolean isDrawableNullOrRecycled(Drawable drawable) {
        return isNullOrRecycled(BitmapUtils.toBitmap(drawable));
    }

    /**
     * Row bytes times height, including any row padding. For example, 100x50 ARGB_8888 has 400 row
     * bytes, giving 20000. A null bitmap throws.
     */
    public static int getByteCount(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Scheme type 1 uses its background image, loaded at quarter size by loadImageDrawable. Any
     * other type falls back to the plain background colour. createThemeDrawable below builds the
     * same tile.
     */
    public static Drawable createIconDrawable(ReadingScheme rs) {
        Drawable drawable = null;
        if (rs != null) {
            int textColor = rs.getTextColor();
            int bgColor = rs.getBackgroundColor();

            Drawable bg = null;
            if (rs.getType() == 1) {
                bg = BitmapUtils.loadImageDrawable(rs.getBackgroundImage());
            } else {
                bg = null;
            }
            drawable = createEditHintDrawable(textColor, bgColor, bg);
        }

        return drawable;
    }

    public static Drawable createThemeDrawable(ReadingScheme rs) {
        Drawable drawable = null;
        if (rs != null) {
            int textColor = rs.getTextColor();
            int bgColor = rs.getBackgroundColor();

            Drawable bg = null;
            if (rs.getType() == 1) {
                bg = BitmapUtils.loadImageDrawable(rs.getBackgroundImage());
            } else {
                bg = null;
            }
            drawable = createEditHintDrawable(textColor, bgColor, bg);
        }

        return drawable;
    }

    /**
     * 裁成圆角图片，圆角半径为较短边的一半
     */
    public static Bitmap roundToCircle(Bitmap bitmap, int width, int height) {
        // Radius is half the shorter side, computed with integer division, so width 101 gives 50.
        // The source is copied unscaled from its top-left region of width x height into an
        // ARGB_8888 output; anything beyond the source stays transparent. Exceptions give null.
        Bitmap output = null;

        try {
            if (!isNullOrRecycled(bitmap)) {
                output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(0xff424242);
                Rect rect = new Rect(0, 0, width, height);
                RectF rectF = new RectF(rect);
                float roundPx;
                if (height > width) {
                    roundPx = width / 2;
                } else {
                    roundPx = height / 2;
                }
                Canvas canvas = new Canvas(output);
                canvas.drawARGB(0, 0, 0, 0);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);
                canvas.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Rounds corners with a 9 dp radius converted to pixels.
     */
    public static Bitmap roundCornersDp(Bitmap bitmap) {
        return roundCorners(bitmap, UiUtils.roundDipToPx(9f));
    }

    /**
     * Radius 0: a plain rectangular ARGB_8888 copy, drawn through the same mask path.
     */
    public static Bitmap clipRect(Bitmap bitmap) {
        return roundCorners(bitmap, 0);
    }

    public static Bitmap roundCorners(Bitmap bitmap, int pixels) {
        Bitmap output = null;

        try {
            if (!isNullOrRecycled(bitmap)) {
                output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                // The previous call left SRC_IN on the shared paint. It must be cleared so the
                // mask itself is drawn onto the empty canvas.
                sharedPaint.setXfermode(null);
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF rectF = new RectF(rect);
                Canvas canvas = new Canvas(output);
                canvas.drawARGB(0, 0, 0, 0);
                canvas.drawRoundRect(rectF, pixels, pixels, sharedPaint);
                sharedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, sharedPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Rounds every corner, then overpaints the corners whose flags are set in radius with squares,
     * making those corners square again. Exceptions give null.
     */
    public static Bitmap roundCornersWithEdges(Bitmap bitmap, int pixels, int radius) {
        Bitmap output = null;

        try {
            if (!isNullOrRecycled(bitmap)) {
                output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                Canvas canvas = new Canvas(output);
                canvas.drawARGB(0, 0, 0, 0);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(0xFF000000);

                RectF rectF = new RectF(0, 0, w, h);
                canvas.drawRoundRect(rectF, pixels, pixels, paint);

                // 标记的角画成直角
                if ((radius & CornerFlags.CORNER_TOP_LEFT_ALT) > 0) {
                    canvas.drawRect(new Rect(0, 0, pixels, pixels), paint);
                }

                if ((radius & CornerFlags.CORNER_TOP_RIGHT) > 0) {
                    canvas.drawRect(new Rect(w - pixels, 0, w, pixels), paint);
                }

                if ((radius & CornerFlags.CORNER_BOTTOM_LEFT) > 0) {
                    canvas.drawRect(new Rect(0, h - pixels, pixels, h), paint);
                }

                if ((radius & CornerFlags.CORNER_BOTTOM_RIGHT) > 0) {
                    canvas.drawRect(new Rect(w - pixels, h - pixels, w, h), paint);
                }

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                Rect rect = new Rect(0, 0, w, h);
                canvas.drawBitmap(bitmap, rect, rect, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * MASK_LOW is 1 << 20 = 1048576 and MASK_HIGH is 1048577.
     */
    public static class MaskFlags {
        private static final int MASK_BIT = 1;

        public static final int MASK_LOW = MASK_BIT << 20;
        public static final int MASK_HIGH = (MASK_BIT << 20) + 1;
    }

    /**
     * Values: TOP_LEFT 65536; TOP_LEFT_ALT 65537 (bits 16 and 0); TOP_RIGHT 131074 (bits 17 and
     * 1); BOTTOM_LEFT 262148 (bits 18 and 2); BOTTOM_RIGHT 524296 (bits 19 and 3). The four
     * corners tested in roundCornersWithEdges share no bits.
     */
    public static class CornerFlags {
        private static final int CORNER_BASE = 1 << 16;
        private static final int CORNER_MASK = 1;

        public static final int CORNER_TOP_LEFT = CORNER_BASE;
        public static final int CORNER_TOP_LEFT_ALT = CORNER_BASE + 1;

        public static final int CORNER_TOP_RIGHT = (CORNER_BASE << 1) + 2;

        public static final int CORNER_BOTTOM_LEFT = (CORNER_BASE << 2) + 4;

        public static final int CORNER_BOTTOM_RIGHT = (CORNER_BASE << 3) + 8;

    }

    /**
     * Passes the class default size budget through to decodeSampledFile.
     */
    public static Bitmap decodeScaledFile(String filePath, int rotateDegrees, int maxWH) {
        return decodeSampledFile(filePath, maxSizeKb, rotateDegrees, maxWH);
    }

    /**
     * Two-pass decode. inSampleSize is the floor of the larger source side divided by
     * max(rotateDegrees, maxWH). resizeExact then stretches the result to height rotateDegrees and
     * width maxWH. For a 4000x3000 source with 800 and 600: 4000/800 = 5, which the decoder rounds
     * down to a power of two, 4. The result is then resized to 600x800.
     */
    public static Bitmap decodeSampledFile(String filePath, int maxSizeKb, int rotateDegrees, int maxWH) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            // A bounds-only decode returns null and fills in only outWidth and outHeight.
            bitmap = BitmapFactory.decodeFile(filePath, options);
            options.inJustDecodeBounds = false;
            int desired_w_or_h = Math.max(rotateDegrees, maxWH);
            int w_or_h = Math.max(options.outHeight, options.outWidth);
            // A source smaller than the target gives 0, which the decoder treats as 1. On any
            // exception the method returns whatever bitmap holds, which is null if the second
            // decode never ran.
            options.inSampleSize = (int) Math.floor((float) w_or_h / desired_w_or_h);
            bitmap = BitmapFactory.decodeFile(filePath, options);
            bitmap = resizeExact(bitmap, rotateDegrees, maxWH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 居中裁剪后按JPEG逐步降低质量压缩到指定大小以内
     */
    public static Bitmap cropAndCompress(Bitmap bitmap, int maxSizeKb, int height_pixel, int width_pixel) throws IOException {
        if (bitmap == null) {
            return bitmap;
        }
        // The crop recycles the input whenever its size differs from the target.
        Bitmap cropped = centerCrop(bitmap, height_pixel, width_pixel);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = rgb565Config;
        // Decode hints for the final JPEG-to-bitmap step: RGB_565, purgeable and input-shareable.
        options.inPurgeable = true;
        options.inInputShareable = true;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int currentQuality = defaultQuality;
        int length = -1;
        // Each pass writes a whole JPEG into baos. The stream is reset before a retry so passes do
        // not pile up. The loop stops at the first size within maxSizeKb * 1024 bytes, or at
        // quality 0, whichever comes first.
        while (cropped.compress(jpegFormat, currentQuality, baos)) {
            length = baos.toByteArray().length;
            if (length <= maxSizeKb * BYTES_PER_KB || currentQuality == 0) {
                break;
            }
            baos.reset();
            currentQuality = (int) (currentQuality * QUALITY_STEP);
        }
        // The first compress failed, so the cropped bitmap is returned uncompressed.
        if (length < 0) {
            return cropped;
        }
        // The result is decoded from the last JPEG written. The cropped bitmap is not recycled
        // here.
        Bitmap result = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, length, options);
        baos.flush();
        baos.close();
        return result;
    }


    /**
     * Uses the 500 KB budget. On IOException the original bitmap is returned. The RuntimeException
     * thrown by compressToKb is not caught here.
     */
    public static Bitmap compressForUpload(Bitmap bitmap) {
        try {
            return compressToKb(bitmap, maxSizeKb);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Same quality-stepping loop as cropAndCompress, without a crop. On success the input bitmap
     * is recycled and a new RGB_565 bitmap is decoded from the final JPEG. If the first compress
     * fails, a RuntimeException is thrown and the input is left intact.
     */
    public static Bitmap compressToKb(Bitmap bitmap, int maxSizeKb) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = rgb565Config;
        options.inPurgeable = true;
        options.inInputShareable = true;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int currentQuality = defaultQuality;
        int length = -1;
        while (bitmap.compress(jpegFormat, currentQuality, baos)) {
            length = baos.toByteArray().length;
            if (length <= maxSizeKb * BYTES_PER_KB || currentQuality == 0) {
                break;
            }
            baos.reset();
            currentQuality = (int) (currentQuality * QUALITY_STEP);
        }
        if (length < 0) {
            throw new RuntimeException("Can't compress the bitmap , check the CompressFormat ");
        } else {
            bitmap.recycle();
            return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, length, options);
        }
    }

    /**
     * Same two-pass sampling and exact resize as decodeSampledFile: sample by the larger of
     * rotateDegrees and maxWH, then stretch to that height and width.
     */
    public static Bitmap decodeResizedFile(String filePath, int rotateDegrees, int maxWH) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(filePath, options);
            options.inJustDecodeBounds = false;
            int desired_w_or_h = Math.max(rotateDegrees, maxWH);
            int w_or_h = Math.max(options.outHeight, options.outWidth);
            options.inSampleSize = (int) Math.floor((float) w_or_h / desired_w_or_h);
            bitmap = BitmapFactory.decodeFile(filePath, options);
            bitmap = resizeExact(bitmap, rotateDegrees, maxWH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * w holds the source height and h its width. A source that already matches is returned as is.
     * Otherwise it is stretched to the target without keeping its aspect ratio, drawn into a new
     * RGB_565 bitmap, and the source is recycled.
     */
    public static Bitmap resizeExact(Bitmap srcBitmap, int height_pixel, int width_pixel) {
        int w = srcBitmap.getHeight();
        int h = srcBitmap.getWidth();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (w == height_pixel && h == width_pixel) {
            return srcBitmap;
        } else {
            Bitmap backBitmap = Bitmap.createBitmap(width_pixel, height_pixel, rgb565Config);
            Canvas canvas = new Canvas(backBitmap);
            Rect dst = new Rect(0, 0, width_pixel, height_pixel);
            canvas.drawBitmap(srcBitmap, null, dst, paint);
            srcBitmap.recycle();
            System.gc();
            return backBitmap;
        }
    }

    /**
     * Samples by the larger target side, then centre-crops to the exact target. Any exception
     * gives whatever bitmap last held.
     */
    public static Bitmap decodeCenterCropFile(String filePath, int height_pixel, int width_pixel) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(filePath, options);
            options.inJustDecodeBounds = false;
            int desired_w_or_h = Math.max(height_pixel, width_pixel);
            int w_or_h = Math.max(options.outHeight, options.outWidth);
            options.inSampleSize = (int) Math.floor((float) w_or_h / desired_w_or_h);
            bitmap = BitmapFactory.decodeFile(filePath, options);
            bitmap = centerCrop(bitmap, height_pixel, width_pixel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Scales to cover the target and centres, so the overflow on one axis is cropped. For example,
     * a 1000x500 (width x height) source and a 300x300 target give sx 0.3 and sy 0.6, so s = 0.6.
     * The image becomes 600x300 and is shifted -150 on x. The source is recycled.
     */
    public static Bitmap centerCrop(Bitmap srcBitmap, int height_pixel, int width_pixel) {
        int w = srcBitmap.getHeight();
        int h = srcBitmap.getWidth();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (w == height_pixel && h == width_pixel) {
            return srcBitmap;
        } else {
            Matrix m = new Matrix();
            float sx = (float) width_pixel / h;
            float sy = (float) height_pixel / w;
            float s = 1.0f;
            if (height_pixel > w && width_pixel > h) {
                s = Math.max(sx, sy);
            } else if (height_pixel < w && width_pixel < h) {
                s = Math.max(sx, sy);
            } else if (sy >= 1.0f && sx >= 1.0f) {
                s = 1.0f;
            } else {
                s = Math.max(sx, sy);
            }
            m.postScale(s, s);
            Bitmap backBitmap = Bitmap.createBitmap(width_pixel, height_pixel, rgb565Config);
            Canvas canvas = new Canvas(backBitmap);
            m.postTranslate((width_pixel - s * h) / 2, (height_pixel - s * w) / 2);
            canvas.drawBitmap(srcBitmap, m, paint);
            srcBitmap.recycle();
            System.gc();
            return backBitmap;
        }
    }


    /**
     * Writes a JPEG at the given quality through writeBitmapFile.
     */
    public static boolean saveAsCompressed(Bitmap bitmap, int quality, String path, boolean isForce) {
        return writeBitmapFile(bitmap, quality, path, isForce, jpegFormat);
    }

    /**
     * When the file exists and isForce is false, it is left untouched. The method returns false
     * if compressing or opening the file fails.
     */
    public static boolean writeBitmapFile(Bitmap bitmap, int quality, String path, boolean isForce, Bitmap.CompressFormat format) {
        File file = new File(path);
        // Parent directories are created as needed before the existence check.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (file.exists()) {
            if (!isForce)
                return true;
            else
                file.delete();
        }
        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(file);
            saved = bitmap.compress(format, quality, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saved;
    }

    /**
     * Saves as JPEG at the default quality of 90.
     */
    public static boolean saveJpeg(Bitmap bitmap, String path, boolean isForce) {
        return saveAsCompressed(bitmap, defaultQuality, path, isForce);
    }

    /**
     * Fills a new RGB_565 bitmap of width x height. When not copying and the source fits within
     * the target on at least one axis, it tiles using ceiling counts. For example, width 1080 with
     * a tile 500 wide gives 3 columns. Otherwise the source is stretched to fill. The source is
     * recycled in both branches.
     */
    public static Bitmap tileBitmap(Bitmap srcBitmap, int width, int height, Paint paint, boolean isCopy) {
        Bitmap backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(backBitmap);
        int bitmapWidth = srcBitmap.getWidth();
        int bitmapHeight = srcBitmap.getHeight();

        if (!isCopy && (bitmapHeight <= height || bitmapWidth <= width)) {

            int column = (width % bitmapWidth == 0) ? (width / bitmapWidth) : (width / bitmapWidth + 1);
            int row = (height % bitmapHeight == 0) ? height / bitmapHeight : (height / bitmapHeight + 1);

            for (int j = 0; j < row; j++) {
                for (int i = 0; i < column; i++) {
                    canvas.drawBitmap(srcBitmap, (float) i * bitmapWidth, (float) j * bitmapHeight, paint);
                }
            }
        } else {
            RectF rectF = new RectF(0, 0, width, height);
            canvas.drawBitmap(srcBitmap, null, rectF, paint);
        }
        srcBitmap.recycle();
        return backBitmap;
    }


    /**
     * 回收图片
     */
    @SuppressLint("NewApi")
    public static void recycleIfChanged(Bitmap origin, Bitmap bitmap) {
        // Recycles origin only when it differs from its replacement. On API 12 and above, sameAs
        // compares size, config and pixels. Bitmap creation can hand back the same object when
        // nothing changes, and in that case origin must survive.
        if (origin != null && !origin.isRecycled()) {
            boolean recycle = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                recycle = !bitmap.sameAs(origin);
            } else {
                // Before API 12, any difference in reference, size or config counts as changed.
                recycle = bitmap != origin || origin.getWidth() != bitmap.getWidth() || origin.getHeight() != bitmap.getHeight()
                        || bitmap.getConfig().compareTo(origin.getConfig()) != 0;
            }
            if (recycle && !origin.isRecycled()) {
                origin.recycle();
            }
        }
    }

    /**
     * Captures at the screen's width, with the screen height passed as the height hint.
     */
    public static Bitmap captureView(View view) {
        int[] screenSize = UiUtils.getScreenSize();
        return captureViewSized(view, screenSize[0], screenSize[1]);
    }

    /**
     * 截图View，宽度固定，高度不限
     *
     * @param view
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    @SuppressLint("NewApi")
    public static Bitmap captureViewSized(View view, int maxWidth, int maxHeight) {
        // The drawing-cache path returns a bitmap owned by the view. Otherwise the view is
        // measured with an exact width and unspecified height, laid out at the origin and drawn
        // into a new ARGB_8888 bitmap. A measured width or height of 0 makes createBitmap throw.
        Bitmap bitmap = null;
        if (useDrawingCache) {
            if (view.getDrawingCache() == null) {
                // The previous cache-enabled flag is restored after building, so only a single
                // build is forced.
                boolean isEnabled = view.isDrawingCacheEnabled();
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                view.setDrawingCacheEnabled(isEnabled);
            }
            bitmap = view.getDrawingCache();
        }
        if (bitmap == null) {
            int measuredHeight = 0;
            int measuredWidth = 0;
            view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.UNSPECIFIED));

            measuredHeight = view.getMeasuredHeight();
            measuredWidth = view.getMeasuredWidth();

            view.layout(0, 0, measuredWidth, measuredHeight);
            bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            view.draw(c);
        }
        return bitmap;
    }

    /**
     * Replaces every pixel's alpha with the given value (0-255) and keeps its RGB, so the original
     * transparency is lost. Uses a full int array of width * height, for example 4 MB for
     * 1000x1000.
     */
    public static Bitmap applyAlpha(Bitmap source, int alpha) {
        if (source == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        int[] pixel = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixel, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

        for (int i = 0, count = pixel.length; i < count; ++i) {
            pixel[i] = Color.argb(alpha, Color.red(pixel[i]), Color.green(pixel[i]), Color.blue(pixel[i]));
        }

        result.setPixels(pixel, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return result;
    }

    /**
     * Returns text unchanged in every case, including null or empty.
     */
    public static String checkText(String text, String defaultValue) {
        TextUtils.isEmpty(text);
        return text;
    }

    /**
     * 创建引导图
     *
     * @param fontColor
     * @param bgColor
     * @param icon
     * @return 加了图标的引导图
     */
    public static Drawable createEditHintDrawable(int fontColor, int bgColor, Drawable icon) {
        // Draws a 65 dp ARGB_4444 square. An icon fills it when present; otherwise it is filled
        // with bgColor. Two 18 sp hint strings go on top, both starting at the x that centres the
        // first. At density 2: s 130, text 36, first baseline 55.5, second baseline 1.2 * 55.5 +
        // 36 = 102.6.
        Drawable hintDrawable = null;
        int s = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65,
                LocalViewCacheManager.getContext().getResources().getDisplayMetrics());
        Bitmap drawable = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_4444);
        drawable.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(drawable);
        if (icon != null && !isDrawableRecycled(icon)) {
            icon.setBounds(0, 0, s, s);
            icon.draw(canvas);
        } else {
            canvas.drawColor(bgColor);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fontColor);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                LocalViewCacheManager.getContext().getResources().getDisplayMetrics());
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                LocalViewCacheManager.getContext().getResources().getDisplayMetrics());
        paint.setStrokeWidth(padding);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                LocalViewCacheManager.getContext().getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        float firstLineY = 0.15F * s + textSize;
        String longClickHint = LocalViewCacheManager.getContext().getString(R.string.edit_long_click);
        String longClickHint2 = LocalViewCacheManager.getContext().getString(R.string.edit_long_click_2);
        float offsetW = s / 2.0F - paint.measureText(longClickHint) / 2.0F;
        canvas.drawText(longClickHint, offsetW, firstLineY, paint);
        canvas.drawText(longClickHint2, offsetW, 1.2F * firstLineY + textSize, paint);
        hintDrawable = BitmapUtils.toDrawable(drawable);
        return hintDrawable;
    }

    /**
     * 创建文字图
     *
     * @param text
     * @param fontColor
     * @param bgColor
     * @param icon
     * @return 加了图标的文字图
     */
    public static Drawable createTextDrawable(String text, int fontColor, int bgColor,
                                              Drawable icon) {
        // Fixed sizes: a 65 dp square, 14 sp text and 2 dp padding, passed to
        // createLetterDrawable.
        Drawable hintDrawable = null;
        int s = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65,
                LocalViewCacheManager.getContext().getResources().getDisplayMetrics());
        int fontSize = 14;
        float padding = 2;
        hintDrawable = createLetterDrawable(s, text, fontColor, fontSize, padding, bgColor,
                icon);
        return hintDrawable;
    }

    /**
     * 创建字母图
     *
     * @param s
     * @param text
     * @param fontColor
     * @param fontSize
     * @param padding
     * @param bgColor
     * @param icon      图标
     * @return 加了图标的字母图
     */
    public static Drawable createLetterDrawable(int s, String text, int fontColor, float fontSize,
                                                float padding, int bgColor, Drawable icon) {
        Drawable letter = BitmapUtils.toDrawable(drawLetterBitmap(s, text, fontColor, fontSize,
                padding, bgColor, icon));
        return letter;
    }

    /**
     * Same fixed sizes as createTextDrawable, but returns the bitmap itself.
     */
    public static Bitmap createLetterBitmap(String text, int fontColor, int bgColor,
                                            Drawable icon) {
        int s = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65,
                LocalViewCacheManager.getContext().getResources().getDisplayMetrics());
        int fontSize = 14;
        float padding = 2;
        return drawLetterBitmap(s, text, fontColor, fontSize, padding, bgColor, icon);
    }

    /**
     * padding is in dp and fontSize in sp, both converted here. The text is centred, with its
     * baseline at 0.7 * s + fontSize / 2 + padding. An icon occupies x s/4 to 3 * (s/4) and y s/5
     * - fontSize/2 to 0.7 * s - fontSize/2. For s 130, font 28 and padding 4: baseline 109, icon x
     * 32 to 96, y 12 to 77.
     */
    public static Bitmap drawLetterBitmap(int s, String text, int fontColor, float fontSize,
                                          float padding, int bgColor, Drawable icon) {
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding,
                LocalViewCacheManager.getContext().getResources().getDisplayMetrics());
        fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize,
                LocalViewCacheManager.getContext().getResources().getDisplayMetrics());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fontColor);
        paint.setTextSize(fontSize);
        float h = s / 10F * 7;
        float textY = h + (fontSize) + padding;
        float textWidth = paint.measureText(text);
        float offsetW = s / 2F - textWidth / 2;

        Bitmap drawable = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_4444);
        drawable.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(drawable);
        // The background is drawn over the transparent erase, so bgColor's alpha decides how
        // transparent the tile is.
        canvas.drawColor(bgColor);
        if (icon != null && !isDrawableRecycled(icon)) {
            int size = s / 4;
            int offsetHT = (int) (s / 5F - fontSize / 2);
            int offsetHB = (int) (h - fontSize / 2);
            icon.setBounds(size, offsetHT, size * 3, offsetHB);
            icon.draw(canvas);
        }
        canvas.drawText(text, offsetW, textY - fontSize / 2, paint);

        return drawable;
    }

    /**
     * Paths containing the custom smiley folder are read from the file system; all other paths are
     * opened from assets. inSampleSize 4 decodes at a quarter of each side. An empty path, any
     * exception or a failed decode gives the default cover drawable.
     */
    public static Drawable loadImageDrawable(String backgroundImagePath) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(backgroundImagePath)) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                Rect rect = new Rect();

                InputStream inputStream;
                if (backgroundImagePath.contains("/smiley_image/Custom/")) {
                    inputStream = new FileInputStream(new File(backgroundImagePath));
                } else {
                    inputStream = LocalViewCacheManager.getContext().getAssets().open(backgroundImagePath);
                }

                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, rect, options);
                drawable = BitmapUtils.toDrawable(bitmap);
            } catch (Exception e) {
                drawable = LocalViewCacheManager.getContext().getResources().getDrawable(R.drawable.default_cover);
            }
        }
        if (drawable == null) {
            drawable = LocalViewCacheManager.getContext().getResources().getDrawable(R.drawable.default_cover);
        }
        return drawable;
    }

    /**
     * An empty path returns false without touching the file system.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath,
                                     Bitmap.CompressFormat format) {
        return !TextUtils.isEmpty(filePath) && saveBitmapToFile(bitmap, new File(filePath),
                format);
    }

    /**
     * Creates missing parent directories and the file, then writes at quality 100, using PNG when
     * format is null. Returns false for a null file, a null or recycled bitmap, or any exception.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file,
                                           Bitmap.CompressFormat format) {
        boolean flag = false;
        BufferedOutputStream bos = null;

        if (file != null && bitmap != null && !bitmap.isRecycled()) {
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }

                bos = new BufferedOutputStream(new FileOutputStream(file));
                flag = bitmap.compress(format == null ? Bitmap.CompressFormat.PNG : format, 100,
                        bos);
                bos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return flag;
    }
}
