/*
 * Serializable data holder that PushManager fills from message JSON through fastjson; every field
 * defaults to "" so absent keys read as empty, except title, which stays null.
 */
package com.fenberen.push.base;

import java.io.Serializable;

public class PushMessage implements Serializable {

    public String msgId = "";  //消息id
    public String uid = "";
    public String nick = "";
    public String head = "";
    public String touId = "";
    public String msg = "";  //原消息内容，可能为""
    public String newMsg = "";  //新消息内容，可能为""
    public String ts = "";  //触发时间
    public String type = "";
    public String act = "";
    public String ts2 = "";
    public String source = "";
    public String isVip = "";
    public String title;
}
