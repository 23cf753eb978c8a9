package com.tormelin.commonlib.common;

/**
 * Server settings under the name the network code reads them by; the values live in ServerConfig.
 */
public class AppConfig extends ServerConfig {
}
