/*
 * Data object for a result flag and message. Its parseData ignores the bytes, so both fields stay
 * false and null unless assigned directly.
 */
package com.tormelin.common.netprotocol;

/** 只包含result, message 2项 */
public class NdResultData extends BaseNdData {
    private static final long serialVersionUID = 1L;

    public boolean result;
    public String resultMessage;

    public NdResultData() {
        super();
    }

    public NdResultData(byte[] bin) {
        super(bin);
    }

    @Override
    void parseData(byte[] data) {
    }

	@Override
    public String toString() {
        return (new StringBuilder()).append("result: ").append(result).toString();
    }
}
