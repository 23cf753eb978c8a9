/*
 * pack, run before a resolver, copies the caller's named field into first and second and records
 * where second came from; unpack, run after, writes second back to that field. Both are
 * package-private, so only code in this package, such as CommonInterfaceManager, calls them.
 */
package com.tormelin.commonlib.commonInterface;

import android.content.Context;

import java.util.Map;

/**
 * Argument and result of one CommonInterfaceManager call. Resolvers read first (the parameters) and
 * second (the request, replaced by the answer). Callers fill them under the names below: params,
 * activity, context or owner go into first; value, result, data, param or path go into second (data
 * into first when second is already set), and the answer comes back in the field the request came
 * from.
 */
public class Chooser {
    /**
     * What resolvers read; a caller may set them directly, and pack then leaves them as they are.
     */
    public Object first;
    public Object second;

    public Map params;
    public Object value;
    public Object result;
    public Object data;
    public Object activity;
    public Context context;
    public Object owner;
    public Object param;
    public Object path;

    // 0 = second, 1 = value, 2 = result, 3 = data, 4 = param, 5 = path
    private int secondFrom;

    void pack() {
        if (first == null)
            first = params != null ? params : activity != null ? activity : context != null ? context : owner;
        if (second == null) {
            // Example: value and data both set gives second = value and secondFrom = 1, and, with
            // first still null, the next step puts data into first.
            secondFrom = value != null ? 1 : result != null ? 2 : data != null ? 3 : param != null ? 4 : path != null ? 5 : 0;
            second = value != null ? value : result != null ? result : data != null ? data : param != null ? param : path;
        }
        if (first == null && secondFrom != 3 && data != null)
            first = data;
    }

    void unpack() {
        // secondFrom 0 writes nothing back, so the answer is then only in second.
        if (secondFrom == 1)
            value = second;
        else if (secondFrom == 2)
            result = second;
        else if (secondFrom == 3)
            data = second;
        else if (secondFrom == 4)
            param = second;
        else if (secondFrom == 5)
            path = second;
    }
}
