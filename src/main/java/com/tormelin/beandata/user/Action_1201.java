/*
 * Serializable response model with one charge entry, a list of banners and a list of asset items.
 * The nested classes are static, so each can be created without an outer instance.
 */
package com.tormelin.beandata.user;

import java.io.Serializable;
import java.util.List;

public class Action_1201 implements Serializable {
    public ChargeItem chargeItem;
    public List<Banner> banners;
    public List<AssetItem> assetItems;

    public static class ChargeItem{
        public String title;
        public String subTitle;
        public boolean showNewPeople;
    }
    public static class Banner{
        public String img;
        public String title;
        public String url;
    }
    public static class AssetItem{
        public String text;
        public int num;
        public boolean isNew;
        public String url;
    }

}
