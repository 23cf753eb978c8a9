/*
 * A book id and a title, both strings.
 */
package com.tormelin.beandata.shelf;

import java.io.Serializable;

/**
 * A recommendation shown on the shelf.
 */
public class RecomsData implements Serializable {
    public String BookId;
    public String Title;
}
