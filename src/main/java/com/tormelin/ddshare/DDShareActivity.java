/*
 * Extends the umeng DingCallBack class without adding or overriding anything.
 */
package com.tormelin.ddshare;

import com.umeng.socialize.media.DingCallBack;

public class DDShareActivity extends DingCallBack{
}
