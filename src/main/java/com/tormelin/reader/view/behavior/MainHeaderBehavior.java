/*
 * Moves a header view by changing its translationY between the header offset dimension and 0, in
 * step with vertical nested scrolls of a RecyclerView. While the list shows item 0 and canDrag
 * allows it, the nested-scroll a moves the header by two thirds of the consumed distance and
 * clamps it, setting the expanded state at the offset and collapsed at 0. On ACTION_UP, settle
 * animates the header to one end with an OverScroller, stepped each animation frame by
 * SettleRunnable until syncState fixes the state. State changes reach the StateListener, and
 * show() and hide() start the same animations with a longer duration.
 */
package com.tormelin.reader.view.behavior;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.reader.view.source.ViewOffsetBehavior;
import com.jr.changduxiaoshuo.R;

import java.lang.ref.WeakReference;

public class MainHeaderBehavior extends ViewOffsetBehavior<View> {

    public interface StateListener {
        void onShown();
        void onHidden();
    }

    /**
     * Steps the scroller once per animation frame, copies its current y into the child's
     * translation, and reposts itself until the scroll ends, then syncs the state from the final
     * position.
     */
    private class SettleRunnable implements Runnable {

        private final View child;
        private final CoordinatorLayout parent;

        SettleRunnable(CoordinatorLayout parent, View child) {
            this.parent = parent;
            this.child = child;
        }

        @Override
        public void run() {
            if (child != null && scroller != null) {
                if (scroller.computeScrollOffset()) {
                    // Update the header's offset

                    child.setTranslationY(scroller.getCurrY());

                    // Post ourselves so that we run on the next animation
                    ViewCompat.postOnAnimation(child, this);
                } else {
                    // Finish off the state sync
                    syncState(child);
                }
            }
        }

    }

    private static final int STATE_COLLAPSED = 0;
    private static final int STATE_EXPANDED = 1;

    /**
     * Animation lengths in milliseconds: the short one snaps the header after a release, the long
     * one serves show() and hide().
     */
    private static final int DURATION_SHORT = 300;
    private static final int DURATION_LONG = 600;
    private OverScroller scroller;
    private Context context;
    private int state = STATE_COLLAPSED;
    /**
     * Set when a drag clamps at the header offset and cleared on ACTION_DOWN; while it is set,
     * canDrag lets the header keep moving from the offset.
     */
    private boolean limitReached;
    /**
     * First visible list position seen on the previous nested scroll; -1 means none yet, so the
     * first event can never count as arriving at the list top.
     */
    private int lastScrollPosition = -1;
    private StateListener listener;
    /**
     * Set once the list returns to position 0 from a later position during a gesture; while set,
     * canDrag refuses negative distances.
     */
    private boolean listTopReached;
    private SettleRunnable settleRunnable;
    /**
     * Filled in by layoutChild; settle, show() and hide() read them, so they need a layout pass
     * first.
     */
    private WeakReference<CoordinatorLayout> parentRef;
    private WeakReference<View> childRef;
    private boolean locked = false;
    /**
     * Direction of the latest consumed scroll; settle uses it to pick which end to snap to, and a
     * dy of 0 counts as not scrolling down.
     */
    private boolean scrollingDown = true;
    private int touchSlop;

    public MainHeaderBehavior() {
        super();
        touchSlop = ViewConfiguration.getTouchSlop();
        initScroller();
    }

