/*
 * Plain LiveData holder for Response_40048 with no added behavior.
 */
package com.tormelin.reader.e;

import androidx.lifecycle.MutableLiveData;

import com.tormelin.reader.net.response.Response_40048;

public class Response40048LiveData extends MutableLiveData<Response_40048> {
}
