/*
 * Applies simple per-mode styles to a view tree from string tags such as
 * "textColor:#FFFFFF,#000000;src:ic_day,ic_night", where the mode index picks one entry from each
 * comma list. applyTagStyles walks the tree depth-first. applyTagStyle splits the tag into
 * key/value pairs, and applyStyleProperty picks the indexed entry and sets it on the view.
 * loadColorStateList and loadDrawable turn an entry into a color or image, and a null from them
 * means the property is left unchanged. canApplyTheme is separate and decides whether the activity
 * that hosts a view allows day/night styling.
 */
package com.tormelin.common;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.ActivityFinder;
import com.tormelin.bookread.ReaderActivity;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.commonlib.common.ResourceUtils;

/**
 * view tag 实现简易动态样式
 */
public class ViewTagStyler {
    /**
     * Keys recognised in a tag. A key that matches none of these falls through the switch in
     * applyStyleProperty and is ignored.
     */
    public static final String KEY_TEXT_COLOR = "textColor";

    public static final String KEY_BACKGROUND_COLOR = "backgroundColor";

    public static final String KEY_SRC = "src";

    public static final String KEY_DRAWABLE_LEFT = "drawableLeft";
    public static final String KEY_DRAWABLE_RIGHT = "drawableRight";
    public static final String KEY_DRAWABLE_TOP = "drawableTop";
    public static final String KEY_DRAWABLE_BOTTOM = "drawableBottom";
    public static final String KEY_BACKGROUND = "background";

    /**
     * 样式重置并应用传入的颜色模式
     */
    public static void applyTagStyles(View view, int colorMode) {
        if (view == null) {
            return;
        }
        // Children are styled before their parent, so a group's own tag is applied after all its
        // descendants. colorMode is used as a zero-based index into every comma list.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View child = viewGroup.getChildAt(index);
                applyTagStyles(child, colorMode);
            }

            applyTagStyle(view, colorMode);
        } else {
            applyTagStyle(view, colorMode);
        }
    }

    /**
     * 按照tag描述的样式重置并应用view
     */
    private static void applyTagStyle(View view, int idx) {
        if (view == null) {
            return;
        }
        // Only String tags are read as styles. Views with no tag, or with a tag object of another
        // type, are skipped.
        Object tag = view.getTag();
        if (!(tag instanceof String)) {
            return;
        }
        String styleStr = (String) tag;
        if (StringUtil.isEmpty(styleStr)) {
            return;
        }
        // For example, "textColor:#FFFFFF,#000000;src:ic_day,ic_night" gives two entries. Empty
        // entries, such as the one produced by a trailing ";", are skipped below.
        String[] styles = ((String) tag).split(";");
        if (styles == null) {
            return;
        }
        for (String s : styles) {
            if (StringUtil.isEmpty(s)) {
                continue;
            }
            // An entry without ":" (length 1), with an empty key, or with an empty value is
            // skipped. Pieces after a second ":" are dropped, and hex values like "#FF000000"
            // contain no colon, so they split cleanly.
            String[] style = s.split(":");
            if (style.length > 1 && !StringUtil.isEmpty(style[0])) {
                if (StringUtil.isEmpty(style[1])) {
                    continue;
                }
                applyStyleProperty(view, style[0], style[1], idx);
            }
        }
    }

    /**
     * The value is a comma list indexed by mode. With "a,b", idx 1 picks "b", and idx 2 returns
     * without changing the view. Keys that need a TextView or ImageView do nothing on other view
     * types.
     */
    private static void applyStyleProperty(View view, String key, String value, int idx) {
        String[] ids = value.split(",");
        if (ids == null || ids.length <= idx) {
            return;
        }
        switch (key) {
            case KEY_TEXT_COLOR:
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    ColorStateList colorStateList = loadColorStateList(ids[idx]);
                    if (colorStateList != null) {
                        textView.setTextColor(colorStateList);
                    }
                }
                break;
            // Only the default color of the state list is used, so a state-dependent color
            // resource sets a single flat background color.
            case KEY_BACKGROUND_COLOR: {
                ColorStateList colorStateList = loadColorStateList(ids[idx]);
                if (colorStateList != null) {
                    view.setBackgroundColor(colorStateList.getDefaultColor());
                }
                break;
            }
            // The image is replaced only on an ImageView, and only when the name resolves to a
            // drawable or mipmap resource.
            case KEY_SRC:
                if (view instanceof ImageView) {
                    Drawable drawable = loadDrawable(ids[idx]);
                    if (drawable != null) {
                        ((ImageView) view).setImageDrawable(drawable);
                    }
                }
                break;
            case KEY_BACKGROUND: {
                Drawable drawable = loadDrawable(ids[idx]);
                if (drawable != null) {
                    ViewCompat.setBackground(view, drawable);
                }
                break;
            }
            // getCompoundDrawables returns left, top, right, bottom. Only the named slot is
            // replaced and the other three are passed back as they were. This case and the three
            // below differ only in which slot they set.
            case KEY_DRAWABLE_LEFT: {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    Drawable left = loadDrawable(ids[idx]);
                    if (left != null) {
                        Drawable[] drawables = textView.getCompoundDrawables();
                        textView.setCompoundDrawablesWithIntrinsicBounds(left, drawables[1], drawables[2], drawables[3]);
                    }
                }
                break;
            }
            case KEY_DRAWABLE_RIGHT: {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    Drawable right = loadDrawable(ids[idx]);
                    if (right != null) {
                        Drawable[] drawables = textView.getCompoundDrawables();
                        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], right, drawables[3]);
                    }
                }
                break;
            }
            case KEY_DRAWABLE_TOP: {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    Drawable top = loadDrawable(ids[idx]);
                    if (top != null) {
                        Drawable[] drawables = textView.getCompoundDrawables();
                        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], top, drawables[2], drawables[3]);
                    }
                }
                break;
            }
            case KEY_DRAWABLE_BOTTOM: {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    Drawable bottom = loadDrawable(ids[idx]);
                    if (bottom != null) {
                        Drawable[] drawables = textView.getCompoundDrawables();
                        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], bottom);
                    }
                }
                break;
            }
        }

    }

    /**
     * The resource is looked up as a drawable first and then as a mipmap. An id of 0 means neither
     * exists, and the null return makes the caller keep the current image.
     */
    private static Drawable loadDrawable(String drawableName) {
        int drawableId = ResourceUtils.getResourceId(drawableName, "drawable");
        if (drawableId == 0) {
            drawableId = ResourceUtils.getResourceId(drawableName, "mipmap");
        }
        if (drawableId == 0) {
            return null;
        }
        return ResourceUtils.getDrawable(drawableId);
    }

    /**
     * A value starting with "#" is parsed as a literal color, for example "#FF0000" or
     * "#80FF0000". Any other value is looked up as a color resource by name. A malformed hex
     * string or a failed lookup throws, is printed, and returns null, so the property is skipped.
     */
    private static ColorStateList loadColorStateList(String colorName) {
        try {
            if (colorName.startsWith("#")) {
                return ColorStateList.valueOf(Color.parseColor(colorName));
            } else {
                return ResourceUtils.getColorStateListByName(colorName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 判断View 当前归属的Activity是否可应用日夜间模式
     */
    public static boolean canApplyTheme(View view) {
        // Inside ReaderActivity the reader's day/night setting decides. Any other activity, or no
        // activity found for the view, returns true.
        Activity activity = ActivityFinder.findActivity(view);
        if (activity instanceof ReaderActivity) {
            return ReadSettings.getInstance().isDayNightEnabled();
        }
        return true;
    }
}
