/*
 * Holds paging counters for list replies. A parser can fill it field by field, or it can be copied
 * from a BaseNdData.Pagination through setPageInfo.
 */
package com.tormelin.reader.net.response;

import com.tormelin.common.netprotocol.BaseNdData;

import java.io.Serializable;

/**
 * 分页信息类型
 */
public class Pagination implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * 总的记录数
	 */
	public int recordNum;
	/**
	 * 每页的大小
	 */
	public int pageSize;
	/**
	 * 当前返回数据所属页
	 */
	public int pageIndex;
	/**
	 * 页数
	 */
	public int pageNum;

	public void setPageInfo(BaseNdData.Pagination pagination)
	{
		// With a null argument, setPageInfo leaves the current values unchanged.
		if (pagination != null)
		{
			recordNum = pagination.recordNum;
			pageSize = pagination.pageSize;
			pageIndex = pagination.pageIndex;
			pageNum = pagination.pageNum;
		}
	}

	@Override
	public String toString()
	{
		return "recordNum: " + recordNum + ", pageSize: " + pageSize + ", pageIndex: " + pageIndex + ", pageNum: " + pageNum;
	}

}
