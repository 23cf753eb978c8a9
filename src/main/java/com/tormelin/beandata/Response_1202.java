/*
 * Serializable wrapper carrying one default action string from a response.
 */
package com.tormelin.beandata;

import java.io.Serializable;

public class Response_1202 implements Serializable {
	public String defaultNdaction;

}
