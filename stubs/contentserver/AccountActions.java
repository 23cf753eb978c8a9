/*
 * Serves account, welfare and chat actions from one session. registerOn binds each id on the
 * ContentServer. The JSON actions run through handle, which switches on the id and wraps each
 * result with ok or fail (StatusCode 10000 or 10001, ResponseObject a list of zero or one object),
 * while 3011 and 41000 answer in NdWriter frames. Signing in swaps the current User, and that
 * account's credits, signed days, purse and bought chapters go with it; the credit, exchange and
 * gift logs, rewarded tasks, lottery weeks and welfare state stay with this object. handle(3901)
 * needs registerOn first, since the welfare page reads the stored server.
 */
package contentserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the content server's account and welfare actions (part of ContentServer): sign-in with a password (6010) or a
 * phone and its code (50025, 50035), the user (1001), profile, password and phone binding (30011,
 * 605, 50013, 50014), the daily sign-in that counts (3503, 6001, 6002), tasks, credits, the credit
 * log, the shop and exchanges (3504-3516), the lottery (40048, 3512) and the gift money log
 * (10005), Mine's assets (1201), the new-user welfare (3901-3907) and the customer-service chat (3011 returns
 * the service's messages and the user's own, 41000 takes text or a picture). One user session, kept in memory.
 */
public class AccountActions {
    public static final int OK = 10000;
    private static final String PWD_KEY = "n7=7=7d";
    private static final int[] DAY_GAIN = {5, 10, 15, 20, 25, 30, 0};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class User {
        long userId;
        String account;
        String pwd;
        String nickName;
        String phone;
        String email;
        int sex;
        /** The account's coins and gift money (money, giftMoney), which PurchaseActions charges. */
        JSONObject purse = new JSONObject();
        /** The account's own sign-in days, credits and bought chapters (ids). */
        final Set<LocalDate> signedDays = new HashSet<>();
        int credits;
        final Set<String> bought = new LinkedHashSet<>();
    }

    private final Map<String, User> accounts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<Integer> rewardedTasks = new HashSet<>();
    /** Days on which the user watched a reward video to its end (report 3500 "stopwatchvideo"). */
    private final Set<LocalDate> videoDays = new HashSet<>();
    private final List<JSONObject> creditLog = new ArrayList<>();
    private final List<JSONObject> exchanges = new ArrayList<>();
    private final List<JSONObject> giftLog = new ArrayList<>();
    private final Set<LocalDate> lotteryWeeks = new HashSet<>();
    private final Random random = new Random();
    private User user;
    private String pendingBindPhone;
    private int adRewardsLeft = 3;
    private String sendName = "";
    private String sendAddress = "";
    private String sendPhone = "";
    private LocalDate today;
    private final JSONObject catalogue;
    private LocalDate firstDay;
    private boolean newUserGiftTaken;
    private boolean carouselOpen = true;
    private final Set<Integer> welfareTasksDone = new HashSet<>();

    /**
     * @param catalogue the shipped data set: its user is the device account the app starts with,
     *                  its books and categories fill the new-user welfare page; a second account
     *                  "reader" with password "123456" can sign in
     */
    public AccountActions(JSONObject catalogue) {
        this.catalogue = catalogue;
        JSONObject device = catalogue.getJSONObject("user");
        user = newUser(device.getString("account"), "", device.getLongValue("userId"));
        user.nickName = device.getString("nickName");
        user.sex = device.getIntValue("sex");
        user.purse = device;
        accounts.put(user.account, user);
        User reader = newUser("reader", "123456", 10002);
        reader.nickName = "Reader";
        accounts.put(reader.account, reader);
    }

    private static final int[] ACTIONS = {1001, 6010, 50025, 50035, 50013, 50014, 605, 30011, 3503, 6001, 6002,
            3504, 3505, 3506, 3507, 3508, 3509, 3512, 3513, 3516, 40048, 10005, 3901, 3902, 3903, 3904, 3905, 3907, 3500, 1201};

    /** Registers these actions on the server (replacing its plain 1001). */
    public void registerOn(ContentServer server) {
        this.server = server;
        for (int id : ACTIONS) {
            server.register(id, r -> new ContentServer.Reply(200, "application/json; charset=utf-8",
                    JSON.toJSONBytes(handle(r.actionId, r.params))));
        }
        server.register(3011, r -> ContentServer.Reply.binary(syncMessages()));
        server.register(41000, r -> ContentServer.Reply.binary(sendMessage(r.params)));
        for (int id : new int[]{41005, 41006, 41007, 41008, 41009}) {
            server.register(id, r -> new ContentServer.Reply(200, "application/json; charset=utf-8",
                    JSON.toJSONBytes(chat(r.actionId, r.params))));
        }
    }

