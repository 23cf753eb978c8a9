/*
 * Serializable holder pairing a resource file's MD5 string with its download address.
 */
package com.tormelin.beandata;

import java.io.Serializable;

public class LangResourceStatus implements Serializable {

    public String fileMD5;

    /**
     * 下载地址
     */
    public String resourceUrl;
}
