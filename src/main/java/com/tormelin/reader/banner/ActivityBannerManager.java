/*
 * A process-wide singleton that holds one activity at a time. register sets the activity,
 * setBanner adds or updates a floating ImageView over its content view, and unregister drops the
 * activity, listener and view. setBanner does nothing before register or after unregister, and
 * hides the banner when the action or image is empty. register forgets any earlier banner view, so
 * each newly registered activity gets its own.
 */
package com.tormelin.reader.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.DisplayUtils;

/**
 * The activity banner on the main screen: the user info names an activity image and its
 * ndaction; the image floats over the registered activity's content and a tap hands the action on.
 */
public class ActivityBannerManager {

    public interface OnActionListener {
        void onAction(String action);
    }

    /**
     * getInstance is synchronized, so two threads cannot create two instances.
     */
    private static ActivityBannerManager instance;

    private Activity activity;
    private OnActionListener listener;
    private ImageView banner;

    public static synchronized ActivityBannerManager getInstance() {
        if (instance == null) {
            instance = new ActivityBannerManager();
        }
        return instance;
    }

    public void register(Activity activity) {
        this.activity = activity;
        banner = null;
    }

    public void unregister() {
        activity = null;
        listener = null;
        banner = null;
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void setBanner(final String action, String image) {
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(image)) {
            if (banner != null) {
                banner.setVisibility(View.GONE);
            }
            return;
        }
        if (banner == null) {
            banner = new ImageView(activity);
            // The banner is a 72 dp square in the bottom-right corner, lifted 80 dp off the
            // bottom. It is added only once and reused by later calls.
            int size = DisplayUtils.dipToPxRounded(72);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM);
            params.bottomMargin = DisplayUtils.dipToPxRounded(80);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner, params);
        }
        ImageLoaderHolder.getImageLoader().pullForImageView(image, banner);
        banner.setVisibility(View.VISIBLE);
        // A new listener is set on every call, so a tap uses this call's action. The listener
        // field is read at tap time, so one set later still receives it.
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(action);
                }
            }
        });
    }
}
