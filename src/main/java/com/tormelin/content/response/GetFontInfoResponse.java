/*
 * Decodes a binary font-list reply into FontInfo records held in fonts. parseData checks the
 * header, then reads a record count, a list count and one framed record per font, with each field
 * in a fixed wire order. It then copies the reader's result code and error message into the
 * inherited fields, whether or not the header parsed.
 */
package com.tormelin.content.response;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.BinaryDataReader;

import java.util.ArrayList;

public class GetFontInfoResponse extends BaseNdData{

    private static final long serialVersionUID = 1L;
    /**
     * Stays null when the header fails or dataCount is zero; otherwise each parse builds a new
     * list that replaces any earlier one.
     */
    public ArrayList<FontInfo> fonts;

    public GetFontInfoResponse(byte[] bytes) {
        super(bytes);
    }

    public static class FontInfo{
        public int fontId;
        public String fontName;
        public String fontImg;
        public int localRes;
        public int price;
        public boolean hasBuy;
        public String downloadUrl;
        public String fontImgUrl;
        public boolean download;
        public boolean isSel;
        public String fontImgUrlNight;
        public String showName;
    }

    @Override
    public void parseData(byte[] reponseBodyBytes) { //读取返回包，并使用对象包装
        BinaryDataReader reader = new BinaryDataReader(reponseBodyBytes);

        // 解析头部信息
        if (reader.parseHeader()) {
            int dataCount = reader.readInt();
            if (dataCount > 0) {
                reader.pushFrame();

                fonts = new ArrayList<FontInfo>();

                int fontsCount = reader.readInt();
                for (int c = 0 ; c < fontsCount ; c ++) {
                    FontInfo fontInfo = new FontInfo();

                    reader.pushFrame();

                    // Fields must be read in exactly this wire order, because reordering any read
                    // would misalign every later one.
                    fontInfo.fontId = reader.readInt();
                    fontInfo.fontName = reader.readString();
                    fontInfo.fontImg = reader.readString();
                    fontInfo.price = reader.readInt();

                    // Only a byte of 1 means bought; 0 or any other value gives false.
                    int hasBuy = reader.readByteAsInt();
                    if(hasBuy==1){
                        fontInfo.hasBuy= true;
                    }else{
                        fontInfo.hasBuy= false;
                    }

                    fontInfo.downloadUrl = reader.readString();
                    fontInfo.fontImgUrl = reader.readString();
                    fontInfo.fontImgUrlNight = reader.readString();

                    reader.popFrame();

                    // c always equals the current list size here, so this appends.
                    fonts.add(c, fontInfo);
                }
                reader.popFrame();
            }
        }
        //读取结果代码和错误信息
        this.resultState = reader.getResultCode();
        this.errMsg = reader.getErrMsg();
    }
}
