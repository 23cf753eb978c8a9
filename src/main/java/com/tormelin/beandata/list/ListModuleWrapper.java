/*
 * Wraps one ListModuleData under module, null until set.
 */
package com.tormelin.beandata.list;

/**
 * ResponseObject of the book list action 9004.
 */
public class ListModuleWrapper {
    public ListModuleData module;
}
