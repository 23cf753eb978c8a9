package com.tormelin.apilib.loader;

import com.tormelin.apilib.data.DataCallback;

/**
 * Callback of DataPuller.pullData for parsers whose result is passed on as it is (binary NdData
 * responses, raw BaseData): onPulled gets the parsed object, onError the failure.
 */
public interface PullCallback<T> extends DataCallback<T> {
}
