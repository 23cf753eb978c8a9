/*
 * Builds a per-app broadcast action by suffixing the package name, and names the action strings
 * carried in that broadcast.
 */
package com.tormelin.common;

import android.content.Context;

public class CommonReceiver {

	/** 广播名 **/
	public static String getReceiverAction(Context context) {
		return context.getPackageName() + "_common_receiver_action";
	}

	/** 广播的操作名称 **/
	public static class ReceiverActions {
		public static String AAID_ACTION = "get_aaid";// 获取aaid 广播的内容
	}

}
