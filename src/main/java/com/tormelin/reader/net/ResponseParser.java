package com.tormelin.reader.net;

import com.tormelin.apilib.parser.Parser;
import com.tormelin.reader.net.response.BaseResponse;

/**
 * Parses a binary NdData reply into a new instance of the given response class.
 */
public class ResponseParser<T extends BaseResponse> implements Parser<T> {
    private final Class<T> responseClass;

    public ResponseParser(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    @Override
    public T analysis(byte[] data) {
        try {
            T response = responseClass.newInstance();
            response.parseData(data);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
