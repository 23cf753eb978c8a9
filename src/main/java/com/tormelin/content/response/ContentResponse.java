/*
 * Decodes a book's content listing: base addresses, chapter entries with price and lock data,
 * paging, book flags, monthly offers, a VIP prompt and optional book details. parseData walks one
 * top-level frame in a fixed order that must match the server's. Lists are created even when
 * empty, while pageinfo and bookInfoDetail are set only when their counts are positive. The nested
 * classes carry the per-chapter, per-offer, book-detail and paging values, with helpers that
 * interpret string and int flags.
 */
package com.tormelin.content.response;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.BinaryDataReader;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentResponse extends BaseNdData {

    private static final long serialVersionUID = 1L;
    
    public String normalBaseUrl;
    public String vipBaseUrl;
    public String bookLicense;
    public String buymessageformat;
    public String caption;
    public int fullPrice;
    public int fullPrice_original;//满本原价逻辑
    public String vipPromptStr;
    public String vipPromptLink;
    
    public ArrayList<PandaChapterInfoForBinary> pandanotes;

    public ContentResponse.Pagination pageinfo;
    
    public String bookismulity;
    public String isfull;
    public int isdaoban;
    public String fromurl;
    public int coinimg;
    public String daobantip;
    public int expireTimeSpan;

    public int bookStat;
    
    public String md5;
    
    public boolean isIncrement;
    
    public String freeTips;

    public boolean isAdReadMode;

    
    public String voiceBase;
    
    public ArrayList<MulityWMLInfo> pandaMulityWMLInfoList;

	public BookInfoDetail bookInfoDetail;

    @Override
    public void parseData(byte[] data) {
        BinaryDataReader reader = new BinaryDataReader(data);
        boolean bParse = reader.parseHeader();
        if (bParse) {
            int frameCount = reader.readInt();
            if (frameCount > 0) {
                reader.pushFrame();
                // buymessageformat comes first on the wire although it is declared later: the read
                // order, not the field order, must match the server.
                buymessageformat = reader.readString();
                caption = reader.readString();
                normalBaseUrl = reader.readString();
                vipBaseUrl = reader.readString();
                bookLicense = reader.readString();

                int pandanoteslen = reader.readInt();
                // A fresh list on each parse, so entries from an earlier parse are dropped.
                pandanotes = new ArrayList<PandaChapterInfoForBinary>();
                for (int i = 0; i < pandanoteslen; i++) {

                    PandaChapterInfoForBinary chapter = new PandaChapterInfoForBinary();
                    reader.pushFrame();

                    chapter.id = reader.readString();
                    chapter.name = reader.readString();
                    chapter.license = reader.readString();
                    chapter.url = reader.readString();
                    chapter.coin = reader.readString();
                    chapter.itemid = reader.readString();
                    chapter.coin_original = reader.readString();
                    chapter.buymessagevalue = reader.readString();
                    chapter.voice_url = reader.readString();
                    chapter.voice_length = reader.readInt();
                    chapter.volumeallindex = reader.readInt();
                    // isLock is one byte widened to int, while the fields around it are full ints.
                    chapter.isLock = reader.readByteAsInt();
                    chapter.adModel = reader.readInt(); 
                    chapter.lockType = reader.readInt();
                    reader.popFrame();

                    pandanotes.add(i, chapter);
                }

                int pageInfoCount = reader.readInt();
                // With a count of zero or less, pageinfo keeps its previous value, which is null
                // on a new object.
                if (pageInfoCount > 0) {
                    this.pageinfo = new ContentResponse.Pagination();
                    reader.pushFrame();
                    // Wire order is pageIndex, pageNum, pageSize, recordNum, which is not the
                    // declaration order.
                    this.pageinfo.pageIndex = reader.readInt();
                    this.pageinfo.pageNum = reader.readInt();
                    this.pageinfo.pageSize = reader.readInt();
                    this.pageinfo.recordNum = reader.readInt();
                    reader.popFrame();
                }
                bookismulity = reader.readString();
                isfull = reader.readString();
                
                isdaoban = reader.readInt();
                fromurl = reader.readString();
                coinimg = reader.readInt();
                daobantip = reader.readString();
                expireTimeSpan = reader.readInt();
				fullPrice = reader.readInt();//满本原价逻辑
				fullPrice_original = reader.readInt();//满本原价逻辑
				bookStat = reader.readInt();
				md5 = reader.readString();
				// One byte, and only 1 gives true.
				isIncrement = reader.readByteAsInt() == 1;
				voiceBase = reader.readString();
                freeTips = reader.readString();

                pandaMulityWMLInfoList =  new ArrayList<ContentResponse.MulityWMLInfo>();
				int pandaMulityWMLInfoCount = reader.readInt();
				for(int i = 0; i < pandaMulityWMLInfoCount; i ++){
					ContentResponse.MulityWMLInfo multiWMLInfo = new ContentResponse.MulityWMLInfo();
					reader.pushFrame();
					multiWMLInfo.autoID = reader.readString();
					multiWMLInfo.name = reader.readString();
					multiWMLInfo.value = reader.readString();
					multiWMLInfo.discount = reader.readString();
					multiWMLInfo.href = reader.readString();
					reader.popFrame();
					pandaMulityWMLInfoList.add(i,multiWMLInfo);
				}

				vipPromptStr = reader.readString();
				vipPromptLink = reader.readString();

                isAdReadMode = reader.readByteAsInt() == 1;//书籍是否开启了广告解锁模式  1 开启广告解锁模式  0 未开启广告解锁模式

                int bookInfoDetailCount = reader.readInt();
                // With a count of zero or less, bookInfoDetail keeps its previous value.
                if(bookInfoDetailCount > 0)
                {
					bookInfoDetail =  new ContentResponse.BookInfoDetail();
					reader.pushFrame();
					bookInfoDetail.bookName = reader.readString();
					bookInfoDetail.bookImg = reader.readString();
					bookInfoDetail.bookAuthor = reader.readString();
					bookInfoDetail.bookGenre = reader.readString();
					reader.popFrame();
				}

                // Closes the top-level frame. The nested frames were each closed inside their own
                // blocks.
                reader.popFrame();
            }
        }
        resultState = reader.getResultCode();
        errMsg = reader.getErrMsg();
    }
    
    /**
     * True only when isfull is "3", ignoring case. It needs parseData to have set isfull; a null
     * value, as after a failed header, throws NullPointerException.
     */
    public boolean isFullBook() {
        return isfull.equalsIgnoreCase("3");
    }

    /**
     * One monthly-subscription offer read from the reply.
     */
    public static class MulityWMLInfo implements Serializable {
        public String name;
        public String value;
        public String discount;
        public String href;
        public String autoID;

        @Override
        public boolean equals(Object o) {
            if (o instanceof MulityWMLInfo) {
                MulityWMLInfo info = (MulityWMLInfo) o;
                // Equality uses name, value and href only, so two offers that differ just in
                // discount or autoID are equal.
                return info.name.equals(name) && info.value.equals(value) && info.href.equals(href);
            }
            // Any other type falls back to Object.equals, which is true only for the same
            // instance, so a non-offer is never equal.
            return super.equals(o);
        }
    }
    
    public static class PandaChapterInfoForBinary {
        public String id;
        public String name; // 章节名
        public String license;
        public String url;// 下载用的资源名
        public String coin; // 章节价格
        public String itemid;
        public String coin_original;
        public String buymessagevalue;
        public String voice_url;
        public int voice_length;
        public int volumeallindex;
        public int adModel; //是否支持广告解锁
        public int lockType;
        public int isLock;

        public boolean isFree()
        {
            // True only for the exact string "0". A null or "00" license counts as not free.
            return "0".equals(license);
        }

        public boolean isLockType()
        {
            // Compares lockType's decimal text with "1", which is true only when lockType is 1.
            // For example, 2 or 0 gives false.
            return "1".equals(String.valueOf(lockType));
        }
    }

    public static class BookInfoDetail implements Serializable {
        public String bookName;
        public String bookImg;
        public String bookAuthor;
        public String bookGenre;
    }
    public static class Pagination implements Serializable {

        private static final long serialVersionUID = 1L;
        public int recordNum;// 记录数
        public int pageSize;// 每页大小
        public int pageIndex;// 当前页
        public int pageNum;// 总页数

        /**
         * 设置分页信息
         */
        public void setPageInfo(Pagination pageInfo) {
            // A null argument leaves all four values unchanged.
            if (pageInfo != null) {
                this.recordNum = pageInfo.recordNum;
                this.pageSize = pageInfo.pageSize;
                this.pageIndex = pageInfo.pageIndex;
                this.pageNum = pageInfo.pageNum;
            }
        }

        @Override
        public String toString() {
            // For example, 40 records at 20 per page on the first of 2 pages prints "recordNum:
            // 40, pageSize: 20, pageIndex: 1, pageNum: 2".
            return "recordNum: " + this.recordNum + ", " + "pageSize: " + this.pageSize
                    + ", " + "pageIndex: " + this.pageIndex + ", " + "pageNum: "
                    + this.pageNum;
        }
    }
}