    // ---------------------------------------------------------------- customer-service chat

    /** The customer-service account of the official conversation (MsgUtils.systemUid). */
    public static final long SERVICE_UID = 37535164L;
    private final List<JSONObject> pendingMessages = new ArrayList<>();
    private final List<String> received = new ArrayList<>();
    private final List<byte[]> pictures = new ArrayList<>();
    private ContentServer server;
    private long nextMsgId = 1;

    private final List<JSONObject> ratings = new ArrayList<>();

    /** The user's ratings of the service (41009), oldest first. */
    public List<JSONObject> ratings() {
        return ratings;
    }

    /** Messages the user has sent, oldest first. */
    public List<String> receivedMessages() {
        return received;
    }

    /** A picture the user sent (41000's Image field), served under /pictures/{n}.jpg. */
    public synchronized byte[] picture(int n) {
        return n >= 1 && n <= pictures.size() ? pictures.get(n - 1) : null;
    }

    private synchronized byte[] sendMessage(Map<String, String> params) {
        String text = params.get("Message");
        String image = params.get("Image");
        if (isEmpty(text) && !isEmpty(image)) {
            pictures.add(java.util.Base64.getDecoder().decode(image));
            String url = server.getBaseUrl() + "pictures/" + pictures.size() + ".jpg";
            text = "<root><MessageType>1</MessageType><Content></Content><Picture>" + url
                    + "</Picture><BigPicture>" + url + "</BigPicture></root>";
        }
        if (isEmpty(text)) {
            return NdWriter.response(10001, 41000, "Empty message", null);
        }
        received.add(text);
        LocalDateTime now = LocalDateTime.of(today(), java.time.LocalTime.now());
        long ts2 = System.currentTimeMillis();
        // the user's own message: kept in the conversation, so the next 3011 returns it
        JSONObject own = new JSONObject();
        own.put("msgid", nextMsgId++);
        own.put("from", user.userId);
        own.put("msg", text);
        own.put("ts", now.format(TIME));
        own.put("ts2", ts2);
        pendingMessages.add(own);
        JSONObject reply = new JSONObject();
        reply.put("msgid", nextMsgId++);
        reply.put("msg", (isEmpty(image) ? "We have your message \"" + text + "\"" : "We have your picture") + " and will answer soon.");
        reply.put("ts", now.format(TIME));
        reply.put("ts2", ts2 + 1);
        pendingMessages.add(reply);
        NdWriter body = new NdWriter().writeInt(1).beginFrame()
                .writeString(now.format(TIME)).writeLong(ts2).writeInt(0)
                .endFrame();
        return NdWriter.response(OK, 41000, "", body);
    }

    /** Customer service writes to the user (a message body as the app reads it, plain or {@code <root>} tags). */
    public synchronized void postMessage(String msg) {
        JSONObject m = new JSONObject();
        m.put("msgid", nextMsgId++);
        m.put("msg", msg);
        m.put("ts", LocalDateTime.of(today(), java.time.LocalTime.now()).format(TIME));
        m.put("ts2", System.currentTimeMillis());
        pendingMessages.add(m);
    }

    /** 3011: the messages waiting for this user, each sent once. */
    private synchronized byte[] syncMessages() {
        NdWriter body = new NdWriter().writeInt(1).beginFrame().writeInt(pendingMessages.size());
        for (JSONObject m : pendingMessages) {
            body.beginFrame()
                    // uid is the conversation (the service's); touid the other side
                    .writeLong(m.getLongValue("msgid")).writeLong(SERVICE_UID)
                    .writeString(m.containsKey("from") ? user.nickName : "Service").writeString("")
                    .writeLong(m.containsKey("from") ? SERVICE_UID : user.userId).writeString(m.getString("msg")).writeString(m.getString("ts"))
                    .writeInt(0).writeString("").writeLong(m.getLongValue("ts2")).writeInt(0).writeInt(0)
                    .endFrame();
        }
        body.endFrame();
        pendingMessages.clear();
        return NdWriter.response(OK, 3011, "", body);
    }

