/*
 * Keeps a Choreographer frame callback running that, on each frame, runs FrameTaskQueue's pending
 * tasks and then calls its onFrame hook. Once start posts the shared instance, each doFrame
 * re-posts it, so the loop continues frame after frame.
 */
package reader.changdu.com.reader;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Choreographer;

import java.util.concurrent.TimeUnit;

/**
 * Drives {@link FrameTaskQueue} on every display frame.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FrameTicker implements Choreographer.FrameCallback {

	public void start() {
		Choreographer.getInstance().postFrameCallback(getInstance());
	}

	private static FrameTicker instance;

	public static FrameTicker getInstance() {
		if (null == instance)
			instance = new FrameTicker();

		return instance;
	}

	private static long lastNanos;
	private static long startNanos;

	@Override
	public void doFrame(long frameTimeNanos) {

		if (FrameTaskQueue.getInstance().hasPendingTasks())
			FrameTaskQueue.getInstance().runPendingTasks();

		FrameTaskQueue.getInstance().onFrame();

		// A Choreographer callback fires only once, so it must be re-posted to run on the next
		// frame.
		Choreographer.getInstance().postFrameCallback(this);
	}

	private static final float FRAME_INTERVAL_MS = 16.6f;
	
	/** Calculates the number of frames that were skipped */
	private int computeSkippedFrames(long lastNanos, long frameTimeNanos,
			float frameIntervalMs) {
		long elapsedMs = TimeUnit.MILLISECONDS.convert(frameTimeNanos
				- lastNanos, TimeUnit.NANOSECONDS);
		long roundedIntervalMs = Math.round(frameIntervalMs);
		// With 16.6 rounded to 17, an elapsed 50 ms gives 2 skipped frames, while anything up to
		// 17 ms gives 0.
		return (elapsedMs > roundedIntervalMs) ? (int) (elapsedMs / roundedIntervalMs)
				: 0;
	}
}
