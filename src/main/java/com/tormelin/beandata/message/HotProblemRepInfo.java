/*
 * A question name and a red-notice flag that defaults to false.
 */
package com.tormelin.beandata.message;

import java.io.Serializable;

/**
 * A frequent question.
 */
public class HotProblemRepInfo implements Serializable {
    public String name;
    public boolean isRedNotice;
}
