/*
 * Looks up and themes the reader's top bar, search panel, bottom menu, listen panel and side
 * button inside a host activity, and forwards taps on the reward, batch download and comment areas
 * to a MenuActionListener. The constructor finds all held views once, so the activity's layout
 * must already be set. refreshTheme and refreshSeekBars each keep their own last seen theme state
 * and restyle only when it changes or a redraw is forced; both pass the ReadSettings.isDayMode()
 * value to the apply steps. bindReward shows or hides the reward and batch download entries from a
 * server response.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.SystemBarUtils;
import com.tormelin.bookread.common.ThemeResources;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.common.ViewTagStyler;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.content.response.Response_80009;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 阅读界面顶层菜单UI的管理类
 */
public class ReadMenuView {

    /** 评论数 */
    private TextView commentCountView;

    /** 通用皮肤记录，记录上次皮肤的状态 */
    private int lastThemeState = -1;

    /** 上次的菜单状态 */
    private int lastMenuState = -1;

    /** 上次方向状态 */
    private int lastOrientation = -1;

    private View topBar;

    private ImageView commentIcon;
    /** 阅读奖励层 */
    private View readRewardLayout;
    /** 批量下载层 */
    private View batchLoadLayout;
    /** 批量下载折扣文案 */
    private TextView batchLoadText;

    /** 书签列表栏 */
    private View bookmarkPanel;
    /** 查询栏 */
    private View searchPanel;

    private EditText keywordEdit;
    private Button searchButton;

    private ImageView rightButton;

    private MenuActionListener listener;
    /** 所属的activity */
    private Activity activity;

    /**
     * Implemented by the host to handle menu taps; the listener may be absent, and each click
     * checks for null before calling it.
     */
    public static interface MenuActionListener {
        void onCommentClicked();

        void onBatchLoadClicked();

        void onRewardClicked();
    }

    /**
     * All view fields are filled here and never looked up again, so the activity's content view
     * must already be set.
     */
    public ReadMenuView(BaseActivity activity) {
        this.activity = activity;
        initViews();
    }

    /**
     * 设置动作监听器
     */
    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    /**
     * 根据当前的皮肤更新阅读界面的菜单
     *
     * @param forceReDraw
     *        是否强制刷新
     */
    public boolean refreshTheme(boolean forceReDraw) {
        //进行皮肤切换时，需要重新设置对应的图片
        boolean result = false;
        // lastThemeState starts at -1, so the first call restyles unless getThemeState returns -1;
        // later calls restyle only after the state changes. For example, state 1 followed by 1
        // again gives true then false, unless forceReDraw is set.
        if (lastThemeState != ReadSettings.getInstance().getThemeState()) {
            lastThemeState = ReadSettings.getInstance().getThemeState();
            result = true;
        }
        boolean needRedraw = result || forceReDraw;
        if (!needRedraw) { // 主题未改变且未强制刷新，无需刷新。
            return false;
        }
        // The isDayMode() value goes unchanged to every apply step and to ViewTagStyler, where
        // true selects style 0 and false selects style 1.
        final boolean nightMode = ReadSettings.getInstance().isDayMode();

        applyTopBarTheme(nightMode);
        applySearchTheme(nightMode);
        applyBottomMenuTheme(nightMode);
        applyListenTheme(nightMode);
        applyRightButtonTheme(nightMode);
        ViewTagStyler.applyTagStyles(topBar, nightMode ? 0 : 1);

        return true;
    }

    /**
     * 处理seekBar相关问题
     */
    public void refreshSeekBars() {
        if (activity == null) {
            return;
        }
        boolean needRedraw = false;
        // Tracks its own lastMenuState instead of lastThemeState, so this refresh still runs once
        // per theme change after refreshTheme has already recorded that change.
        if (lastMenuState != ReadSettings.getInstance().getThemeState()) {
            lastMenuState = ReadSettings.getInstance().getThemeState();
            needRedraw = true;
        }
        if (needRedraw) {
            boolean nightMode = ReadSettings.getInstance().isDayMode();
            // The seek bar, percent label and jump panel are expected in the activity layout; the
            // label and panel are used without a null check.
            ThemeResources.applySeekBarTextStyle((SeekBar) activity.findViewById(R.id.seek), nightMode);
            TextView tvPercent = activity.findViewById(R.id.tv_percent);
            tvPercent.setBackgroundResource(ThemeResources
                    .getThemeResId("drawable", "tv_percent_bg", nightMode));
            tvPercent.setTextColor(ThemeResources.getColor2("tv_percent_text", nightMode));
            View jumpPanel = activity.findViewById(R.id.jump_panel);
            jumpPanel.setBackgroundResource(ThemeResources.getThemeResId("drawable",
                    "text_buttom_bg", nightMode));
        }
    }