    private synchronized JSONObject chat(int actionId, Map<String, String> params) {
        switch (actionId) {
            case 41005: {
                JSONObject r = new JSONObject();
                JSONArray problems = new JSONArray();
                for (String name : new String[]{"Recharge", "Sign-in", "Reading"}) {
                    JSONObject p = new JSONObject();
                    p.put("name", name);
                    p.put("isRedNotice", false);
                    problems.add(p);
                }
                r.put("problemList", problems);
                return ok(actionId, r);
            }
            case 41006: {
                JSONObject r = new JSONObject();
                r.put("word", "Hello, how can we help?");
                r.put("isOnCustomerService", false); // no agent here: the answers are automatic, so the greeting shows
                r.put("ts", LocalDateTime.of(today(), java.time.LocalTime.now()).format(TIME));
                r.put("ts2", System.currentTimeMillis());
                return ok(actionId, r);
            }
            case 41009: {
                // the user's rating of the service: kept
                JSONObject note = new JSONObject();
                note.put("type", toInt(params.get("type"), 0));
                note.put("tagStr", params.get("tagStr"));
                note.put("remark", params.get("remark"));
                ratings.add(note);
                return ok(actionId, null);
            }
            default:
                // 41007 vote, 41008 unblock: taken
                return ok(actionId, null);
        }
    }

    private User newUser(String account, String pwd, long id) {
        User u = new User();
        u.userId = id;
        u.account = account;
        u.pwd = pwd;
        u.nickName = account;
        return u;
    }

    /** Tests move the server's calendar to check what counts per day. */
    public void setToday(LocalDate day) {
        today = day;
    }

    public LocalDate today() {
        return today != null ? today : LocalDate.now();
    }

    /** The code the stand-in "sent" by SMS to this phone. */
    public String smsCodeFor(String phone) {
        return smsCodes.get(phone);
    }

    public int credits() {
        return user.credits;
    }

    public boolean newUserGiftTaken() {
        return newUserGiftTaken;
    }

    public long userId() {
        return user.userId;
    }

