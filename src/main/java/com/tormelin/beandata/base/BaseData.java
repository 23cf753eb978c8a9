/*
 * Generic response envelope holding a status code, action id, description, an St string and a
 * payload list, from which get() returns the first element.
 */
package com.tormelin.beandata.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseData<T> implements Serializable {
	public String Description;
	public int ActionId;
	/**
	 * Static and shared by every instance; StatusCode can be compared against it.
	 */
	public static int SUCCESS_CODE = 10000;
	public int StatusCode;
	public String St;
	public List<T> ResponseObject = new ArrayList<T>();

	public void setSt(String st) {
		this.St = st;
	}

	/**
	 * Returns index 0 of ResponseObject, or null when the list is null or empty.
	 */
	public T get() {
		if (ResponseObject != null && ResponseObject.size() > 0) {
			return (T) ResponseObject.get(0);
		} else {
			return null;
		}

	}
}
