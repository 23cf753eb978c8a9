/*
 * Holds a view with its skin attributes; apply does nothing when the view is null and otherwise
 * applies each attribute to it in list order.
 */
package com.tormelin.changeskin.attr;

import android.view.View;

import java.util.List;

public class SkinView {
    public View view;
    public List<SkinAttr> attrs;

    public SkinView(View view, List<SkinAttr> attrs) {
        this.view = view;
        this.attrs = attrs;
    }

    public void apply() {
        if (view == null) {
            return;
        }
        for (SkinAttr skinAttr : attrs) {
            skinAttr.apply(view);
        }
    }
}