    /**
     * @return the JSON envelope (BaseData) for the action, or null when the action is not one of
     * these
     */
    public synchronized JSONObject handle(int actionId, Map<String, String> params) {
        switch (actionId) {
            case 1001:
                return ok(actionId, userJson());
            case 6010: {
                User u = accounts.get(lower(params.get("Account")));
                if (u == null || !encryptHex(u.pwd).equalsIgnoreCase(String.valueOf(params.get("pwd")))) {
                    return fail(actionId, "Wrong account or password");
                }
                user = u;
                return ok(actionId, userJson());
            }
            case 50025: {
                String phone = params.get("Phone");
                if (isEmpty(phone)) {
                    return fail(actionId, "Enter the phone number");
                }
                smsCodes.put(phone, String.valueOf(1000 + random.nextInt(9000)));
                return ok(actionId, null);
            }
            case 50035: {
                String phone = params.get("Phone");
                String code = smsCodes.get(phone);
                if (code == null || !code.equals(params.get("SMSCode"))) {
                    return fail(actionId, "Wrong code");
                }
                smsCodes.remove(phone);
                User u = findByPhone(phone);
                if (u == null) {
                    u = newUser("p" + phone, "", 20000 + accounts.size());
                    u.phone = phone;
                    accounts.put(u.account, u);
                }
                user = u;
                return ok(actionId, userJson());
            }
            case 50013: {
                String phone = params.get("Phone");
                if (isEmpty(phone)) {
                    return fail(actionId, "Enter the phone number");
                }
                pendingBindPhone = phone;
                smsCodes.put(phone, String.valueOf(1000 + random.nextInt(9000)));
                return ok(actionId, null);
            }
            case 50014: {
                String code = pendingBindPhone == null ? null : smsCodes.get(pendingBindPhone);
                if (code == null || !code.equals(params.get("smsCode"))) {
                    return fail(actionId, "Wrong code");
                }
                user.phone = pendingBindPhone;
                smsCodes.remove(pendingBindPhone);
                pendingBindPhone = null;
                JSONObject r = ok(actionId, null);
                r.put("Description", "Phone bound");
                return r;
            }
            case 605: {
                String old = params.get("oldpwd");
                if (!isEmpty(user.pwd) && (old == null || !encryptHex(user.pwd).equalsIgnoreCase(old))) {
                    return fail(actionId, "Wrong password");
                }
                user.pwd = decryptHex(params.get("Pwd"));
                accounts.put(user.account, user);
                return ok(actionId, null);
            }
            case 30011: {
                if (params.containsKey("nkname")) {
                    user.nickName = params.get("nkname");
                }
                if (params.containsKey("sexy")) {
                    user.sex = toInt(params.get("sexy"), user.sex);
                }
                if (params.containsKey("Email")) {
                    user.email = params.get("Email");
                }
                return ok(actionId, null);
            }
            case 3500: // event reports; a watched reward video finishes today's video task
                if ("stopwatchvideo".equals(params.get("action"))) {
                    videoDays.add(today());
                }
                return ok(actionId, null);
            case 3503:
                return ok(actionId, signIn3503());
            case 6001:
                return ok(actionId, signIn6001());
            case 6002:
                return ok(actionId, week6002());
            case 3504: {
                JSONObject r = new JSONObject();
                JSONArray items = shopItems();
                r.put("allPageCount", 1);
                r.put("items", toInt(params.get("pi"), 1) <= 1 ? items : new JSONArray());
                return ok(actionId, r);
            }
            case 3505: {
                int taskId = toInt(params.get("taskId"), -1);
                JSONObject task = findTask(taskId);
                if (task == null || !task.getBooleanValue("hasFinished") || rewardedTasks.contains(taskId)) {
                    return fail(actionId, "The task has no reward to take");
                }
                rewardedTasks.add(taskId);
                int gain = 20;
                addCredits(gain, task.getString("name"));
                JSONObject r = new JSONObject();
                r.put("jiFen", gain);
                JSONObject env = ok(actionId, r);
                env.put("Description", "+" + gain);
                return env;
            }
            case 3506: {
                JSONObject r = new JSONObject();
                r.put("logItems", page(exchanges, params));
                return ok(actionId, r);
            }
            case 3507: {
                JSONObject r = new JSONObject();
                int add = 0;
                int consume = 0;
                for (JSONObject log : creditLog) {
                    int n = log.getIntValue("gainNum");
                    if (n > 0) {
                        add += n;
                    } else {
                        consume -= n;
                    }
                }
                r.put("sumAdd", add);
                r.put("sumConsume", consume);
                r.put("allPageCount", 1);
                r.put("logItems", page(creditLog, params));
                return ok(actionId, r);
            }
            case 3508: {
                JSONObject item = findShopItem(toInt(params.get("ShopItemId"), -1));
                if (item == null) {
                    return fail(actionId, "No such item");
                }
                int need = item.getIntValue("needJiFen");
                if (user.credits < need) {
                    JSONObject env = fail(actionId, "Not enough credits");
                    env.put("StatusCode", 10014); // the status the app reads as not enough credits
                    return env;
                }
                addCredits(-need, "Exchange: " + item.getString("name"));
                JSONObject record = new JSONObject();
                String time = LocalDateTime.of(today(), java.time.LocalTime.now()).format(TIME);
                record.put("name", item.getString("name"));
                record.put("imgUrl", item.getString("imgUrl"));
                record.put("remark", (item.getIntValue("type") != 1 ? "Sent to " + sendAddress + " on " : "Exchanged on ") + time);
                JSONObject highLight = new JSONObject();
                highLight.put("lIGHTS", time);
                JSONArray highLights = new JSONArray();
                highLights.add(highLight);
                record.put("remarkHighLight", highLights);
                record.put("btnText", "");
                record.put("btnUrl", "");
                exchanges.add(0, record);
                JSONObject env = ok(actionId, new JSONObject());
                env.put("Description", "Exchanged");
                return env;
            }
            case 3509: {
                if (adRewardsLeft <= 0) {
                    return fail(actionId, "No more rewards today");
                }
                adRewardsLeft--;
                addCredits(10, "Video reward");
                JSONObject r = new JSONObject();
                r.put("resultState", OK);
                return ok(actionId, r);
            }
            case 3512:
                return lottery3512(actionId);
            case 3513: {
                if (isEmpty(params.get("SendName")) || isEmpty(params.get("SendAddress")) || isEmpty(params.get("SendPhone"))) {
                    return fail(actionId, "Fill in the address");
                }
                sendName = params.get("SendName");
                sendAddress = params.get("SendAddress");
                sendPhone = params.get("SendPhone");
                JSONObject r = new JSONObject();
                r.put("resultState", OK);
                return ok(actionId, r);
            }
            case 3516: {
                JSONObject r = new JSONObject();
                r.put("sendName", sendName);
                r.put("sendAddress", sendAddress);
                r.put("sendPhone", sendPhone);
                return ok(actionId, r);
            }
            case 40048: {
                JSONObject r = new JSONObject();
                r.put("canLottery", canLottery());
                r.put("lotteryed", lotteryWeeks.contains(weekStart()));
                r.put("awardLog", "");
                JSONArray items = new JSONArray();
                for (int i = 1; i <= 6; i++) {
                    JSONObject it = new JSONObject();
                    it.put("lotteryId", i);
                    it.put("imgSrc", "");
                    items.add(it);
                }
                r.put("items", items);
                return ok(actionId, r);
            }
            case 10005: {
                JSONObject r = new JSONObject();
                r.put("total", purse().getIntValue("giftMoney"));
                r.put("gifts", new JSONArray(new ArrayList<Object>(giftLog)));
                return ok(actionId, r);
            }
            case 1201: {
                // Mine's assets, in the order MyFragment reads them: coins, gift money, credits
                JSONObject r = new JSONObject();
                JSONArray assets = new JSONArray();
                assets.add(asset("Coins", purse().getIntValue("money")));
                assets.add(asset("Gift money", purse().getIntValue("giftMoney")));
                assets.add(asset("Credits", user.credits));
                r.put("assetItems", assets);
                r.put("banners", new JSONArray());
                return ok(actionId, r);
            }
            case 3901:
                return ok(actionId, newWelfare());
            case 3902: {
                if (newUserGiftTaken) {
                    return fail(actionId, "The gift has been taken");
                }
                newUserGiftTaken = true;
                purse().put("money", purse().getIntValue("money") + NEW_USER_GIFT);
                JSONObject r = new JSONObject();
                r.put("isGet", true);
                r.put("surplusTime", 0);
                r.put("surplusTimeStr", "");
                r.put("surplusTitle", "");
                JSONObject env = ok(actionId, r);
                env.put("Description", "+" + NEW_USER_GIFT + " coins");
                return env;
            }
            case 3903: {
                int day = toInt(params.get("TaskId"), -1);
                if (day != welfareDay() || welfareTasksDone.contains(day)) {
                    return fail(actionId, "Nothing to take today");
                }
                welfareTasksDone.add(day);
                addCredits(DAY_TASK_GAIN, "New-user task, day " + day);
                JSONObject r = new JSONObject();
                r.put("dayTaskContent", dayTask(day));
                JSONObject env = ok(actionId, r);
                env.put("Description", "+" + DAY_TASK_GAIN);
                return env;
            }
            case 3904:
                carouselOpen = !carouselOpen;
                return ok(actionId, null);
            case 3905: {
                JSONObject r = new JSONObject();
                r.put("isShow", welfareDay() <= 7 && (!newUserGiftTaken || welfareTasksDone.size() < 7));
                return ok(actionId, r);
            }
            case 3907: {
                int day = welfareDay();
                JSONObject r = new JSONObject();
                r.put("isShow", toInt(params.get("ChapterIndex"), 0) >= 1 && day <= 7 && !welfareTasksDone.contains(day));
                r.put("title", "Reading reward");
                r.put("subTitle", "+" + DAY_TASK_GAIN + " credits for today's reading");
                r.put("btnName", "Take");
                r.put("ndAction", "");
                r.put("taskId", day);
                r.put("imgUrl", "");
                return ok(actionId, r);
            }
            default:
                return null;
        }
    }

