/*
 * Base for a payment channel registered as an ARouter provider. Only pay must be implemented; the
 * other hooks default to doing nothing, checkChannel to false and getPayId to an empty string, so
 * a channel overrides only what it supports.
 */
package com.fenberen.pay.base;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public abstract class IPayInstance implements IProvider {

  @Override
  public void init (Context context) {

  }

  /**
   * 设置支付回调接口
   * @param callback payCallback
   */
  public void setPayCallback(IPayCallback callback){

  }

  /**
   * 当打开支付窗口时将结果由IPay接口进行回调
   * @param callback callback
   */
  public abstract void pay(Activity activity, String orderNumber, IPayCallback callback);

  /**
   * 当不是通过支付窗口打开支付时，采用此接口获取相关订单
   * @return false 不处理
   */
  public boolean checkChannel () {
    return false;
  }

  /**
   * 消费订单
   */
  public void orderConsume() {

  }

  public String getPayId () {
    // A channel without an id of its own reports an empty string.
    return "";
  }

  public void googlePay (Activity activity, String productId, String price, String merchandiseName, String guid, String lastBuyToken, IPayCallback callback) {

  }

  public void requestGetDynamicKey(IDynamicListener callback) {

  }
}
