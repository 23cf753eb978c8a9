/*
 * Holder for sender address, name and phone; it has no parser.
 */
package com.tormelin.reader.net.response;

public class Response_3516  extends BaseResponse
{
	public String sendAddress;
	public String sendName;
	public String sendPhone;
	
}
