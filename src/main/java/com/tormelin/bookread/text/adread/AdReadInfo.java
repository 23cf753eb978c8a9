/*
 * Plain holder pairing a chapter's index, name, URL and status with its ad-read mode response.
 */
package com.tormelin.bookread.text.adread;

import com.tormelin.commonlib.net.response.Response_20002_AdReadMode;

public class AdReadInfo {
	public String url;
	public String chapterName;
	public int status;
	public int chapterIndex;
	public Response_20002_AdReadMode adReadMode;
	
}
