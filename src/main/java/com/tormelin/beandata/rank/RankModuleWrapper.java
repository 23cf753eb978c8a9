/*
 * Here module is a list of RankData, null until set.
 */
package com.tormelin.beandata.rank;

import java.util.List;

/**
 * ResponseObject of the ranks action 90081: one entry per rank list.
 */
public class RankModuleWrapper {
    public List<RankData> module;
}
