/*
 * Builds a top bar by inflating a NavigationView, configuring it from XML attributes and then
 * forwarding nearly all public setters to it. Construction reads the attributes, pads the top by
 * the status bar height, adds the child, sets a themed background, and then applies the right
 * item, tabs, title, tab padding, text size and title gravity in that order. An opacity value, set
 * directly or while scrolling, fades the background and switches the status bar between dark and
 * light modes when it crosses 0.5. The last opacity used for that decision is kept per instance so
 * that crossings can be detected.
 */
package com.tormelin.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.tormelin.imageviewlib.R;
import com.tormelin.resources.ActivityUtil;
import com.tormelin.resources.BackgroundHelper;
import com.tormelin.resources.StatusBarHelper;
import com.tormelin.resources.ThemeManager;
import com.tormelin.zone.adapter.creator.widget.NavigationView;

public class NavigationBar extends FrameLayout {

	/**
	 * Assigned once in initAttributes during construction; every forwarding method below
	 * dereferences it.
	 */
	NavigationView navigationView;

	public static final int MODE_LEFT = 0;

	public static final int MODE_CENTER = 1;

	public static final int MODE_RIGHT = 2;

	public static final int MODE_NONE = -1;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Read from the rightBg attribute; setExampleDrawable only replaces this field and does not
     * pass the drawable on to the child view.
     */
    private Drawable rightBackground;
    private String title;
    private String rightText;
    private ColorStateList rightColor;
    /**
     * Tab labels from the tabTexts attribute, split on commas without trimming, so "Home, Shelf"
     * yields "Home" and " Shelf".
     */
    private String[] tabs;

    @Override
    public void setBackgroundResource(int resId) {
        // Padding is captured first because the constructor sets the top padding to the status bar
        // height, and that padding must survive a background change.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        super.setBackgroundResource(resId);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom); // restore the padding, which setting a background can reset
    }

    /**
     * Both shorter constructors chain here, so every instance runs initAttributes exactly once.
     */
    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * 默认选中的TAB
     */
    public static int defaultTab = 0;

    /**
     * 状态栏字体是否需要显示为黑色，用以区别于沉浸时使用白色字体
     */
    public static boolean darkStatusBar;

