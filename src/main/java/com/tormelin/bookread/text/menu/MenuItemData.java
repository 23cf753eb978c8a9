/*
 * Mutable holder for one bottom menu entry; entries start enabled, and helpers locate them by
 * type.
 */
package com.tormelin.bookread.text.menu;

/**
 * 阅读页底部菜单项数据
 */
public class MenuItemData {

    public enum ItemType {
        CONTENT,
        LISTEN,
        COMMENT,
        DAYANDNIGHT,
        SETTING,
    }

    public String title;
    public String subtitle;
    public int iconRes;
    public boolean enabled = true;
    public ItemType type;
}
