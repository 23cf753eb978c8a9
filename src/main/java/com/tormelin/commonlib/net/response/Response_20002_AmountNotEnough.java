/*
 * Content for the insufficient-balance purchase dialog: charge link, descriptions and tips, book
 * info, charge amount and footer links. Response_20002_FootLink is a title and link pair, also
 * used by Response_20002_AdReadMode.
 */
package com.tormelin.commonlib.net.response;

import java.io.Serializable;
import java.util.ArrayList;

public class Response_20002_AmountNotEnough implements Serializable {
    /**
     * 跳转输入密码MM支付
     */
    public String chargeUrl;

    /**
     * 体验版的阅读webview对应的url
     */
    public String chargeDesc;
    public String chargeTip;
    public String chargeTip2;
    public String charageMoneyTip;
    public String fewLines;	//购买书籍中的书籍信息

    /**
     * 充值金额
     */
    public int chargeMoney;

    public String charageMoreMoneyText;

    /**
     * 给广告位配置的关联链接
     */
    public ArrayList<Response_20002_FootLink> footLinks;

    /**
     * 购买章节弹窗的底部链接, 接口返回的是不是key
     */
    public static class Response_20002_FootLink implements Serializable {
        // 关联链接的标题文字
        public String title;
        // 关联链接的地址
        public String linkUrl;
    }
}
