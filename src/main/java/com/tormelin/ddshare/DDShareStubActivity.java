/*
 * Empty subclass of DingCallBack; all behaviour comes unchanged from it.
 */
package com.tormelin.ddshare;

import com.umeng.socialize.media.DingCallBack;

public class DDShareStubActivity extends DingCallBack {

}
