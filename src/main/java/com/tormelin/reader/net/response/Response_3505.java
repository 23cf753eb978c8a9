/*
 * Holder for the user's point balance; it has no parser.
 */
package com.tormelin.reader.net.response;

public class Response_3505 extends BaseResponse
{
	/**
	 * 我的积分
	 */
	public int jiFen;
	
}
