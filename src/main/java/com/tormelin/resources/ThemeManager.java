/*
 * Singleton facade over SkinManager. All the enabled checks report whether a skin is applied. The
 * lookups ask the current SkinResolver for a drawable, colour list or colour by resource name.
 */
package com.tormelin.resources;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.tormelin.changeskin.SkinManager;
import com.tormelin.changeskin.SkinResolver;

/**
 * The current skin's resources by name, for views that draw themselves.
 */
public class ThemeManager {

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final ThemeManager instance = new ThemeManager();

    public static ThemeManager getInstance() {
        return instance;
    }

    public boolean isSkinApplied() {
        return SkinManager.getInstance().isApplied();
    }

    public boolean isEnabled() {
        return isSkinApplied();
    }

    public boolean isThemeEnabled() {
        return isSkinApplied();
    }

    public Drawable getDrawable(String name) {
        SkinResolver resolver = SkinManager.getInstance().getResolver();
        // With no resolver set, the drawable and colour-list lookups return null, so callers must
        // fall back to their own defaults.
        return resolver == null ? null : resolver.getDrawable(name);
    }

    public Drawable getThemeDrawable(String name) {
        return getDrawable(name);
    }

    public ColorStateList getColorStateList(String name) {
        SkinResolver resolver = SkinManager.getInstance().getResolver();
        return resolver == null ? null : resolver.getColorStateList(name);
    }

    public int getColor(String name) {
        return SkinManager.getInstance().getResolver().getColor(name);
    }
}
