/*
 * Decodes a purchase-check reply: an optional CheckMsg followed by image and link URLs and three
 * integer amounts. The body is parsed when parseHeader succeeds or when the result code is 10011.
 * The result code and error message are copied afterward in every case.
 */
package com.tormelin.content.response;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.BinaryDataReader;

public class MultiBuyCheckResponse extends BaseNdData {

    private static final long serialVersionUID = 1L;
    public int giftMoney;
    public String imgUrl;
    public String linkUrl;
    public int money;
    public int need;
    public CheckMsg item;

    public MultiBuyCheckResponse(byte[] bytes) {
        super(bytes);
    }

    public MultiBuyCheckResponse() {
    }

    public static class CheckMsg{
        public String message;
        public int needTips;
        public String href;
    }

    @Override
    public void parseData(byte[] reponseBodyBytes) {
        BinaryDataReader reader = new BinaryDataReader(reponseBodyBytes);
        // 解析头部信息
        if (reader.parseHeader()||reader.getResultCode() == 10011) {


            int dataCount = reader.readInt();
            if (dataCount > 0) {
                reader.pushFrame();

                int itemCount = reader.readInt();
                if (itemCount > 0) {
                    // Left null unless itemCount is positive; the record's wire order is message,
                    // href, then needTips.
                    item =new CheckMsg();
                    reader.pushFrame();
                    item.message = reader.readString();
                    item.href = reader.readString();
                    item.needTips = reader.readInt();
                    reader.popFrame();
                }

                // These trailing values follow the item block inside the outer frame, so they are
                // read after its popFrame.
                imgUrl = reader.readString();
                linkUrl = reader.readString();
                money = reader.readInt();
                giftMoney = reader.readInt();
                need = reader.readInt();

                reader.popFrame();
            }
        }
        //读取结果代码和错误信息
        this.resultState = reader.getResultCode();
        this.errMsg = reader.getErrMsg();
    }

}
