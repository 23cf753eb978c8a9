package com.tormelin.commonlib.view;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 * <p>
 * The calls to {@link #onTick(long)} are synchronized to this object so that
 * one call to {@link #onTick(long)} won't ever occur before the previous
 * callback is complete.  This is only relevant when the implementation of
 * {@link #onTick(long)} takes an amount of time to execute that is significant
 * compared to the countdown interval.
 */
public abstract class PausableCountDownTimer {

    /** The interval in millis that the user receives callbacks */
    private final long countDownInterval;

    /**
     * When the interval is above one second, this already includes the 15 ms margin.
     */
    private final long millisInFuture;

    /** boolean representing if the timer was cancelled */
    private boolean cancelled = false;

    /** boolean representing if the timer was paused */
    private boolean paused = false;

    /** Elapsed realtime at which the countdown ends */
    private long stopTime;

    /** The millis remaining for the paused timer */
    private long pausedMillisLeft;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public PausableCountDownTimer(long millisInFuture, long countDownInterval) {
        // intervals above one second get a 15 ms margin
        this.millisInFuture = countDownInterval > 1000 ? millisInFuture + 15 : millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    private static final int MSG_TICK = 1;
    // handles counting down
    private Handler handler = new Handler() {

        // All ticks run on the handler's looper, which is the thread that created the timer. The
        // lock keeps callbacks from overlapping with pause, resume and cancel.
        public void handleMessage(Message msg) {

            synchronized (PausableCountDownTimer.this) {
                // A message already in the queue when pause or cancel ran is dropped here.
                if (cancelled || paused) {
                    return;
                }

                final long millisLeft = stopTime - SystemClock.elapsedRealtime();

                // onFinish runs once, and no further message is posted after it.
                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countDownInterval;

                    sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                }
            }
        }
    };

    /**
     * Starts counting down the given number of millis.
     * @param millis The number of millis until {@link #onFinish()} is called.
     */
    private synchronized final PausableCountDownTimer startTimer(long millis) {
        cancelled = false;
        paused = false;
        // A non-positive duration calls onFinish immediately and posts no tick.
        if (millis <= 0) {
            onFinish();
            return this;
        }

        // elapsedRealtime keeps counting through deep sleep, and wall-clock changes do not affect
        // it.
        stopTime = SystemClock.elapsedRealtime() + millis;

        // The first tick is posted with no delay, so onTick fires right away with the full
        // remaining time.
        handler.sendMessage(handler.obtainMessage(MSG_TICK));
        return this;
    }


    /**
     * Start the countdown.
     */
    public synchronized final void start() {
        startTimer(millisInFuture);
    }


    /**
     * Cancel the countdown.
     */
    public synchronized final void cancel() {
        // Cancel is final for pause and resume: resume is ignored afterwards, but start() clears
        // the flag.
        cancelled = true;
        handler.removeMessages(MSG_TICK);
    }

    /**
     * Pauses the timer in progress
     */
    public synchronized final void pause() {
        if (cancelled) {
            return;
        }

        paused = true;
        // The remaining time is saved so that resume restarts from this point. If the deadline has
        // passed, the value is zero or less, and resume then calls onFinish immediately.
        pausedMillisLeft = stopTime - SystemClock.elapsedRealtime();
        handler.removeMessages(MSG_TICK);
    }

    /**
     * Resumes a paused countdown
     */
    public synchronized final void resume() {
        // Resume only acts on a timer that is paused and not cancelled. A repeated resume does
        // nothing.
        if (cancelled || !paused) {
            return;
        }

        paused = false;
        startTimer(pausedMillisLeft);
    }
    
    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();
}
