package com.tormelin.callback;

/**
 * Like ResultListener, but success delivers a ResponseData.
 */
public interface ResultHandler {
    /**
     * 成功输出
     * @param resultData 返回值
     */
    public void onSuccess(final ResponseData resultData);

    /**
     * 失败错误
     * @param errorCode 错误代码
     * @param defaultMsg 错误描述
     */
    public void onError(final int errorCode, final String defaultMsg);

}
