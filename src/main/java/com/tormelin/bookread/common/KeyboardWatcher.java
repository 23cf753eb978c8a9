/*
 * Detects the soft keyboard opening and closing by watching layout passes of the activity's first
 * content child. Each pass compares the height of the window's visible display frame with the
 * height from the previous pass. The constructor climbs to the top-level parent activity,
 * registers itself as the layout listener, and records the starting visible height and the screen
 * height. onGlobalLayout then reports large changes to the listener given to setListener, and
 * unregister removes the layout listener again.
 */
package com.tormelin.bookread.common;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener{

    public interface KeyboardListener{
        void onKeyboardShown();
        void onKeyboardHidden();
    }
    KeyboardListener listener;


    View contentView;      // contentView中的第一个子元素。
    /**
     * Starts at -1, but the constructor overwrites it at once with a measured height, so the first
     * layout pass compares against a real value.
     */
    private int lastVisibleHeight = -1;        // 上次布局中可绘制（现在没有被键盘遮挡住）区域高度
    private int screenHeight;

    public KeyboardWatcher(Activity activity){
        // 找到Activity容器的根元素contentView
        while(activity.getParent() != null) {
            activity = activity.getParent();
        }
        FrameLayout parentLayout = activity.findViewById(android.R.id.content);
        contentView = parentLayout.getChildAt(0);

        //注册布局监听器
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        lastVisibleHeight = getVisibleHeight();

        // 屏幕高度
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void unregister(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    // 当键盘弹出隐藏的时候会 调用此方法。
    @Override
    public void onGlobalLayout() {
        // Worked example: with screenHeight 2000 the threshold is 500. A drop from 1900 to 1100 (a
        // change of 800) fires, and since 1100 is not above 1500 it counts as shown. Changes of
        // 500 or less only refresh lastVisibleHeight.
        int visibleHeight = getVisibleHeight();

        // 可视高度的变化超过屏幕高度的1/4，说明键盘弹出或隐藏了
        if(Math.abs(visibleHeight - lastVisibleHeight) > screenHeight/4 && listener!=null){
        	// 如果contentView显示区比总高度的3/4大，则判断为键盘隐藏
        	if(visibleHeight > screenHeight * 3/4){
        		listener.onKeyboardHidden();
        	}
        	// 否则判断为键盘显示
        	else{
        		listener.onKeyboardShown();
        	}
        }

        // 重新设置高度
        lastVisibleHeight = visibleHeight;
    }

    private int getVisibleHeight(){
        Rect r = new Rect();

        // 含义是：这个View整体在整个屏幕的显示区域，r.top 与 r.bottom 实际上会根据键盘的高度动态变化
        contentView.getWindowVisibleDisplayFrame(r);

        // Height of the part of the window not covered by system UI; it shrinks while the keyboard
        // overlaps the window.
        return r.bottom - r.top;
    }

}
