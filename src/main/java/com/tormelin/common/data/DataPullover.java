/*
 * Fetches, caches and parses protocol data, running the work on PriorityThreadPools and reporting
 * results to OnPullDataListener callbacks through this Handler. The pull methods submit callables
 * that read a cache file through PullHelper, judge whether it is stale, and otherwise download
 * bytes by GET or POST and parse them with a Parser. When a save path is given, GET responses
 * whose StatusCode or resultState permits it are written back through PullHelper. Listeners are
 * never called by the fetching code itself: Enta messages are posted, and handleMessage dispatches
 * them on the handler's looper unless destroy has run.
 */
package com.tormelin.common.data;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tormelin.apilib.parser.Parser;
import com.tormelin.common.netprotocol.NdResultData;
import com.tormelin.common.netprotocol.SuperByteNdData;
import com.tormelin.common.priority.PrioritizedCallable;
import com.tormelin.common.priority.PriorityConstants;
import com.tormelin.common.priority.PriorityThreadPools;
import com.tormelin.common.priority.SequenceGenerator;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.HttpPostDownloadUtils;
import com.tormelin.http.UrlFormEncoder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Future;

public class DataPullover extends Handler implements PriorityConstants, PullConstant {
	public static final String PAHT_TEMP = "";

	/**
	 * Task priority drawn from SequenceGenerator's next task id at construction; every callable
	 * this instance submits uses it, and destroy cancels pool tasks by it.
	 */
	private final int priority;
	/**
	 * String.format pattern that appends .dat to its first argument, so "abc" becomes "abc.dat".
	 */
	public final static String PATH_FORMAT_DATA = "%1$s.dat";
	private int mDownloadSessionId;
	/**
	 * Set by destroy; handleMessage then drops results instead of calling listeners.
	 */
	private boolean hasDestroy;

	

	/**
	 * Message payload carrying a result back to the handler thread; one constructor fills the
	 * data, the other a result code.
	 */
	public static class Enta<O> {
		public String url;
		public O ndData;
		public PullFlag flag;
		public OnPullDataListener<O> pullDataListener;
		public int resultCode;

		public Enta(String url, O ndData, PullFlag flag, OnPullDataListener<O> pullDataListener) {
			this.url = url;
			this.ndData = ndData;
			this.flag = flag;
			this.pullDataListener = pullDataListener;
		}

		public Enta(String url, int resultCode, PullFlag flag, OnPullDataListener<O> pullDataListener) {
			this.url = url;
			this.resultCode = resultCode;
			this.flag = flag;
			this.pullDataListener = pullDataListener;
		}
	}

	/**
	 * Callable that keeps the listener so the synchronous getNdData calls made inside a task can
	 * post to it; destory clears the reference.
	 */
	public static abstract class PriorityDataCallable<O> extends PrioritizedCallable<O> {
		private OnPullDataListener<O> pullDataListener;

		public PriorityDataCallable(int priority, int type, OnPullDataListener<O> pullDataListener) {
			super(priority, type);
			this.pullDataListener = pullDataListener;
		}

		public OnPullDataListener<O> getPullDataListener() {
			return pullDataListener;
		}

		@Override
		public void destory() {
			super.destory();
			this.pullDataListener = null;
		}
	}

	/**
	 * Caller-supplied tag echoed back in every callback; pullCacheData also records in it whether
	 * the cache was stale.
	 */
	public static class PullFlag {
		public boolean isOverdue = false;
		public int flag;

		public PullFlag(int flag) {
			this.flag = flag;
		}
	}
	
	/**
	 * Chooses the cache lifetime in pullCacheData and whether newInstanceByClass builds an object.
	 */
	public static enum Protocol {
		QT, ACT, DOM
	}

	/**
	 * Without a Looper argument the Handler binds to the constructing thread's looper, so
	 * callbacks run there.
	 */
	public DataPullover() {
		priority = SequenceGenerator.getInstance().nextTaskId();
		init();
	}

	public DataPullover(Looper looper) {
		super(looper);
		priority = SequenceGenerator.getInstance().nextTaskId();
		init();
	}

	/**
	 * Response codes 10000, 10011 and 10015 permit writing the raw response to the cache; any
	 * other value does not.
	 */
	public boolean canWriterCache(Integer resultState) {
		return resultState == 10000 || resultState == 10011 || resultState == 10015;
	}

	private void init() {
		hasDestroy = false;
	}

