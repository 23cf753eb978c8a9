package com.tormelin.beandata.book;

import java.io.Serializable;

/**
 * 简单的书籍信息
 */
public class SimpleBookData implements Serializable {
	/**
	 * 书名
	 */
	public String name;
	/**
	 * 书id
	 */
	public String bookId;
	/**
	 * icon
	 */
	public String cover;
}
