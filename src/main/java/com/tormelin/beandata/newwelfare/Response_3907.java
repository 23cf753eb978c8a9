/*
 * Serializable prompt data: a show flag, title, subtitle, button name, action string, task id and
 * image URL.
 */
package com.tormelin.beandata.newwelfare;

import java.io.Serializable;

public class Response_3907 implements Serializable {

    public boolean isShow;
    public String title;
    public String subTitle;
    public String btnName;
    public String ndAction;
    public int taskId;
    public String imgUrl;

}
