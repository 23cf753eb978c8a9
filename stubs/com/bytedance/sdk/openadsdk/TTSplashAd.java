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

/** A splash ad view; shown once attached, timed out after 3 s unless the app counts down itself. */
public class TTSplashAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final TextView view;
    private AdInteractionListener listener;
    private boolean sdkCountdown = true;

    TTSplashAd(Context context, AdSlot slot) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText("AD " + slot.codeId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(v, getInteractionType());
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(final View v) {
                v.removeOnAttachStateChangeListener(this);
                if (listener != null) listener.onAdShow(v, getInteractionType());
                if (sdkCountdown) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onAdTimeOver();
                        }
                    }, 3000);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setNotAllowSdkCountdown() {
        sdkCountdown = false;
    }

    /** 2 = opens a page in a browser; 4 would be an app download. */
    public int getInteractionType() {
        // This is fixed at 2 here; in the Pangle SDK the type comes from the loaded ad.
        return 2;
    }

    public void setSplashInteractionListener(AdInteractionListener l) {
        listener = l;
    }

    /**
     * This stub ignores the listener; the SDK uses it for download-type ads, which this stub never
     * shows.
     */
    public void setDownloadListener(TTAppDownloadListener l) {
    }
}
