/*
 * Base for server replies. resultState equals RESULT_SUCCSSED (10000) on success, and errMsg
 * carries the server's text. The byte-array constructor immediately runs the subclass's parseData
 * override.
 */
package com.tormelin.reader.net.response;

/**
 * 所有返回数据类型基类
 */
public abstract class BaseResponse
{
	private static final long serialVersionUID = 1L;
	/**
	 * 返回信息，服务端返回描述
	 */
	public String errMsg;
	/**
	 * 返回的状态编码，RESULT_SUCCSSED表示成功，其他值表示失败
	 */
	public int resultState;

	/**
	 * 请求成功
	 */
	public static final int RESULT_SUCCSSED = 10000;

	public BaseResponse()
	{

	}

	public BaseResponse(byte[] data)
	{
		parseData(data);
	}

	/**
	 * 把byte数据转成对象,子类重写这个函数
	 *
	 * @param data 服务端返回的原始数据
	 */
	public void parseData(byte[] data)
	{
	}

}
