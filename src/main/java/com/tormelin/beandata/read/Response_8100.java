/*
 * A list of ErrorType entries, each pairing an int id with a display name.
 */
package com.tormelin.beandata.read;

import java.io.Serializable;
import java.util.List;

/**
 * 阅读纠错类型 (action 8100): the kinds of error a reader can report.
 */
public class Response_8100 implements Serializable {
    public List<ErrorType> errorTypes;

    /**
     * Static nested and Serializable, so an entry can be created and passed on alone.
     */
    public static class ErrorType implements Serializable {
        public int id;
        public String errorTypeName;
    }
}
