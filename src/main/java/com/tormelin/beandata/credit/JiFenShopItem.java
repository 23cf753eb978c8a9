/*
 * A goods item priced in credits through needJiFen, with a type code read through isVirtual.
 */
package com.tormelin.beandata.credit;

import java.io.Serializable;

/**
 * A goods item of the credit shop (3503, 3504).
 */
public class JiFenShopItem implements Serializable {
    public int id;
    public String name;
    public String imgUrl;
    public String description;
    public int needJiFen;
    public int volume;
    /**
     * 1 for virtual goods, which need no address.
     */
    public int type;

    /**
     * Only type 1 counts as virtual; the default 0 and any other value mean the goods need an
     * address.
     */
    public boolean isVirtual() {
        return type == 1;
    }
}
