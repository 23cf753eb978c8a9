package com.fenberen.pay.base.data;

import java.io.Serializable;

/**
 * Order creation response; public field names match the server JSON keys, including their
 * capitalisation.
 */
public class PayCreateOrderResult implements Serializable {

    //创建订单错误信息
    public String ErrorMessage;

    //执行类型：1 谷歌支付插件；2 支付宝支付入口
    public int ExecType;

    //接收端
    public String Receiver;

    //具体的支付信息（一般是 jsonobject）
    public String Parameter;

    //订单号ID（支付结果查询）
    public String orderId = "";

    //包名
    public String PackageName;

    public int UserID;

    //判重标识
    public String Message;

    //跳转连接
    public String JumpUrl;
}
