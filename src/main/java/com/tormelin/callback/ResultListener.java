package com.tormelin.callback;

/**
 * Callback that reports either a ResultData or an error code with a message.
 */
public interface ResultListener {
    /**
     * 成功输出
     * @param resultData 返回值
     */
    public void onSuccess(final ResultData resultData);

    /**
     * 失败错误
     * @param errorCode 错误代码
     * @param defaultMsg 错误描述
     */
    public void onError(final int errorCode, final String defaultMsg);

}
