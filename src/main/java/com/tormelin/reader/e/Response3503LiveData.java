/*
 * Holds the latest Response_3503 as LiveData; updateData uses setValue, so it must be called on
 * the main thread and notifies active observers.
 */
package com.tormelin.reader.e;

import androidx.lifecycle.MutableLiveData;

import com.tormelin.reader.net.response.Response_3503;

public class Response3503LiveData extends MutableLiveData<Response_3503> {

    public Response_3503 getData() {
        return getValue();
    }

    public void updateData(Response_3503 data) {
        setValue(data);
    }
}
