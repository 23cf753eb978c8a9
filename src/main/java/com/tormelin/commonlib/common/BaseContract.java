package com.tormelin.commonlib.common;

/**
 * Marker for contract interfaces.
 */
public interface BaseContract
{
}
