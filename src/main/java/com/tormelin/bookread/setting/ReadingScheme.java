/*
 * Holds one snapshot of the reader's display settings and copies it between the ReadSettings
 * singleton and scheme objects. fromCurrentSettings fills a new instance from ReadSettings, and
 * applyScheme sends one back through writeToConfig. The write covers fewer fields than the read:
 * name, type, the background that matches the type, text colour, both offset arrays and, for a
 * non-null scheme, shadow colour, source, title size and title offset. Font size, line spacing,
 * margins and the font fields are copied in by fromCurrentSettings but are not written back here.
 */
package com.tormelin.bookread.setting;

import android.graphics.PointF;

import com.tormelin.bookread.R;
import com.tormelin.bookread.LocalViewCacheManager;

public class ReadingScheme {
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_CUSTOM = 2;
    private String schemeName;
    //scheme type:
    // 1 : default
    // 2 : custom
    private int type = TYPE_DEFAULT;
    //scheme type == 1 ,the attributes as follow will be saved.
    private String backgroundImage;
    //scheme type == 2, the attributes as follow will be saved.
    private String backgroundPath;
    private int backgroundColor;
    private int textColor;
    private int fontSize;
    private int lineSpacing;
    /**
     * Every construction reads a string resource through LocalViewCacheManager's context, so that
     * context must be available before any ReadingScheme is created.
     */
    private String fontStyleName = LocalViewCacheManager.getContext().getString(R.string.string_defaule);
    private int marginTop;
    private int marginBottom;
    private String fontName;
    private String fontFile;
    private String fontFamily;
    private long lastModified;
    private String schemePath;
    /**
     * Starts at (0, 0); setOffsets replaces the whole array and ignores null.
     */
    private float[] offsets = {0, 0};
    /**
     * Both points start at (-99999, -99999) and stay there until setShadowOffsets swaps in a new
     * array.
     */
    private PointF[] shadowOffsets = {new PointF(-99999, -99999), new PointF(-99999, -99999)};
    private int shadowColor;
    private int source;
    private int titleSize;
    private int titleOffset;

    public ReadingScheme() {
    }

    /**
     * Scheme name, last-modified time and scheme path are not copied, so getSchemeName on the
     * result returns an empty string.
     */
    public static ReadingScheme fromCurrentSettings() {
        ReadingScheme result;
        ReadSettings settings = ReadSettings.getInstance();
        result = new ReadingScheme();
        int type = settings.getSchemeType();
        // Any stored type other than 1 is normalised to TYPE_CUSTOM, e.g. 0 or 3 both become 2.
        // Only the background field that matches the type is copied; the other stays null or 0.
        if (type == TYPE_DEFAULT) {
            result.setType(type);
            result.setBackgroundImage(settings.getBackgroundImage());
        } else {
            result.setType(TYPE_CUSTOM);
            result.setBackgroundColor(settings.getBackgroundColor());
        }
        result.setTextColor(settings.getTextColor());
        result.setFontSize(settings.getFontSize());
        result.setLineSpacing(settings.getLineSpacing());
        result.setFontStyleName(settings.getFontStyleName());
        result.setMarginTop(settings.getMarginTop());
        result.setMarginBottom(settings.getMarginBottom());
        result.setFontName(settings.getFontName());
        result.setFontFile(settings.getFontFile());
        result.setFontFamily(settings.getFontFamily());
        result.setShadowOffsets(settings.getShadowOffsets());
        result.setOffsets(settings.getOffsets());
        result.setShadowColor(settings.getShadowColor());
        result.setSource(settings.getSource());
        result.setTitleSize(settings.getTitleSize());
        result.setTitleOffset(settings.getTitleOffset());
        return result;
    }

    /**
     * A null scheme writes nothing. The scheme itself is passed as the last argument so that its
     * shadow colour, source and title fields are written too.
     */
    public static void applyScheme(ReadingScheme current) {
        if (current != null) {
            writeToConfig(current.getSchemeName(), current.getTextColor(), current.getType(), current.getBackgroundImage(), current.getBackgroundColor(), current.getShadowOffsets(), current.getOffsets(), current);
        }
    }

    /**
     * Callers may pass a null scheme to write only the explicit arguments and leave shadow colour,
     * source and title values in ReadSettings unchanged.
     */
    public static void writeToConfig(String name, int textColor, int schemeType, String path, int bgColor, PointF[] pf, float[] offsets, ReadingScheme scheme) {
        ReadSettings settings = ReadSettings.getInstance();
        settings.setSchemeName(name);
        settings.setSchemeType(schemeType);
        // Only the background that matches the type is written; the other one keeps whatever
        // ReadSettings already held.
        if (schemeType == getDefaultType()) {
            settings.setBackgroundImage(path);
        } else {
            settings.setBackgroundColor(bgColor);
        }
        // ReadSettings receives both the colour and its index, which SettingAll.colorIndexOf looks
        // up from the same colour value.
        settings.setTextColor(textColor, SettingAll.colorIndexOf(textColor));

        //书籍阴影设置
        settings.setShadowOffsets(pf);
        //电子书页面偏移
        settings.setOffsets(offsets);
        if (scheme != null) {
            settings.setShadowColor(scheme.getShadowColor());
            settings.setSource(scheme.getSource());
            settings.setTitleSize(scheme.getTitleSize());
            settings.setTitleOffset(scheme.getTitleOffset());
        }
    }

    public static int getDefaultType() {
        return TYPE_DEFAULT;
    }

    public static int getCustomType() {
        return TYPE_CUSTOM;
    }

    /**
     * Never returns null; an unset name reads as an empty string.
     */
    public String getSchemeName() {
        if (schemeName == null) {
            return "";
        }
        return schemeName;
    }

    public void setSchemeName(String name) {
        this.schemeName = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public String getFontStyleName() {
        return fontStyleName;
    }

    public void setFontStyleName(String fontStyleName) {
        this.fontStyleName = fontStyleName;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontFile() {
        return fontFile;
    }

    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getSchemePath() {
        return schemePath;
    }

    public void setSchemePath(String schemePath) {
        this.schemePath = schemePath;
    }

    /**
     * Returns a copy of the array, so assigning into the result does not change this scheme.
     */
    public float[] getOffsets() {
        return offsets.clone();
    }

    /**
     * Stores the caller's array itself, so later writes into that array show through here. Null
     * keeps the current offsets.
     */
    public void setOffsets(float[] offsets) {
        if (offsets != null) {
            this.offsets = offsets;
        }
    }

    /**
     * The clone is shallow: the array is new but the PointF objects are shared, so changing x or y
     * on a returned point changes this scheme.
     */
    public PointF[] getShadowOffsets() {
        return shadowOffsets.clone();
    }

    /**
     * Keeps the caller's array and its PointF objects; null leaves the current points in place.
     */
    public void setShadowOffsets(PointF[] pointFs) {
        if (pointFs != null) {
            this.shadowOffsets = pointFs;
        }
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleOffset() {
        return titleOffset;
    }

    public void setTitleOffset(int titleOffset) {
        this.titleOffset = titleOffset;
    }

    /**
     * Same value as getSchemeName, including the empty string for an unset name.
     */
    public String getName() {
        return getSchemeName();
    }

    /**
     * Returns the last-modified time; no separate creation time is stored.
     */
    public long getCreateTime() {
        return getLastModified();
    }
}