    private static JSONObject asset(String text, int num) {
        JSONObject a = new JSONObject();
        a.put("text", text);
        a.put("num", num);
        a.put("isNew", false);
        a.put("url", "");
        return a;
    }

    // ---------------------------------------------------------------- new-user welfare

    private static final int NEW_USER_GIFT = 100;
    private static final int DAY_TASK_GAIN = 20;

    /** Day of the new user's first week, 1 on the first request. */
    private int welfareDay() {
        if (firstDay == null) {
            firstDay = today();
        }
        return (int) (today().toEpochDay() - firstDay.toEpochDay()) + 1;
    }

    private JSONObject dayTask(int day) {
        int todayNo = welfareDay();
        boolean done = welfareTasksDone.contains(day);
        JSONObject t = new JSONObject();
        t.put("id", day);
        t.put("showType", day == todayNo && !done ? 2 : 1);
        t.put("isToday", day == todayNo);
        t.put("dayLabel", "Day " + day);
        t.put("dayTitle", "Day " + day);
        t.put("daySubTitle", "+" + DAY_TASK_GAIN + " credits");
        t.put("taskTitle", "Read one chapter");
        t.put("taskToComplete", done ? "" : "Read one chapter");
        t.put("btnName", done ? "Taken" : day == todayNo ? "Take" : day < todayNo ? "Missed" : "Soon");
        t.put("linkUrl", "");
        t.put("endTip", "");
        t.put("welfareInfoList", new JSONArray());
        return t;
    }

