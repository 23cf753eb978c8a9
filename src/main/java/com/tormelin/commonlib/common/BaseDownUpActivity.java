/*
 * Translucent activity whose content slides up from the bottom on entry and slides back down
 * before the activity actually closes. The overridden finish only starts the hide animation; its
 * end listener calls the real finish. Tapping the outer container finishes the activity, and
 * window transitions are replaced with R.anim.hold at both ends. onCreate runs in a fixed order:
 * theme, layout, createContentView inserted into main_layout, onCreateContent, then the animation
 * setup. Subclasses can therefore use their views in onCreateContent and adjust the duration
 * before the animations are configured.
 */
package com.tormelin.commonlib.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.tormelin.commonlib.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class BaseDownUpActivity extends BaseActivity {

    /**
     * 内容视图容器
     */
    private ViewGroup contentContainer;

    //  出现动画
    private TranslateAnimation showAnimation;
    //  消失的动画
    private TranslateAnimation hideAnimation;
    //  是否处在消失的动画中
    private boolean animatingOut = false;
    /**
     * Duration in milliseconds for both slides. finish reapplies it to the hide animation each
     * time, so later setAnimDuration calls still affect the hide; the show duration is fixed once
     * setupAnimations runs.
     */
    private long animDuration = 200;
    /**
     * Filled from shouldAnimateOnEnter during onCreate. restartEnterAnimation sets it to true once
     * the deferred entry animation has been started.
     */
    private boolean animateOnEnter = true;

    /**
     * Both translations move only on Y, in units of the view's own height: show goes from 1 (one
     * height below) to 0, and hide does the reverse.
     */
    public BaseDownUpActivity() {
        //  出现动画
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0
        );
        //  消失的动画
        hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1
        );
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate builds the window.
        setTheme(R.style.Theme_Translucent);

        super.onCreate(savedInstanceState);

        //  禁用切换动画
        this.disableEnterTransition();
        
        setContentView(R.layout.base_down_up_layout);

        initViews();

        onCreateContent(savedInstanceState);

        // shouldAnimateOnEnter is called after onCreateContent, so it can depend on state set
        // there.
        initAnimateOnEnter();

        setupAnimations();
    }

    protected abstract void onCreateContent(Bundle savedInstanceState);

    private void initAnimateOnEnter() {
        this.animateOnEnter = shouldAnimateOnEnter();
    }

    private void setupAnimations() {
        // The show animation is attached even when it is not started, so restartEnterAnimation can
        // start it later.
        contentContainer.setAnimation(showAnimation);

        //  显示动画初始化
        showAnimation.setDuration(animDuration);

        if (animateOnEnter) {
            showAnimation.start();
        }

        //  消失动画初始化
        hideAnimation.setDuration(animDuration);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animatingOut = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animatingOut = false;
                // Calling super.finish bypasses this class's finish, which would otherwise start
                // the hide animation again.
                BaseDownUpActivity.super.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initViews() {

        // A tap anywhere on the outer container, outside the content, closes the activity through
        // the animated finish.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented

            public void onClick(View v) {
                finish();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        contentContainer = findViewById(R.id.main_layout);


        // createContentView is called here, before onCreateContent.
        contentContainer.addView(createContentView());

    }

    @Override
    public void finish() {
        if (hideAnimation != null) {
            // After the hide animation has started, repeated finish calls, such as extra back
            // presses, do not restart it.
            if (!animatingOut) {
                hideAnimation.setDuration(animDuration);
                // fillAfter keeps the content at its slid-out position until the activity closes,
                // instead of snapping back.
                hideAnimation.setFillAfter(true);
                contentContainer.setAnimation(hideAnimation);
                contentContainer.startAnimation(hideAnimation);
            }
        } else
            super.finish();
    }

    @Override
    protected void onDestroy() {
        disableExitTransition();

        super.onDestroy();
    }

    protected abstract View createContentView();

    protected void setAnimDuration(long duration) {
        this.animDuration = duration;
    }

    protected void disableEnterTransition() {
        overridePendingTransition(R.anim.hold, R.anim.hold);
    }

    protected void disableExitTransition() {
        overridePendingTransition(R.anim.hold, R.anim.hold);
    }

    public boolean shouldAnimateOnEnter() {
        return true;
    }

    /**
     * Acts only when the entry animation was skipped, and at most once, because it sets the flag.
     */
    public void restartEnterAnimation() {
        if (!animateOnEnter) {
            if (showAnimation != null)
                showAnimation.start();
            animateOnEnter = true;
        }
    }
}
