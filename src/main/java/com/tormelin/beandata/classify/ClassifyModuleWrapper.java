/*
 * Here module is a list of ClassifyData, null until set.
 */
package com.tormelin.beandata.classify;

import java.util.List;

/**
 * ResponseObject of the categories action 9009.
 */
public class ClassifyModuleWrapper {
    public List<ClassifyData> module;
}
