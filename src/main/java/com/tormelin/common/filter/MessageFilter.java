/*
 * Single-method predicate deciding whether an Apache Ant ZipEntry is accepted.
 */
package com.tormelin.common.filter;

import org.apache.tools.zip.ZipEntry;

/**
 * 消息过滤器
 */
public interface MessageFilter {

    boolean accept(ZipEntry message);

}
