/*
 * Text view that runs one CountDownTimer at a time, rewriting its text on each one-second tick and
 * calling the end listener when the time runs out. Calling start replaces any running countdown,
 * and detaching from the window cancels it unless auto stop has been turned off.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Shows the time left as hh:mm:ss, counting down each second, and reports the end.
 */
public class CountdownView extends AppCompatTextView {

    public interface OnCountdownEndListener {
        void onEnd(CountdownView countdownView);
    }

    /**
     * Null while no countdown runs; onFinish and stop both clear it, so calling stop after the end
     * does nothing.
     */
    private CountDownTimer timer;
    private OnCountdownEndListener listener;
    private boolean autoStop = true;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param millis time left in milliseconds
     */
    public void start(Long millis) {
        // Cancels the previous countdown first so that two timers never write the text.
        stop();
        // Shows the starting time at once instead of waiting for the timer's first tick.
        showTime(millis);
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                showTime(0);
                timer = null;
                if (listener != null) {
                    listener.onEnd(CountdownView.this);
                }
            }
        }.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * With auto stop on, the countdown stops when the view leaves the window.
     */
    public void setAutoStop(boolean autoStop) {
        this.autoStop = autoStop;
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With auto stop off, the timer keeps ticking after detach until stop is called.
        if (autoStop) {
            stop();
        }
    }

    private void showTime(long millis) {
        long seconds = millis / 1000;
        // Integer division drops the remainder, so 3,725,999 ms shows 01:02:05; hours do not wrap,
        // so 100 hours shows 100:00:00.
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }
}
