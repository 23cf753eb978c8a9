/*
 * Serializable entry holding link, name, id, value and discount strings.
 */
package com.tormelin.commonlib.net.response;

import java.io.Serializable;

public class MulityWMLInfo implements Serializable {
    public String href;
    public String name;
    public String autoID;
    public String value;
    public String discount;

    @Override
    public boolean equals(Object obj) {
        // Two entries are equal when name, value and href match; autoID and discount are ignored,
        // and any other object type falls back to identity.
        if (obj instanceof MulityWMLInfo) {
            MulityWMLInfo other = (MulityWMLInfo)obj;
            return other.name.equals(name) && other.value.equals(value) && other.href.equals(href);
        } else {
            return super.equals(obj);
        }
    }
}
