/*
 * Each constant pairs an attribute name with its own apply method, which looks a resource up by
 * name through the current SkinResolver and sets it on the view; when nothing usable is found the
 * view keeps its current value. The resolver is fetched from SkinManager on every call, so views
 * follow whatever skin it holds at that moment.
 */
package com.tormelin.changeskin.attr;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.changeskin.SkinManager;
import com.tormelin.changeskin.SkinResolver;

/**
 * The view attributes a skin tag can name ("skin:resourceName:type").
 */
public enum SkinAttrType {
    BACKGROUND("background") {
        @Override
        public void apply(View view, String resourceName) {
            // Drawable first; if none, the name is tried as a color, and a failure there is only
            // printed so the remaining tagged views are still applied.
            Drawable drawable = getResolver().getDrawable(resourceName);
            if (drawable != null) {
                view.setBackgroundDrawable(drawable);
            } else {
                try {
                    view.setBackgroundColor(getResolver().getColor(resourceName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    },
    COLOR("textColor") {
        @Override
        public void apply(View view, String resourceName) {
            ColorStateList colorList = getResolver().getColorStateList(resourceName);
            // Views that aren't TextViews, or a missing color list, are skipped silently.
            if (colorList != null && view instanceof TextView) {
                ((TextView) view).setTextColor(colorList);
            }
        }
    },
    SRC("src") {
        @Override
        public void apply(View view, String resourceName) {
            // Non-ImageViews are skipped, so a src tag on any other view has no effect.
            if (view instanceof ImageView) {
                Drawable drawable = getResolver().getDrawable(resourceName);
                if (drawable != null) {
                    ((ImageView) view).setImageDrawable(drawable);
                }
            }
        }
    };

    private final String attrType;

    SkinAttrType(String attrType) {
        this.attrType = attrType;
    }

    public String getAttrType() {
        return attrType;
    }

    public abstract void apply(View view, String resourceName);

    SkinResolver getResolver() {
        return SkinManager.getInstance().getResolver();
    }
}
