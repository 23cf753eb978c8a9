/*
 * Shows and hides a group of top views together with the window's force-not-fullscreen flag,
 * animating each view and notifying an optional listener for each one. Instances come only from
 * create, which requires a non-null activity and the main thread. setViews must supply the views
 * before show or hide calls affect them. Every public action first checks that the activity
 * exists, is not finishing and is on the main thread, and otherwise does nothing. Showing waits
 * for StatusBarHelper to supply a height, which may arrive after a short delay.
 */
package com.tormelin.bookread.common;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.util.UiUtils;

/**
 * StatusBarTrusteer, 顶部控制
 */
public class StatusBarTrusteer {

    private static final int MSG_CLEAR_FLAG         = 1020;

    private static final int CLEAR_DELAY_MS          = 100;

    /**
     * Bound to the thread that builds the trusteer, which create forces to be the main thread. It
     * clears the flag when the delayed message from dismissStatusBar arrives.
     */
    private Handler handler                          = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_CLEAR_FLAG:

                    activity.getWindow()
                            .clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    break;
            }
        }
    };

    private Animation showAnimation;

    private Animation hideAnimation;

    /**
     * Views shown and hidden together. Null entries are skipped, and a null array turns showViews
     * and hideViews into no-ops.
     */
    private View[] views;

    private ViewVisibilityListener                  visibilityListener;

    private Activity activity;

    public void setViews(View... views) {
        this.views = views;
    }

    public void showStatusBar() {
        if (isAvailable()) {
            activity.getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            // The views appear only inside the callback. It runs immediately when a height is
            // cached or stored, and after the helper's delayed resolution otherwise.
            StatusBarHelper.requestStatusBarHeight(activity, new StatusBarHelper.StatusBarHeightCallback() {

                @Override
                public void onHeightLoaded(final int height) {

                    showViews(height);
                }
            });
        }
    }

    public void setStatusBarShown(boolean shown) {
        if (isAvailable()) {
            if (shown) {
                // 魅族手机不添加该flag
                if (!Build.MANUFACTURER.contains("Meizu")) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
                StatusBarHelper.requestStatusBarHeight(activity,
                        new StatusBarHelper.StatusBarHeightCallback() {
                            @Override
                            public void onHeightLoaded(final int height) {
                                if (Build.MANUFACTURER.contains("Meizu")) {
                                    showViews(0);
                                } else {
                                    showViews(height);
                                }
                            }
                        });
            } else {
                // With shown false the views are still made visible, only without setting the flag
                // or requesting a height.
                showViews(0);
            }
        }
    }

    public void dismissStatusBar(boolean check) {
        if (isAvailable()) {
            hideViewsAnimated();
            // With check true the flag is cleared about 100 ms after the views start hiding, not
            // at once.
            if (check) {
                // clear the flag after a delay
                handler.sendEmptyMessageDelayed(MSG_CLEAR_FLAG, CLEAR_DELAY_MS);
            }
        }
    }

    public void updateStatusBar(boolean animate, boolean fullscreen) {
        // Always animates the views when hiding them.
        updateStatusBarAndViews(animate, fullscreen, true);
    }

    public void updateStatusBarAndViews(boolean animateBar, boolean fullscreen, boolean animateView) {
        if (isAvailable()) {

            // Views are hidden first. The flag is then cleared right away when fullscreen is
            // requested, except for the matched manufacturer.
            hideViews(animateView);

            // clear force-not-fullscreen flag
            if (fullscreen) {
                // 魅族手机不清除该flag
                if (!Build.MANUFACTURER.contains("Meizu")) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
            }
        }
    }

    public void setVisibilityListener(ViewVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;

    }

    private boolean isAvailable() {
        // A finishing activity or a call off the main thread makes every public method, and the
        // delayed show, a silent no-op.
        return activity != null && !activity.isFinishing() && UiUtils.isMainThread();
    }

    /**
     * Assumes the target's layout params are MarginLayoutParams; any other type throws
     * ClassCastException.
     */
    private void setTopMargin(View target, int height) {
        if (target != null) {
            ((ViewGroup.MarginLayoutParams) target.getLayoutParams()).topMargin = height;
        }
    }

    private StatusBarTrusteer(Activity activity) {
        this.activity = activity;

        // load animations
        initAnimations();
    }

    private void showViews(final int height) {
        if (isAvailable() && this.views != null) {

            for (View v : this.views) {
                if (v != null) {
                    // The animation runs only when visibility actually changes. The listener is
                    // told about every non-null view, even one that was already visible.
                    if (v.getVisibility() != View.VISIBLE) {
                        v.setVisibility(View.VISIBLE);

                        // start animation
                        v.startAnimation(showAnimation);
                    }

                    if (visibilityListener != null) {
                        visibilityListener.onViewShown(v);
                    }
                }

            }
        }
    }

    private void hideViewsAnimated() {
        hideViews(true);
    }

    private void hideViews(boolean animate) {
        if (isAvailable() && this.views != null) {

            for (View v : this.views) {
                if (v != null) {

                    if (v.getVisibility() != View.GONE) {

                        v.setVisibility(View.GONE);

                        // The hide animation is also skipped when the reading settings disable
                        // animations; showViews has no such check.
                        if(animate && hideAnimation != null && !ReadSettings.getInstance().isAnimationDisabled()){
                            v.startAnimation(hideAnimation);
                        }
                    }

                    if (visibilityListener != null) {
                        visibilityListener.onViewHidden(v);
                    }
                }
            }
        }
    }

    private void initAnimations() {

        showAnimation = AnimationUtils.loadAnimation(activity, R.anim.show_jump_top_anim);
        // Showing starts 50 ms late and lasts 200 ms; hiding lasts 200 ms with no offset.
        showAnimation.setStartOffset(50);
        showAnimation.setDuration(200);

        hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.hide_jump_top_anim);
        hideAnimation.setDuration(200);
    }

    public void release() {

    }

    public static StatusBarTrusteer create(final Activity activity) throws Throwable {

        if (activity == null) {

            throw new NullPointerException("activity is null");
        }

        if (!UiUtils.isMainThread()) {
            throw new RuntimeException("StateBarTrusteer need to running in main thread!");
        }

       return new StatusBarTrusteer(activity);
    }

    public static interface ViewVisibilityListener {

        void onViewShown(final View v);
        void onViewHidden(final View v);
    }

}