    private JSONObject welfareInfo(String title, String remark, String dayRemark) {
        JSONObject w = new JSONObject();
        w.put("title", title);
        w.put("remark", remark);
        w.put("dayRemark", dayRemark);
        w.put("btnName", "OK");
        w.put("imgUrl", "");
        w.put("imgUrlTop", "");
        w.put("detailImgUrl", "");
        return w;
    }

    private JSONObject newWelfare() {
        int todayNo = welfareDay();
        JSONObject r = new JSONObject();
        r.put("ruleUrl", "");
        JSONObject first = new JSONObject();
        first.put("title", "New-user gift");
        first.put("giftName", NEW_USER_GIFT + " coins");
        first.put("greetings", "");
        first.put("getBtnName", newUserGiftTaken ? "Taken" : "Take");
        first.put("isGet", newUserGiftTaken);
        long left = Math.max(0, 7 - todayNo) * 24L * 3600L;
        first.put("surplusTime", left);
        first.put("surplusTimeStr", (left / 3600 / 24) + " days");
        first.put("surplusTitle", "Left");
        r.put("noviceFirstInfo", first);
        JSONObject second = new JSONObject();
        second.put("title", "Seven-day tasks");
        second.put("subTitle", "Read each day, take credits");
        second.put("endTip", "");
        JSONObject carousel = new JSONObject();
        carousel.put("title", "Coming next");
        carousel.put("isOpen", carouselOpen);
        JSONArray trailers = new JSONArray();
        JSONObject trailer = new JSONObject();
        trailer.put("trailerTitle", "Tomorrow");
        trailer.put("trailerRemark", "+" + DAY_TASK_GAIN + " credits");
        trailers.add(trailer);
        carousel.put("trailerRemarkInfo", trailers);
        second.put("dayTaskCarouselInfo", carousel);
        JSONArray days = new JSONArray();
        for (int d = 1; d <= 7; d++) {
            days.add(dayTask(d));
        }
        second.put("dayTaskContentInfo", days);
        // what the programme gives, each with its detail pop
        JSONArray rewards = new JSONArray();
        rewards.add(welfareInfo("New-user gift", NEW_USER_GIFT + " coins", "Day 1"));
        rewards.add(welfareInfo("Daily reading", "+" + DAY_TASK_GAIN + " credits a day", "Days 1 to 7"));
        second.put("welfareInfoList", rewards);
        r.put("noviceSecondInfo", second);
        JSONObject third = new JSONObject();
        third.put("title", "Books for you");
        JSONArray books = new JSONArray();
        for (Object o : catalogue.getJSONArray("books")) {
            JSONObject b = (JSONObject) o;
            JSONObject info = new JSONObject();
            info.put("bookId", b.getIntValue("bookId"));
            info.put("bookName", b.getString("name"));
            info.put("authorName", b.getString("author"));
            info.put("introduce", b.getString("intro"));
            info.put("cid", b.getIntValue("category"));
            info.put("cName", categoryName(b.getString("category")));
            info.put("fullStat", b.getBooleanValue("isFull") ? "Finished" : "Ongoing");
            info.put("sumCount", b.getString("wordCount"));
            info.put("imgLocalSrc", server.cover(b));
            info.put("isInBookShelf", server.shelf.contains(b.getString("bookId")));
            info.put("readUrl", "ndaction:readonline(bookid=" + b.getString("bookId") + ")");
            books.add(info);
        }
        third.put("bookInfo", books);
        JSONObject category = new JSONObject();
        category.put("title", "Categories");
        category.put("subTitle", "");
        category.put("moreUrl", "ndaction:tobookstore()");
        JSONArray categories = new JSONArray();
        for (Object o : catalogue.getJSONArray("categories")) {
            JSONObject c = (JSONObject) o;
            JSONObject item = new JSONObject();
            item.put("cid", c.getString("id"));
            item.put("cName", c.getString("name"));
            item.put("cType", 0);
            item.put("bookNum", "");
            item.put("categoryUrl", "ndaction:tobooklist(id=" + c.getString("id") + "&type=1)");
            categories.add(item);
        }
        category.put("categoryInfoList", categories);
        third.put("categoryInfo", category);
        r.put("noviceThirdInfo", third);
        return r;
    }

