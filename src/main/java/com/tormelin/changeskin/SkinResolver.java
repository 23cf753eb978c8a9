/*
 * Looks up drawables and colours by resource name in a given Resources object and package. When a
 * suffix is set, it is appended to each name, so "bg" with suffix "night" looks up "bg_night". The
 * three lookups handle failure differently. getDrawable returns null on any Throwable,
 * getColorStateList returns null only on NotFoundException, and getColor lets NotFoundException
 * reach the caller.
 */
package com.tormelin.changeskin;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tormelin.changeskin.log.SkinLog;

public class SkinResolver {

    private Resources resources;

    private String packageName;

    private String suffix;

    private final static String DRAWABLE_TYPE = "drawable";

    private final static String COLOR_TYPE = "color";

    public SkinResolver(Resources resources, String packageName, String suffix) {
        this.resources = resources;
        this.packageName = packageName;
        // A null suffix is stored as empty, so appendSuffix leaves names unchanged and never adds
        // "_null".
        this.suffix = (null == suffix ? "" : suffix);
    }

    public Drawable getDrawable(String resourceName) {
        try {
            String name = appendSuffix(resourceName);
            SkinLog.log("name = " + name + " , " + packageName);
            // getIdentifier returns 0 for an unknown name, and the getDrawable call on it then
            // throws, which ends in the null return.
            return resources.getDrawable(resources.getIdentifier(name, DRAWABLE_TYPE, packageName));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getColor(String resourceName) throws Resources.NotFoundException {
        String name = appendSuffix(resourceName);
        SkinLog.log("name = " + name);
        // Not caught here: an unknown name gives identifier 0, and the NotFoundException from the
        // lookup goes to the caller.
        return resources.getColor(resources.getIdentifier(name, COLOR_TYPE, packageName));
    }

    public ColorStateList getColorStateList(String resourceName) {
        ColorStateList colorStateList = null;
        try {
            String name = appendSuffix(resourceName);
            SkinLog.log("name = " + name);
            colorStateList = resources.getColorStateList(resources.getIdentifier(name, COLOR_TYPE, packageName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return colorStateList;
    }

    private String appendSuffix(String resourceName) {
        // Names are joined with an underscore only when the suffix is non-empty.
        if (!TextUtils.isEmpty(suffix)) {
            resourceName += "_" + suffix;
        }
        return resourceName;
    }
}
