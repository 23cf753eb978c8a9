/*
 * Only the question list, null until set; its entries are HotProblemRepInfo.
 */
package com.tormelin.beandata.message;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseObject of 41006 (frequent questions of the service chat).
 */
public class GetHostProblemResponse implements Serializable {
    public List<HotProblemRepInfo> problemList;
}
