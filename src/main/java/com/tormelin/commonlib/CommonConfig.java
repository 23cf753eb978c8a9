/*
 * One static flag, false unless code switches it at run time.
 */
package com.tormelin.commonlib;

/**
 * Build switches shared by the modules; debug shows test-only states such as every day of the
 * sign-in week as signable.
 */
public class CommonConfig {
    public static boolean debug = false;
}
