/*
 * Contract of a list entry that exposes its sort order together with what a row needs to show and
 * launch it; of all its values, only the icon can be changed through the contract.
 */
package com.tormelin.bookread.list;

import android.graphics.drawable.Drawable;

/**
 * A list entry that OrderComparator sorts by its order value.
 */
public interface SortableItem {
    boolean isSelected();

    int getOrder();

    Drawable getIcon();

    void setIcon(Drawable icon);

    String getPackageName();

    String getClassName();

    int getItemType();

    int getBadgeCount();

    String getLabel();

    String getDataUri();
}
