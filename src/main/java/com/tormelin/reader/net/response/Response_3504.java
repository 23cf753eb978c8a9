/*
 * Holder for one page of points-shop items plus the total page count.
 */
package com.tormelin.reader.net.response;

import com.tormelin.beandata.credit.JiFenShopItem;

import java.util.ArrayList;

public class Response_3504 extends BaseResponse
{
	/** 所有页 */
	public int allPageCount;
	/**积分商城列表**/
	public ArrayList<JiFenShopItem> items;

}
