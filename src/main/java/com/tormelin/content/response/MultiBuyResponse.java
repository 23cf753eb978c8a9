/*
 * Decodes a multi-purchase reply into a list of MultiBuyItem records, followed by a download
 * count, image and link URLs and three integer amounts. As in the check reply, the body is parsed
 * when parseHeader succeeds or the result code equals 10011. The result code and error message are
 * copied in either case.
 */
package com.tormelin.content.response;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.BinaryDataReader;

import java.util.ArrayList;

public class MultiBuyResponse extends BaseNdData {

    private static final long serialVersionUID = 1L;
    public int downloadCount;
    public int giftMoney;
    public String imgUrl;
    public String linkUrl;
    public int money;
    public int need;
    /**
     * Null unless a body with a positive dataCount was parsed; empty when the reply lists no
     * items.
     */
    public ArrayList<MultiBuyItem> items;

    public MultiBuyResponse(byte[] bytes) {
        super(bytes);
    }

    public MultiBuyResponse() {
    }

    public static class MultiBuyItem{
        public String itemId;
        public String name;
        public String downloadUrl;
        public int type; // 类型
        public int voiceLength;
        public String voiceUrl;
    }

    @Override
    public void parseData(byte[] reponseBodyBytes) {
        BinaryDataReader reader = new BinaryDataReader(reponseBodyBytes);
        // 解析头部信息
        if (reader.parseHeader()||reader.getResultCode() == 10011) {


            int dataCount = reader.readInt();
            if (dataCount > 0) {
                reader.pushFrame();

                items = new ArrayList<MultiBuyItem>();
                int itemCount = reader.readInt();
                for (int i = 0; i < itemCount; i++) {
                    MultiBuyItem item = new MultiBuyItem();
                    reader.pushFrame();
                    // Wire order per item is itemId, downloadUrl, type, voiceUrl, voiceLength,
                    // which differs from the field order above.
                    item.itemId = reader.readString();
                    item.downloadUrl = reader.readString();
                    item.type = reader.readInt();
                    item.voiceUrl = reader.readString();
                    item.voiceLength = reader.readInt();
                    reader.popFrame();
                    // i equals the list size at each step, so this appends in wire order.
                    items.add(i, item);
                }

                // Read only after every item frame is closed, since these values follow the list.
                downloadCount = reader.readInt();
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
