package com.tormelin.advertise;

public interface RewardAdListener {
    /***
     * 广告加载完成，创建成功时回调
     */
    void onReady();
    /***
     * 广告位停止展示时
     */
    void onClose();

    void onShow();

    void onSkip();

    void onVideoComplete();

    /**
     * Called once the reward is granted; the meaning of code is left to each SDK implementation.
     */
    void onReward(String logId, String pager, int code);

    /**
     * 当广告如发生错误，要返回错误信息
     *
     * @param code    错误码，只能为int类型。包括广告请求失败、广告位应用状态异常、广告位代码位异常等
     * @param message 对应错误码的描述信息
     */
    void onError(int code,String message);

}