    private void applyRightButtonTheme(boolean nightMode) {
        // An OutOfMemoryError while loading the button images is caught after a GC request, so the
        // rest of the theme change still completes.
        try {
            rightButton.setBackgroundResource(ThemeResources
                    .getThemeResId("drawable", "slid_img_bg", nightMode));
            rightButton.setImageResource(ThemeResources.getThemeResId("drawable",
                    "slid_img_src_selector", nightMode));
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        }
    }

    /**
     * 刷新听一听模式下的主题。
     */
    public void applyListenTheme(boolean nightMode) {

        // Layouts without the listen panel skip all listen styling.
        if (activity.findViewById(R.id.LinearLayoutListener) == null) {
            return;
        }
        View bottomMenu = activity.findViewById(R.id.LinearLayoutListener);
        bottomMenu.setBackgroundResource(ThemeResources.getThemeResId("drawable",
                "text_buttom_bg", nightMode));

        ThemeResources.applySeekBarTextStyle((SeekBar) activity.findViewById(R.id.listen_progress_seekBar), nightMode);

        ThemeResources.applySeekBarTextStyle((SeekBar) activity.findViewById(R.id.listen_volume_seekBar), nightMode);

        int menuBottomRepeatDriverHorizontal = ThemeResources.getThemeResId("drawable",
                "menu_bottom_repeat_driver_horizontal", nightMode);
        // Divider ids line_1 to line_10 are resolved by name. getIdentifier returns 0 for a name
        // with no id resource, and an id absent from the current layout gives a null view; both
        // are skipped.
        int lineCount = 10;
        for (int i = 1; i <= lineCount; i++) {
            int lineID = LocalViewCacheManager.getContext().getResources()
                    .getIdentifier("line_" + i, "id", LocalViewCacheManager.getContext().getPackageName());

            if (lineID == 0) {
                continue;
            }

            View lineView = activity.findViewById(lineID);
            if (lineView == null) {
                continue;
            }

            lineView.setBackgroundResource(menuBottomRepeatDriverHorizontal);
        }
    }

    /** 应用顶部栏的风格 */
    private void applyTopBarTheme(boolean nightMode) {
        topBar.setBackgroundResource(ThemeResources.getThemeResIdWithDefault("drawable", "menu_top_bg",
                R.drawable.topbar_bg, nightMode));
        // When the flag is false, the themed drawable just set is replaced by the solid
        // night_common_bg color.
        if (!nightMode) {
            topBar.setBackgroundColor(activity.getResources().getColor(R.color.night_common_bg));
        }

        // A top padding equal to the status bar height keeps the bar's content below the status
        // bar; it is reapplied on every refresh.
        topBar.setPadding(0, SystemBarUtils.getStatusBarHeight(topBar.getContext()), 0, 0);

        // The comment count uses main_color when the flag is true and night_text_color otherwise.
        commentCountView.setTextColor(activity.getResources().getColor(nightMode ? R.color.main_color : R.color.night_text_color));
    }

    /**
     * 应用查询栏的风格
     */
    private void applySearchTheme(boolean nightMode) {
        searchPanel.setBackgroundResource(ThemeResources.getThemeResIdWithDefault("drawable",
                "menu_top_bg", R.drawable.topbar_bg, nightMode));

        keywordEdit.setBackgroundResource(ThemeResources.getThemeResId("drawable", "edit_bg", nightMode));
        keywordEdit.setTextColor(ThemeResources.getColor2("search_text", nightMode));

        searchButton.setBackgroundResource(ThemeResources.getThemeResIdWithDefault(
                "drawable", "btn_search_selector", R.drawable.btn_topbar_edge_selector, nightMode));
        searchButton.setTextColor(ThemeResources
                .getColor2("search_btn_text", nightMode));
    }

