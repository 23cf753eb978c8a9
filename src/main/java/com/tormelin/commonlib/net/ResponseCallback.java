/*
 * Marks a parser whose output is a BaseData wrapper; it adds nothing to Parser.
 */
package com.tormelin.commonlib.net;

import com.tormelin.apilib.parser.Parser;
import com.tormelin.beandata.base.BaseData;

public interface ResponseCallback<T> extends Parser<BaseData<T>> {

}