    public static View.OnClickListener backClickListener;

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray tintTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NavigationView, defStyleAttr, 0);
        title = tintTypedArray.getString(R.styleable.NavigationView_title);
        rightText = tintTypedArray.getString(R.styleable.NavigationView_rightText);
        rightColor = tintTypedArray.getColorStateList(R.styleable.NavigationView_rightColor);

        String tabStr = tintTypedArray.getString(R.styleable.NavigationView_tabTexts);
        if(tabStr != null) {
            tabs = tabStr.split(",");
        }

        // Defaults to 1, the same value as MODE_CENTER.
        int titleGravity = tintTypedArray.getInt(R.styleable.NavigationView_titleGravity, 1);

        if(tintTypedArray.hasValue(R.styleable.NavigationView_rightBg)) {
            rightBackground = tintTypedArray.getDrawable(R.styleable.NavigationView_rightBg);
            // Registering this view as the callback lets the drawable request a redraw when its
            // state changes.
            rightBackground.setCallback(this);
        }

        // tab_Padding holds comma-separated whole dp values, converted to pixels with rounding.
        // Exactly four values fill the four slots in order, and any other count repeats the first
        // value. At density 2.0, "8" gives 8*2+0.5=16.5, which is stored as 16 in all four slots.
        // A non-integer entry makes Integer.valueOf throw, and nothing here catches it.
        int[] tabPadding = null;
        String paddingText = tintTypedArray.getString(R.styleable.NavigationView_tab_Padding);
        if(paddingText != null) {
            String[] paddings = paddingText.split(",");
            if(paddings != null && paddings.length > 0) {
                tabPadding = new int[4];
                float density = getContext().getResources().getDisplayMetrics().density;
                for (int i = 0; i < tabPadding.length; i++) {
                    if(paddings.length == 4) {
                        tabPadding[i] = (int)(Integer.valueOf(paddings[i]) * density + 0.5f);
                    } else {
                        tabPadding[i] = (int)(Integer.valueOf(paddings[0]) * density + 0.5f);
                    }
                }
            }
        }

        // Zero is the default and means unset; only a positive size is applied further down.
        float tabTextSize = tintTypedArray.getDimension(R.styleable.NavigationView_tab_TextSize, 0);
        // Recycled once all attributes are read; nothing below touches the array.
        tintTypedArray.recycle();

        // Inflated without a parent, so the layout params built next are the ones that apply when
        // it is added.
        navigationView = (NavigationView) LayoutInflater.from(getContext()).inflate(R.layout.layout_navigation_bar, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        try {
            // Any failure while computing the status bar padding is swallowed, and the padding
            // stays unchanged.
            setPadding(0, StatusBarHelper.getNavigationBarTopPadding(getContext()), 0, 0);
        } catch (Throwable e) {}

        addView(navigationView, layoutParams);

        // mutate gives this view its own drawable state, so the alpha changes made in
        // applyBarOpaque do not reach other users of the same drawable.
        BackgroundHelper.setViewBackground(this, getCustomBackground().mutate());

        // The rightText attribute is passed as the text argument, with no left drawable and no
        // listener.
        setTitleBarItemsColored(null, rightText, rightBackground, rightColor, null);

        setTabs(tabs);
        setTitle(title);

        if(tabPadding != null) {
        	setTabPadding(tabPadding);
        }

        if(tabTextSize > 0) {
            setTabTextSize(tabTextSize);
        }

        setTitleGravity(titleGravity);
    }

    private void setTitleGravity(int gravity) {
        navigationView.setTitleGravity(gravity);
    }

    public void setTabTextSize(float textSize) {
        navigationView.setTabTextSize(textSize);
    }

    public void setTitleBarItems(Drawable left, String title, Drawable right, int rightColor, OnClickListener l) {
        // rightColor is a color resource id, not a color value; getColorStateList throws
        // Resources.NotFoundException for an id that does not resolve.
        ColorStateList colorStateList = getContext().getResources().getColorStateList(rightColor);
        navigationView.setUpRightViewWithDrawables(left, title, right, colorStateList, l);
    }

    public void setTitleBarItemsColored(Drawable left, String title, Drawable right, ColorStateList rightColor, OnClickListener l) {
        navigationView.setUpRightViewWithDrawables(left, title, right, rightColor, l);
    }

    public void setTitleBarItemsDefault(Drawable left, String title, Drawable right, OnClickListener l) {
        setTitleBarItemsColored(left, title, right, null, l);
    }

    public void setTabPadding(int ...padding) {
    	navigationView.setTabPadding(padding);
    }

    /**
     * 设置右边的面板
     * @param view
     */
    public void setUpRightPanel(View view) {
        navigationView.setUpRightPanel(view);
    }

    public void setTitle(String title) {
        this.title = title;
        navigationView.setTitle(title);
    }

    public void setTitleColor(int color) {
        navigationView.setTitleColor(color);
    }

    public void setTitleColorRes(@ColorRes int color) {
        navigationView.setTitleColorRes(color);
    }

    /**
     * 设置tab
     * @param tabs
     */
    public void setTabs(String[] tabs) {
        this.tabs = tabs;
        navigationView.setTabsWithTitles(this.tabs, null);
    }

    /**
     * 设置tab被点击事件的监听
     * @param l
     */
    public void setTabChangeListener(NavigationView.OnTabSelectListener l) {
        navigationView.setTabChangeListener(l);
    }

    public Drawable getExampleDrawable() {
        return rightBackground;
    }

    public void setExampleDrawable(Drawable rightText) {
        this.rightBackground = rightText;
    }

    /**
     * 是否可点击
     * @param enabled
     */
    public void setRightEnable(boolean enabled) {
        navigationView.setRightEnable(enabled);
    }

    public void setUpLeftListener(OnClickListener l) {
        navigationView.setUpLeftListener(l);
    }

    /**
     * 右边图标的监听
     * @param l
     */
    public void setUpRightListener(OnClickListener l) {
        navigationView.setUpRightListener(l);
    }

    public void setTitleBarResources(@DrawableRes int drawable, @StringRes int titleId, @ColorRes int color) {
        navigationView.setUpLeftView(drawable, titleId, color);
    }

    public void setRightItemListener(int drawable, OnClickListener l) {
        navigationView.setUpRightView2Background(drawable, l);
    }

    public void setRightItemDrawableListener(Drawable d, OnClickListener l) {
        navigationView.setUpRightView2WithListener(d, l);
    }

    public void setUpRightView2(Drawable drawable) {
        navigationView.setUpRightView2(drawable);
    }

    public void setUpRightView2(OnClickListener l) {
        navigationView.setUpRightView2(l);
    }

    public void setUpRightView2SelectState(boolean npress) {
        navigationView.setUpRightView2SelectState(npress);
    }

    /**
     * 中间图标的监听
     * @param l
     */
    public void setUpTitleListener(OnClickListener l) {
        navigationView.setUpTitleListener(l);
    }

    /**
     * 右边图标和文字
     * @param rightDrawable
     * @param rightTextResID
     * @param rightTextColor
     * @param l
     */
    public void setRightItems(int rightDrawable, int rightTextResID, int rightTextColor, int rightTextLeftComponentResID, OnClickListener l) {
        navigationView.setUpRightView(rightDrawable, rightTextResID, rightTextColor, rightTextLeftComponentResID, l);
    }

    public void setRightItemsDefault(int rightDrawable, int rightTextResID, int rightTextColor, OnClickListener l) {
        setRightItems(rightDrawable, rightTextResID, rightTextColor, 0, l);
    }

    public void setUpRightViewBg(Drawable d) {
        navigationView.setUpRightViewBg(d);
    }

    public void setRightVisible(boolean visible){
        navigationView.setRightVisible(visible);
    }

    public void setRightVisibility(int visibility) {
        navigationView.setRightVisibility(visibility);
    }

    /**
     * Shared by all bars. Opacity above it selects dark status bar mode and below it light mode,
     * while exactly 0.5 selects neither.
     */
    private static float opaqueThreshold = 0.5f;

    /**
     * -1 means no opacity has been set yet; updateStatusBarMode treats that as dark mode.
     */
    private float barOpaque = -1;

    /**
     * Opacity last used for a status bar decision. Starting at -1 lets the first value below 0.5
     * apply light mode and the first value above it apply dark mode.
     */
    private float lastOpaque = -1;

    public void setBarOpaque(float opaque) {
        applyBarOpaque(opaque, false);
    }

    /**
     * Only scroll-driven calls change the background alpha and the child's alpha; for example, 0.4
     * becomes (int)(0.4*255) = 102. setBarOpaque records the value and may switch the status bar,
     * but leaves alpha alone.
     */
    public void applyBarOpaque(float opaque, boolean dueToScroll) {
        barOpaque = opaque;
        if(dueToScroll) {
            if(getBackground() != null) {
                getBackground().setAlpha((int)(opaque * 255));
            }

            navigationView.setBarAlpha(opaque, dueToScroll);
        }

        Activity a = findActivity(getContext());
        // Without an activity the method returns before lastOpaque is updated, so the next call
        // still compares against the older value.
        if(a == null) {
            return;
        }

        // The mode switches only when the value crosses the threshold: starting from -1, 0.3
        // applies light mode, then 0.7 applies dark mode, then 0.8 does nothing. Landing exactly
        // on 0.5 applies nothing but still becomes lastOpaque. After that, neither branch can fire
        // on the next change, because 0.5 is neither above nor below the threshold.
        if(Math.abs(opaque - lastOpaque) > 0.0001f) {
            if(opaque > opaqueThreshold && lastOpaque < opaqueThreshold) {
                StatusBarHelper.applyStatusBarDarkMode(a);
            } else if(opaque < opaqueThreshold && (lastOpaque > opaqueThreshold || lastOpaque < 0)) {
                StatusBarHelper.applyStatusBarLightMode(a);
            }
            lastOpaque = opaque;
        }
    }

    /**
     * 使状态栏显示模式与当前透明度匹配
     */
    public void updateStatusBarMode() {
        // Posted so the check runs on the UI thread after the current work. Unlike applyBarOpaque,
        // it does not skip a null activity and passes on whatever was found.
        post(new Runnable() {
            @Override
            public void run() {
                Activity a = findActivity(getContext());
                if(barOpaque == -1) {
                    StatusBarHelper.applyStatusBarDarkMode(a);
                } else {
                    if (barOpaque > opaqueThreshold) {
                        StatusBarHelper.applyStatusBarDarkMode(a);
                    } else if (barOpaque < opaqueThreshold) {
                        StatusBarHelper.applyStatusBarLightMode(a);
                    }
                }
            }
        });
    }

    /**
     * Climbs Activity.getParent so that an activity embedded in another resolves to the outermost
     * one.
     */
    private Activity findActivity(Context context) {
        Activity a = ActivityUtil.getActivity(context);
        if(a != null) {
            while (a.getParent() != null) {
                a = a.getParent();
            }
        }

        return a;
    }

    public float getBarOpaque() {
        return barOpaque;
    }

    public void setUpRightSelectState(boolean selected) {
        navigationView.setUpRightSelectState(selected);
    }

    public void refreshBackground() {
        try {
            // Same background setup as in construction, but failures here are printed instead of
            // propagating.
            BackgroundHelper.setViewBackground(this, getCustomBackground().mutate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Drawable getCustomBackground() {
        Drawable drawable = null;
        // With a theme enabled, the theme drawable name depends on whether translucency is
        // applied. A disabled theme or a null result falls back to the bundled topbar_bg.
        if (ThemeManager.getInstance().isThemeEnabled()) {
            drawable = ThemeManager.getInstance().getThemeDrawable(
                    StatusBarHelper.isTranslucentApplied() ? "topbar_bg_addition_padding_top" : "topbar_bg");
        }
        if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.topbar_bg);
        }
        return drawable;
    }

    public void setTabSelected(int index) {
        navigationView.setTabSelected(index);
    }

    public void setRightPointVisible(boolean visible) {
        navigationView.setRightPointVisible(visible);
    }

    public void resetLayout() {
        navigationView.performLeftClick();
    }

    public boolean isTabView(View v) {
        return navigationView.isLeftView(v);
    }

    public boolean isTitleView(View v) {
        return navigationView.isTitleView(v);
    }

    public boolean isBackView(View v) {
        return navigationView.isLeftView(v);
    }

    /**
     * Reads the title back from the child view rather than from the title field.
     */
    public String getTitle() {
        return navigationView.getTitle();
    }

    public void setRightText(String text) {
        navigationView.setUpRightText(text);
    }

    /**
     * @return get tabs
     */
    public TextView[] getTabs() {
        return navigationView.getTabs();
    }

    public void setUpLeftBg(int resId) {
        navigationView.setUpLeft(resId);
    }

    public void setUpLeftBg(Drawable drawable) {
        navigationView.setUpLeft(drawable);
    }

    public void setLeftVisible(boolean visible) {
        navigationView.setLeftVisible(visible);
    }

    public void setUpRightViewTextColor(ColorStateList colors) {
        navigationView.setUpRightViewTextColor(colors);
    }

    public void setUpRightViewTextColor(int color) {
        navigationView.setUpRightViewTextColor(color);
    }

    public void setUpRightViewTextColorRes(@ColorRes int resId) {
        navigationView.setUpRightViewTextColorRes(resId);
    }

    public void setUpRightViewLeftComponentDrawable(Drawable drawable) {
        navigationView.setUpRightViewLeftComponentDrawable(drawable);
    }

    public void setRightDrawableDirection(Drawable drawable, NavigationView.Direction d) {
        navigationView.setUpRightDrawable(drawable, d);
    }
}
