/*
 * Wraps one SearchData under module, null until set.
 */
package com.tormelin.beandata.search;

/**
 * ResponseObject of the search action 9014.
 */
public class SearchModuleWrapper {
    public SearchData module;
}
