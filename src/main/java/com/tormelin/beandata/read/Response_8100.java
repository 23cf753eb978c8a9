package com.tormelin.beandata.read;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseObject of 8100 (the error types a reader can report).
 */
public class Response_8100 implements Serializable {
    public List<ErrorType> errorTypes;

    /**
     * One error type.
     */
    public static class ErrorType implements Serializable {
        public int id;
        public String errorTypeName;
    }
}
