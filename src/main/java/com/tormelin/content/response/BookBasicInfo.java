/*
 * Holds a book's basic details decoded from a binary reply. parseData checks the header, reads a
 * frame count and, only when it is positive, reads one frame's fields in a fixed order. That order
 * must match the server's: inserting or moving one read shifts every value after it. Result code
 * and error message are copied even when the header fails.
 */
package com.tormelin.content.response;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.BinaryDataReader;

public class BookBasicInfo extends BaseNdData {

	private static final long serialVersionUID = 1L;

	/**
	 * 编号
	 */
	public long bookId;

	/**
	 * 书名
	 */
	public String bookName;

	/**
	 * 作者
	 */
	public String authorName;

	/**
	 * 封面图
	 */
	public String imgUrl;

	/**
	 * 内容简介
	 */
	public String introduce;

	/**
	 * 评级
	 */
	public int star;

	/**
	 * 阅读人数
	 */
	public int readerNum;

	/**
	 * 关注人数
	 */
	public int focusNum;

	/**
	 * 最后更新章节
	 */
	public String updateChapter;

	/**
	 * 更新时间
	 */
	public String updatetime;

	/**
	 * 章节数
	 */
	public int chapterNum;

	/**
	 * 书籍最后一章的id
	 */
	public long lastChapterId;

	/**
	 * 下一章id
	 */
	public long nextChapterId;

	/**
	 * 章节名称
	 */
	public String chapterName;

	/**
	 * 卷名称
	 */
	public String cName;

	/***
	 * 书籍站点
	 */
	public String site;
	
	public String downUrl_txt;

	public BookBasicInfo(byte[] data) {
		super(data);
	}

	@Override
	public void parseData(byte[] data) {
		BinaryDataReader reader = new BinaryDataReader(data);

		boolean bParse = reader.parseHeader();
		if (bParse) {
			int frameCount = reader.readInt();
			// A count of zero or less leaves every field at its default: 0 for numbers, null for
			// strings.
			if (frameCount > 0) {
				reader.pushFrame();
				bookId = reader.readLong();
				bookName = reader.readString();
				authorName = reader.readString();
				imgUrl = reader.readString();
				introduce = reader.readString();
				star = reader.readInt();
				readerNum = reader.readInt();
				focusNum = reader.readInt();
				updateChapter = reader.readString();
				updatetime = reader.readString();
				chapterNum = reader.readInt();
				lastChapterId = reader.readLong();
				nextChapterId = reader.readLong();
				chapterName = reader.readString();
				cName = reader.readString();
				site = reader.readString();
				downUrl_txt = reader.readString();
				// Each pushFrame is matched by this popFrame before the result code is read.
				reader.popFrame();
			}
		}
		resultState = reader.getResultCode();
		errMsg = reader.getErrMsg();
	}
}
