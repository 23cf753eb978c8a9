/*
 * Ad-read-mode settings from a response: default background and image for light and dark themes, a
 * description, ad page spacing, a charge item, footer links and ad unit ids.
 */
package com.tormelin.commonlib.net.response;

import java.io.Serializable;
import java.util.ArrayList;

public class Response_20002_AdReadMode implements Serializable {
    public String defaultBg;
    public String defaultBgDark;
    public String defaultImg;
    public String defaultImgDark;
    public String defaultDesc;
    public int showAdPageSpace;
    // 充值窗的相关描述文字
    public Response_20002_AmountNotEnough.Response_20002_FootLink chargeItem;
    // 给广告位配置的关联链接
    public ArrayList<Response_20002_AmountNotEnough.Response_20002_FootLink> footLinks;
    // 对应广告单元ID列表
    public ArrayList<Response_20002_AdUnitItem> unitIds;
}
