/*
 * Package-private interface that extends BaseContract and adds no members.
 */
package com.tormelin.commonlib.common;

interface CommonContract extends BaseContract
{
}
