/*
 * start registers a receiver for the battery-changed broadcast and stop unregisters it; register
 * and unregister just call them. Each broadcast updates the charging flag and the level fraction,
 * then tells the listener if one is set. The listener's defaults forward state changes to
 * onTimeChanged and level changes to onBatteryChanged, so an implementer may override either
 * layer.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Follows the battery level and charging state for the reader's status line.
 */
public class BatteryMonitor {

    public interface BatteryChangeListener {
        /** Charging started or stopped; by default treated as a status-line refresh. */
        default void onBatteryStateChanged() {
            onTimeChanged();
        }

        default void onBatteryLevelChanged(float level) {
            onBatteryChanged(level);
        }

        /** The status line (time, battery) should be drawn again. */
        default void onTimeChanged() {
        }

        default void onBatteryChanged(float level) {
        }
    }

    public interface Listener extends BatteryChangeListener {
    }

    private final Context context;
    private BatteryChangeListener listener;
    private boolean charging;
    /**
     * Reads as full until the first broadcast with a valid level arrives.
     */
    private float level = 1f;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging, so unplugging at full still reports a state
            // change.
            boolean nowCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (nowCharging != charging) {
                charging = nowCharging;
                if (listener != null) listener.onBatteryStateChanged();
            }
            // Missing extras give -1 or a zero scale, which keep the old level; for example raw 45
            // with scale 100 gives 0.45.
            if (raw >= 0 && scale > 0) {
                level = raw / (float) scale;
                if (listener != null) listener.onBatteryLevelChanged(level);
            }
        }
    };

    public BatteryMonitor(Context context) {
        this.context = context;
    }

    public void setListener(BatteryChangeListener listener) {
        this.listener = listener;
    }

    public boolean isCharging() {
        return charging;
    }

    public float getLevel() {
        return level;
    }

    public void start() {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; swallowing
     * it lets stop run twice or before start.
     */
    public void stop() {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public void register() {
        start();
    }

    public void unregister() {
        stop();
    }
}
