/*
 * Static factories for GradientDrawable shapes (solid, stroked, rounded, gradient),
 * StateListDrawable selectors and color-filter tinting. Most shape methods lead into
 * strokedDrawable, strokedCornersDrawable or buildGradientDrawable, and every gradient path ends
 * in applyGradientCenter. The pressed, enabled and selected builders all go through
 * createStateListDrawable, with the specific state first and StateSet.WILD_CARD as the fallback.
 * The tint methods call mutate() before applying a filter.
 */
package com.tormelin.commonlib.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;

import androidx.core.content.ContextCompat;

/**
 * 提供常用Drawable操作
 */
public class DrawableUtils {

    /**
     * Delegates with zero stroke width and color, so the fill and the corner radii carry the look;
     * corners follows GradientDrawable.setCornerRadii, eight values as x/y pairs clockwise from
     * top-left.
     */
    public static final GradientDrawable solidRoundedDrawable(Context context, int color, float[] corners) {
        return strokedCornersDrawable(context, color, 0, 0, corners);
    }

    /**
     * 返回一个圆角的色块
     */
    public static final GradientDrawable solidDrawableWithRadius(Context context, int color, int radius) {
        // Same as strokedDrawable with zero stroke width and color; radius is used as-is in pixels
        // for all four corners.
        return strokedDrawable(context, color, 0, 0, radius);
    }

    public static final GradientDrawable gradientDrawable(Context context, int[] colors, Orientation orentation) {
        // Delegates with stroke color, width and radius all 0, which buildGradientDrawable treats
        // as no stroke and no corner radius.
        return gradientDrawableWithStroke(context, colors, orentation, 0, 0, 0);
    }

    /**
     * 渐变色，从中间开始渐变
     */
    public static final GradientDrawable gradientDrawableWithStroke(Context context, int[] colors, Orientation orentation,
            int strokeColor, int perSize, int radius) {
        // The 0.5F/0.5F anchor puts the gradient center in the middle of the bounds.
        return buildGradientDrawable(context, colors, orentation, 0.5F, 0.5F, strokeColor, perSize, radius);
    }

    public static final GradientDrawable gradientDrawableWithCorners(Context context, int[] colors, Orientation orentation,
            float[] corners) {
        // Unlike buildGradientDrawable, the radii are set per corner and no stroke is ever added.
        GradientDrawable drawable = new GradientDrawable();
        setCornerRadii2(drawable, corners);
        applyGradientCenter(drawable, colors, orentation, 0.5F, 0.5F);
        return drawable;
    }

    public static final GradientDrawable strokedDrawable(Context context, int pressedColor, int strokeColor, int strokeSize,
            int radius) {
        GradientDrawable panel1Pressed = new GradientDrawable();
        panel1Pressed.setCornerRadius(radius);
        panel1Pressed.setColor(pressedColor);
        panel1Pressed.setStroke(strokeSize, strokeColor);
        return panel1Pressed;
    }

    public static final GradientDrawable strokedCornersDrawable(Context context, int pressedColor, int strokeColor,
            int strokeSize, float[] corners) {
        GradientDrawable panel1Pressed = new GradientDrawable();
        panel1Pressed.setCornerRadii(corners);
        panel1Pressed.setColor(pressedColor);
        panel1Pressed.setStroke(strokeSize, strokeColor);
        return panel1Pressed;
    }

    /**
     * 构造一个渐变的Drawable，并支持锚点中心/大小/渐变色 
     */
    public static final GradientDrawable buildGradientDrawable(Context context, int[] colors, Orientation orentation,
            float fromCenterXPercent, float fromCenterYPercent, int strokeColor, int perSize, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        // Radius and stroke are applied only when positive, so 0 or negative values leave
        // GradientDrawable's defaults.
        if (radius > 0) {
            setRadius(drawable, radius);
        }

        applyGradientCenter(drawable, colors, orentation, fromCenterXPercent, fromCenterYPercent);
        if (perSize > 0) {
            drawable.setStroke(perSize, strokeColor);
        }
        return drawable;
    }

    public static void setRadius(GradientDrawable drawable, int radius) {
        drawable.setCornerRadius(radius);
    }

