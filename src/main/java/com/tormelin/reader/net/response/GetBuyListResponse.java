/*
 * Parses a binary reply listing the user's purchase records, plus optional paging info. parseData
 * checks the header, then treats a positive int as "body present" and enters that block. Inside,
 * it reads a count followed by that many nested item blocks, then another presence flag for
 * pagination. The result code and message are taken from the reader whether or not the body was
 * read.
 */
package com.tormelin.reader.net.response;

import com.fenberen.pay.base.R;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.reader.net.binary.BinaryReader;

import java.util.ArrayList;

public class GetBuyListResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;
    /**
     * 购买本书籍记录
     */
    public static class BuyItem {
        public String bookID;
        public String subName;
        /** 书籍名称 */
        public String bookName;
        public int resType;
        /** 支付时间 */
        public String payTime;
        /** 订单金额 */
        public String orderPrice;
        public String actionUrl;
        /** 所用币种 */
        public int coinType;
        /** 购买章节位置 */
        public long chapterIndex;
        /** 价格描述 */
        public String priceString;
    }
    public ArrayList<BuyItem> items;
    public Pagination pageinfo;
    public GetBuyListResponse() {

    }
    public GetBuyListResponse(byte[] data) {
        super(data);
    }
    @Override
    public void parseData(byte[] data)
    {
        BinaryReader reader = new BinaryReader(data);
        // When the header check fails, items and pageinfo stay null and only the result fields are
        // filled.
        if (reader.readHeader()) {
            if (reader.readInt() > 0) {
                reader.enterBlock();
                // buy list
                items = new ArrayList<GetBuyListResponse.BuyItem>();
                // A count of zero or less skips the loop and leaves an empty, non-null list.
                int listSize = reader.readInt();
                for (int i = 0 ; i < listSize ; i++) {
                    BuyItem buyItem = new GetBuyListResponse.BuyItem();
                    reader.enterBlock();
                    buyItem.actionUrl = reader.readString();
                    buyItem.bookID = reader.readString();
                    buyItem.bookName = reader.readString();
                    buyItem.orderPrice = reader.readString();
                    buyItem.payTime = reader.readString();
                    buyItem.resType = reader.readInt();
                    buyItem.subName = reader.readString();
                    // The three extra fields are read only when the payment_show_gift resource
                    // flag is on. The wire layout of each item therefore depends on this build
                    // setting: with the flag off, an item holds only the seven fields above before
                    // leaveBlock.
                    if (ResourceUtils.getBoolean2(R.bool.payment_show_gift)) {
                        buyItem.coinType = reader.readInt();
                        buyItem.chapterIndex = reader.readLong();
                        buyItem.priceString = reader.readString();
					}
					reader.leaveBlock();
                    // i always equals the current list size here, so add(i, ...) simply appends.
                    items.add(i, buyItem);
                }
                // page info
                if (reader.readInt() > 0) {
                    pageinfo = new Pagination();
                    reader.enterBlock();
                    pageinfo.pageIndex = reader.readInt();
                    pageinfo.pageNum = reader.readInt();
                    pageinfo.pageSize = reader.readInt();
                    pageinfo.recordNum = reader.readInt();
                    reader.leaveBlock();
                }
                reader.leaveBlock();
            }
        }
        resultState = reader.getResultCode();
        errMsg = reader.getMessage();
    }
}
