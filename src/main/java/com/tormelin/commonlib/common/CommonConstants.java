package com.tormelin.commonlib.common;

/**
 * Constants shared by the protocol readers; the product id is ServerConfig's.
 */
public class CommonConstants extends ServerConfig {
	/**
	 * Charset of the strings in the binary protocol.
	 */
	public static final String CHARSET = "UTF-8";
}
