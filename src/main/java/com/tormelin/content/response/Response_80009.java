/*
 * Decodes a reply of flags and counts from a single frame: a comment count, several one-byte
 * flags, a voice link, a shelf count and a discount string. The result code and error message are
 * copied whether or not the header parsed.
 */
package com.tormelin.content.response;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.BinaryDataReader;

public class Response_80009 extends BaseNdData {

    private static final long serialVersionUID = 1L;
    public boolean HasRobotVoice;
    public boolean hasVoice;
    public String isMulity;
    public boolean isShowVoiceBtn;
    public int newCommentCount;
    public int addToShelfNum;
    public boolean hasScreenReward;
    public boolean hasBatchDown;
    public String VoiceLink;
    public String disCount;

    public Response_80009(byte[] bytes) {
        super(bytes);
    }

    @Override
    public void parseData(byte[] reponseBodyBytes) {
        BinaryDataReader reader = new BinaryDataReader(reponseBodyBytes);

        // 解析头部信息
        if (reader.parseHeader()) {
            int dataCount = reader.readInt();
            if (dataCount > 0) {
                reader.pushFrame();

                // The wire order differs from the field declaration order, and every read must
                // stay in this sequence.
                newCommentCount = reader.readInt();
                // Each flag is one byte, and only 1 means true.
                hasVoice = reader.readByteAsInt() == 1;
                VoiceLink = reader.readString();
                isShowVoiceBtn = reader.readByteAsInt() == 1;
                // isMulity arrives as a string, not as a flag byte.
                isMulity = reader.readString();
                HasRobotVoice = reader.readByteAsInt() == 1;
                addToShelfNum = reader.readInt();
                hasScreenReward = reader.readByteAsInt() == 1;
                hasBatchDown = reader.readByteAsInt() == 1;
                disCount = reader.readString();

                reader.popFrame();
            }
        }

        // 读取结果代码和错误信息
        this.resultState = reader.getResultCode();
        this.errMsg = reader.getErrMsg();
    }

}
