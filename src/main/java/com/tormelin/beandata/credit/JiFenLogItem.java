/*
 * A title, a time already formatted as text, and the credits gained as an int.
 */
package com.tormelin.beandata.credit;

import java.io.Serializable;

/**
 * One line of the credit log (3507).
 */
public class JiFenLogItem implements Serializable {
    public String logTitle;
    public String dateTimeStr;
    public int gainNum;
}
