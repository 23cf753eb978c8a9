/*
 * Process-wide queue of Runnables plus a frame counter. Posting, checking and counting are
 * synchronized, so any thread may post.
 */
package reader.changdu.com.reader;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks posted to run on the next display frame; {@link FrameTicker} drives it.
 */
public class FrameTaskQueue {

	private static final FrameTaskQueue instance = new FrameTaskQueue();

	private final List<Runnable> pending = new ArrayList<Runnable>();

	private long frameCount;

	public static FrameTaskQueue getInstance() {
		return instance;
	}

	public synchronized void post(Runnable task) {
		pending.add(task);
	}

	public synchronized boolean hasPendingTasks() {
		return !pending.isEmpty();
	}

	/**
	 * Runs the tasks posted so far; tasks they post run on the next frame.
	 */
	public void runPendingTasks() {
		List<Runnable> tasks;
		synchronized (this) {
			// Copying and clearing happen under the lock, but the tasks run outside it, so a
			// running task can call post without holding up other threads that use the queue.
			tasks = new ArrayList<Runnable>(pending);
			pending.clear();
		}
		for (Runnable task : tasks) {
			task.run();
		}
	}

	public synchronized void onFrame() {
		frameCount++;
	}

	public synchronized long getFrameCount() {
		return frameCount;
	}
}
