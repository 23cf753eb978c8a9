/*
 * Shows an Android View as a page element. The view is created and set up in the constructor,
 * measured and laid out in layout(), and drawn onto the page canvas shifted down by top. The copy
 * constructor shares the same view instance rather than creating a new one. When the view
 * implements ClickHandler, taps and hit tests are turned into view coordinates by subtracting top
 * and checked against its clickable children, whose rects are built up the parent chain.
 * Subclasses supply createView, attachView and, optionally, usesClickArea.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.common.ViewHelper;
import com.tormelin.bookread.text.TextViewerReceiver;
import com.tormelin.bookread.util.UiUtils;

public abstract class ViewPage<T extends View> extends BaseTextElement implements PageElement, TouchHandler {

    private float height = 0;
    private float width = 0;
    /**
     * 此元素用到的View
     */
    T view;

    private float top;
    private float bottom;

    public ViewPage(Context context, StringBuffer buffer, int width) {
        super(buffer);
        this.width = width;
        // Runs inside the base constructor, so subclass field initializers have not run yet when
        // createView is called. Setup failures are only logged, and the element is still built.
        this.view = createView(context);
        try {
            ViewHelper.setupView(view);
            view.setLayerType(View.LAYER_TYPE_NONE, null);
            view.setVisibility(View.INVISIBLE);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Both objects end up holding the same View, so laying out or drawing one also changes what
     * the other shows.
     */
    public ViewPage(ViewPage<T> other) {
        super(other);
        this.top = other.top;
        this.bottom = other.bottom;
        this.height = other.height;
        this.width = other.width;
        this.view = other.view;
    }

    @Override
    public float getContentHeight() {
        return height;
    }

    @Override
    public float getWidthValue() {
        // Returns the top set by the last layout call.
        return top;
    }

    /**
     * Width is fixed at the constructor value. Height is whatever the view wants. By default top
     * is startY. When usesClickArea is false, the view is placed so its bottom lands on the width
     * argument: 1800 with a height of 300 gives top 1500 and bottom 1800. The return value is the
     * bottom.
     */
    @Override
    public float layout(float lineHeight, float startY, int width) {
        // Width is measured exactly. The height is measured unconstrained so the view wraps its
        // content.
        attachView(view);

        view.measure(
                View.MeasureSpec.makeMeasureSpec((int) this.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        this.height = view.getMeasuredHeight();
        if (usesClickArea()) {
            this.top = startY;
        } else {
            this.top = width - this.height;
        }
        this.bottom = this.top + this.height;

        view.layout(0, 0, (int) this.width, (int) this.height);

        return this.bottom;
    }

    @Override
    public void draw2(Canvas canvas, Paint paint) {
        // The canvas translation is undone by restore, so nothing drawn later is shifted by top.
        if (!isOnScreen())
            return;

        canvas.save();
        canvas.translate(0, top);

        if(view instanceof ClickHandler){
            ((ClickHandler)view).onDraw();
        }
        view.draw(canvas);

        canvas.restore();
    }

    @Override
    public boolean isYInRange(int index, float y) {
        return y >= top && y <= bottom;
    }

    @Override
    protected void onPress() {
        refreshPanel();
        TextViewerReceiver.sendInvalidate();
    }

    @Override
    protected void onRelease() {
        refreshPanel();
        TextViewerReceiver.sendInvalidate();
    }

    /**
     * A tap rejected by the matchesPair check for this view's hash is dropped. Otherwise each
     * clickable child that holds the point is clicked, so overlapping children can all fire.
     */
    @Override
    protected void onTap(int mouseX, int mouseY) {
        // 对于与一个事件如果频繁handle，可控制 id在一定的毫秒数内
        if(!UiUtils.matchesPair(view.hashCode(), 900)){
            return;
        }

        if(view instanceof ClickHandler){
            mouseY -= top;
            Rect viewRect = new Rect();
            ClickHandler clickable = (ClickHandler)view;
            for(View child : clickable.getClickableViews()) {
                accumulateHitRect(child, view, viewRect);
                if (viewRect.contains(mouseX, mouseY)) {
                    child.performClick();
                }
            }
        }
    }

    /**
     * Same test as onTap, but it stops at the first child hit. Non-ClickHandler views are never
     * hit.
     */
    @Override
    protected boolean hitTest(float x, float y) {
        if(view instanceof ClickHandler){
            y -= top;
            ClickHandler clickable = (ClickHandler)view;

            Rect viewRect = new Rect();
            for(View child : clickable.getClickableViews()) {
                accumulateHitRect(child, view, viewRect);
                if (viewRect.contains((int)x, (int)y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 计算child相对于ancestor的偏移量
     */
    private void accumulateHitRect(View view, View ancestor, Rect rect){
        // getHitRect is in the direct parent's coordinates. Each parent's x/y up to and including
        // the ancestor is added. The ancestor's own offset is zero once layout has placed it at
        // 0,0 and it is not translated. The walk also stops if the chain ends before reaching the
        // ancestor.
        view.getHitRect(rect);
        if(view == ancestor) return ;

        while (true) {
            View parent = (View) view.getParent();
            if (parent == null)
                break;

            rect.offset((int) parent.getX(), (int) parent.getY());
            if (parent == ancestor)
                break;

            view = parent;
        }
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        if(view instanceof ClickHandler){
            // onClick2 fires for events off the view's clickable children, so a page-turn tap
            // beside the stars sends the score too.
            if(!hitTest(event.getX(), event.getY())){
                ((ClickHandler)view).onClick2(event, getChapterInfo());
            }
        }
    }

    abstract T createView(Context context);
    abstract void attachView(T view);
    protected boolean usesClickArea(){
        return true;
    }

    public interface ClickHandler {
        boolean hasClickable();
        View[] getClickableViews();
        void onClick2(MotionEvent event, BookChapterInfo bookChapterInfo);

        void onDraw();
    }
}
