/*
 * Holds one list entry's data for SortableItem consumers: a type, icon, package and class name,
 * link, texts, tags, badge count, sort order and selection flag, each read and written through
 * plain accessors. No value is validated, and every reference field stays null until a setter or
 * the four-argument constructor assigns it.
 */
package com.tormelin.bookread.list;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class MenuItem implements SortableItem {

    /**
     * Shared by setUrl, setUrlAlias, getUrl and getDataUri, so a value written by either setter is
     * what both getters return.
     */
    private String url = null;
    private String title = null;
    private String packageName = null;
    private String className = null;
    private String extra = null;
    private String summary = null;
    private String tags[] = null;
    private String label = null;
    /**
     * Sort key read through getOrder by OrderComparator; it defaults to 0, so items whose order is
     * never set tie with each other.
     */
    private int order;
    private int itemType = 0;
    private int badgeCount = 0;
    private Drawable icon = null;
    private boolean selected = false;

    /**
     * Leaves itemType, order and badgeCount at 0 and every reference field null.
     */
    public MenuItem() {

    }

    public MenuItem(int itemType, Drawable icon, String packageName, String className) {
        this.itemType = itemType;
        this.icon = icon;
        this.packageName = packageName;
        this.className = className;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrlAlias(String urlStr) {
        this.url = urlStr;
    }



    /**
     * Ignores the context and builds a new three-element array of empty strings on each call.
     */
    public String[] describeColumns(Context context) {

        return new String[] {
                "",
                "",
                ""
        };
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    /**
     * Splits on every comma with String.split, which keeps inner empty pieces and spaces but drops
     * trailing empty ones: "a, b,,c," gives "a", " b", "", "c". A null argument throws
     * NullPointerException.
     */
    public void setTags(String tag) {
        tags = tag.split(",");
    }

    public String[] getTags() {
        return tags;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public String getDataUri() {
        return url;
    }

}
