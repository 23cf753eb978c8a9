package com.fenlevel.swreader.ddshare;

import com.umeng.socialize.media.DingCallBack;

/**
 * 钉钉分享
 */
public class DDShareActivity extends DingCallBack {}
