package com.fenberen.pay.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the pay server (PayConstants.PAY_BASE_URL + /paysdk.ashx), run on 127.0.0.1 on the
 * host: it answers the dynamic key request with its pay config (one merchandise with the Alipay,
 * Google Play, WeChat and web channels) and creates orders (ActionID 120006). Orders are only
 * recorded: none is ever paid here.
 */
public class PayServerStandIn implements HttpHandler {

    private final long merchandiseId;
    private HttpServer server;
    private final List<Map<String, Object>> orders = new ArrayList<>();

    public PayServerStandIn(long merchandiseId) {
        this.merchandiseId = merchandiseId;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/paysdk.ashx", this);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public synchronized List<Map<String, Object>> getOrders() {
        return new ArrayList<>(orders);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        String body;
        if (params.containsKey("DynamicAppKey")) {
            body = "1|" + params.get("MerchantID") + "|"
                    + Base64.getEncoder().encodeToString(config().getBytes(StandardCharsets.UTF_8)) + "|0";
        } else if ("120006".equals(params.get("ActionID"))) {
            body = createOrder(params);
        } else {
            body = "{\"StatusCode\":0,\"Description\":\"unknown action\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String config() {
        return "<PayConfig><MerchandiseList>"
                + "<Merchandise Name=\"coins\" Id=\"" + merchandiseId + "\" Rate=\"100\"><ChannelList>"
                + category(3, "Alipay", 2, 301)
                + category(12, "Google Play", 1, 1201)
                + category(14, "WeChat", 7, 1401)
                + category(15, "Web", 15, 1501)
                + "</ChannelList></Merchandise>"
                + "</MerchandiseList></PayConfig>";
    }

    private static String category(int code, String name, int payType, int payId) {
        return "<Category Code=\"" + code + "\" Name=\"" + name + "\" ViewType=\"0\" EnableCoupon=\"1\">"
                + "<Channel Name=\"" + name + "\" Descript=\"\" PayType=\"" + payType + "\" PayId=\"" + payId
                + "\" ViewType=\"0\"/></Category>";
    }

    /**
     * The order's channel pay type is its exec type (2 Alipay, 7 WeChat, 1 Google Play); the
     * order is stored unpaid. A WeChat order's Parameter is the WeChat pay request
     * (WechatPayInfo's JSON) for the WeChat app, which never reports it paid here.
     */
    private synchronized String createOrder(Map<String, String> params) {
        JSONObject content;
        try {
            String base64 = params.get("Content").replace("~", "+").replace("@", "/").replace("$", "=");
            content = JSON.parseObject(new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return "{\"StatusCode\":0,\"Description\":\"bad content\"}";
        }
        String orderId = "T" + (orders.size() + 1);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", orderId);
        order.put("UserID", content.getString("UserID"));
        order.put("PayType", content.getIntValue("PayType"));
        order.put("OrderMoney", content.getString("OrderMoney"));
        order.put("ItemId", content.getString("ItemId"));
        order.put("CouponId", content.getString("CouponId"));
        order.put("paid", false);
        orders.add(order);

        JSONObject result = new JSONObject();
        result.put("ExecType", content.getIntValue("PayType"));
        result.put("orderId", orderId);
        result.put("Parameter", content.getIntValue("PayType") == 7 ? wechatPayRequest(orderId)
                : "orderId=" + orderId + "&money=" + content.getString("OrderMoney"));
        JSONObject reply = new JSONObject();
        reply.put("StatusCode", 1);
        List<JSONObject> list = new ArrayList<>();
        list.add(result);
        reply.put("ResponseObject", list);
        return reply.toJSONString();
    }

    /** WeChat's pay request for the order (WechatPayInfo), signed with an MD5 over its fields. */
    private String wechatPayRequest(String orderId) {
        JSONObject info = new JSONObject(true);
        info.put("orderNumber", orderId);
        info.put("appId", "wx" + merchandiseId);
        info.put("partnerId", String.valueOf(merchandiseId));
        info.put("prePayId", "wx_prepay_" + orderId);
        info.put("Package", "Sign=WXPay");
        info.put("nonceStr", Long.toHexString(System.nanoTime()));
        info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        try {
            info.put("sign", String.format("%032X", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5")
                    .digest(info.toJSONString().getBytes(StandardCharsets.UTF_8)))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return info.toJSONString();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (Exception ignored) {
            }
        }
        return map;
    }
}
