/*
 * Shows a 3-pixel horizontal progress bar across the top of the web view while pages load. The bar
 * is a child view placed with AbsoluteLayout params. onScrollChanged keeps it at the scrolled top
 * edge, and ProgressChromeClient updates and hides it as loading progresses.
 */
package com.tormelin.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends BaseWebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);

        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 3, 0, 0));

        addView(progressBar);

        // A later setWebChromeClient call replaces this client, and the bar then stops updating.
        setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The cast holds because the constructor gave the bar AbsoluteLayout params; moving them
        // to the scroll offset keeps the bar on screen.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again, so a new load brings it
            // back.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }

                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void destroy() {
        try {
            WebSettings settings = this.getSettings();
            settings.setBuiltInZoomControls(false);
        } catch (Throwable e) {
        }
        super.destroy();
    }

}
