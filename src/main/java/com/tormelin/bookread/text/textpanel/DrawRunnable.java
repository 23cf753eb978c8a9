/*
 * View.invalidate must run on the UI thread, so this is posted there; with no view set, run does
 * nothing.
 */
package com.tormelin.bookread.text.textpanel;

import android.view.View;

/**
 * Redraws the view it is given, posted from background layout work.
 */
public class DrawRunnable implements Runnable {
    private View view;

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view != null) {
            view.invalidate();
        }
    }
}
