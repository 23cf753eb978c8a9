/*
 * List of pop-up entries; each holds an id, a type, an image or page URL chosen by that type, a
 * click link and begin and end time strings.
 */
package com.tormelin.beandata.pop;

import java.util.ArrayList;

public class Response_40034 {

    public ArrayList<PopInfo> popInfoList;//要弹出的内容列表

    /**
     * Inner, non-static class, so every PopInfo is tied to an enclosing Response_40034 instance.
     */
    public class PopInfo {

        public long id;//弹出内容的唯一标识
        public int type;//弹出内容的类型 1:图片,2:类型为2时,弹出网页
        public String imgSrc; //type=1时表示弹出的图片链接,type=2时表示弹出的网页链接
        public String href;//点击图片跳转的连接
        public String beginTime;//开始时间
        public String endTime;//结束时间
    }
}
