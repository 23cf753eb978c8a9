/*
 * Plain holders nested as merchandise, channel lists, categories, channels and amount limits;
 * every list starts empty, so readers can iterate without null checks unless a field is replaced.
 */
package com.fenberen.pay.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay config (defaultconfig_v3.xml) as parsed by PayManager: merchandises, their channel
 * lists, categories and channels.
 */
public class PayConfigs {

    /**
     * These are inner (non-static) classes, so each instance needs an enclosing PayConfigs and is
     * created as configs.new Merchandise().
     */
    public class MerchandiseList {
        public List<Merchandise> mlMerchandises = new ArrayList<>();
    }

    public class Merchandise {
        public long Id;
        public String Name;
        public int Rate;
        /**
         * Declared as ArrayList, unlike the other lists, which are typed as List.
         */
        public ArrayList<ChannelList> mlChannelList = new ArrayList<>();
    }

    public class ChannelList {
        public List<Category> mlCategoryList = new ArrayList<>();
    }

    public class Category {
        public int Code;
        public String Name;
        public int EnableCoupon;
        public int ViewType;
        public int IconType;
        public List<Channel> Channels = new ArrayList<>();
    }

    public class Channel {
        public String Name;
        public String Descript;
        public int PayType;
        public int PayId;
        public int ViewType;
        public String WeixinItems;
        public List<String> MobileTypeList = new ArrayList<>();
        public List<AmountLimit> AmountLimits = new ArrayList<>();
    }

    public class AmountLimit {
        public String ItemId;
        /**
         * Both the item id and the limit value are kept as text.
         */
        public String Value;
    }
}
