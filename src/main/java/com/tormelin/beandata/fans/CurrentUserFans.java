/*
 * The user's rank, level image, fans value and text about the next level; the ints default to 0.
 */
package com.tormelin.beandata.fans;

import java.io.Serializable;

/**
 * The user's own place in a book's fan ranking.
 */
public class CurrentUserFans implements Serializable {
    public int rank;
    public String nick;
    public String headImg;
    public String fansLevelImg;
    public int fansValue;
    public String nextLevelInfo;
}
