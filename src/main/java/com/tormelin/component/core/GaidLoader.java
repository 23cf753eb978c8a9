/*
 * Runnable that refreshes the advertising id held in a ComponentConfigs, using the same
 * cdComponent preferences and gaid key that ComponentConfigs.setGaid writes.
 */
package com.tormelin.component.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormelin.component.core.util.AdIdUtil;

public class GaidLoader implements Runnable {

    public final ComponentConfigs config;
    public final Context context;

    public GaidLoader(ComponentConfigs config, Context context) {
        this.config = config;
        this.context = context;
    }

    @Override
    public void run() {
        // start from the cached value, then replace it with a freshly read advertising id
        SharedPreferences sp = context.getSharedPreferences("cdComponent", Context.MODE_PRIVATE);
        // The cached value is applied first, so config.gaid is filled even when the fresh lookup
        // comes back empty. An empty result leaves the cache untouched.
        config.gaid = sp.getString("gaid", "");
        String gaid = AdIdUtil.getAdId(context);
        if (!TextUtils.isEmpty(gaid)) {
            config.gaid = gaid;
            sp.edit().putString("gaid", config.gaid).commit();
        }
    }
}
