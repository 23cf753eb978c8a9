/*
 * Uses the umeng WeChat callback activity as-is, adding no behaviour.
 */
package com.fenlevel.swreader.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {}
