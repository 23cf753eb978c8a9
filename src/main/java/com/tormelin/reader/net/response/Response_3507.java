/*
 * Holder for a page of points-log entries with earned and consumed totals and paging; it defines
 * no parser.
 */
package com.tormelin.reader.net.response;

import com.tormelin.beandata.credit.JiFenLogItem;

import java.util.ArrayList;

public class Response_3507 extends BaseResponse
{
	private static final long serialVersionUID = 1L;
	/** 总得积分 */
	public int sumAdd;
	/** 消耗积分 */
	public int sumConsume;
	/** 所有页 */
	public int allPageCount;

	public Pagination pageinfo;
	/** 积分日志列表 **/
	public ArrayList<JiFenLogItem> logItems;

}
