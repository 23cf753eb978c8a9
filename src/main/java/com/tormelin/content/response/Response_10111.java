/*
 * Decodes a reply holding an action ID, an application ID, an update interval, a list of option
 * records and three trailing values. Each option is a framed record of five strings stored as
 * ContentResponse.MulityWMLInfo. The list count comes before the records, and the status, count
 * and show flag come after the last one. The result code and error message are copied whether or
 * not the header parsed.
 */
package com.tormelin.content.response;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.BinaryDataReader;

import java.util.ArrayList;

public class Response_10111 extends BaseNdData {
    private static final long serialVersionUID = 1L;
    public int status;
    public int yBCount;
    public boolean isShow;
    public ArrayList<ContentResponse.MulityWMLInfo> pandaMulityWMLInfoList;
    public String applicationID;
    public int nextUpdateTimeSpan;
    public String actionID;

    @Override
    public void parseData(byte[] reponseBodyBytes) {
        BinaryDataReader reader = new BinaryDataReader(reponseBodyBytes);

        // 解析头部信息
        if (reader.parseHeader()) {
            int dataCount = reader.readInt();
            if (dataCount > 0) {
                reader.pushFrame();
                actionID = reader.readString();
                applicationID = reader.readString();
                nextUpdateTimeSpan = reader.readInt();
                // A fresh list is built on every successful parse; it is empty when len is zero.
                pandaMulityWMLInfoList = new ArrayList<ContentResponse.MulityWMLInfo>();
                int len = reader.readInt();
                for (int i = 0; i < len; i++) {
                    ContentResponse.MulityWMLInfo wmlInfo = new ContentResponse.MulityWMLInfo();
                    reader.pushFrame();
                    wmlInfo.autoID = reader.readString();
                    wmlInfo.name = reader.readString();
                    wmlInfo.value = reader.readString();
                    wmlInfo.discount = reader.readString();
                    wmlInfo.href = reader.readString();

                    reader.popFrame();
                    // 将对象加入到列表中
                    pandaMulityWMLInfoList.add(i, wmlInfo);
                }
                // Read after the loop, because these values follow the last option record.
                status = reader.readInt();
                yBCount = reader.readInt();
                // A byte of 1 gives true; any other byte gives false.
                isShow = reader.readByteAsInt() == 1;
                reader.popFrame();
            }
        }
        // 读取结果代码和错误信息
        this.resultState = reader.getResultCode();
        this.errMsg = reader.getErrMsg();
    }

}
