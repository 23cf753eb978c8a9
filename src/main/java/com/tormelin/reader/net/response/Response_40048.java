/*
 * Holder for lottery state: whether drawing is allowed, whether the user already drew, the award
 * log and the prize items.
 */
package com.tormelin.reader.net.response;

import com.tormelin.beandata.credit.Response_40048_Items;

import java.util.ArrayList;

public class Response_40048 extends BaseResponse
{
	private static final long serialVersionUID = 1L;

	public boolean canLottery;
	public boolean lotteryed;
	public String awardLog;
	public ArrayList<Response_40048_Items> items;

}
