/*
 * Name, phone and address as strings; Serializable, so it can go into a Bundle.
 */
package com.tormelin.beandata.credit;

import java.io.Serializable;

/**
 * The delivery address of goods exchanged with credits.
 */
public class AddressInfo implements Serializable {
    public String name;
    public String phone;
    public String address;
}
