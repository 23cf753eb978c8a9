/*
 * Holds a single shared route path constant for analytics.
 */
package com.tormelin;

public class AnalyticsPaths {
    public static final String ANALYTICS_PATH = "/appsflyer/analytics";
}
