/*
 * A custom top bar that works with child views found in its inflated layout: a back button, a
 * title, two right-hand buttons, a custom right panel, a red-point marker and a segmented control
 * of up to three tabs. onFinishInflate looks up the child views, applies the theme and routes
 * clicks on the buttons, title and tabs to onClick. onClick dispatches by view id to the listeners
 * stored by the setUp... methods, or to default behaviour. Tab clicks pass through a static
 * one-second timer that all instances share. setBarAlpha fades the bar between two looks by
 * adjusting two-layer drawables and text colours, blending between two colours where a view's tag
 * holds a ColorStateList with a state_middle colour.
 */
package com.tormelin.zone.adapter.creator.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.tormelin.common.view.NavigationBar;
import com.tormelin.imageviewlib.R;
import com.tormelin.resources.ActivityUtil;
import com.tormelin.resources.BackgroundHelper;
import com.tormelin.resources.ThemeManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NavigationView extends RelativeLayout implements View.OnClickListener {
    /**
     * Always three views in left, middle, right order; with only two tabs the middle one is hidden
     * and the right one shows the second title.
     */
    private TextView[] tabViews;
    private OnTabSelectListener tabChangeListener;
    private TextView titleView;
    private TextView rightView;
    private TextView rightView2;
    private TextView backButton;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private View.OnClickListener titleListener;
    private View.OnClickListener rightView2Listener;
    /**
     * Titles given to setTabsWithTitles; onClick reads them to report the selected tab, so it must
     * hold at least as many entries as there are visible tabs.
     */
    private String[] tabTitles;
    /**
     * Last alpha applied by setBarAlpha; -1 lies outside the 0..1 range, so the first call with a
     * normal alpha always runs.
     */
    private float currentAlpha = -1f;
    /**
     * 分段标签容器
     */
    private View tabPanel;
    /**
     * Milliseconds of the last accepted tab click, read and written by isFastClick; zero lets the
     * next click pass.
     */
    private static long lastClickTime;
    private View rightPointView;

    public NavigationView(Context context) {
        super(context);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies the alpha only when it differs from the last one.
     */
    public void setBarOpaque(float alpha) {
        setBarAlpha(alpha, false);
    }
    /**
     * Holds the view given to setUpRightPanel; it is faded only while visible.
     */
    private FrameLayout rightCustomPanel;
    private View rightPanelView;
    /**
     * 设置导航栏各视图的透明效果，applyEvenSame为false时透明度未变化则跳过
     */
    public void setBarAlpha(float alpha, boolean applyEvenSame) {
        // Float.compare is exact, so 0.5f after 0.5f is skipped, while 0.50001f runs the whole
        // pass again.
        if (applyEvenSame || Float.compare(currentAlpha, alpha) != 0) {
            // 防止多余的调用
            applyAlpha(alpha, titleView);
            applyAlpha(alpha, rightView);
            applyAlpha(alpha, rightView2);
            applyAlpha(alpha, backButton);
            // A hidden custom panel keeps its look; it is faded on the first later call that runs
            // while it is visible.
            if (rightCustomPanel != null && rightCustomPanel.getVisibility() == View.VISIBLE) {
                applyAlpha(alpha, rightCustomPanel);
            }
            // Stored after all views are done, so the skip check compares against what is shown.
            currentAlpha = alpha;
        }
    }


    /**
     *
     * 设置透明效果，递归作用于子视图
     */
    public void applyAlpha(float alpha,View v) {
        // Example: alpha 0.25 gives real 63 and target 191, since the casts truncate 63.75 and
        // 191.25; alpha 1 gives 255 and 0.
        int real = (int) (255f * alpha);
        int target = (int) (255f * (1 - alpha));
        if (v.getBackground() instanceof LayerDrawable) {
            LayerDrawable background = (LayerDrawable) v.getBackground();
            // Background layers crossfade: the first layer fades out as alpha rises and the second
            // fades in.
            applyLayerAlpha(background, real, target);
        }
        if (v instanceof TextView) {
            TextView text = (TextView) v;
            Drawable[] drawables = text.getCompoundDrawables();
            for (Drawable drawable : drawables) {
                if (drawable instanceof LayerDrawable) {
                    applyLayerAlpha((LayerDrawable) drawable, real, target);
                }
            }
            // A tag is set only by the colour setters, and only when the list has a state_middle
            // colour, so only those views blend between two colours.
            if(text.getTag() instanceof ColorStateList){
                ColorStateList tag = (ColorStateList)text.getTag();
                int mid = tag.getColorForState(new int[]{android.R.attr.state_middle},0);
                int defaultColor = tag.getDefaultColor();
                if(mid != 0){
                    // Each channel is a linear mix: alpha 0 gives the default colour and alpha 1
                    // the middle colour; alpha 0.5 with red values 200 and 100 gives 150.
                    // Color.rgb makes the result fully opaque.
                    int r = (int) (Color.red(mid) * alpha + Color.red(defaultColor) * (1 - alpha));
                    int g = (int) (Color.green(mid) * alpha + Color.green(defaultColor) * (1 - alpha));
                    int b = (int) (Color.blue(mid) * alpha + Color.blue(defaultColor) * (1 - alpha));
                    text.setTextColor(Color.rgb(r, g, b));
                }
            }else {
                // Keeps the RGB of the current default text colour and replaces its alpha byte
                // with real; << binds tighter than &, so real moves into the top byte first. Alpha
                // 0.5 turns white into 0x7FFFFFFF.
                text.setTextColor((0xffffffff & real << 24) + (text.getTextColors().getDefaultColor() & 0x00ffffff));
            }
        }
        if (v instanceof ImageView) {
            ImageView imgV = (ImageView) v;
            Drawable drawable = imgV.getDrawable();
            if (drawable instanceof LayerDrawable) {
                LayerDrawable background = (LayerDrawable) drawable;
                applyLayerAlpha(background, real, target);
            }
            // ImageView.getForeground exists only from API 23, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Drawable foreground = imgV.getForeground();
                if (foreground instanceof LayerDrawable) {
                    LayerDrawable background = (LayerDrawable) foreground;
                    applyLayerAlpha(background, real, target);
                }
            }
        }

        // Recursion reaches every descendant, so nested panels fade with their parent.
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                applyAlpha(alpha, child);
            }
        }
    }

    /**
     * Only the first two layers are touched: layer 0 gets target and layer 1 gets real, so their
     * alphas sum to 255, or 254 when truncation rounds both down. Any further layers keep their
     * alpha.
     */
    private void applyLayerAlpha(LayerDrawable drawable, int real, int target) {
        int layer = drawable.getNumberOfLayers();
        if (layer > 0) {
            drawable.getDrawable(0).setAlpha(target);
        }
        if (layer > 1) {
            drawable.getDrawable(1).setAlpha(real);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The fields these lookups assign are set nowhere else, so they stay null until inflation
        // completes, and the layout must contain these ids.
        backButton = findViewById(R.id.common_back);
        titleView = findViewById(R.id.topBarTitle);
        rightView = findViewById(R.id.right_view);
        rightView2 = findViewById(R.id.right_view2);
        tabPanel = findViewById(R.id.tabPanel);
        tabViews = new TextView[3];
        tabViews[0] = findViewById(R.id.tab_left);
        tabViews[1] = findViewById(R.id.tab_middle);
        tabViews[2] = findViewById(R.id.tab_right);
        rightPointView = findViewById(R.id.rightPoint);
        rightCustomPanel = findViewById(R.id.rightCustomPanel);

        // Runs after the lookups because it dereferences the back button, the right views, the
        // title and the tabs.
        applyTheme();

    }

    private void applyTheme() {
        // The back button background depends on the static dark status bar flag: a non-zero
        // defaultTab resource wins, otherwise the layered selector is used, which the alpha fade
        // can crossfade.
        if (NavigationBar.darkStatusBar) {
            if (NavigationBar.defaultTab != 0) {
                backButton.setBackgroundResource(NavigationBar.defaultTab);
            } else {
                backButton.setBackgroundResource(R.drawable.btn_topbar_back_layer_selector);
            }
        }

        else {
            backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        }

        // The buttons, title and tabs share this view as their listener; onClick tells them apart
        // by id.
        backButton.setOnClickListener(this);
        rightView.setOnClickListener(this);
        rightView2.setOnClickListener(this);
        titleView.setOnClickListener(this);
        tabViews[0].setOnClickListener(this);
        tabViews[1].setOnClickListener(this);
        tabViews[2].setOnClickListener(this);

        // When the theme manager is on, its resources replace the colours and backgrounds,
        // including the back background chosen above, since this runs afterwards.
        if (ThemeManager.getInstance().isEnabled()) {
            titleView.setTextColor(ThemeManager.getInstance().getColor("uniform_top_bar_title_color"));// title

            rightView.setTextColor(ThemeManager.getInstance().getColorStateList("btn_topbar_text_selector"));
            BackgroundHelper.setDrawable(backButton, ThemeManager.getInstance().getDrawable("btn_topbar_back_selector"));

            BackgroundHelper.setDrawable(tabViews[0], ThemeManager.getInstance().getDrawable("bg_segment_left_selector"));
            BackgroundHelper.setDrawable(tabViews[1], ThemeManager.getInstance().getDrawable("bg_segment_middle_selector"));
            BackgroundHelper.setDrawable(tabViews[2], ThemeManager.getInstance().getDrawable("bg_segment_right_selector"));

            tabViews[0].setTextColor(ThemeManager.getInstance().getColorStateList("nav_tab_title_state_list"));
            tabViews[1].setTextColor(ThemeManager.getInstance().getColorStateList("nav_tab_title_state_list"));
            tabViews[2].setTextColor(ThemeManager.getInstance().getColorStateList("nav_tab_title_state_list"));
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the view rather than leaving an empty gap.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * 含state_middle颜色时用tag保存，供透明渐变使用
     */
    public void setTitleColorRes(@ColorRes int colorRes) {
        // ContextCompat resolves the list from the resource; state_middle is queried with a
        // default of 0, so a list without that state, or one whose middle colour is fully
        // transparent black, is not tagged.
        ColorStateList cls = ContextCompat.getColorStateList(getContext(), colorRes);
        int mid = cls.getColorForState(new int[]{android.R.attr.state_middle}, 0);
        if (mid != 0) {
            titleView.setTag(cls);
        }
        titleView.setTextColor(cls);
    }

    /**
     * Resolves each string resource in order and hands the titles on; an empty array hides the tab
     * panel.
     */
    public void setTabs(int[] strIds, OnTabSelectListener listener) {
        int n = strIds.length;
        String[] tabTitles = new String[n];
        for (int i = 0; i < n; i++) {
            tabTitles[i] = getResources().getString(strIds[i]);
        }
        setTabsWithTitles(tabTitles, listener);
    }

    public void setTabsWithTitles(String[] tabTitles, OnTabSelectListener listener) {
        // Listener and titles are stored before validation, even when the call then hides the
        // panel or throws.
        tabChangeListener = listener;
        this.tabTitles = tabTitles;
        // Fewer than two titles means no segmented control.
        if (tabTitles == null || tabTitles.length < 2) {
            tabPanel.setVisibility(View.GONE);
            return;
        } else {
            // The length is at least 2 here, so only more than three titles throws.
            if (tabTitles.length < 2 || tabTitles.length > 3) {
                throw new IllegalArgumentException("导航条分段标签只能支持2-3个分段");
            }
            tabPanel.setVisibility(View.VISIBLE);
            // Two tabs use the left and right views, so the pair keeps its end-shaped backgrounds.
            if (tabTitles.length == 2) {
                tabViews[0].setText(tabTitles[0]);
                tabViews[1].setVisibility(View.GONE);
                tabViews[2].setText(tabTitles[1]);
            } else {
                tabViews[0].setText(tabTitles[0]);
                tabViews[1].setText(tabTitles[1]);
                tabViews[1].setVisibility(View.VISIBLE);
                tabViews[2].setText(tabTitles[2]);
            }
            // 默认选中第一个分段
            lastClickTime = 0;
            // Clearing the timer first means the fast-click guard cannot swallow this click;
            // performClick runs onClick, which selects the left tab and reports position 0 to the
            // new listener.
            tabViews[0].performClick();
        }
    }

    public void setUpLeft(int leftResId) {
        backButton.setBackgroundResource(leftResId);
    }

    public void setUpLeft(Drawable left) {
        BackgroundHelper.setDrawable(backButton, left);
    }

    public void setUpRightView(int drawableLeftId, int textResId, int backgroundResId, int textColorId, OnClickListener listener) {
        // A textColorId of 0 means the default top-bar text selector.
        ColorStateList colorStateList = textColorId == 0 ? getResources().getColorStateList(R.color.btn_topbar_text_selector) : getResources().getColorStateList(textColorId);
        setUpRightViewWithColors(drawableLeftId, textResId, backgroundResId, colorStateList, listener);
    }

    public void setUpRightViewWithColors(int drawableLeftId, int textResId, int backgroundResId, ColorStateList colorStateList, OnClickListener listener) {
        // A resource id of 0 clears the left drawable.
        rightView.setCompoundDrawablesWithIntrinsicBounds(drawableLeftId, 0, 0, 0);
        // Ids of zero or below give empty text.
        rightView.setText(textResId <= 0 ? "" : getContext().getResources().getText(textResId));
        rightListener = listener;
        rightView.setTextColor(colorStateList);
        // A backgroundResId of 0 removes the background.
        rightView.setBackgroundResource(backgroundResId);
        rightView.setVisibility(View.VISIBLE);
    }

    public void setUpRightViewWithDrawables(Drawable drawableLeft, String text, Drawable background, ColorStateList colorStateList, OnClickListener listener) {
        // setCompoundDrawables uses each drawable's own bounds, so drawableLeft needs its bounds
        // set before the call or it will not show.
        rightView.setCompoundDrawables(drawableLeft, null, null, null);
        rightView.setText(text);
        rightListener = listener;
        // Null keeps the current text colour.
        if(colorStateList != null)
        rightView.setTextColor(colorStateList);
        BackgroundHelper.setDrawable(rightView, background);
        rightView.setVisibility(View.VISIBLE);
    }

    public void setUpRightSelectState(boolean select) {
        rightView.setSelected(select);
    }

    public void setUpRightViewVisible(boolean visible) {
        rightView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightEnable(boolean enable) {
        rightView.setEnabled(enable);
    }

    public void setUpLeftListener(OnClickListener listener) {
        leftListener = listener;
    }

    public void setUpRightListener(OnClickListener listener) {
        rightListener = listener;
    }

    public void setUpRightView2Background(int id, OnClickListener listener) {
        rightView2.setBackgroundResource(id);
        rightView2.setVisibility(View.VISIBLE);
        rightView2Listener = listener;
    }

    public void setUpRightView2WithListener(Drawable background, OnClickListener listener) {
        BackgroundHelper.setDrawable(rightView2, background);
        rightView2.setVisibility(View.VISIBLE);
        rightView2Listener = listener;
    }
    /**
     * Sets the look only; the click listener is left as it was.
     */
    public void setUpRightView2(Drawable background) {
        BackgroundHelper.setDrawable(rightView2, background);
        rightView2.setVisibility(View.VISIBLE);
    }

    public void setUpRightView2(OnClickListener listener) {
        rightView2Listener = listener;
    }

    public void setUpTitleListener(OnClickListener listener) {
        titleListener = listener;
    }

    public void setTabChangeListener(OnTabSelectListener listener) {
        tabChangeListener = listener;
    }

    public void setRightVisible(boolean visible) {
        rightView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightVisibility(int visibility) {
        rightView.setVisibility(visibility);
    }

    public void setLeftVisible(boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs at least four values (left, top, right, bottom), which are applied to all three tab
     * views.
     */
    public void setTabPadding(int... paddings) {
        for (int i = 0; i < 3; i++) {
            tabViews[i].setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        }
    }

    /**
     * Same tagging rule as setTitleColorRes, so the back label can blend during the fade.
     */
    public void setUpLeftView(@DrawableRes int drawableId, @StringRes int titleId, @ColorRes int colorid) {
        ColorStateList colorStateList = ContextCompat.getColorStateList(getContext(), colorid);
        int mid = colorStateList.getColorForState(new int[]{android.R.attr.state_middle}, 0);
        if (mid != 0) {
            backButton.setTag(colorStateList);
        }
        backButton.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        backButton.setText(titleId);
        backButton.setTextColor(colorStateList);
    }

    public void setTabTextSize(float size) {
        for (int i = 0; i < 3; i++) {
            // Size is in raw pixels, not scaled units.
            tabViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Changes only the selected state: there is no listener call and no fast-click check, and an
     * index outside 0..2 clears all three.
     */
    public void setTabSelected(int index) {
        for (int i = 0; i < 3; i++) {
            tabViews[i].setSelected(i == index);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Looked up before dispatch; only the default back action uses it.
        Activity activity = ActivityUtil.findActivity(v.getContext());
        int viewId = v.getId();
        if (viewId == R.id.common_back) {
            // Back action order: its own listener, then the static app-wide back listener, then
            // finishing the hosting activity after hiding the keyboard; without an activity
            // nothing happens.
            if (leftListener == null) {
                if (NavigationBar.backClickListener != null) {
                    NavigationBar.backClickListener.onClick(v);
                    // Early returns call the tracking helper themselves, so each click is reported
                    // once.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (activity != null) {
                    hideKeyboard(v);
                    activity.finish();
                }
            } else {
                leftListener.onClick(v);
            }
        } else if (viewId == R.id.right_view) {
            if (rightListener != null)
                rightListener.onClick(v);
        } else if (viewId == R.id.right_view2) {
            if (rightView2Listener != null) {
                rightView2Listener.onClick(v);
            }
        } else if (viewId == R.id.tab_left || viewId == R.id.tab_middle || viewId == R.id.tab_right) {
            // The guard is static, so a tab click anywhere in the app within one second of the
            // previous accepted one is ignored, across all instances; setTabsWithTitles clears it
            // first, so its default selection always goes through.
            if (isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Selection changes even when no listener is set.
            for (int j = 0; j < tabViews.length; j++) {
                tabViews[j].setSelected(v == tabViews[j]);
            }
            if (tabChangeListener == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The left view reports 0 and the middle view reports 1.
            if (v == tabViews[0]) {
                tabChangeListener.onTabSelected(0, tabTitles[0]);
            }
            if (v == tabViews[1]) {
                tabChangeListener.onTabSelected(1, tabTitles[1]);
            }
            if (v == tabViews[2]) {
                // The right view reports the last index, so it is 1 with two tabs and 2 with
                // three.
                tabChangeListener.onTabSelected(tabTitles.length - 1, tabTitles[tabTitles.length - 1]);
            }
        } else if (viewId == R.id.topBarTitle) {
            if (titleListener != null) {
                titleListener.onClick(v);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 防止快速点击
     */
    public static boolean isFastClick() {
        // Example: last accepted at 10000 and a click at 10400 gives 400, which is blocked without
        // moving lastClickTime; a click at 11000 gives 1000 and is accepted. The window runs from
        // the last accepted click, not the last attempt.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A difference of zero or below, as when the clock is set back, is not treated as fast.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public void setTitleGravity(int titlegravity) {
        // 0 and 2 choose left and bottom; any other value centres the title.
        int gravity = Gravity.CENTER;
        switch (titlegravity) {
            case 0:
                gravity = Gravity.LEFT;
                break;
            case 2:
                gravity = Gravity.BOTTOM;
                break;
            default:
                break;
        }
        titleView.setGravity(gravity);
    }

    public boolean isLeftView(View view) {
        return view == this.backButton;
    }

    public boolean isRightView(View view) {
        return view == this.rightView;
    }

    public boolean isTitleView(View view) {
        return view == this.titleView;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setUpRightView2SelectState(boolean select) {
        rightView2.setSelected(select);
    }


    public void setUpRightViewBg(Drawable bgDrawable) {
        BackgroundHelper.setDrawable(rightView, bgDrawable);
    }

    public void setUpRightViewTextColor(ColorStateList colorStateList) {
        int mid = colorStateList.getColorForState(new int[]{android.R.attr.state_middle}, 0);
        if (mid != 0) {
            rightView.setTag(colorStateList);
        }
        rightView.setTextColor(colorStateList);
    }

    /**
     * 设置右侧文字颜色
     */
    public void setUpRightViewTextColor(int color) {
        rightView.setTextColor(color);
    }

    /**
     * 设置右侧文字颜色
     */
    public void setUpRightViewTextColorRes(@ColorRes int colorRes) {
        setUpRightViewTextColor(ContextCompat.getColorStateList(getContext(), colorRes));
    }

    public void setUpRightViewLeftComponentDrawable(Drawable left) {
        rightView.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
    }

    /**
     * Removing earlier children keeps at most one custom view in the panel.
     */
    public void setUpRightPanel(View customPanelView) {
        rightPanelView = customPanelView;
        rightCustomPanel.removeAllViews();
        this.rightCustomPanel.addView(rightPanelView);
        // Visibility also decides whether setBarAlpha fades the panel.
        this.rightCustomPanel.setVisibility(View.VISIBLE);
    }

    public void setRightPointVisible(boolean visible) {
        rightPointView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void performLeftClick() {
        // Goes through onClick, so the same back action order applies.
        backButton.performClick();
    }

    public void setUpRightText(String string) {
        rightView.setText(string);
    }

    /**
     * @param text         右标题
     * @param textcolor    右标题颜色
     * @param backgroundId 右标题背景样式
     */
    public void setUpRightTextAndStyle(String text, int textcolor, int backgroundId) {
        rightView.setText(text);
        // A zero colour or background id keeps the current one.
        if (textcolor != 0) {
            rightView.setTextColor(textcolor);
        }
        Drawable drawable = backgroundId != 0 ? getResources().getDrawable(backgroundId) : null;
        if (drawable != null) {
            BackgroundHelper.setDrawable(rightView, drawable);
        }
        // Shows the right view if it is hidden.
        if (rightView.getVisibility() != View.VISIBLE) {
            rightView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取显示的分段标签
     */
    public TextView[] getTabs() {
        // Visible views are counted, then the array is filled by count: two gives left and right,
        // three gives all in order, and any other count leaves the array's entries null.
        int n = 0;
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i].getVisibility() == VISIBLE) {
                n++;
            }
        }
        TextView[] result = new TextView[n];
        if (n == 2) {
            result[0] = tabViews[0];
            result[1] = tabViews[2];
        } else if (n == 3) {
            result[0] = tabViews[0];
            result[1] = tabViews[1];
            result[2] = tabViews[2];
        }
        return result;
    }

    public interface OnTabSelectListener {
        void onTabSelected(int position, String text);
    }

    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM;
    }

    public void setUpRightDrawable(Drawable drawable, Direction direction) {
        // Only the chosen side gets the drawable; the other three are cleared.
        rightView.setCompoundDrawablesWithIntrinsicBounds(direction == Direction.LEFT ? drawable : null,
                direction == Direction.TOP ? drawable : null,
                direction == Direction.RIGHT ? drawable : null,
                direction == Direction.BOTTOM ? drawable : null);
    }

    public void setDownLoadState(boolean download){

    }

    public static void hideKeyboard(View v) {
        if (v != null) {
            // Focus is cleared first so a focused text field gives up input before the keyboard is
            // hidden.
            v.clearFocus();
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

}
