/*
 * Stand-in for the Pangle (ByteDance) ad SDK com.bytedance.sdk.openadsdk, which is not served on Maven Central.
 * A plain local ad service: it "loads" an ad at once and shows a plain view, calling the listeners the way
 * the SDK does. No network. Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId;
    int imgWidth, imgHeight;
    float expressWidth, expressHeight;
    int adCount = 1;
    String rewardName;
    int rewardAmount;
    String userId;
    String mediaExtra;

    public static class Builder {
        private final AdSlot s = new AdSlot();

        public Builder setCodeId(String codeId) { s.codeId = codeId; return this; }
        public Builder setSupportDeepLink(boolean b) { return this; }
        public Builder setImageAcceptedSize(int w, int h) { s.imgWidth = w; s.imgHeight = h; return this; }
        public Builder setExpressViewAcceptedSize(float w, float h) { s.expressWidth = w; s.expressHeight = h; return this; }
        public Builder setAdCount(int count) { s.adCount = count; return this; }
        public Builder setNativeAdType(int type) { return this; }
        public Builder setRewardName(String name) { s.rewardName = name; return this; }
        public Builder setRewardAmount(int amount) { s.rewardAmount = amount; return this; }
        public Builder setUserID(String userId) { s.userId = userId; return this; }
        public Builder setMediaExtra(String extra) { s.mediaExtra = extra; return this; }
        public Builder setOrientation(int orientation) { return this; }
        public AdSlot build() { return s; }
    }
}
