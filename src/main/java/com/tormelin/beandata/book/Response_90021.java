/*
 * Holds one SimilarData under card, null until set.
 */
package com.tormelin.beandata.book;

/**
 * ResponseObject of the similar books action 90021.
 */
public class Response_90021 {
    public SimilarData card;
}
