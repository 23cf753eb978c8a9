/*
 * Builds and updates the bottom menu of the reading page through a MenuGridAdapter. fillBottomMenu
 * pairs icon, title and type by index from three parallel sources. When listening is enabled, it
 * also inserts a listen item at position 2. The other two methods find the first item of a given
 * type in the adapter's list, change it in place, and then notify the adapter.
 */
package com.tormelin.bookread.text.menu;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.MenuGridAdapter;
import com.tormelin.bookread.tts.TtsManager;
import com.tormelin.commonlib.common.ResourceUtils;

import java.util.ArrayList;

/**
 * 阅读页底部菜单构建工具类
 */
public class BottomMenuHelper {

    /**
     * Evaluated once when the class loads; listening requires both the resource flag and real TTS
     * availability. The field is public and not final.
     */
    public static boolean listenEnabled = ResourceUtils.getBoolean2(R.bool.use_listener_book) && TtsManager.isRealTtsAvailable();

    /**
     * 填充阅读页底部菜单数据（目录、日夜间、听书、设置）
     */
    public static void fillBottomMenu(MenuGridAdapter menuAdapter) {
        if (menuAdapter == null) return;

        ArrayList<MenuItemData> list = new ArrayList<>();
        Integer[] menuIcons = {
                R.drawable.text_bottom_content,
                R.drawable.text_bottom_day_night,
                R.drawable.text_bottom_setting
        };
        String[] bottomMenuStrs = LocalViewCacheManager.getContext().getResources().getStringArray(R.array.text_menu_bottom_item);
        MenuItemData.ItemType[] types = {
                MenuItemData.ItemType.CONTENT,
                MenuItemData.ItemType.DAYANDNIGHT,
                MenuItemData.ItemType.SETTING
        };

        // The loop is bounded by the string array, and the icon and type arrays hold three entries
        // each, so text_menu_bottom_item must have no more than three entries.
        for (int i = 0; i < bottomMenuStrs.length; i++) {
            MenuItemData item = new MenuItemData();
            list.add(item);
            item.iconRes = menuIcons[i];
            item.title = bottomMenuStrs[i];
            item.type = types[i];
        }

        // 添加听书
        if (listenEnabled) {
            MenuItemData item = new MenuItemData();
            item.iconRes = R.drawable.read_listener_book_icon;
            item.title = ResourceUtils.getString(R.string.label_reader_book);
            item.type = MenuItemData.ItemType.LISTEN;
            // With the three base items, inserting here gives the order content, day/night,
            // listen, setting. The list needs at least two items or this throws.
            list.add(2, item);
        }

        menuAdapter.setItems(list);
    }

    /**
     * 刷新日夜间模式文字
     */
    public static void refreshDayNightTitle(MenuGridAdapter menuAdapter) {
        if (menuAdapter == null) return;
        for (MenuItemData item : menuAdapter.getItems()) {
            if (item.type == MenuItemData.ItemType.DAYANDNIGHT) {
                // In day mode the item shows the night-mode label, and in night mode the day-mode
                // label.
                item.title = ReadSettings.getInstance().isDayMode()
                        ? LocalViewCacheManager.getContext().getString(R.string.night_mode)
                        : LocalViewCacheManager.getContext().getString(R.string.day_mode);
                break;
            }
        }
        // The adapter is notified even when no day/night item was found.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * 启用/禁用听书菜单项
     */
    public static void setListenItemEnabled(MenuGridAdapter menuAdapter, boolean enabled) {
        if (menuAdapter == null) return;
        for (MenuItemData item : menuAdapter.getItems()) {
            if (item.type == MenuItemData.ItemType.LISTEN) {
                // Only the first LISTEN item is changed.
                item.enabled = enabled;
                break;
            }
        }
        menuAdapter.notifyDataSetChanged();
    }
}