	/**
	 * Marks the instance destroyed first, so results already queued are dropped, then cancels its
	 * cache and data tasks; failures are only logged.
	 */
	public void destroy() {
		try {
			hasDestroy = true;
			PriorityThreadPools.getInstance().cancelCacheByPriority(priority);
			PriorityThreadPools.getInstance().cancelDataByPriority(priority);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final <T> T getNdData(Protocol protocol, String url, Class<T> clazz) {
		return getNdData(url, null, null, null, null);
	}
	
	public final <T> T getNdData(Protocol protocol, int cmd, String url, Parser<T> parser) {
		return getNdData(url, null, null, null, parser);
	}

	/**
	 * Requires a public constructor taking byte[], since getConstructor does not find non-public
	 * ones; reflection errors propagate to the caller.
	 */
	public <T> T newInstanceClass(Class<T> cl, byte[] buf) throws Exception {
		Constructor<T> c = cl.getConstructor(new Class[] { byte[].class });
		T ndData = c.newInstance(buf);
		return ndData;
	}
	
	/**
	 * 同步获取协议
	 */
	public <T> T getNdData(String url, PullFlag pullFlag, String cachePath, PriorityDataCallable<T> pullDataListener, Parser<T> parser) {
		return getNdData(url, pullFlag, cachePath, pullDataListener, parser, -1);
	}

	/**
	 * 同步获取协议
	 */
	public <T> T getNdData(String url, PullFlag pullFlag, String savePathStr, PriorityDataCallable<T> pullDataListener, Parser<T> parser, int layData) {
		// An empty url fails with -104; checkCondition returns 0 for any protocol, so otherwise
		// the request proceeds.
		int retn = TextUtils.isEmpty(url) ? -104 : checkCondition(null);
		T data = null;
		if (retn == 0) {
			// Offline, the cached copy is parsed and delivered as 2101 if present, otherwise 2102
			// is posted.
			if (!DownloadHelper.isConnected()) {
				T cacheData = getCacheData(savePathStr, parser);
				if(cacheData != null) {
					obtainMessage(2101, new Enta<T>(url, cacheData, pullFlag, pullDataListener != null ? pullDataListener.getPullDataListener() : null)).sendToTarget();
				} else {
					obtainMessage(2102, new Enta<T>(url, null, pullFlag, pullDataListener != null ? pullDataListener.getPullDataListener() : null)).sendToTarget();
				}
			} else {
				// Starting from an empty array means a download that throws falls into the -102
				// branch below.
				byte[] data_bytes = new byte[0];
				try {
					data_bytes = DownloadHelper.getHttpGetDownloadUtils().getByteArrays(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				boolean saveData = false; 
				if (null != data_bytes && data_bytes.length > 0) {
					try {
						if(parser != null) {
							data = parser.analysis(data_bytes);
						}
						if (!TextUtils.isEmpty(savePathStr)) {
							// getField only sees public fields; StatusCode is checked first and
							// resultState only if that did not allow saving.
							Class ndClass = data.getClass();
							try {
								Field field = ndClass.getField("StatusCode");
								field.setAccessible(true);
								Object statusCode = field.get(data);
								if (statusCode instanceof Integer && canWriterCache((Integer)statusCode)) {
									saveData = true;
								}
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}

							if (!saveData) {
								try {
									Field field = ndClass.getField("resultState");
									field.setAccessible(true);
									Object statusCode = field.get(data);
									if (statusCode instanceof Integer && canWriterCache((Integer)statusCode)) {
										saveData = true;
									}
								} catch (NoSuchFieldException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}

							}
							if (saveData) {
								// The raw bytes, not the parsed object, are saved, so a later
								// getCacheData runs them through the parser again.
								PullHelper.asyncSaveNdData(data_bytes, savePathStr);
							}
						}
						obtainMessage(2101, new Enta<T>(url, data, pullFlag, pullDataListener != null ? pullDataListener.getPullDataListener() : null)).sendToTarget();
					} catch (Exception e) {
						// With retn now -108 the check below posts 2102.
						retn = -108;
						Log.e("======", String.valueOf(e.getMessage()));
					}
				} else {
					// retn stays 0 here, so this -102 message is the only callback for an empty
					// response.
					obtainMessage(-102, new Enta<T>(url, null, pullFlag, pullDataListener != null ? pullDataListener.getPullDataListener() : null)).sendToTarget();
				}
			}
		}

		// Any non-zero retn posts a 2102 message.
		if (retn != 0) {
			obtainMessage(2102, new Enta<T>(url, data, pullFlag, pullDataListener != null ? pullDataListener.getPullDataListener() : null)).sendToTarget();
		}
		// Offline, data stays null, so a cached object reaches the listener only through the
		// message.
		return data;
	}

	public <T> T getNdData4Post(String url, String cachePath, PriorityDataCallable<T> pullDataListener, byte[] boundary, Parser<T> parser) {
		return getNdData4Post(url, cachePath, pullDataListener, boundary, -1, parser);
	}

	/**
	 * POSTs boundary as the body with the default form headers; nothing is cached and the Enta
	 * carries no PullFlag.
	 */
	public <T> T getNdData4Post(String url, String savePathStr, PriorityDataCallable<T> pullDataListener, byte[] boundary, int layData, Parser<T> parser) {
		int retn = TextUtils.isEmpty(url) ? -104 : checkCondition(null);
		T data = null;
		if (retn == 0) {
			HttpPostDownloadUtils postDw = (HttpPostDownloadUtils) DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.post);
			postDw.setUploadBytesData(boundary);
			postDw.setHttpProperties(UrlFormEncoder.getDefaultHeaders());

			byte[] data_bytes = postDw.getByteArrays(url);
			if (null != data_bytes && data_bytes.length > 0) {
				try {
					if(parser != null) {
						data = parser.analysis(data_bytes);
					}
					obtainMessage(2101, new Enta<T>(url, data, null, pullDataListener != null ? pullDataListener.getPullDataListener() : null)).sendToTarget();
				} catch (Exception e) {
					// A parse failure becomes retn -108 and is reported below as 2102.
					retn = -108;
				}
			} else {
				// A null or empty response becomes -100 and is reported as 2102.
				retn = -100;
			}
		}
		if (retn != 0) {
			obtainMessage(2102, new Enta<T>(url, data, null, pullDataListener != null ? pullDataListener.getPullDataListener() : null)).sendToTarget();
		}
		return data;
	}

	/**
	 * @param url				网络请求url
	 * @param pullFlag			查询接口信息
	 * @param cachePath			缓冲地址
	 * @param pullDataListener	回调接口
	 * @param forceRefresh		强制刷新
	 * @return
	 */
	public <T> Future<?> pullNdData(String url, PullFlag pullFlag, String cachePath, OnPullDataListener<T> pullDataListener, boolean forceRefresh) {
		return pullNdData(url, pullFlag, cachePath, pullDataListener, forceRefresh, null);
	}

	/**
	 * @param url				网络请求url
	 * @param pullFlag			查询接口信息
	 * @param cachePath			缓冲地址
	 * @param pullDataListener	回调接口
	 * @param forceRefresh		强制刷新
	 * @param parser			解析器
	 * @return
	 */
	public <T> Future<?> pullNdData(final String url, final PullFlag pullFlag, final String cachePath, final OnPullDataListener<T> pullDataListener, final boolean forceRefresh, final Parser<T> parser) {
		// Runs on the data pool with type 1: a cached copy is delivered and returned unless
		// forceRefresh is set or no cache exists, in which case getNdData fetches from the network
		// on the same worker thread.
		return PriorityThreadPools.getInstance().getDataPool().submit(new PriorityDataCallable<T>(priority, 1, pullDataListener) {

			@Override
			public T call() throws Exception {
				boolean overdue = forceRefresh;
				T data = getCacheData(cachePath, parser);
				overdue = data == null ? true : overdue;
				if (!overdue) {
					obtainMessage(2101, new Enta<T>(url, data, pullFlag, getPullDataListener())).sendToTarget();
				}

					if (overdue) {
						return getNdData(url, pullFlag, cachePath, this, parser);
					} else {
						return data;
					}
			}

		});
	}

	/**
	 * @param url				网络请求url
	 * @param clazz				解析类
	 * @param pullFlag			查询接口信息
	 * @param cachePath			缓冲地址
	 * @param pullDataListener	回调接口
	 * @param forceRefresh		强制刷新
	 * @param isConsiderNetwork	是否检查网络
	 * @param parser			解析器
	 * @return
	 */
	public <T> Future<?> pullNdData(final String url, Class<T> clazz, final PullFlag pullFlag, final String cachePath, final OnPullDataListener<T> pullDataListener, final boolean forceRefresh, final boolean isConsiderNetwork, final Parser<T> parser) {
		// Each run ends in a network fetch through getNdData on the data pool.
		return PriorityThreadPools.getInstance().getDataPool().submit(new PriorityDataCallable<T>(priority, 1, pullDataListener) {

			@Override
			public T call() throws Exception {
				if (isConsiderNetwork) {
					DownloadHelper.isConnected();
				}
				getCacheData(cachePath, parser);
				return getNdData(url, pullFlag, cachePath, this, parser);
			}

		});
	}

	public <T> Future<?> pullNdData4Post(final String url, final String cachePath, final OnPullDataListener<T> pullDataListener, final byte[] boundary, final Parser<T> parser) {
		// Runs getNdData4Post on the data pool with type 1.
		return PriorityThreadPools.getInstance().getDataPool().submit(new PriorityDataCallable<T>(priority, 1, pullDataListener) {

			@Override
			public T call() throws Exception {
				return getNdData4Post(url, cachePath, this, boundary, parser);
			}

		});
	}

	public final Future<?> pullResult(int cmd, final String url, PullFlag pullFlag, OnPullDataListener<NdResultData> pullDataListener) {
		// forceRefresh is true and no cache path is passed, so each call fetches from the network.
		return pullNdData(url, pullFlag, null, pullDataListener, true);
	}

	public String getNdDataPath(Protocol protocol, int cmd, PullFlag pullFlag, ContentValues params, Class<?> clazz) {
		try {
			StringBuilder filePath = new StringBuilder();
			filePath.append("ver").append("=").append(167);
			filePath.append("superver").append("=").append(PullHelper.getSuperVersion(clazz));

			if (null != pullFlag) {
				filePath.append(pullFlag.flag);
				Field[] fds = pullFlag.getClass().getFields();
				if (null != fds && fds.length > 0) {
					for (Field f : fds) {
						filePath.append(f.getName()).append("=");
						Class<?> type = f.getType();
						if (type == Integer.TYPE) {
							filePath.append(f.getInt(pullFlag));
						} else if (type == Long.TYPE) {
							filePath.append(f.getLong(pullFlag));
						} else if (type == Float.TYPE) {
							filePath.append(f.getFloat(pullFlag));
						} else if (type == Character.TYPE) {
							filePath.append(f.getChar(pullFlag));
						} else if (type == Boolean.TYPE) {
							filePath.append(f.getBoolean(pullFlag));
						} else {
							filePath.append(f.get(pullFlag));
						}
					}
				}
			}

			if (null != params && params.size() > 0) {
				Set<Map.Entry<String, Object>> sets = params.valueSet();
				for (Map.Entry<String, Object> entry : sets) {
					if (null == entry) {
						continue;
					}
					String key = entry.getKey();
					Object value = entry.getValue();
					if (TextUtils.isEmpty(key) || key.equals("nickname")) {
						continue;
					}
					if (value == null) {
						continue;
					}
					filePath.append(key).append("=").append(value).append(", ");
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Derives a cache key from the url's query parameters named sign in any letter case: TreeMap
	 * sorts them, they are joined as key=value, and the hashCode of the joined text is returned as
	 * a string. For ?id=1&sign=x the text is "sign=x, "; with no such parameter, an empty url or a
	 * parse error the result is null.
	 */
	public String getNdDataPath(String url) {
		try {
			StringBuilder filePath = new StringBuilder();
			if(!TextUtils.isEmpty(url)){
				Uri uri = Uri.parse(url);
				Set<String> ppr = uri.getQueryParameterNames();
				Iterator<String> it = ppr.iterator();
				TreeMap<String,String> exist = new TreeMap<String,String>();
				while(it.hasNext()){
					String key = it.next();
					if(!TextUtils.isEmpty(key) && key.equalsIgnoreCase("sign")){
						String value = uri.getQueryParameter(key);
						exist.put(key, value);
					}
				}
				if(exist.size() > 0){
					Set<Map.Entry<String,String>> sets = exist.entrySet();
					for (Map.Entry<String, String> entry : sets) {
						if (null == entry) {
							continue;
						}
						String key = entry.getKey();
						Object value = entry.getValue();
						if (TextUtils.isEmpty(key) || key.equals("nickname")) {
							continue;
						}
						if (value == null) {
							continue;
						}
						filePath.append(key).append("=").append(value).append(", ");
					}
					return String.valueOf(filePath.toString().hashCode());
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns null without touching the file when parser is null, and also when the cached bytes
	 * are missing or empty.
	 */
	public <T> T getCacheData(String cachePath, Parser<T> parser) {
		T ndData = null;
		if(parser != null) {
			byte[] cacheData = PullHelper.getNdData(cachePath);
			if (null != cacheData && cacheData.length > 0) {
				ndData = parser.analysis(cacheData);
			}
		}
		return ndData;
	}

	public <T> Future<?> pullCacheData(final Protocol requestProtocol, final int cmd, Class<T> clazz, final PullFlag pullFlag, final String cachePath, final boolean forceUseCache, final OnPullDataListener<T> pullDataListener, final Parser<T> parser) {
		// Cache-only read on the cache pool with type 2; it does not hit the network.
		return PriorityThreadPools.getInstance().getCachePool().submit(new PriorityDataCallable<T>(priority, 2, pullDataListener) {
			@Override
			public T call() throws Exception {
				boolean overdue = false;
				T data = getCacheData(cachePath, parser);
				if (data != null) {
					long overdueSpan = 0;
					// ACT data must be a SuperByteNdData whose nextUpdateTimeSpan is in seconds,
					// so 30 becomes 30000 ms. QT uses ten minutes. DOM, or an ACT span of 0 or
					// less, keeps 0, so a file modified before now counts as stale.
					if (requestProtocol == Protocol.ACT) {
						SuperByteNdData cache = (SuperByteNdData) data;
						if (cache.nextUpdateTimeSpan > 0) {
							overdueSpan = cache.nextUpdateTimeSpan * 1000;
						}
					} else if (requestProtocol == Protocol.QT) {
						overdueSpan = 10 * 60 * 1000;
					}
					overdue = DataPullover.this.isOverdue(cachePath, overdueSpan);
					if (pullFlag != null) {
						pullFlag.isOverdue = overdue;
					}

					// Stale data is withheld as 2102 unless forceUseCache is set; a missing cache
					// also yields 2102.
					if (overdue && !forceUseCache) {
						obtainMessage(2102, new Enta<T>("", null, pullFlag, getPullDataListener())).sendToTarget();
					} else {
						obtainMessage(2101, new Enta<T>("", data, pullFlag, getPullDataListener())).sendToTarget();
					}
				} else {
					obtainMessage(2102, new Enta<T>("", data, pullFlag, getPullDataListener())).sendToTarget();
				}
				// Returns what was delivered: null for withheld stale data, otherwise the cached
				// object or null.
				return overdue && !forceUseCache ? null : data;
			}
		});
	}

	/**
	 * QT and ACT build clazz through its byte[] constructor; DOM, a null protocol or class, or any
	 * reflection failure gives null.
	 */
	private <T> T newInstanceByClass(Protocol protocol, Class<T> clazz, byte[] data) {
		T ndData = null;
		if (protocol != null && clazz != null) {
			try {
				switch (protocol) {
				case QT:
				case ACT:
					ndData = newInstanceClass(clazz, data);
					break;
				default:
					ndData = null;
					break;
				}
			} catch (Exception e) {
				ndData = null;
			}
		}
		return ndData;
	}

	/**
	 * Runs on the handler's looper: 2101 goes to onPulled, and 2102 and -102 go to onError with
	 * the Enta's resultCode. Listeners are skipped after destroy, and their exceptions are only
	 * logged.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 2101:
				if (null != msg.obj && msg.obj instanceof Enta) {
					Enta enta = (Enta) msg.obj;
					if (null != enta.pullDataListener && !hasDestroy) {
						try {
							enta.pullDataListener.onPulled(enta.url, enta.ndData, enta.flag);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				mDownloadSessionId = -1;
				break;
			case 2102:
			case -102:
				if (null != msg.obj && msg.obj instanceof Enta) {
					Enta enta = (Enta) msg.obj;
					if (null != enta.pullDataListener && !hasDestroy) {
						try {
							enta.pullDataListener.onError(enta.url, enta.resultCode, enta.flag);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				mDownloadSessionId = -1;
				break;
		}
	}

	public void finish() {
		cancel();
	}

	/**
	 * Removes queued 2100, 2101 and 2102 messages; finish and release do only this.
	 */
	public void cancel() {
		removeMessages(2100);
		removeMessages(2101);
		removeMessages(2102);
	}

	public void release() {

		cancel();
	}

	public final boolean isOverdue(String cachePath) {
		return isOverdue(cachePath, 10 * 60 * 1000);
	}

	/**
	 * Stale unless the file exists and was modified less than maxAge ms ago, and an empty path is
	 * always stale. With maxAge 600000, a file written five minutes ago (300000 ms) is fresh.
	 */
	public boolean isOverdue(String cachePath, long maxAge) {
		boolean expired = true;
		if (!TextUtils.isEmpty(cachePath)) {
			File f = new File(cachePath);
			if (f.exists() && (System.currentTimeMillis() - f.lastModified()) < maxAge) {
				expired = false;
			}
		}
		return expired;
	}

	/**
	 * Returns 0 for every protocol, including null.
	 */
	public static int checkCondition(Protocol protocolId) {
		return 0;
	}
}
