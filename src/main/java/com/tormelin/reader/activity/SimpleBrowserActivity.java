/*
 * Web page screen. initViews turns on JavaScript and DOM storage, installs a WebViewClient and
 * loads the url from getUrl(), which subclasses can override to choose another page. The client
 * passes every navigation to handleNdAction, whose result decides whether the WebView skips
 * loading it, and copies each finished page's title into the navigation bar. Back walks the
 * WebView history before leaving the screen, and onDestroy destroys the WebView before the
 * activity goes.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.jr.changduxiaoshuo.R;

/**
 * In-app web page: loads the url extra in a WebView; links of the form "ndaction:..." are run as
 * actions instead of being loaded.
 */
public class SimpleBrowserActivity extends BaseViewModelActivity {
    public static final String EXTRA_URL = "url";

    protected WebView webView;
    protected NavigationBar navigationBar;

    @Override
    public int getLayoutId() {
        return R.layout.act_simple_browser_layout;
    }

    @Override
    public void initViews() {
        navigationBar = findViewById(R.id.navigationBar);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the url itself; false lets it load
                // normally.
                return handleNdAction(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Empty titles are skipped, so the bar keeps its previous title.
                if (navigationBar != null && !TextUtils.isEmpty(view.getTitle())) {
                    navigationBar.setTitle(view.getTitle());
                }
            }
        });
        String url = getUrl();
        // A missing or empty url leaves the page blank instead of loading anything.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    protected String getUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, SimpleBrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // A non-activity context has no task to start the screen into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startForResult(Fragment fragment, String url, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SimpleBrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        fragment.startActivityForResult(intent, requestCode);
    }
}
