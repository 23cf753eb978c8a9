/*
 * Turns a raw response byte array into a typed data object: analysis passes the bytes to
 * parseBytes, which builds an instance of the class returned by getDataClass through its
 * no-argument constructor and lets that instance parse the bytes itself.
 */
package com.tormelin.bookread.buy;

import com.tormelin.apilib.parser.BaseRequest;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.netprotocol.BaseNdData;

public abstract class AbstractNdDataParser<T extends BaseNdData> extends BaseRequest implements Parser {

    public AbstractNdDataParser() {

    }

    @Override
    public Object analysis(byte[] bResponseData) {
        T data = parseBytes(bResponseData);
        return data;
    }

    public T parseBytes(byte[] bytes) {
        T data = createDataInstance();
        data.parseData(bytes);
        return data;
    }

    /**
     * Returns null when getDataClass gives null or the reflective construction throws; each of
     * these failures is only printed.
     */
    public T createDataInstance() {
        T result = null;
        try {
            Class<T> type = getDataClass();
            if (type != null) {
                result = type.newInstance();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

}
