/*
 * Pairs one skin attribute type with a resource name; apply hands both to the type, which performs
 * the change on the given view.
 */
package com.tormelin.changeskin.attr;

import android.view.View;

public class SkinAttr {
    public String resourceName;
    public SkinAttrType type;

    public SkinAttr(SkinAttrType skinAttrType, String resourceName) {
        this.resourceName = resourceName;
        this.type = skinAttrType;
    }

    public void apply(View view) {
        type.apply(view, resourceName);
    }
}
