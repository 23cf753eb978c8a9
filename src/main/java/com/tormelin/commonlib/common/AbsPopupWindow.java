/*
 * Base popup whose constructor gets the content view and view holder from subclass hooks and sets
 * size and focus according to isFocusableOutside. It dims the host activity through
 * OverlayAlphaListener while shown. The hooks createView, getPopupWidth, isFocusableOutside,
 * getAnimationStyle and createViewHolder run inside this constructor, before the subclass's own
 * field initializers, so they must not depend on subclass fields. showPopup centres the popup over
 * the outermost activity's decor view and dims it first. showRelativeTo places the popup beside an
 * anchor, or below it when neither side fits, and does not dim. On dismissal the listener passes
 * alpha 0 to the host and then calls onDismissed.
 */
package com.tormelin.commonlib.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tormelin.resources.ActivityUtil;

public abstract class AbsPopupWindow<VH extends AbsPopupWindow.ViewHolder> extends PopupWindow {

    public static final String TAG = "AbsPopupWindow";

    protected Context context;

    private VH viewHolder;

    public AbsPopupWindow(Context context) {
        super(context);

        this.context = context;

        // The content view is created before the subclass constructor body has run.
        View view = createView(context);
        setContentView(view);

        setWidth(getPopupWidth());

        // Focusable mode wraps the content height, takes focus and closes on an outside touch. The
        // other mode fills the height, stays unfocused and swallows the back key so the popup
        // cannot be dismissed with it.
        if (isFocusableOutside()) {
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            view.setFocusable(false);
            setOutsideTouchable(true);
        } else {
            setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            setFocusable(false);
            setOutsideTouchable(false);

            view.setFocusable(true);
            view.setFocusableInTouchMode(true);

            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    //禁用返回键
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        setAnimationStyle(getAnimationStyle());

        // PopupWindow needs a background drawable for outside-touch dismissal to work on older
        // platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The holder is created after the content view and is bound to that same view exactly
        // once.
        viewHolder = createViewHolder();
        viewHolder.bind(view);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Alpha 0 tells an OverlayController to drop one dim level, undoing the push made
                // by showPopup.
                setHostOverlayAlpha(0);
                onDismissed();
            }
        });
    }

    /**
     * Has an effect only when the outermost activity implements OverlayAlphaListener, as
     * BaseActivity does.
     */
    protected void setHostOverlayAlpha(int alpha) {
        Activity activity = getActivity(context);
        if (activity != null && activity instanceof OverlayAlphaListener)
            ((OverlayAlphaListener)activity).setOverlayAlpha(alpha);
    }

    /**
     * Walks up the parent chain so that both the dim and the popup's parent window belong to the
     * outermost hosting activity.
     */
    public Activity getActivity(Context context) {
        Activity activity = ActivityUtil.getActivity(context);

        while (activity.getParent() != null) {
            activity = activity.getParent();
        }

        return activity;
    }

    protected VH getViewHolder() {
        return viewHolder;
    }

    protected abstract View createView(Context context);

    protected abstract VH createViewHolder();

    public void showPopup() {
        try {
            // 128 is about half of 255 opacity, so the black overlay half-darkens the host before
            // the popup appears.
            setHostOverlayAlpha(128);
            Activity activity = getActivity(context);
            //  显示前确认activity仍未结束

            if (activity != null && isActivityAlive(activity))
            {
                // Uses getGravity with zero offsets, so subclasses move the popup by overriding
                // getGravity rather than passing offsets.
                showAtLocation(activity.getWindow().getDecorView(), getGravity(), 0, 0);
            }
        } catch (Throwable e) {
            // Any failure while showing is logged, not rethrown.
            Log.e(TAG, e.getMessage());
        }
    }

    private boolean isActivityAlive(Activity activity) {
        if (activity.isFinishing())
            return false;

        // Activity.isDestroyed exists only from API 17. Below that, only isFinishing decides
        // whether the activity is alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())
            return false;

        return true;
    }

    @Override
    public abstract int getAnimationStyle();

    /**
     * Used only by showPopup. showRelativeTo positions the popup with NO_GRAVITY and absolute
     * coordinates instead.
     */
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public void showRelativeTo(View anchor) {
        Activity activity = getActivity(anchor.getContext());

        //  显示前确认activity仍未结束
        if (activity != null && isActivityAlive(activity)) {
            int[] anchorLoc = new int[2];
            // 获取锚点View在屏幕上的左上角坐标位置
            anchor.getLocationOnScreen(anchorLoc);
            // 获得屏幕宽度
            int[] screenSize = CommonUtils.getScreenSize(activity);
            // 测算content的宽度和高度
            getContentView().measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int measuredWidth = getContentView().getMeasuredWidth();
            int measuredHeight = getContentView().getMeasuredHeight();
            // Drops the popup below the anchor when its measured width is negative, or when it is
            // wider than the space left of the anchor and also overflows to the right. Example:
            // screen 1080, anchor x 100, width 200. A 900-wide popup gives 900 > 100 and 100 + 900
            // + 200 = 1200 > 1080, so it drops down. A 300-wide popup gives 600 ≤ 1080, so it goes
            // to a side.
            if (measuredWidth < 0 || (measuredWidth > anchorLoc[0] && anchorLoc[0] + measuredWidth + anchor.getWidth() > screenSize[0])) {
                // 如果放不下，向下偏移
                showAsDropDown(anchor);
            } else {
                // 如果左右有一边放的下
                // 垂直居中对齐
                int offY = anchorLoc[1] + anchor.getHeight() / 2 - measuredHeight / 2;
                // offY centres the popup vertically on the anchor. The branch chooses left when x
                // exceeds screen - x + anchor width. Example: x 700, anchor width 200, screen 1080
                // gives 700 > 580, so the popup's left edge is 700 - measuredWidth.
                if (anchorLoc[0] > screenSize[0] - anchorLoc[0] + anchor.getWidth()){// 如果左边的位置更大
                    // 设置到左边
                    showAtLocation(anchor, Gravity.NO_GRAVITY, anchorLoc[0] - measuredWidth, offY);
                } else {
                    // 设置到右边
                    showAtLocation(anchor, Gravity.NO_GRAVITY, anchorLoc[0] + anchor.getWidth(), offY);
                }
            }
        }
    }

    /**
     * Hook that runs after the host overlay has been reset on dismissal.
     */
    protected void onDismissed() {
    }

    protected boolean isFocusableOutside() {
        return true;
    }

    /**
     * Read once in the constructor. Overrides take effect only from there.
     */
    protected int getPopupWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Receives the content view once, from the constructor.
     */
    public interface ViewHolder {
        void bind(View view);
    }
}
