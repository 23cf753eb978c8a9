/*
 * Callback that receives a single string of text.
 */
package com.tormelin.reader.message;

public interface TextCallback {
	void onText(String text);
}
