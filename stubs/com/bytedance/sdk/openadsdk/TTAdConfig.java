/*
 * Stand-in for the Pangle (ByteDance) ad SDK com.bytedance.sdk.openadsdk, which is not served on Maven Central.
 * A plain local ad service: it "loads" an ad at once and shows a plain view, calling the listeners the way
 * the SDK does. No network. Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    public String appId;
    public String appName;
    public boolean debug;

    public static class Builder {
        private final TTAdConfig c = new TTAdConfig();

        public Builder appId(String appId) { c.appId = appId; return this; }
        public Builder useTextureView(boolean b) { return this; }
        public Builder appName(String appName) { c.appName = appName; return this; }
        public Builder titleBarTheme(int theme) { return this; }
        public Builder allowShowNotify(boolean b) { return this; }
        public Builder allowShowPageWhenScreenLock(boolean b) { return this; }
        public Builder debug(boolean b) { c.debug = b; return this; }
        public Builder directDownloadNetworkType(int... types) { return this; }
        public Builder supportMultiProcess(boolean b) { return this; }
        public TTAdConfig build() { return c; }
    }
}