    /**
     * Drawables of any other type are left as they are.
     */
    public static void setCornerRadii2(Drawable drawable, float[] radii) {
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable)drawable).setCornerRadii(radii);
        }
    }

    /**
     * 设置GradientDrawable的渐变色、颜色、方向
     */
    public static void applyGradient(GradientDrawable drawable, int[] colors, Orientation orentation) {
        applyGradientCenter(drawable, colors, orentation, 0.5F, 0.5F);
    }

    public static void applyGradientCenter(GradientDrawable drawable, int[] colors, Orientation orentation,
            float fromCenterXPercent, float fromCenterYPercent) {
        // Two or more colors on API 16+ give a gradient along orentation; one color falls back to
        // a solid colors[0] fill. Example: {red} gives a solid fill and {red, blue} a gradient. An
        // empty array throws ArrayIndexOutOfBoundsException at colors[0].
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && colors.length > 1) {
            drawable.setColors(colors);
            drawable.setOrientation(orentation);
        } else {
            drawable.setColor(colors[0]);
        }
        drawable.setGradientCenter(fromCenterXPercent, fromCenterYPercent);
    }

    public static final Drawable createPressedDrawable(Context context, @androidx.annotation.DrawableRes int normalId) {
        Drawable normal = ContextCompat.getDrawable(context, normalId);
        // A second getDrawable plus mutate() gives the pressed copy its own state, so setAlpha
        // leaves the normal drawable from the same resource untouched.
        Drawable pressed = ContextCompat.getDrawable(context, normalId).mutate();
        pressed.setAlpha(127);
        // Arguments follow the (normal, pressed) signature, so the half-transparent copy is used
        // only while pressed.
        return createPressedStateDrawable(normal, pressed);
    }

    /**
     * 定义了按下时、常规的状态
     */
    public static final Drawable createPressedStateDrawable(Drawable normal, Drawable pressed) {
        // StateListDrawable uses the first entry whose state spec matches, so state_pressed must
        // come before the WILD_CARD fallback, which matches every state.
        return createStateListDrawable(new int[][] {
                {
                        android.R.attr.state_pressed
                },
                StateSet.WILD_CARD
        }, new Drawable[] {
                pressed, normal
        });
    }

    public static final Drawable createStateListDrawable(int[][] states, Drawable[] drawables) {
        StateListDrawable ret = new StateListDrawable();
        // The loop runs over states.length, so drawables needs at least that many entries or
        // ArrayIndexOutOfBoundsException is thrown; any extra drawables are ignored.
        for (int i = 0; i < states.length; i++) {
            ret.addState(states[i], drawables[i]);
        }
        return ret;
    }

    public static final Drawable createEnabledStateDrawable(Drawable disable, Drawable enable) {
        // Enabled views match the state_enabled entry first; every other state, including
        // disabled, falls through to the wildcard and gets disable.
        return createStateListDrawable(new int[][] {
                {
                        android.R.attr.state_enabled
                },
                StateSet.WILD_CARD
        }, new Drawable[] {
                enable, disable
        });
    }

    public static final Drawable createSelectedStateDrawable(Drawable unselected, Drawable selected) {
        return createStateListDrawable(new int[][] {
                {
                        android.R.attr.state_selected
                },
                StateSet.WILD_CARD
        }, new Drawable[] {
                selected, unselected
        });
    }
    
    /**
     * Create a tint drawable
     */
    public static Drawable tintedResourceDrawable(Context context,int checkedColor,int checkedStateFloawableId){
        return applyColorFilter(context,checkedColor, context.getResources().getDrawable(checkedStateFloawableId));
    }
    
    /**
     * Apply the Color filter
     */
    public static Drawable applyColorFilter(Context context,int checkedColor , Drawable drawable) {
        // mutate() before setColorFilter keeps the tint from spreading to other drawables loaded
        // from the same resource. SRC_ATOP paints checkedColor only over non-transparent pixels,
        // so the icon's shape is kept.
        drawable = drawable.mutate();
        drawable.setColorFilter(checkedColor, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }


    /**
     * The alias methods below pass their arguments on as given: the solid ones go to
     * solidDrawableWithRadius, the stroked ones to strokedDrawable, and the selector ones to
     * createSelectedStateDrawable.
     */
    public static final GradientDrawable solidRadiusDrawable(Context context, int color, int radius) {
        return solidDrawableWithRadius(context, color, radius);
    }

    public static final GradientDrawable solidDrawableDp(Context context, int color, int radius) {
        return solidDrawableWithRadius(context, color, radius);
    }

    public static final GradientDrawable strokedDrawableDp(Context context, int color, int strokeColor, int strokeSize,
            int radius) {
        return strokedDrawable(context, color, strokeColor, strokeSize, radius);
    }

    public static final GradientDrawable strokedRadiusDrawable(Context context, int color, int strokeColor, int strokeSize,
            int radius) {
        return strokedDrawable(context, color, strokeColor, strokeSize, radius);
    }

    public static final GradientDrawable strokedRoundDrawable(Context context, int color, int strokeColor, int strokeSize,
            int radius) {
        return strokedDrawable(context, color, strokeColor, strokeSize, radius);
    }

    public static final GradientDrawable roundedStrokedDrawable(Context context, int color, int strokeColor, int strokeSize,
            int radius) {
        return strokedDrawable(context, color, strokeColor, strokeSize, radius);
    }

    public static final GradientDrawable createStrokeDrawable(Context context, int color, int strokeColor, int strokeSize,
            int radius) {
        return strokedDrawable(context, color, strokeColor, strokeSize, radius);
    }

    public static final Drawable selectorDrawable(Drawable unselected, Drawable selected) {
        return createSelectedStateDrawable(unselected, selected);
    }

    public static final Drawable createSelectorDrawable(Drawable unselected, Drawable selected) {
        return createSelectedStateDrawable(unselected, selected);
    }
}