    private String categoryName(String id) {
        for (Object o : catalogue.getJSONArray("categories")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return ((JSONObject) o).getString("name");
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- sign-in

    private LocalDate weekStart() {
        return today().with(DayOfWeek.MONDAY);
    }

    /** Signs today in once; true when this call did it. */
    private boolean signToday() {
        if (user.signedDays.contains(today())) {
            return false;
        }
        user.signedDays.add(today());
        int gain = DAY_GAIN[today().getDayOfWeek().getValue() - 1];
        addCredits(gain, "Daily sign-in");
        return true;
    }

    /** Days signed in a row up to today. */
    private int signDays() {
        int n = 0;
        LocalDate d = today();
        while (user.signedDays.contains(d)) {
            n++;
            d = d.minusDays(1);
        }
        return n;
    }

    private boolean canLottery() {
        return signDays() >= 7 && !lotteryWeeks.contains(weekStart());
    }

    private JSONObject signIn3503() {
        boolean signedNow = signToday();
        JSONObject r = new JSONObject();
        r.put("resultState", OK);
        r.put("nick", user.nickName);
        r.put("headUrl", "");
        r.put("myJiFen", user.credits);
        r.put("signDays", signDays());
        JSONArray dateInfos = new JSONArray();
        JSONArray dayGain = new JSONArray();
        for (int i = 0; i < 7; i++) {
            LocalDate d = weekStart().plusDays(i);
            JSONObject info = new JSONObject();
            info.put("date", d.getMonthValue() + "." + d.getDayOfMonth());
            info.put("stat", user.signedDays.contains(d) ? 1 : 0);
            info.put("jiFenNum", DAY_GAIN[i]);
            info.put("isToday", d.equals(today()));
            info.put("hasLottery", lotteryWeeks.contains(weekStart()));
            dateInfos.add(info);
            dayGain.add(DAY_GAIN[i]);
        }
        r.put("dateInfos", dateInfos);
        r.put("dayGain", dayGain);
        if (signedNow) {
            JSONObject signInfo = new JSONObject();
            signInfo.put("gain", DAY_GAIN[today().getDayOfWeek().getValue() - 1]);
            signInfo.put("exGain", 10);
            signInfo.put("remainAdTime", adRewardsLeft);
            r.put("signInfo", signInfo);
        }
        r.put("taskItems", tasks());
        r.put("baseTaskItems", new JSONArray());
        JSONArray shop = shopItems();
        r.put("shopItems", shop);
        r.put("banners", new JSONArray());
        r.put("games", new JSONArray());
        return r;
    }

    private JSONObject signIn6001() {
        boolean signedNow = signToday();
        JSONObject r = new JSONObject();
        r.put("isSign", true);
        r.put("msg", signedNow ? "Signed in: +" + DAY_GAIN[today().getDayOfWeek().getValue() - 1] : "Already signed in today");
        r.put("extGainGift", 0);
        r.put("extGainJiFen", 0);
        r.put("extGainMoney", 0);
        return r;
    }

    private JSONObject week6002() {
        JSONObject r = new JSONObject();
        r.put("hasSigned", user.signedDays.contains(today()));
        JSONArray items = new JSONArray();
        for (int i = 0; i < 7; i++) {
            LocalDate d = weekStart().plusDays(i);
            JSONObject it = new JSONObject();
            it.put("title", d.getMonthValue() + "." + d.getDayOfMonth());
            it.put("isToday", d.equals(today()));
            it.put("hasSigned", user.signedDays.contains(d));
            it.put("signStatus", user.signedDays.contains(d));
            it.put("gainJiFen", DAY_GAIN[i]);
            items.add(it);
        }
        r.put("items", items);
        return r;
    }

    private JSONObject lottery3512(int actionId) {
        if (!canLottery()) {
            return fail(actionId, "Sign in seven days in a row to draw");
        }
        lotteryWeeks.add(weekStart());
        int id = 1 + random.nextInt(6);
        int gain = id * 10;
        JSONObject r = new JSONObject();
        if (id % 2 == 0) {
            // even prizes are gift money, the others credits
            purse().put("giftMoney", purse().getIntValue("giftMoney") + gain);
            JSONObject gift = new JSONObject();
            gift.put("source", "Lottery");
            gift.put("num", gain);
            gift.put("gainTime", LocalDateTime.of(today(), java.time.LocalTime.now()).format(TIME));
            gift.put("endTime", LocalDateTime.of(today().plusDays(30), java.time.LocalTime.now()).format(TIME));
            giftLog.add(0, gift);
            r.put("type", 2);
        } else {
            addCredits(gain, "Lottery");
            r.put("type", 1);
        }
        r.put("id", id);
        r.put("rewardString", "+" + gain);
        r.put("imgUrl", "");
        JSONObject env = ok(actionId, r);
        env.put("Description", "+" + gain);
        return env;
    }

    // ---------------------------------------------------------------- tasks and shop

    private JSONArray tasks() {
        JSONArray tasks = new JSONArray();
        JSONObject sign = task(1, "Sign in today", user.signedDays.contains(today()));
        tasks.add(sign);
        JSONObject read = task(2, "Read a chapter", false);
        read.put("link", "ndaction:tobookstore()");
        tasks.add(read);
        JSONObject video = task(3, "Watch a video", videoDays.contains(today()));
        video.put("link", "ndaction:requestadvertise(advertise=3|3|945000001)");
        tasks.add(video);
        return tasks;
    }

    private JSONObject task(int id, String name, boolean finished) {
        JSONObject t = new JSONObject();
        t.put("id", id);
        t.put("name", name);
        t.put("imgUrl", "");
        t.put("description", "+20");
        t.put("progress", finished ? "1/1" : "0/1");
        t.put("link", "");
        t.put("hasFinished", finished);
        t.put("hasGetReward", rewardedTasks.contains(id));
        return t;
    }

    private JSONObject findTask(int id) {
        for (Object o : tasks()) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONArray shopItems() {
        JSONArray items = new JSONArray();
        items.add(shopItem(1, "Reading coupon", 30, 1));
        items.add(shopItem(2, "Bookmark set", 100, 0));
        items.add(shopItem(3, "Month card", 300, 1));
        return items;
    }

    /** @param type 1 for virtual goods (JiFenShopItem.isVirtual), others are sent to the address */
    private JSONObject shopItem(int id, String name, int need, int type) {
        JSONObject it = new JSONObject();
        it.put("id", id);
        it.put("name", name);
        it.put("imgUrl", "");
        it.put("description", name);
        it.put("needJiFen", need);
        it.put("volume", 99);
        it.put("type", type);
        return it;
    }

    private JSONObject findShopItem(int id) {
        for (Object o : shopItems()) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private void addCredits(int gain, String title) {
        user.credits += gain;
        JSONObject log = new JSONObject();
        log.put("logTitle", title);
        log.put("dateTimeStr", LocalDateTime.of(today(), java.time.LocalTime.now()).format(TIME));
        log.put("gainNum", gain);
        creditLog.add(0, log);
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject userJson() {
        JSONObject u = new JSONObject();
        u.put("userId", user.userId);
        u.put("account", user.account);
        u.put("nickName", user.nickName);
        u.put("phone", user.phone);
        u.put("eMail", user.email);
        u.put("sex", user.sex);
        u.put("money", purse().getIntValue("money"));
        u.put("giftMoney", purse().getIntValue("giftMoney"));
        u.put("signIn", user.signedDays.contains(today()));
        u.put("hasRealName", user.phone != null);
        u.put("isAutoAccount", isEmpty(user.pwd));
        u.put("userHeadImg", "");
        // the Mine tab's VIP entry (the catalogue user's)
        u.put("vip", catalogue.getJSONObject("user").getJSONObject("vip"));
        return u;
    }

    /** The logged-in account's balance (the device account's is the catalogue's user), the one PurchaseActions charges. */
    JSONObject purse() {
        return user.purse;
    }

    /** The logged-in account's bought chapters (ids), which ContentServer and PurchaseActions mark and read. */
    Set<String> bought() {
        return user.bought;
    }

    private User findByPhone(String phone) {
        for (User u : accounts.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private static JSONArray page(List<JSONObject> list, Map<String, String> params) {
        int pi = Math.max(1, toInt(params.get("pi"), 1));
        int ps = Math.max(1, toInt(params.get("ps"), 20));
        JSONArray out = new JSONArray();
        for (int i = (pi - 1) * ps; i < Math.min(list.size(), pi * ps); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    public static JSONObject ok(int actionId, Object responseObject) {
        JSONObject env = new JSONObject();
        env.put("ActionId", actionId);
        env.put("StatusCode", OK);
        env.put("Description", "");
        JSONArray list = new JSONArray();
        if (responseObject != null) {
            list.add(responseObject);
        }
        env.put("ResponseObject", list);
        return env;
    }

    public static JSONObject fail(int actionId, String description) {
        JSONObject env = ok(actionId, null);
        env.put("StatusCode", 10001);
        env.put("Description", description);
        return env;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    /** The app sends passwords as hex of 3DES with the account key (CryptoHelper). */
    static String encryptHex(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.ENCRYPT_MODE, key());
            StringBuilder sb = new StringBuilder();
            for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decryptHex(String hex) {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, key());
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec key() {
        byte[] key = new byte[24];
        byte[] k = PWD_KEY.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(k, 0, key, 0, Math.min(k.length, key.length));
        return new SecretKeySpec(key, "DESede");
    }
}
