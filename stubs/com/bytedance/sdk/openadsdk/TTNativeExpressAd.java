/*
 * Stand-in for the Pangle (ByteDance) ad SDK com.bytedance.sdk.openadsdk, which is not served on Maven Central.
 * A plain local ad service: it "loads" an ad at once and shows a plain view, calling the listeners the way
 * the SDK does. No network. Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** An express (template) ad: render() builds its view and reports it rendered, then shown once attached. */
public class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private TextView view;
    private boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    /**
     * The interval is ignored because this view never rotates; the SDK uses it to carousel a
     * banner's ads.
     */
    public void setSlideIntervalTime(int ms) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener l) {
        listener = l;
    }

    public void render() {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText("AD " + slot.codeId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(v, 2);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (listener != null && !destroyed) listener.onAdShow(v, 2);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        TTAdNative.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
            }
        });
    }

    /**
     * Only marks the ad so that later show and render callbacks are skipped; nothing is released,
     * unlike the SDK.
     */
    public void destroy() {
        destroyed = true;
    }
}
