/*
 * Holds string names of app resources, grouped by kind in nested classes, so they can be looked up
 * at run time instead of through generated R fields. StatusBarHelper passes DrawableNames and
 * ColorNames values to ResourceUtils.getResourceId with the matching type, "drawable" or "color",
 * and that method resolves each name against the running app's package. Because the match is by
 * exact text, a renamed or removed resource is not caught at compile time; the lookup just yields
 * 0.
 */
package com.tormelin.resources;

public class ResourceNames {

    /**
     * Names looked up with type "color"; BTN_TOPBAR_TEXT_SELECTOR, for one, is read with
     * getColorStateList, so the resource behind it must be a color or a color selector.
     */
    public static class ColorNames {
        public static final String SEARCH_READER_BTN_COLOR_SELECTOR = "search_reader_btn_color_selector";
        public static final String BTN_TOPBAR_TEXT_SELECTOR = "btn_topbar_text_selector";
        public static final String BOOK_SHOP_TITLE_TEXT_SELECTOR = "book_shop_title_text_selector";
        /**
         * These two are camelCase; the name lookup is case-sensitive, so the resource must be
         * named exactly this way.
         */
        public static final String HINT_SEL = "hintSel";
        public static final String HINT_UN_SEL = "hintUnSel";
        public static final String TAB_TITLE_STATE_LIST = "tab_title_state_list";
        @Deprecated
        public static final String CIRCLE_INDICATOR_TEXT_COLOR = "circle_indicator_text_color";
        @Deprecated
        public static final String INDICATOR_COLOR = "indicator_color";
        public static final String TOP_COMMON_BACKGROUND_COLOR = "top_common_background_color";
        public static final String UNIFORM_TOP_BAR_TITLE_COLOR = "uniform_top_bar_title_color";
        public static final String UNIFORM_RED_GRAY_SELECTOR = "uniform_red_gray_selector";

        public static final String NAV_TAB_TITLE_STATE_LIST = "nav_tab_title_state_list";

        public static final String STORE_TOP_GROUP_DIVIDER_COLOR = "store_top_group_divider_color";
        public static final String UNIFORM_MAINCOLOR = "uniform_maincolor";
        public static final String BG_SIGN_ACTIVITY = "bg_sign_activity";
    }

    /**
     * Names looked up with type "drawable" and passed to setBackgroundResource in StatusBarHelper;
     * a name that doesn't resolve gives id 0, which clears the background instead of failing.
     */
    public static class DrawableNames {
        public static final String BG_TEXT_SELECTOR = "bg_text_selector";
        public static final String BOOK_SHELF_BG_DRAWABLE = "book_shelf_bg_drawable";
        public static final String BOOK_COLLECT_LAYER_SELECTOR = "book_collect_layer_selector";
        public static final String BTN_TOPBAR_BACK_LAYER_SELECTOR = "btn_topbar_back_layer_selector";
        public static final String CHANGDU_TAB_BG = "changdu_tab_bg";
        public static final String SORT_STATE_SELECTOR = "sort_state_selector";
        public static final String SHELF_MENU_SELECTOR = "shelf_menu_selector";
        public static final String BTN_TOPBAR_FRIENDS_SELECTOR = "btn_topbar_friends_selector";
        @Deprecated
        public static final String SHELF_CIRCLE_SELECTED = "shelf_circle_selected";
        public static final String BG_TEXT_SELECTOR_WITHOUT_BG = "bg_text_selector_without_bg";
        public static final String BG_SEGMENT_MIDDLE_SELECTOR = "bg_segment_middle_selector";
        public static final String BG_SEGMENT_LEFT_SELECTOR = "bg_segment_left_selector";
        public static final String BG_SEGMENT_RIGHT_SELECTOR = "bg_segment_right_selector";
        public static final String BG_STORE_PAGE_INDICATOR = "bg_store_page_indicator";
        public static final String BG_STYLE_50_ITEM = "bg_style_50_item";
        public static final String BG_STYLE_50_ITEM_HALF = "bg_style_50_item_half";
        public static final String IPAY_PAY_CERTIFICATE_SELECTOR = "ipay_pay_certificate_selector";
        public static final String SHARE_BUTTON_LAYER_SELECTOR = "share_button_layer_selector";
        public static final String TOPBAR_BG_WITHOUT_BORDER = "topbar_bg_without_border";
        /**
         * TOPBAR_BG is the bar background that StatusBarHelper reapplies when no skin is applied.
         */
        public static final String TOPBAR_BG = "topbar_bg";
        public static final String TOPBAR_BG_ADDITION_PADDING_TOP = "topbar_bg_addition_padding_top";
        public static final String BTN_TOPBAR_EDGE_SELECTOR = "btn_topbar_edge_selector";
        public static final String BTN_SHOP_SEARCH_SELECTOR = "btn_shop_search_selector";
        public static final String ADD_XX = "add_xx";
        /**
         * Not the same as the "btn_topbar_back_selector_new" literal that StatusBarHelper actually
         * applies to the back button.
         */
        public static final String BTN_TOPBAR_BACK_SELECTOR = "btn_topbar_back_selector";
        public static final String SHELF_TITLE_BG = "shelf_title_bg";
        public static final String SEARCH_READER_BOOK_BTN_SELECTOR = "search_reader_book_btn_selector";
        public static final String ICON_SORT_SELECTOR = "icon_sort_selector";
        public static final String ICON_SORT_SPEC_SELECTOR = "icon_sort_spec_selector";
        public static final String USER_EDIT_LINE_HEADER = "user_edit_line_header";
        public static final String TAB_SHELF_SELECTOR = "tab_shelf_selector";
        public static final String TAB_SHOP_SELECTOR = "tab_shop_selector";
        public static final String TAB_FIND_SELECTOR = "tab_find_selector";
        public static final String TAB_LAST_SELECTOR = "tab_last_selector";
        public static final String BG_SHELF_MENU = "bg_shelf_menu";
        public static final String TOUXIANG_BG = "touxiang_bg";
        public static final String SIGN_01 = "sign_01";
        public static final String SIGN_02 = "sign_02";
        public static final String SHELF_MENU_GRID_SELECTED = "shelf_menu_grid_selected";
        @Deprecated
        public static final String BOOKSHELF_PAGEINFO_BG1 = "bookshelf_pageinfo_bg1";
        @Deprecated
        public static final String BOOKSHELF_PAGEINFO_BG2 = "bookshelf_pageinfo_bg2";
        public static final String ICON_BOOK_STORE_MESSAGE_SELECTOR = "icon_book_store_message_selector";
    }
    
    /**
     * These strings don't carry a resource type; a caller of getResourceId must pass the right
     * type for them to resolve.
     */
    public static class RotateNames {
        public static final String ROTATE = "rotate";
        public static final String ROTATE_BACK = "rotate_back";
    }

    public static class AppNames {
        public static final String DARK_SKIN = "darkSkin";
        public static final String APP_NAME = "app_name";
    }
}
