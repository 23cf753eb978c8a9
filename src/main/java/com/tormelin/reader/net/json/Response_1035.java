/*
 * Holds the list of ad units that an ad-info request returns.
 */
package com.tormelin.reader.net.json;

import com.tormelin.commonlib.net.response.Response_20002_Admob;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 请求广告信息的返回
 */
public class Response_1035 implements Serializable
{
	public ArrayList<Response_20002_Admob.AdvertiseUnit> adInfos;
}
