package com.tormelin.common.netprotocol;

/** 返回码定义 */
public class NdResultCodes {

	/** 返回成功 */
	public static final int RESULT_SUCCESS = 10000;
}
