/*
 * tops starts as an empty list and simple as null, so check both to see which kind of row is
 * filled.
 */
package com.tormelin.beandata.fans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the fan ranking list: the top three or one fan.
 */
public class FansRankAdapterData implements Serializable {
    public List<com.tormelin.beandata.chapterreward.Response_40010.FansRankResponse> tops = new ArrayList<>();
    public com.tormelin.beandata.chapterreward.Response_40010.FansRankResponse simple;
}