    public MainHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        touchSlop = ViewConfiguration.getTouchSlop();
        initScroller();
    }

    private void initScroller() {
        // In the no-argument constructor context is still null here; it is then taken from the
        // parent at layout.
        if (this.context != null) {
            scroller = new OverScroller(this.context);
        }
    }
    private PointF downPoint = new PointF();
    private PointF upPoint = new PointF();
    @Override
    public boolean a(CoordinatorLayout parent, View child, MotionEvent ev) {


        // A down event clears the per-gesture flags and an up event snaps the header; the
        // inherited result is returned either way.
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                listTopReached = false;
                limitReached=false;
                downPoint.x = ev.getRawX();
                downPoint.y = ev.getRawY();
                break;


            case MotionEvent.ACTION_UP:
                // 在up事件中记录当前手指位置的坐标
                upPoint.x = ev.getRawX();
                upPoint.y = ev.getRawY();
                settle(child);
                break;

        }

        return super.a(parent, child, ev);
    }

    /**
     * Cancels any running snap first so two runnables never drive the translation at once; nothing
     * happens when the header rests at 0 or at the offset. With an offset of -300 the threshold is
     * -100: at -200 the header goes to -300 after a positive scroll, else to 0; at -50 it goes to
     * 0.
     */
    private void settle(View child) {
        if (settleRunnable != null) {
            child.removeCallbacks(settleRunnable);
            settleRunnable = null;
        }
        if (getHeaderOffset() != child.getTranslationY()&&child.getTranslationY()!=0){
            Log.e("=====","====================child.getTranslationY()="+child.getTranslationY());
            if (child.getTranslationY()<((getHeaderOffset()/3f))){

                if (scrollingDown) {

                    scrollToHidden(DURATION_SHORT);

                } else {

                    scrollToShown(DURATION_SHORT);

                }
            }else{
                scrollToShown(DURATION_SHORT);
            }
        }

    }



    /**
     * Takes the context lazily from the parent so the scroller exists before any animation, then
     * keeps weak references to parent and child for the animation methods.
     */
    @Override
    protected void layoutChild(CoordinatorLayout parent, View child,
                        int layoutDirection) {
        super.layoutChild(parent, child, layoutDirection);
        if (context == null) {
            context = parent.getContext();
            initScroller();
        }
        parentRef = new WeakReference<>(parent);
        childRef = new WeakReference<>(child);
    }

    /**
     * Accepts only scrolls with the vertical axis bit; when locked, the header must also not be
     * expanded.
     */
    @Override
    public boolean a(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Ensure we react to vertical scrolling
        if (locked) {
            return ((nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0 && !isShown());
        } else {
            return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
        }
    }



    /**
     * Resets the remembered list position and returns true only while the header is not expanded.
     */
    @Override
    public boolean a(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velocityX, float velocityY) {
        lastScrollPosition =-1;
        return !isShown();
    }

    /**
     * Example: dyConsumed 30 gives scaledDy 20, so a header at -100 moves to -120. Results below
     * the offset clamp to it and mark the limit and the expanded state; results above 0 clamp to 0
     * and mark collapsed. Whenever the header moves, the whole dyConsumed is reported in
     * consumed[1].
     */
    @Override
    public void a(CoordinatorLayout parent, View child,
                               View target, int dxConsumed, int dyConsumed, int[] consumed) {
        super.a(parent, child, target, dxConsumed, dyConsumed, consumed);
        // The header moves slower than the finger
        float scaledDy = dyConsumed / 1.5f;
        scrollingDown = dyConsumed > 0;


        if (target instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) target;

            RecyclerView.i layoutManager = recyclerView.getLayoutManager();
            int scrollPosition = 0;
            // Only a LinearLayoutManager supplies a position; any other layout manager leaves 0,
            // so the list is treated as being at its top.
            if (layoutManager instanceof LinearLayoutManager) {
                scrollPosition = ((LinearLayoutManager) layoutManager)
                        .findFirstVisibleItemPosition();
            }
            if (scrollPosition == 0
                    && scrollPosition < lastScrollPosition) {
                listTopReached = true;
            }

            if (scrollPosition == 0 && canDrag(child, scaledDy)) {
                float translationY = child.getTranslationY() - scaledDy;
                // Constrain the ty to the limits of this view
                if (translationY < getHeaderOffset()) {
                    translationY = getHeaderOffset();

                    limitReached=true;
                    setState(STATE_EXPANDED);
                } else if (translationY >0) {
                    setState(STATE_COLLAPSED);
                    translationY = 0;
                }

                child.setTranslationY(translationY);
                consumed[1] = dyConsumed;
            }
            lastScrollPosition = scrollPosition;
        }
    }

    /**
     * Allows a positive distance while the header sits above the offset, any distance once the
     * header is at the offset after a clamp, and a negative distance until the list top has been
     * reached in this gesture.
     */
    private boolean canDrag(View child,float distance){
        if (distance>0 && child.getTranslationY()>getHeaderOffset()){
            return true;
        }
        if (child.getTranslationY()==getHeaderOffset()&&limitReached){
            return true;
        }
        return distance < 0 && !listTopReached;
    }

    private int getHeaderOffset() {
        return context.getResources().getDimensionPixelOffset(
                R.dimen.shelf_title_header_offset);
    }

    /**
     * Expanded only when the translation equals the offset exactly; any other position, including
     * partway, reads as collapsed.
     */
    private void syncState(View child) {
        setState(isAtHeaderOffset(child)  ? STATE_EXPANDED
                : STATE_COLLAPSED);
    }
    public void show() {
        animateShow(DURATION_LONG);
    }

    /**
     * Runs only when the header is expanded and the child is still referenced; it cancels a
     * pending snap and animates the translation back to 0.
     */
    private void animateShow(int duration) {
        if (!isShown() || childRef.get() == null) {
            return;
        }
        if (settleRunnable != null) {
            childRef.get().removeCallbacks(settleRunnable);
            settleRunnable = null;
        }
        scrollToShown(duration);
    }

    public void hide() {
        animateHide(DURATION_LONG);
    }

    /**
     * Runs only when the header is not expanded; it animates the translation to the header offset.
     */
    private void animateHide(int duration) {
        if (isShown() || childRef.get() == null) {
            return;
        }
        if (settleRunnable != null) {
            childRef.get().removeCallbacks(settleRunnable);
            settleRunnable = null;
        }
        scrollToHidden(duration);
    }

    private boolean isAtHeaderOffset(View child) {
        return child.getTranslationY() == getHeaderOffset() ;
    }

    public boolean isShown()   {
        return this.state == STATE_EXPANDED;
    }

    /**
     * Listeners hear only real changes; the state is stored even when no listener is set.
     */
    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            if (listener == null) {
                return;
            }
            if (this.state == STATE_COLLAPSED) {
                listener.onHidden();
            } else {
                listener.onShown();
            }
        }
    }

    /**
     * From a translation of -100 with an offset of -300, dy is -200, so the scroller runs from
     * -100 to -300; the start is truncated to whole pixels.
     */
    private void scrollToHidden(int duration) {
        int ty = (int) (childRef.get().getTranslationY());
        int dy = getHeaderOffset() - ty;
        scroller.startScroll(0, ty, 0, dy, duration);
        postSettle();
    }

    private void scrollToShown(int duration) {
        float ty = childRef.get().getTranslationY();
        scroller.startScroll(0, (int) ty, 0, (int) (-ty  ), duration);
        postSettle();
    }

    /**
     * The first computeScrollOffset call advances the scroller; if it reports the scroll already
     * done, the state syncs at once and no runnable is posted.
     */
    private void postSettle() {
        if (scroller.computeScrollOffset()) {
            settleRunnable = new SettleRunnable(parentRef.get(),  childRef.get());
            ViewCompat.postOnAnimation(childRef.get(), settleRunnable);
        } else {
            syncState(childRef.get());
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }
}
