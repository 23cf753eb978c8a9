/*
 * Builds the left-side table-of-contents drawer. It inflates a DrawerLayout, puts the content view
 * and the toc view into its two frames and tints the scrim black. Drawer-open events are relayed
 * to an optional listener and recorded for analytics. The created layout is kept in a field, so
 * openDrawer, closeDrawer and the scrim updates work only after createDrawer or
 * createDrawerWithScrim has run.
 */
package com.tormelin.bookread.text;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ColorUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 帮助创建左侧目录抽屉
 */
public class DrawerHelper {

    private BaseActivity activity;
    public DrawerHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * This listener is read when the drawer opens, not at creation, so it can be set before or
     * after the drawer is built.
     */
    private DrawerLayout.SimpleDrawerListener drawerListener;

    public void setDrawerListener(DrawerLayout.SimpleDrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    public View createDrawer(View contentView, View toc) {
        return createDrawerWithScrim(contentView, toc, 0.8F);
    }

    /**
     * alpha is the scrim opacity from 0 to 1. The default 0.8 equals the day-mode value in
     * updateScrim. Night mode is not consulted here and is applied only by a later refreshScrim.
     */
    public View createDrawerWithScrim(View contentView, View toc, float alpha) {
        drawerLayout = (DrawerLayout) LayoutInflater.from(activity).inflate(R.layout.textbrowser_drawer, null);
        drawerLayout.setScrimColor(ColorUtils.withAlpha(Color.BLACK,alpha));
        FrameLayout container = drawerLayout.findViewById(R.id.container);
        FrameLayout drawer = drawerLayout.findViewById(R.id.drawer);
        // Both views must have no parent yet, because Android's addView throws
        // IllegalStateException for a view already attached elsewhere.
        drawer.addView(toc, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            @SensorsDataInstrumented
            public void onDrawerOpened(View drawer) {
                super.onDrawerOpened(drawer);
                if (drawerListener != null)
                {
                    drawerListener.onDrawerOpened(drawer);
                }
                SensorsDataAutoTrackHelper.trackDrawerOpened(drawer);
            }
        });
        return drawerLayout;
    }

    DrawerLayout drawerLayout = null;

    public void refreshScrim() {
        updateScrim(ReadSettings.getInstance().isNightMode());
    }

    public void updateScrim(boolean nightMode) {
        if (drawerLayout != null)
            drawerLayout.setScrimColor(ColorUtils.withAlpha(Color.BLACK, nightMode ? 0.6F : 0.8F));
    }

    public boolean isDrawerCreated()
    {
        return drawerLayout != null;
    }

    public void openDrawer()
    {
        // drawerLayout is null until a create method runs, so check isDrawerCreated first.
        drawerLayout.openDrawer(Gravity.START);
    }

    public void closeDrawer()
    {
        drawerLayout.closeDrawer(Gravity.START);
    }

    public void release()
    {

    }
}
