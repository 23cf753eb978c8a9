/*
 * Loads and holds a payment configuration parsed from Base64-encoded XML, builds signed
 * order-creation requests, and reports purchase results to a server. The shared instance keeps the
 * parsed tree (merchandise, then channel lists, then categories, then channels) in
 * mMerchandiseList and categoryList. It also keeps the session key mLocalKey, which signs both the
 * dynamic-key request and each order. initCfg first parses the config cached in the app-private
 * file, then asks the server for a fresh one; a valid reply is written back to that file and
 * parsed again, replacing the tree. createOrder publishes its outcome through OrderObservable,
 * while the lookup methods walk whatever tree was parsed last.
 */
package com.fenberen.pay.base;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fenberen.pay.base.data.PayCreateOrderResult;
import com.fenberen.pay.base.data.PayHttpRespData;
import com.fenberen.pay.base.data.PayParameterData;
import com.fenberen.pay.base.data.SimDataPuller;
import com.tormelin.apilib.data.DataCallback;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.net.executor.NetExecutors;
import com.tormelin.commonlib.user.UserInfoManager;
import com.tormelin.commonlib.util.Base64Codec;
import com.tormelin.commonlib.util.KeyCodec;
import com.tormelin.commonlib.util.Md5Hasher;
import com.tormelin.commonlib.utils.DeviceInfoUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.utils.JsonUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PayManager {
    /**
     * Created lazily by getRandomKey and reused for every later key generation.
     */
    private Random mRandom;
    /**
     * Encrypted form of the session key, sent as a URL parameter. getRandomKey rebuilds it
     * whenever it or mLocalKey is empty.
     */
    private String mRandomKey = "";
    /**
     * Encoded session key set by getRandomKey and appended to the text hashed by
     * requestGetDynamicKey and createOrder. createOrder does not generate it, so
     * requestGetDynamicKey (for example via initCfg) must run first for orders to be signed with a
     * key.
     */
    private String mLocalKey = "";
    /**
     * Base64 text of the config as last read from the private file. Its hash is sent with each
     * dynamic-key request.
     */
    private String mCachedPayConfigContent = "";
    public double mParserVer = 2.0D;
    public int mSessionTime = 24;
    /**
     * Serves only as the outer instance needed to create the inner MerchandiseList.
     */
    PayConfigs mPayConfigs = null;
    public PayConfigs.MerchandiseList mMerchandiseList;
    /**
     * Flat view of categories. It is cleared for each ChannelList parsed, so after parsing it
     * holds only the kept categories of the last ChannelList.
     */
    public List<PayConfigs.Category> categoryList;
    /**
     * Action ID that starts both the signed string and the query header built in createOrder.
     */
    private static final int ORDER_CREATE_ACTION = 120006;
    private static final int ACTION_ID_GOOGLE_ORDER_RECORD = 1022;
    private String mUserId = "";
    private String mUserAccount = "";
    private static PayManager mPayManager;

    /**
     * Lazily creates the shared instance on the first call and returns that same object on later
     * calls.
     */
    public static PayManager getInstance() {
        if (mPayManager == null) {
            mPayManager = new PayManager();
        }
        return mPayManager;

    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }


    public void setUserAccount(String userAccount) {
        mUserAccount = userAccount;
    }

    /**
     * Starts with an empty merchandise list, so lookups made before any config is parsed return
     * null or an empty list.
     */
    public PayManager() {
        mPayConfigs = new PayConfigs();
        mMerchandiseList = mPayConfigs.new MerchandiseList();
        categoryList = new ArrayList<>();
    }

    /**
     * Sends the encrypted random key and a hash of the cached config to the server, then hands the
     * reply to decodeDynamicAppKey. The listener gets onSuccess or onFail from that result. It may
     * be null, as initCfg passes it.
     */
    public void requestGetDynamicKey(long merchantId, final IDynamicListener listener) {
        //请求密钥
        String randomKey = this.getRandomKey();
        Md5Hasher md5 = new Md5Hasher();
        // getRandomKey on the line above sets mLocalKey before this hash is taken. When no config
        // is cached, getConfigBase64Content supplies a fixed placeholder in place of the file
        // text.
        String md5Str = md5.hash(getConfigBase64Content() + mLocalKey);
        String strUrl = String.format(PayConstants.getDynamicKeyUrl(), merchantId, PayConstants.APP_ID, "3", PayConstants.VERSION, PayConstants.SESSION_ID, randomKey, md5Str);

        DataPuller.getInstance().pullData(strUrl, new DataCallback<String>() {
            @Override
            public void onPulled(String s, String strContent) {
                // An empty reply counts as success and keeps the current tree; see
                // decodeDynamicAppKey.
                boolean flag = decodeDynamicAppKey(strContent);
                if (listener != null) {
                    if (flag) {
                        listener.onSuccess();
                    } else {
                        listener.onFail();
                    }
                }
            }

            @Override
            public void onError(String s, int i) {
                if (listener != null) {
                    listener.onFail();
                }
            }
        }, new Parser<String>() {
            @Override
            public String analysis(byte[] bytes) {
                return new String(bytes);
            }

        });

    }

    /**
     * 缓存到文件
     */
    private void writeToFile(String data) {

        OutputStreamWriter out = null;
        try {
            out = new OutputStreamWriter(AppConfig.appContext.openFileOutput("defaultconfig_v3.xml", Context.MODE_PRIVATE));
            out.write(data);
            out.close();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes as UTF-8, falling back to the platform default charset only if UTF-8 is reported
     * unsupported.
     */
    private String getEnCodeString(byte[] buffer) {

        String strPayConfig = null;
        try {
            strPayConfig = new String(buffer, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            strPayConfig = new String(buffer);
        }

        return strPayConfig;
    }

    /**
     * 读取缓存文件
     */
    private String readFromFile(String fileName) {
        String pollData = null;
        FileInputStream fIn = null;
        try {
            fIn = AppConfig.appContext.openFileInput(fileName);

            if (null != fIn) {
                byte[] buffer = new byte[fIn.available()];
                fIn.read(buffer);
                fIn.close();
                pollData = getEnCodeString(buffer);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return pollData;
    }

    /**
     * The reply is split on "|". Exactly four fields with "1" first means field index 2 holds a
     * new Base64 XML config, which is saved to the file and parsed. Any other shape falls back to
     * the cached file. Returns true for an empty reply, and for a malformed reply when no cached
     * config exists, without touching the tree.
     */
    private boolean decodeDynamicAppKey(String strContent) {
        if (TextUtils.isEmpty(strContent)) {
            return true;
        }

        String strPayConfigContent = null;
        String strAppKey = null;

        if (TextUtils.isEmpty(strContent)) {
            strContent = readFromFile("defaultconfig_v3.xml");
            if (TextUtils.isEmpty(strContent)) {
                return false;
            }
            strPayConfigContent = strContent;
        } else {
            // Example: "1|a|QUJD|b" gives four fields, so "QUJD" is saved and decoded.
            // "0|a|QUJD|b" or "1|a|QUJD" fall back. String.split drops trailing empty fields, so
            // "1|a|QUJD|" yields three fields and also falls back.
            String[] pollData = strContent.split("\\|");
            if (pollData.length == 4 && pollData[0].equals("1")) {
                strAppKey = pollData[2];

                writeToFile(strAppKey);

                strPayConfigContent = pollData[2];

            } else {
                // On the first fallback the file text is loaded into mCachedPayConfigContent. On
                // later fallbacks the file is read again without updating that field.
                if (TextUtils.isEmpty(mCachedPayConfigContent)) {
                    mCachedPayConfigContent = readFromFile("defaultconfig_v3.xml");
                    if (TextUtils.isEmpty(mCachedPayConfigContent)) {
                        return true;
                    }
                    strPayConfigContent = mCachedPayConfigContent;
                } else {
                    strPayConfigContent = readFromFile("defaultconfig_v3.xml");
                }
            }
        }

        if (TextUtils.isEmpty(strPayConfigContent)) {
            return false;
        }
        // The decoded bytes become a String using the platform default charset before XML parsing.
        byte[] contentBytes = Base64Codec.decode(strPayConfigContent);

        String resultContent = new String(contentBytes);

        return decodeXMLConfig(resultContent);
    }

    /**
     * Rebuilds mMerchandiseList and categoryList from the XML text and returns true only when the
     * whole document is processed. Any exception, such as a non-numeric required attribute, is
     * caught and yields false. Because the merchandise list is cleared before the loops, a failure
     * leaves only the entries added before the failing element.
     */
    private boolean decodeXMLConfig(String strXmlContent) {

        boolean status = false;
        //工厂
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            //禁止DOCTYPE声明,防止解析外部实体
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            //解析器不支持该特性
        }
        String strAppPName = null;
        try {
            // Package name compared against the pair list for category code 14. If the lookup
            // throws it stays null, and then no pair matches.
            strAppPName = AppConfig.appContext.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(strXmlContent));
            //读取文档流
            Document document = builder.parse(is);
            Element rootEle = document.getDocumentElement();
            // getElementsByTagName returns matching descendants at any depth, not only direct
            // children, so nested elements with these tag names are also collected.
            NodeList merchandiseListNodeList = rootEle.getElementsByTagName("MerchandiseList");
            mMerchandiseList.mlMerchandises.clear();
            for (int lix = 0; lix < merchandiseListNodeList.getLength(); lix++) {

                Element nodeEle = (Element) merchandiseListNodeList.item(lix);
                NodeList merchandiseNodeList = nodeEle.getElementsByTagName("Merchandise");
                for (int merchandiseIndex = 0; merchandiseIndex < merchandiseNodeList.getLength(); merchandiseIndex++) {
                    PayConfigs.Merchandise merchandise = new PayConfigs().new Merchandise();
                    Element itemMerchandiseElement = (Element) merchandiseNodeList.item(merchandiseIndex);
                    merchandise.Name = itemMerchandiseElement.getAttribute("Name");
                    // Id is required. A missing or non-numeric value throws, which ends the whole
                    // parse with false.
                    merchandise.Id = Long.parseLong(itemMerchandiseElement.getAttribute("Id"));
                    if (itemMerchandiseElement.getAttribute("Rate") != null) {
                        if (!TextUtils.equals(itemMerchandiseElement.getAttribute("Rate"), "")) {
                            // Rate is parsed as a double and truncated, so "2.9" becomes 2.
                            merchandise.Rate = (int) Double.parseDouble(itemMerchandiseElement.getAttribute("Rate"));
                        }

                    }

                    NodeList channelListNodeList = itemMerchandiseElement.getElementsByTagName("ChannelList");
                    for (int channelListIndex = 0; channelListIndex < channelListNodeList.getLength(); channelListIndex++) {
                        PayConfigs.ChannelList channelList = new PayConfigs().new ChannelList();
                        Element itemChannelListElement = (Element) channelListNodeList.item(channelListIndex);
                        NodeList categoryListNodeList = itemChannelListElement.getElementsByTagName("Category");
                        // Cleared on every ChannelList, which is why categoryList reflects only
                        // the last one processed.
                        categoryList.clear();
                        for (int categoryIndex = 0; categoryIndex < categoryListNodeList.getLength(); categoryIndex++) {
                            Element itemCategoryElement = (Element) categoryListNodeList.item(categoryIndex);
                            // Kept separately from category.Code because category may be set to
                            // null below while the code is still needed.
                            int categoryCode = Integer.parseInt(itemCategoryElement.getAttribute("Code"));
                            PayConfigs.Category category = new PayConfigs().new Category();

                            category.Code = Integer.parseInt(itemCategoryElement.getAttribute("Code"));
                            if (itemCategoryElement.getAttribute("EnableCoupon") != null) {
                                if (!TextUtils.equals(itemCategoryElement.getAttribute("EnableCoupon"), "")) {
                                    category.EnableCoupon = Integer.parseInt(itemCategoryElement.getAttribute("EnableCoupon"));

                                }

                            }

                            category.Name = itemCategoryElement.getAttribute("Name");

                            if (itemCategoryElement.getAttribute("ViewType") != null) {
                                if (!TextUtils.equals(itemCategoryElement.getAttribute("ViewType"), "")) {
                                    category.ViewType = Integer.parseInt(itemCategoryElement.getAttribute("ViewType"));

                                }

                            }
                            if (itemCategoryElement.getAttribute("IconType") != null) {
                                if (!TextUtils.equals(itemCategoryElement.getAttribute("IconType"), "")) {
                                    category.IconType = Integer.parseInt(itemCategoryElement.getAttribute("IconType"));

                                }

                            }

                            NodeList channelNodeList = itemCategoryElement.getElementsByTagName("Channel");
                            for (int channelNodeIndex = 0; channelNodeIndex < channelNodeList.getLength(); channelNodeIndex++) {
                                PayConfigs.Channel channel = new PayConfigs().new Channel();
                                Element itemChannelElement = (Element) channelNodeList.item(channelNodeIndex);
                                channel.Name = itemChannelElement.getAttribute("Name");
                                channel.Descript = itemChannelElement.getAttribute("Descript");
                                // PayType, PayId and ViewType are required on every channel. A
                                // missing value throws and fails the parse.
                                channel.PayType = Integer.parseInt(itemChannelElement.getAttribute("PayType"));
                                channel.PayId = Integer.parseInt(itemChannelElement.getAttribute("PayId"));

                                channel.ViewType = Integer.parseInt(itemChannelElement.getAttribute("ViewType"));
                                String mobileList = itemChannelElement.getAttribute("MobileType");
                                if (!TextUtils.isEmpty(mobileList)) {
                                    // A comma list such as "a,b" adds the entries "a" and "b".
                                    channel.MobileTypeList.addAll(Arrays.asList(mobileList.split(",")));
                                }

                                if (itemChannelElement.getAttribute("WeixinItems") != null) {
                                    if (!TextUtils.equals(itemChannelElement.getAttribute("WeixinItems"), "")) {
                                        channel.WeixinItems = itemChannelElement.getAttribute("WeixinItems");
                                    }
                                }
                                category.Channels.add(channel);
                                //兼容处理 微信的
                                if (categoryCode == 14) {
                                    if (category.Channels != null) {
                                        if (category.Channels.size() > 0) {
                                            if (!TextUtils.isEmpty(category.Channels.get(0).WeixinItems)) {
                                                String[] items = category.Channels.get(0).WeixinItems.split("\\|");
                                                boolean isExistChannel = false;
                                                for (String iPayId : items) {
                                                    String[] pair = iPayId.split(",");
                                                    if (pair.length >= 2) {
                                                        if (pair[0].equalsIgnoreCase(strAppPName)) {
                                                            isExistChannel = true;
                                                            category.Channels.get(0).PayId = Integer.parseInt(pair[1]);
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!isExistChannel) {
                                                    category = null;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Dropped categories are added to neither the channel list nor
                            // categoryList.
                            if (category != null) {
                                channelList.mlCategoryList.add(category);
                                categoryList.add(category);
                            }


                        }


                        merchandise.mlChannelList.add(channelList);
                    }

                    mMerchandiseList.mlMerchandises.add(merchandise);

                }


            }
            // Reached only after every loop finishes without an exception.
            status = true;


        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;

    }

    /**
     * Loads the file text on first use. When nothing is cached it returns a fixed placeholder, so
     * the key request always hashes some config text.
     */
    private String getConfigBase64Content() {
        if (TextUtils.isEmpty(mCachedPayConfigContent)) {

            mCachedPayConfigContent = getCachedPayConfigContent();
        }

        if (TextUtils.isEmpty(mCachedPayConfigContent)) {
            return "xx-xx";
        }


        return mCachedPayConfigContent;
    }

    /**
     * Reads the file on every call; nothing is cached here.
     */
    public String getCachedPayConfigContent() {
        return readFromFile("defaultconfig_v3.xml");
    }

    /**
     * Returns the stored encrypted key unless it or mLocalKey is empty, in which case a new pair
     * is generated. Four characters of a random long are appended to the first 20 characters of
     * APP_KEY, giving a 24-character key. KeyCodec encodes that key into mLocalKey and then
     * encrypts mLocalKey into the returned value.
     */
    private String getRandomKey() {
        String str = "";
        String strRandomKey = mRandomKey;
        if (TextUtils.isEmpty(strRandomKey) || TextUtils.isEmpty(mLocalKey)) {
            if (null == mRandom) {
                mRandom = new SecureRandom();
            }
            String strRandomNum = String.valueOf(mRandom.nextLong());
            // Example: -8123456789012345678 yields "-812", because a sign character counts. Values
            // whose decimal form has at most four characters use the fixed fallback instead.
            if (strRandomNum.length() > 4) {
                str = strRandomNum.substring(0, 4);

            } else {
                str = "xxxx";

            }
            strRandomKey = PayConstants.APP_KEY.substring(0, 20) + str;
            mLocalKey = KeyCodec.encode(strRandomKey.getBytes());
            // If encryption throws, strRandomKey keeps the plain 24-character key, and that value
            // is stored and returned.
            try {
                String strPublic = KeyCodec.encode(KeyCodec.getPublicKey());
                System.err.println("公钥: \n\r" + strPublic);
                strRandomKey = KeyCodec.encode(KeyCodec.encrypt(mLocalKey.getBytes(), "e9fcb7f959934c422f6f178c608db9809a17d885f45d90351d2c1d4a5f27e83374bca21c36035208b2b24645bd72a3165449351e0e7d1783ab624b9c866ce583"));


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        mRandomKey = strRandomKey;
        return strRandomKey;
    }

    /**
     * Delegates with an empty extInfo and couponId.
     */
    public void createOrder(int shopItemType, int paymentId, int cryptoPayMode, String cryptoId, String cryptoTitle, String entryPoint) {
        createOrder(shopItemType, paymentId, cryptoPayMode, cryptoId, cryptoTitle, entryPoint, "", "");
    }

    public void createOrder(int shopItemType, int paymentId, int cryptoPayMode, String cryptoId, String cryptoTitle, String entryPoint, String extInfo, String couponId) {
        // The extInfo argument is passed as the next overload's entryPoint parameter and ends up
        // in the ExtInfo field.
        PayParameterData data = new PayParameterData(entryPoint, cryptoTitle, cryptoId, "", couponId);
        this.createOrder(shopItemType, paymentId, cryptoPayMode, extInfo, data);
    }

    /**
     * Builds two JSON maps, order fields and device fields, Base64-encodes each without line
     * breaks, and signs them with an MD5 hash. The hashed text concatenates the action id,
     * merchant id, app id, version, fixed codes, session id, both Base64 strings and mLocalKey, in
     * that order. Any change to that order or to those values changes the signature. The parsed
     * result, or null on any failure, is published through OrderObservable.
     */
    public void createOrder(int shopItemType, int paymentId, int cryptoPayMode, String entryPoint, PayParameterData payParameter) {
        Map<String, Object> mapData = new HashMap<String, Object>();


        // Only non-empty optional parameters are sent; absent ones are left out of the JSON rather
        // than sent empty.
        if (payParameter != null) {
            if (!TextUtils.isEmpty(payParameter.payConfigId)) {
                mapData.put("PayConfigId", payParameter.payConfigId);
            }
            if (!TextUtils.isEmpty(payParameter.payMoney)) {
                mapData.put("OrderMoney", payParameter.payMoney);
            }
            if (!TextUtils.isEmpty(payParameter.shopItemId)) {
                mapData.put("ShopItemId", payParameter.shopItemId);
            }
            if (!TextUtils.isEmpty(payParameter.couponId)) {
                mapData.put("CouponId", payParameter.couponId);
            }
            if (!TextUtils.isEmpty(payParameter.itemId)) {
                mapData.put("ItemId", payParameter.itemId);
            }
            if (!TextUtils.isEmpty(payParameter.UniqueGuid)) {
                mapData.put("UniqueGuid", payParameter.UniqueGuid);
            }
            if (!TextUtils.isEmpty(payParameter.AndroidIdForDeviceGUID)) {
                mapData.put("AndroidIdForDeviceGUID", payParameter.AndroidIdForDeviceGUID);
            }


        }
        mapData.put("SessionID", "");
        mapData.put("PayType", paymentId);
        mapData.put("PayId", cryptoPayMode);
        String strId = mUserId;
        // Falls back to the logged-in user from UserInfoManager when setUserId has not been
        // called. UserID stays as mUserId if no user info is available either.
        if (TextUtils.isEmpty(strId)) {

            UserInfoData userData = UserInfoManager.getInstance().getUserInfo();
            if (userData != null) {
                strId = String.valueOf(userData.userId);

            }
        }
        mapData.put("UserID", strId);
        mapData.put("UserName", mUserAccount);
        mapData.put("MerchandiseID", PayConstants.MERCHANDISE_ID);
        mapData.put("MerchandiseName", "阅币充值");
        // A fresh random UUID on every call, so each call submits a distinct order serial.
        mapData.put("CooperatorOrderSerial", UUID.randomUUID().toString());
        mapData.put("CardNumber", "");
        mapData.put("CardPassword", "");
        mapData.put("PhoneNumber", DeviceInfoUtils.getPhoneNumber(AppConfig.appContext));
        mapData.put("BankCode", 0);
        mapData.put("CheckPayPassword", 0);
        mapData.put("PayPassword", "");
        mapData.put("ReturnUrl", "");
        mapData.put("NotifyUrl", "");
        mapData.put("ExtInfo", entryPoint);
        mapData.put("IPAddress", 19216801);
        mapData.put("Remark", "");
        mapData.put("PackageId", "");
        mapData.put("Core", 2);
        String strParam = JsonUtils.toJson(mapData).toString();
        Map<String, Object> mapDeviceInfo = new HashMap<String, Object>();
        mapDeviceInfo.put("ScreenWidth", DisplayUtils.getScreenWidth());
        mapDeviceInfo.put("ScreenHeight", DisplayUtils.getScreenHeight());
        mapDeviceInfo.put("IMEI", DeviceInfoUtils.getDeviceId3());
        mapDeviceInfo.put("LocalLanguage", DeviceInfoUtils.getCountryCode());
        mapDeviceInfo.put("PhoneModel", DeviceInfoUtils.getModel().replace(" ", ""));
        mapDeviceInfo.put("SDKVersion", DeviceInfoUtils.getSdkVersion());
        mapDeviceInfo.put("ReleaseVersion", DeviceInfoUtils.getReleaseVersion());
        mapDeviceInfo.put("ServerId", 0);
        String strDeviceInfo = JsonUtils.toJson(mapDeviceInfo).toString();
        String base64Param = Base64.encodeToString(strParam.getBytes(), Base64.NO_WRAP);
        String base64Device = Base64.encodeToString(strDeviceInfo.getBytes(), Base64.NO_WRAP);
        long ver = PayConstants.MERCHANT_ID;
        long appid = PayConstants.APP_ID;
        String strVer = PayConstants.VERSION;
        String language = "4";
        String sessionId = PayConstants.SESSION_ID;
        Md5Hasher md5 = new Md5Hasher();
        String strWaitEncode = ORDER_CREATE_ACTION + "" + ver + appid + strVer + language + "11" + "00" + sessionId + base64Param + base64Device + mLocalKey;

        // The hash covers the Base64 text before replaceMd5Data substitutes characters for the
        // query string.
        String strSign = md5.hash(strWaitEncode);
        String strHeader = "ActionID=" + ORDER_CREATE_ACTION + "&MerchantID=" + PayConstants.MERCHANT_ID + "&AppID=" + PayConstants.APP_ID + "&Ver=" + PayConstants.VERSION + "&OsType=4&Format=1&ReturnFormat=1&SignType=1&HasCompress=0&IPAddress=0&SessionID=" + PayConstants.SESSION_ID + "&Sign=" + strSign;
        // Characters are substituted only after signing, so the query carries the altered Base64
        // while the signature matches the original text.
        String strTail = "Content=" + replaceMd5Data(base64Param) + "&" + "DeviceInfo=" + replaceMd5Data(base64Device);
        final String strUrl = strHeader + "&" + strTail + "&showjson=1";


        String url = PayConstants.getPayCommonRequestUrl() + strUrl;
        Log.e("pay", "=====pay===url=" + url);
        DataPuller.getInstance().pullData(url, new DataCallback<String>() {
            @Override
            public void onPulled(String s, String content) {
                // An empty body, a StatusCode other than 1, a missing or empty ResponseObject, and
                // network errors all publish null. Observers must treat null as failure. On
                // success only the first result element is published.
                if (TextUtils.isEmpty(content)) {
                    OrderObservable.getInstance().notifyData(null);
                } else {
                    PayHttpRespData data = JSON.parseObject(content, PayHttpRespData.class);
                    if (data.StatusCode != 1 || data.ResponseObject == null || data.ResponseObject.isEmpty()) {
                        OrderObservable.getInstance().notifyData(null);
                    } else {
                        PayCreateOrderResult orderResult = data.ResponseObject.get(0);

                        OrderObservable.getInstance().notifyData(orderResult);
                    }
                }
            }

            @Override
            public void onError(String s, int i) {
                OrderObservable.getInstance().notifyData(null);
            }
        }, new Parser<String>() {
            @Override
            public String analysis(byte[] bytes) {
                return new String(bytes);
            }

        });
    }


    /**
     * Finds the first category whose Code equals cryptoPayMode within the configured merchandise,
     * then picks a channel from it. An index from 1 to size-1 selects that channel directly.
     * Otherwise a single channel is returned as is, or else the first channel whose ViewType is
     * not 4, or else channel 0. Example: ViewTypes [4,2,3] with index 0 gives the ViewType 2
     * channel, while index 2 gives the third. Returns null when no category matches.
     */
    public PayConfigs.Channel getPayChannelItemByPayCodeType(int cryptoPayMode, int index) {
        PayConfigs.Channel channel = null;
        ArrayList<PayConfigs.ChannelList> channelList = getCategoryListByMerchandiseId(PayConstants.MERCHANDISE_ID);
        for (PayConfigs.ChannelList itemList : channelList) {
            if (itemList.mlCategoryList == null) continue;

            for (PayConfigs.Category itemCategory : itemList.mlCategoryList) {
                if (itemCategory.Code == cryptoPayMode) {
                    if (itemCategory.Channels == null) continue;

                    // Index 0 never selects directly; it falls through to the ViewType rule below.
                    if (index > 0 && index < itemCategory.Channels.size()) {
                        return itemCategory.Channels.get(index);
                    }

                    if (itemCategory.Channels.size() == 1) {
                        return itemCategory.Channels.get(0);
                    }


                    for (PayConfigs.Channel itemChannel : itemCategory.Channels) {
                        if (itemChannel.ViewType == 4) {
                            continue;
                        }
                        channel = itemChannel;
                        break;


                    }
                    if (channel == null) {
                        channel = itemCategory.Channels.get(0);
                    }
                    return channel;
                }
            }
        }


        return null;
    }

    /**
     * Returns the merchandise's own list rather than a copy, so callers that modify it change the
     * parsed tree. Returns a new empty list when no merchandise matches.
     */
    public ArrayList<PayConfigs.ChannelList> getCategoryListByMerchandiseId(long merchandiseId) {
        PayConfigs.Merchandise itemMerchandise = getMerchandiseById(merchandiseId);
        if (itemMerchandise == null)
            return new ArrayList<>();

        return itemMerchandise.mlChannelList;
    }

    /**
     * Linear search that returns the first merchandise whose Id matches, or null.
     */
    public PayConfigs.Merchandise getMerchandiseById(long merchandiseId) {
        if (mMerchandiseList.mlMerchandises.isEmpty()) return null;
        PayConfigs.Merchandise itemMerchandise = null;
        for (PayConfigs.Merchandise item : mMerchandiseList.mlMerchandises) {
            if (item.Id == merchandiseId) {
                itemMerchandise = item;
                break;
            }
        }
        return itemMerchandise;
    }

    /**
     * Sends the signed order data and coupon id under action 1022 with no callback or parser, so
     * the outcome is not observed.
     */
    public static void commitGoogleOrderRecord(String signedOrder, String couponId) {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("PayInfo", signedOrder);
        urlBuilder.putParam("couponId", couponId);
        String tempUrl = urlBuilder.buildUrlWithAction(ACTION_ID_GOOGLE_ORDER_RECORD);
        DataPuller.getInstance().pullData(tempUrl, null, null);
    }


    /**
     * Reports a completed purchase by requesting strUrl with the order id, purchase data and
     * signature appended as query parameters. A background task retries until the body equals
     * "success", ignoring case. The callback receives success, failed(-1, "") or cancel on the
     * main thread. An empty strUrl returns without invoking the callback.
     */
    public static void commitToBuyServer(String strUrl, String extraInfo, String orderId, String googleData, String signature, IPayCallback iPayCallback) {
        if (TextUtils.isEmpty(strUrl)) {
            Log.e("google", "===================jumpUrl is NULL=");
            return;
        }

        final StringBuilder sb = new StringBuilder(strUrl);
        // A "?" is added only when the URL has none, so the parameters start the query string in
        // that case.
        if (!strUrl.contains("?")) {
            sb.append("?");
        }
        sb.append("OrderId=").append(orderId)
                .append("&GoogleData=").append(googleData)
                .append("&Signature=").append(signature);
        final String url = sb.toString();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void[] params) {
                int count = 0;
                // Up to four attempts with 800 ms pauses between them. Failures raise count to 1,
                // 2, 3, and after the fourth failure count is 4, which is greater than 3, so the
                // task returns false after about 2.4 s of waiting.
                while (true) {
                    final String ret = SimDataPuller.getString(url);
                    if ("success".equalsIgnoreCase(ret)) {
                        break;
                    }

                    count += 1;
                    if (count > 3) {
                        return false;
                    }
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag, and the loop continues to the next attempt.
                        Thread.currentThread().interrupt();
                    }
                }

                return true;
            }

            @Override
            protected void onCancelled(Boolean aBoolean) {
                super.onCancelled(aBoolean);
                if (iPayCallback != null) {
                    iPayCallback.cancel();
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    if (iPayCallback != null) {
                        iPayCallback.success();
                    }
                } else {
                    if (iPayCallback != null) {
                        iPayCallback.failed(-1, "");
                    }
                }
            }

        }.executeOnExecutor(NetExecutors.getExecutor());
    }

    /**
     * Maps Base64 characters that have meaning in a query string: "ab+/=" becomes "ab~@$".
     */
    private String replaceMd5Data(String sourceWord) {
        sourceWord = sourceWord.replace("+", "~");
        sourceWord = sourceWord.replace("/", "@");
        sourceWord = sourceWord.replace("=", "$");
        return sourceWord;
    }

    /**
     * Parses the cached config synchronously so lookups work at once, then starts the asynchronous
     * key request that may replace it. The parse result is not checked here.
     */
    public void initCfg() {
        mCachedPayConfigContent = getCachedPayConfigContent();
        if (!TextUtils.isEmpty(mCachedPayConfigContent)) {
            decodeXMLConfig(new String(Base64Codec.decode(mCachedPayConfigContent)));
        }
        requestGetDynamicKey(PayConstants.MERCHANT_ID, null);
    }
}
