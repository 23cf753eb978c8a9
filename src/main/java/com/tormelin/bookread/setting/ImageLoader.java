/*
 * Loads bitmaps for views asynchronously on a fixed pool of three threads, with an in-memory LRU
 * cache in front. submitTask tags the view with the URL, answers from the cache at once when it
 * can, and otherwise starts an ImageTask or, when the same URL is already loading, parks the task
 * on that URL's stack in pendingStacks. When a load ends, run caches and delivers the bitmap, and
 * notifyCallbacks hands the cached bitmap to every parked task. mainHandler is made without a
 * Looper argument, so it posts to the thread that first loads this class, and results are dropped
 * for views since tagged with another URL.
 */
package com.tormelin.bookread.setting;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.EmptyStackException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class ImageLoader {

	private static final int THREAD_POOL_SIZE = 3;

	// 图片缓存的核心对象
	private static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) ((int) Runtime.getRuntime().maxMemory() * 0.2f)) {

		// Sizes are counted in bytes, so the cap is 20% of the heap limit in bytes, about 51 MB
		// when maxMemory is 256 MB; a 100 by 100 ARGB_8888 bitmap counts as 400 row bytes times
		// 100 rows, 40000.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			final int bitmapSize = bitmapSize(key, value);
			return bitmapSize;
		}

		protected int bitmapSize(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}

		protected void logDuplicate(boolean evicted, String key,
				Bitmap oldValue, Bitmap newValue) {
			if (!evicted) {
				Log.i("hello", "有重复图片添加   " + key);
			}
		}

		// LruCache passes evicted as false when an entry is replaced by a put with the same key or
		// removed explicitly; only those cases are logged, not size-driven evictions.
		@Override
		protected void entryRemoved(boolean evicted, String key,
				Bitmap oldValue, Bitmap newValue) {
			logDuplicate(evicted, key, oldValue, newValue);
		}
	};
	static {
		
		// Logs the heap limit in megabytes once, when the class is loaded.
		Runtime runtime = Runtime.getRuntime();
		int max = (int)runtime.maxMemory();
		Log.i("hello", max/1024/1024 + " M");
	}

	/**
	 * 任务回调执行的handler，将在UI线程执行
	 */
	static Handler mainHandler = new Handler();

	// 保存任务和视图间的映射关系
	private static ConcurrentHashMap<View, SoftReference<ImageTask>> viewTasks = new ConcurrentHashMap<View, SoftReference<ImageTask>>();

	/**
	 * 当前imageLoader的任务队列
	 */
	private static final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();

	/**
	 * Core and maximum size are both three and taskQueue is unbounded, so extra tasks wait there;
	 * holding the queue as a field lets clearCache and cancelTask pull out tasks that have not
	 * started.
	 */
	private static ExecutorService executor = new ThreadPoolExecutor(
			THREAD_POOL_SIZE, THREAD_POOL_SIZE,// 3
			0L, TimeUnit.MILLISECONDS, taskQueue) {

		@Override
		protected void beforeExecute(Thread t, Runnable r) {
			super.beforeExecute(t, r);
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
		}

	};

	/**
	 * Last-in-first-out stack built on Vector, used for tasks parked on the same URL, so the most
	 * recently parked task is served first.
	 */
	@SuppressWarnings("serial")
	public static class StackOptimize<E> extends Vector<E>{
	    private static final long serialVersionUID = 1224463164541339165L;
	    
	    private static final int DEFAULT_CAPACITY = 5;
	    
	    public StackOptimize(int volume) {
	        super(volume);
	    } 
	    
	    public StackOptimize(){
	        super(DEFAULT_CAPACITY);
	    }
	    
	    public boolean empty() {
	        return isEmpty();
	    }

	    /**
	     * Reads the top slot directly; on an empty stack the index is -1, and the resulting
	     * IndexOutOfBoundsException is turned into EmptyStackException.
	     */
	    @SuppressWarnings("unchecked")
	    public synchronized E peek() {
	        int len = size();

	        try {
	            return (E) elementData[len - 1];
	        } catch (IndexOutOfBoundsException e) {
	            throw new EmptyStackException();
	        }
	    }

	    /**
	     * Returns the top element and removes it, throwing EmptyStackException when the stack is
	     * empty.
	     */
	    public synchronized E pop() {
	        E obj;
	        int len = size();

	        if (elementCount == 0)
	            throw new EmptyStackException();
	        obj = peek();
	        removeElementAt(len - 1);

	        return obj;
	    }

	    public E push(E object) {
	        addElement(object);

	        return object;
	    }



	    /**
	     * Returns the 1-based distance from the top, e.g. after pushing a, b, c, searching a gives
	     * 3 and c gives 1; -1 when absent.
	     */
	    public synchronized int search(Object o) {
	        int i = lastIndexOf(o);

	        if (i >= 0) {
	            return size() - i;
	        }
	        return -1;
	    }
	}

	/**
	 * Shared zero-capacity marker stored in pendingStacks for a URL that is loading with nothing
	 * parked on it yet.
	 */
	private static final StackOptimize<ImageTask> EMPTY_STACK = new StackOptimize<ImageTask>(0);

	/**
	 * 当一个url的image request发送到executor执行，其request与task的映射将保存在其中，直到
	 * notify时，将此request从此map中清除
	 */
	private static ConcurrentHashMap<String, StackOptimize<ImageTask>> pendingStacks = new ConcurrentHashMap<String, StackOptimize<ImageTask>>();

	/**
	 * 将bitmap保存到缓存中
	 * 
	 * @param key
	 * @param bitmap
	 */
	public final static void putBitmap(String key, Bitmap bitmap) {
		memoryCache.put(key, bitmap);
	}

	/**
	 * 获取缓存中指定key的bitmap
	 * 
	 * @param key
	 * @return
	 */
	public final static Bitmap getBitmap(String key) {
		return memoryCache.get(key);
	}

	/**
	 * 清除缓存
	 */
	public final static void clearCache() {

		// 中止所有等待执行的请求
		Log.i("hello", "清除队列中等在等待加载的  "+ ImageLoader.taskQueue.size() + " 个任务 . ");

		// Drops bookkeeping, waiting tasks and cached bitmaps; tasks already running on the pool
		// are not stopped.
		viewTasks.clear();
		pendingStacks.clear();
		ImageLoader.taskQueue.clear();
		memoryCache.evictAll();
	}

	/**
	 * 提交一个请求
	 * 
	 * @param task
	 */
	public final static <V extends View, U> void submitTask(
			ImageTask<V, U> task) {
		// Tagging first lets deliverBitmap later tell whether the view still wants this URL.
		task.view.setTag(task.url);
		task.onPreLoad(task.view, task.url);
		Bitmap bitmap = getBitmap(task.url);
		// A cache hit completes synchronously on the calling thread, with no pool work.
		if (bitmap != null) {
			task.onLoadComplete(task.view, task.url, bitmap);
			return;
		} else {
			// 如果这个view的任务列表在执行前一个请求或者无当前请求的task，则将此请求与此view联系起来
			SoftReference<ImageTask> taskRef = viewTasks.get(task.view);
			// The view has a live earlier task and this URL is not loading: the earlier task is
			// flagged so its run skips loading, and control falls through to start a new load.
			if (taskRef != null && taskRef.get() != null
					&& !pendingStacks.containsKey(task.url)) {// 前一次请求未完成
				// cancel掉之前的task(由于不是当前重复的task)
				taskRef.get().cancelled = true;
				viewTasks.remove(task.view);
			} else if (pendingStacks.containsKey(task.url)) {
				// 如果有pendingTask执行的url与本task有重复，将本task加入到栈中
				StackOptimize<ImageTask> requests = pendingStacks.get(task.url);
				// Vector.hashCode is computed from the elements, so any empty stack, EMPTY_STACK
				// included, matches; a fresh stack is stored before the push so the shared marker
				// stays empty.
				if(requests.hashCode() == EMPTY_STACK.hashCode()) {
					//requests changed, EMPTY_STACK should never be changed
					requests = new StackOptimize<ImageTask>();
					pendingStacks.put(task.url,requests);
				}
				// The parked task is completed later by notifyCallbacks rather than run on the
				// pool.
				requests.push(task);
				return;
			}
		}
		// Marks the URL as loading with no waiters yet, records the view's task through a soft
		// reference so a collected task reads as absent, and queues it.
		pendingStacks.put(task.url, EMPTY_STACK);
		viewTasks.put(task.view, new SoftReference<ImageTask>(task));
		executor.execute(task);
	}

	protected final static void notifyCallbacks(final String url) {

		// Removing the stack atomically means a submitTask arriving after this point starts a new
		// load instead of parking on a finished one.
		final StackOptimize<ImageTask> tasks = takePendingStack(url);
		if (tasks != null && !tasks.isEmpty()) {
			// Waiters are served on the main thread in reverse order of arrival, each with the
			// bitmap now cached, which is null if the load failed; an EMPTY_STACK entry is empty,
			// so nothing is posted.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {

					while (!tasks.empty()) {
						tasks.pop().deliverBitmap(getBitmap(url));
					}
				}
			});
		}
	}

	protected final static StackOptimize<ImageTask> takePendingStack(String url) {
		return pendingStacks.remove(url);
	}

	/**
	 * 中止一个等待队列中的任务
	 * 
	 * @param task
	 */
	protected final static void cancelTask(ImageTask task) {
		if (task == null) {
			return;
		}
		// Only a task still waiting in the pool queue is removed here; one already running
		// continues.
		taskQueue.remove(task);
		// Remaining waiters on this URL are resubmitted; since the URL's stack was just removed,
		// the first one starts a new load and the rest park behind it.
		StackOptimize<ImageTask> requests = takePendingStack(task.url);
		if (requests != null && !requests.isEmpty()) {
			requests.remove(task);
			while (!requests.empty()) {
				ImageTask pendingRequest = requests.pop();
				ImageLoader.submitTask(pendingRequest);
			}
		}
	}

	// 图片加载回调器,发出加载异步加载请求后，加载结果回调通知步骤
	public static abstract class ImageTask<V extends View, U> implements
			Runnable {

		// 图片的uri
		String url;

		V view;

		/**
		 * Volatile because submitTask sets it on the caller's thread while run reads it on a pool
		 * thread.
		 */
		private volatile boolean cancelled;

		public ImageTask(String uri, V v) {
			this.url = uri;
			this.view = v;
		}

		/**
		 * 执行一次调度
		 */
		@Override
		public void run() {

			if (!cancelled) {
				try {
					// Checks the cache again because another task may have loaded this URL since
					// submission.
					Bitmap bm = getBitmap(url);
					if (bm == null) {
						bm = loadBitmap(view, url);
						// Only non-null results are cached; a null is still delivered.
						if (bm != null) {
							ImageLoader.putBitmap(url, bm);
						}
					}
					deliverBitmap(bm);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even after an exception, so parked tasks are released and the URL stops
					// counting as loading.
					ImageLoader.notifyCallbacks(url);
				}
			} else {
				// A cancelled task drops the URL's pending stack without loading, so tasks parked
				// on it get no callback.
				ImageLoader.takePendingStack(url);
			}
		}

		/**
		 * 发送进度条
		 * 
		 * @param values
		 */
		protected void publishProgress(final U... values) {
			// Posts onProgress to the main thread with the same values array.
			ImageLoader.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onProgress(view, url, values);
				}
			});
		}

		/**
		 * 将bitmap发送到mainhandler，在UI线程回调{@link #onLoadComplete};
		 * 
		 * @param bitmap
		 */
		private final void deliverBitmap(final Bitmap bitmap) {
			// The tag is compared before posting and again on the main thread, because a recycled
			// view can be tagged with another URL by a later submitTask in between.
			if (view.getTag().equals(url)) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (view.getTag().equals(url)) {
							onLoadComplete(view, url, bitmap);
						}
					}
				});
			}
		}

		/**
		 * 此方法在调度线程中执行，可执行耗时操作进行bitmap的加载
		 * 
		 * @param v
		 * 
		 * @param uri
		 * @return 返回一个已经加载的bitmap或者null
		 */
		protected abstract Bitmap loadBitmap(V v, String uri);

		/**
		 * 此方法在UI或者main线程执行
		 * 
		 * @param v
		 * @param uri
		 */
		protected void onPreLoad(V v, String uri) {

		};

		/**
		 * 当前让view显示bitmap，在ui线程执行
		 * 
		 * @param uri
		 *            当前view绑定的uri
		 * @param bitmap
		 *            已加载的bitmap
		 */
		protected abstract void onLoadComplete(V v, String uri, Bitmap bitmap);

		protected void onProgress(V v, String uri, U... values) {

		};

		/**
		 * 中止任务;如果task还未执行,中止并从队列中移除;否则不做处理
		 */
		public final void cancel() {
			ImageLoader.cancelTask(this);
		}
	}
}
