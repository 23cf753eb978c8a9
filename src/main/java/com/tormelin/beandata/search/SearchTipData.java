/*
 * Holds a list of search tip name strings.
 */
package com.tormelin.beandata.search;

import java.util.List;

public class SearchTipData {
    public List<String> names;
}
