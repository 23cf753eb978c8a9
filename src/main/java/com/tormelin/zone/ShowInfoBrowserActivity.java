/*
 * Browser screen whose page address is the string extra under EXTRA_VISIT_URL in the starting
 * intent; everything else comes from SimpleBrowserActivity.
 */
package com.tormelin.zone;

import com.tormelin.reader.activity.SimpleBrowserActivity;

/**
 * Web page started by class name from the url spans, with the address in "code_visit_url".
 */
public class ShowInfoBrowserActivity extends SimpleBrowserActivity {
    public static final String EXTRA_VISIT_URL = "code_visit_url";

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra(EXTRA_VISIT_URL);
    }
}