    /***
     * 应用底部菜单的风格
     */
    private void applyBottomMenuTheme(boolean nightMode) {
        // Resolves text_menu_item_1 to text_menu_item_5 by name. A found id is used without a null
        // check, so its view must be in the layout.
        int menuCount = 5;
        int bottomMenuItemBackgroundResId = ThemeResources
                .getThemeResId("drawable", "menu_bottom_btn_bg_selector", nightMode);
        for (int i = 1; i <= menuCount; i++) {
            int menuItemID = LocalViewCacheManager.getContext().getResources()
                    .getIdentifier("text_menu_item_" + i, "id", LocalViewCacheManager.getContext().getPackageName());
            if (menuItemID == 0) {
                continue;
            }
            TextView menuItem = activity.findViewById(menuItemID);
            menuItem.setBackgroundResource(bottomMenuItemBackgroundResId);
            // Every item gets the same list_text_selector color state list, whatever the flag.
            menuItem.setTextColor(LocalViewCacheManager.getContext().getResources()
                    .getColorStateList(R.color.list_text_selector));
        }

        // Dividers menu_divider_vertical_1 to menu_divider_vertical_8 follow the same rule: names
        // with no id resource are skipped.
        int menuDividerCount = 8;
        int menuBottomRepeatDriverVertical = ThemeResources
                .getThemeResId("drawable", "menu_bottom_repeat_driver_vertical", nightMode);
        for (int i = 1; i <= menuDividerCount; i++) {
            int dividerVerticalID = LocalViewCacheManager.getContext().getResources()
                    .getIdentifier("menu_divider_vertical_" + i, "id", LocalViewCacheManager.getContext()
                            .getPackageName());
            if (dividerVerticalID == 0) {
                continue;
            }
            activity.findViewById(dividerVerticalID).setBackgroundResource(
                    menuBottomRepeatDriverVertical);
        }
    }

    /** 初始化所有的视图 */
    private void initViews() {
        initTopBar();
        initSearchPanel();
        initRightButton();
    }

    private void initRightButton() {
        rightButton = activity.findViewById(R.id.btn_right);
    }

    /** 初始化顶部栏 */
    private void initTopBar() {
        topBar = activity.findViewById(R.id.topBar);
        activity.findViewById(R.id.bookmark_ayout);
        try {
            // ImmersionBar adjusts the top bar for the status bar; any Throwable is swallowed so
            // the rest of the setup still runs.
            ImmersionBar.setTitleBar(activity, topBar);
        } catch (Throwable e) {

        }

        commentIcon = ((ImageView) activity.findViewById(R.id.image_comment));
        commentCountView = ((TextView) activity.findViewById(R.id.comment_count));
        readRewardLayout = activity.findViewById(R.id.read_reward_rl);
        batchLoadLayout = activity.findViewById(R.id.read_batch_load_rl);

        batchLoadText = activity.findViewById(R.id.batch_load_off);
        // The discount label gets a solid rounded background with a 3 dp corner radius converted
        // to pixels.
        GradientDrawable backgroundShape = DrawableUtils
                .solidDrawableWithRadius(activity, Color.parseColor("#ff5959"), DisplayUtils.dpToPx(3.0F));
        ViewUtils.setBackground(batchLoadText, backgroundShape);

        readRewardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                // 防止短时间内重复点击
                if (!UiUtils.matchesPair(v.getId(), 1500)) {
                    // When matchesPair rejects the tap for this view id and the 1500 ms window,
                    // the click is still reported to tracking but the listener is not called.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (listener != null) {
                    listener.onRewardClicked();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        batchLoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                // Same 1500 ms gate as the reward entry, keyed by this view's id.
                if (!UiUtils.matchesPair(v.getId(), 1500)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (listener != null) {
                    listener.onBatchLoadClicked();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        activity.findViewById(R.id.read_comment_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                if (listener != null) {
                    listener.onCommentClicked();
                }
                // After the listener is notified, the count text is cleared, and it stays empty
                // until setCommentCount is called again.
                setCommentCount("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initSearchPanel() {
        searchPanel = activity.findViewById(R.id.search_panel);
        keywordEdit = activity.findViewById(R.id.keyword_text);
        searchButton = activity.findViewById(R.id.search_start_button);
    }

    public void setCommentCount(String count) {
        // Does nothing when the count view was not found in the layout.
        if (commentCountView != null) {
            commentCountView.setText(count);
        }
    }

    public void bindReward(Response_80009 rewardModel) {
        if (rewardModel != null) {
            // An empty discount leaves the label's visibility unchanged, so a label shown by an
            // earlier response stays visible with its old text.
            if (!TextUtils.isEmpty(rewardModel.disCount)) {
                batchLoadText.setVisibility(View.VISIBLE);
                batchLoadText.setText(rewardModel.disCount);
            }
            // Both flags set visibility on every call, using GONE so hidden entries take no space;
            // a null response changes nothing.
            batchLoadLayout.setVisibility(rewardModel.hasBatchDown ? View.VISIBLE : View.GONE);
            readRewardLayout.setVisibility(rewardModel.hasScreenReward ? View.VISIBLE : View.GONE);
        }
    }
}
