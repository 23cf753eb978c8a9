/*
 * Decodes a list of long values into items from the first frame of a binary reply. items stays
 * null when the header fails or no frame follows. It is an empty list when the frame holds a zero
 * count. Result code and error message are copied in every case.
 */
package com.tormelin.content.response;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.BinaryDataReader;

import java.util.ArrayList;

public class GetBuyChaptersInfoResponse extends BaseNdData {

    private static final long serialVersionUID = 1L;

    public ArrayList<Long> items;

    @Override
    public void parseData(byte[] data) {
        BinaryDataReader reader = new BinaryDataReader(data);

        if (reader.parseHeader()) {
            int frameCount = reader.readInt();
            if (frameCount > 0) {
                reader.pushFrame();
                items = new ArrayList<Long>();
                int array_count4 = reader.readInt();
                for (int i = 0; i < array_count4; i++) {
                    long tmp_data_long = reader.readLong();
                    items.add(i, tmp_data_long);
                }
                reader.popFrame();
            }

        }
        resultState = reader.getResultCode();
        errMsg = reader.getErrMsg();
    }
}
