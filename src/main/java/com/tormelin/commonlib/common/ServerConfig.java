/*
 * Holds server URLs, protocol version and product id read from resources when the class first
 * loads. AppConfig.appContext must therefore be set before any field is touched.
 */
package com.tormelin.commonlib.common;

import com.tormelin.commonlib.R;

/**
 * App 配置文件的工具类
 */
public class ServerConfig {
	public static final int defaultVersion = 2;
    
    public static String hostUrl = ResourceUtils.getString(R.string.host_url_1);

    public static String hostUrlBackup = ResourceUtils.getString(R.string.host_url_2);

	public static int protocolVer = ResourceUtils.getInteger(R.integer.protocol_ver);

    public static String helpUrl = ResourceUtils.getString(R.string.help_url);
    
    public static String userProtocolUrl = ResourceUtils.getString(R.string.user_protocol_url);

	public static int productId = ResourceUtils.getInteger(R.integer.product_x);

}
