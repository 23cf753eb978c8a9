// Stand-in for the Orient-Ui BarrageView (com.orient.tea.barragephoto, not served): takes items from its adapter
// one per interval and moves each from the right edge to the left across a random row; with repeat -1 an item
// goes back into the queue when it has crossed.
package com.orient.tea.barragephoto.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.orient.tea.barragephoto.adapter.BarrageAdapter;
import com.orient.tea.barragephoto.model.DataSource;

import java.util.Random;

public class BarrageView extends FrameLayout {
    private Options mOptions = new Options();
    private BarrageAdapter<? extends DataSource> mAdapter;
    private final Random mRandom = new Random();
    private boolean mRunning;
    private boolean mDestroyed;
    private final Runnable mEmit = new Runnable() {
        @Override
        public void run() {
            emit();
        }
    };

    public BarrageView(Context context) {
        super(context);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOptions(Options options) {
        if (options != null) {
            mOptions = options;
        }
    }

    public void setAdapter(BarrageAdapter<? extends DataSource> adapter) {
        mAdapter = adapter;
        adapter.setBarrageView(this);
    }

    public void start() {
        if (!mRunning && !mDestroyed) {
            mRunning = true;
            postDelayed(mEmit, mOptions.interval);
        }
    }

    public void clear() {
        removeCallbacks(mEmit);
        mRunning = false;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().cancel();
        }
        removeAllViews();
    }

    public void destroy() {
        mDestroyed = true;
        clear();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void emit() {
        if (mAdapter == null || mAdapter.isEmpty() || mDestroyed) {
            mRunning = false;
            return;
        }
        final DataSource data = mAdapter.poll();
        final View view = ((BarrageAdapter) mAdapter).createView(new BarrageAdapter.ViewGroupHolder(this), data);
        int rows = mOptions.rowHeight > 0 && getHeight() > 0 ? Math.max(1, getHeight() / mOptions.rowHeight) : 1;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = mRandom.nextInt(rows) * Math.max(mOptions.rowHeight, 0);
        addView(view, lp);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        view.setTranslationX(width);
        int speed = Math.max(1, mOptions.speed + (mOptions.wave > 0 ? mRandom.nextInt(mOptions.wave) : 0));
        long duration = (long) (width * 1000f / speed);
        view.animate().translationX(-width).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                removeView(view);
                if (mOptions.repeat == -1 && !mDestroyed) {
                    ((BarrageAdapter) mAdapter).add(data);
                }
            }
        }).start();
        view.setClickable(mOptions.click);
        postDelayed(mEmit, mOptions.interval);
    }

    public static class Options {
        /**
         * gravity and model are stored but emit never reads them: rows are picked at random over
         * the whole height, unlike the library, where gravity limits the rows and model can turn
         * on collision detection.
         */
        int gravity;
        long interval = 500;
        int speed = 200;
        int wave;
        int model;
        int repeat = 1;
        int rowHeight;
        boolean click = true;

        public Options setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Options setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        /** Speed in px a second, and a random part added to it up to wave. */
        public Options setSpeed(int speed, int wave) {
            this.speed = speed;
            this.wave = wave;
            return this;
        }

        public Options setModel(int model) {
            this.model = model;
            return this;
        }

        /** -1 repeats for ever. */
        public Options setRepeat(int repeat) {
            this.repeat = repeat;
            return this;
        }

        public Options setBarrageHeight(int rowHeight) {
            this.rowHeight = rowHeight;
            return this;
        }

        public Options setClick(boolean click) {
            this.click = click;
            return this;
        }
    }
}
