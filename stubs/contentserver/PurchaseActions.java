package contentserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The content server's purchase, VIP and record actions (part of the content-server stand-in).
 * <p>
 * It charges the logged-in account's coin balance (AccountActions' purse: money and giftMoney) the
 * catalogue's chapter prices ("coin"), records what was bought and answers "not enough" (10011)
 * when the balance is short; nothing is unlocked without being paid for. Install with
 * {@code PurchaseActions.install(server)}.
 * <ul>
 * <li>20018 paywall info, 20002 buy one chapter (binary BuyResponse), 20011 buy the whole book
 * (binary), 20004 what a batch costs, 40079/40080/40081 batch buy options, price and download,
 * 20006 auto-buy books, 200181 subscription detail; 1033 a chapter unlocked by the paywall's reward video;</li>
 * <li>3703 recharge amounts, 1030 sign cards (paid through the pay server, never here);</li>
 * <li>33001 VIP page, 33002/33003 VIP book welfare and its claim, 10301 VIP info;</li>
 * <li>1004 purchase records (binary), 40017 reward records;</li>
 * <li>500371 the coupons usable for a charge item, 500372 the coupons by state.</li>
 * </ul>
 */
public class PurchaseActions {

    public static final int NOT_ENOUGH = 10011;
    static final String REWARD_VIDEO_ID = "945000001";
    private static final String REWARD_TITLE = "Watch a video to read it free";

    private final ContentServer server;
    private final JSONObject user;
    private final List<JSONObject> buyRecords = new ArrayList<>();
    private final List<JSONObject> rewardLogs = new ArrayList<>();
    private final Set<String> autoBuyBooks = new LinkedHashSet<>();
    private final Set<String> claimedBooks = new LinkedHashSet<>();
    private final List<JSONObject> coupons = new ArrayList<>();
    private String vipEndDate = "";

    PurchaseActions(ContentServer server) {
        this.server = server;
        this.user = server.getCatalogue().getJSONObject("user");
    }

    public static PurchaseActions install(ContentServer server) {
        PurchaseActions p = new PurchaseActions(server);
        server.register(20018, p::paywall);
        server.register(20002, p::buyChapter);
        server.register(1033, p::adReward);
        server.register(20011, p::buyFullBook);
        server.register(20004, p::batchBuy);
        server.register(40079, p::batchOptions);
        server.register(40080, p::batchPrice);
        server.register(40081, p::batchDownload);
        server.register(20006, p::autoBuyBooks);
        server.register(200181, p::subscriptionDetail);
        server.register(33001, p::vipPage);
        server.register(33002, p::vipBooks);
        server.register(33003, p::claimVipBook);
        server.register(10301, p::vipInfo);
        server.register(3703, p::chargeItems);
        server.register(1030, p::signCards);
        server.register(1004, p::buyList);
        server.register(40017, p::rewardLogs);
        server.register(500371, p::couponOptions);
        server.register(500372, p::couponPage);
        return p;
    }

    // ---- balance ----

    public synchronized int getMoney() {
        return server.accounts.purse().getIntValue("money");
    }

    public synchronized void setMoney(int money) {
        server.accounts.purse().put("money", money);
    }

    private int giftMoney() {
        return server.accounts.purse().getIntValue("giftMoney");
    }

    public synchronized boolean isBought(String chapterId) {
        return server.accounts.bought().contains(chapterId);
    }

    private static int price(JSONObject chapter) {
        return chapter.getIntValue("coin");
    }

    private boolean isOpen(JSONObject chapter) {
        return price(chapter) <= 0 || server.accounts.bought().contains(chapter.getString("id"));
    }

    /** Charges the chapters not bought yet; false (and nothing charged) when the balance is short. */
    private synchronized boolean charge(JSONObject book, List<JSONObject> chapters) {
        int total = 0;
        for (JSONObject c : chapters) {
            total += isOpen(c) ? 0 : price(c);
        }
        if (total > getMoney()) {
            return false;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        for (JSONObject c : chapters) {
            if (isOpen(c)) {
                continue;
            }
            server.addBoughtChapter(c.getLongValue("id"));
            JSONObject record = new JSONObject(true);
            record.put("bookId", book.getString("bookId"));
            record.put("bookName", book.getString("name"));
            record.put("chapterName", c.getString("name"));
            record.put("price", price(c));
            record.put("time", time);
            record.put("index", book.getJSONArray("chapters").indexOf(c));
            buyRecords.add(0, record);
        }
        setMoney(getMoney() - total);
        return true;
    }

    private int need(List<JSONObject> chapters) {
        int total = 0;
        for (JSONObject c : chapters) {
            total += isOpen(c) ? 0 : price(c);
        }
        return total;
    }

    private String zipUrl(JSONObject book, JSONObject chapter) {
        return server.getBaseUrl() + "chapters/" + book.getString("bookId") + "/" + chapter.getString("id") + ".zip";
    }

    private static String preview(JSONObject chapter) {
        String text = chapter.getString("text");
        return chapter.getString("name") + "\n" + (text == null ? "" : text.substring(0, Math.min(60, text.length())));
    }

    private List<JSONObject> chaptersFrom(JSONObject book, String chapterId, int count) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = book.getJSONArray("chapters");
        boolean started = chapterId == null;
        for (int i = 0; i < all.size() && (count < 0 || list.size() < count); i++) {
            JSONObject c = all.getJSONObject(i);
            started |= c.getString("id").equals(chapterId);
            if (started) {
                list.add(c);
            }
        }
        return list;
    }

    private JSONObject amountNotEnough(JSONObject chapter, int need) {
        JSONObject o = new JSONObject(true);
        o.put("fewLines", preview(chapter));
        o.put("chargeMoney", Math.max(0, need - getMoney()));
        o.put("chargeUrl", "ndaction:rechargecoin( )");
        // the paywall's button text; with none the button carries no action
        o.put("chargeDesc", "Recharge " + Math.max(0, need - getMoney()) + " coins and read");
        return o;
    }

    // ---- chapters ----

    /** 20018, JSON Action_20018_Response: price, balance and (when open) the download url. */
    ContentServer.Reply paywall(ContentServer.Request r) {
        JSONObject book = server.findBook(r.get("BookId"));
        JSONObject chapter = ContentServer.findChapter(book, r.get("ChapterId"));
        if (chapter == null) {
            return ContentServer.Reply.error(r.actionId, 10001, "chapter not found");
        }
        synchronized (this) {
            int need = isOpen(chapter) ? 0 : price(chapter);
            JSONObject o = new JSONObject(true);
            o.put("money", getMoney());
            o.put("giftMoney", giftMoney());
            o.put("hasBought", server.accounts.bought().contains(chapter.getString("id")));
            o.put("need", need);
            o.put("isMoneyEnough", need <= getMoney());
            o.put("status", 0);
            o.put("locktype", 0);
            o.put("prompt", "");
            o.put("downloadUrl", need == 0 ? zipUrl(book, chapter) : "");
            o.put("forAmountNotEnough", amountNotEnough(chapter, need));
            if (need > 0) {
                o.put("admob", rewardVideo());
            }
            // batch buying from here (the app adds "all the rest" itself)
            JSONArray batches = new JSONArray();
            JSONObject ten = new JSONObject(true);
            ten.put("name", "Next 10 chapters");
            ten.put("value", "10");
            ten.put("discount", "0");
            batches.add(ten);
            o.put("pandaMulityWMLInfoList", batches);
            return ContentServer.Reply.json(r.actionId, o);
        }
    }

    /** The paywall's "watch a video" offer: one reward video of the ad SDK (sdk 3, type 3). */
    private static JSONObject rewardVideo() {
        JSONObject unit = new JSONObject(true);
        unit.put("AdId", REWARD_VIDEO_ID);
        unit.put("adsdkType", 3);
        unit.put("adType", 3);
        JSONObject o = new JSONObject(true);
        o.put("title", REWARD_TITLE);
        o.put("quantity", 1);
        JSONArray units = new JSONArray();
        units.add(unit);
        o.put("AdInfos", units);
        return o;
    }

    /** 1033, JSON Response_1033: the reward video watched (AdmobID) unlocks the chapter, no coins taken. */
    ContentServer.Reply adReward(ContentServer.Request r) {
        JSONObject chapter = ContentServer.findChapter(server.findBook(r.get("BookId")), r.get("ChapterId"));
        if (chapter == null || !REWARD_VIDEO_ID.equals(r.get("AdmobID"))) {
            return ContentServer.Reply.error(r.actionId, 10001, "no reward");
        }
        synchronized (this) {
            server.addBoughtChapter(chapter.getLongValue("id"));
        }
        JSONObject o = new JSONObject(true);
        o.put("rewardType", "1");
        o.put("rewardChapterIds", chapter.getString("id"));
        return ContentServer.Reply.json(r.actionId, o);
    }

    /** 20002, binary BuyResponse: buys the chapter when the balance covers it, else 10011. */
    ContentServer.Reply buyChapter(ContentServer.Request r) {
        JSONObject book = server.findBook(r.get("BookId"));
        JSONObject chapter = ContentServer.findChapter(book, r.get("ChapterId"));
        if (chapter == null) {
            return ContentServer.Reply.binary(NdWriter.response(10001, r.actionId, "chapter not found", null));
        }
        List<JSONObject> one = new ArrayList<>();
        one.add(chapter);
        synchronized (this) {
            int need = need(one);
            boolean ok = charge(book, one);
            NdWriter w = new NdWriter();
            w.writeInt(1).beginFrame();
            w.writeString(ok ? zipUrl(book, chapter) : "").writeString("").writeInt(0).writeString("").writeInt(0)
                    .writeString("").writeString("").writeInt(getMoney()).writeInt(giftMoney())
                    .writeInt(ok ? 0 : need);
            if (ok) {
                w.writeInt(0);
            } else {
                // the paywall's reward-video offer, as 20018 gives it
                w.writeInt(1).beginFrame().writeString("").writeString("").writeString(REWARD_TITLE).writeString("")
                        .writeInt(1).writeString("").writeInt(0)
                        .writeInt(1).beginFrame().writeString(REWARD_VIDEO_ID).writeInt(3).writeInt(3).writeInt(0).endFrame()
                        .endFrame();
            }
            if (ok) {
                w.writeInt(0);
            } else {
                JSONObject a = amountNotEnough(chapter, need);
                w.writeInt(1).beginFrame().writeString(a.getString("fewLines")).writeInt(a.getIntValue("chargeMoney"))
                        .writeInt(0).writeString(a.getString("chargeUrl")).writeString(a.getString("chargeDesc")).writeString("")
                        .writeString("").writeString("").writeString("").endFrame();
            }
            w.writeByte(0).writeInt(0);
            w.writeInt(0).writeInt(0).writeString("").writeString(ok ? "" : "not enough coins").writeString("")
                    .writeString("").writeInt(0);
            w.endFrame();
            return ContentServer.Reply.binary(NdWriter.response(ok ? 10000 : NOT_ENOUGH, r.actionId,
                    ok ? "" : "not enough coins", w));
        }
    }

    private ContentServer.Reply bulk(ContentServer.Request r, List<JSONObject> chapters, JSONObject book) {
        synchronized (this) {
            int need = need(chapters);
            boolean ok = charge(book, chapters);
            NdWriter w = new NdWriter();
            w.writeInt(1).beginFrame().writeString("").writeString("").writeString("").writeInt(getMoney())
                    .writeInt(giftMoney()).writeInt(ok ? 0 : need).endFrame();
            return ContentServer.Reply.binary(NdWriter.response(ok ? 10000 : NOT_ENOUGH, r.actionId,
                    ok ? "" : "not enough coins", w));
        }
    }

    /** 20011, binary BuyFullBookResponse: all chapters of the book not bought yet. */
    ContentServer.Reply buyFullBook(ContentServer.Request r) {
        JSONObject book = server.findBook(r.get("BookId"));
        if (book == null) {
            return ContentServer.Reply.binary(NdWriter.response(10001, r.actionId, "book not found", null));
        }
        return bulk(r, chaptersFrom(book, null, -1), book);
    }

    /**
     * 20004, JSON MultiBuyCheckResponse: what buying typevalue chapters from ChapterId (-1 = all)
     * costs, with the confirmed purchase (40081) as its href; nothing is charged here.
     */
    ContentServer.Reply batchBuy(ContentServer.Request r) {
        JSONObject book = server.findBook(r.get("BookId"));
        if (book == null) {
            return ContentServer.Reply.error(r.actionId, 10001, "book not found");
        }
        int count = r.getInt("typevalue", -1);
        List<JSONObject> chapters = chaptersFrom(book, r.get("ChapterId"), count);
        synchronized (this) {
            JSONObject item = new JSONObject(true);
            item.put("message", "Buy " + chapters.size() + " chapters for " + need(chapters) + " coins?");
            item.put("href", server.getApiUrl() + "?actionid=40081&BookId=" + book.getString("bookId")
                    + "&ChapterId=" + r.get("ChapterId") + "&Typevalue=" + count);
            item.put("needTips", 1);
            JSONObject o = new JSONObject(true);
            o.put("item", item);
            o.put("money", getMoney());
            o.put("giftMoney", giftMoney());
            o.put("need", need(chapters));
            return ContentServer.Reply.json(r.actionId, o);
        }
    }

    private JSONObject option(JSONObject book, String chapterId, int count, String name) {
        List<JSONObject> chapters = chaptersFrom(book, chapterId, count);
        JSONObject o = new JSONObject(true);
        o.put("name", name);
        o.put("autoID", String.valueOf(count));
        o.put("value", String.valueOf(count));
        o.put("type", 0);
        o.put("coin", need(chapters));
        o.put("origin_Coin", need(chapters));
        // negative: the balance is short by that much
        o.put("needMoney", getMoney() - need(chapters));
        o.put("href", "");
        o.put("isselected", false);
        o.put("subTitle", chapters.size() + "");
        return o;
    }

    private List<JSONObject> options(JSONObject book, String chapterId) {
        List<JSONObject> list = new ArrayList<>();
        list.add(option(book, chapterId, 10, "10"));
        list.add(option(book, chapterId, -1, "all"));
        return list;
    }

    /** 40079, JSON Response_40079: the batch options from a chapter with the balance. */
    ContentServer.Reply batchOptions(ContentServer.Request r) {
        JSONObject book = server.findBook(r.get("BookId"));
        if (book == null) {
            return ContentServer.Reply.error(r.actionId, 10001, "book not found");
        }
        String chapterId = r.get("ChapterId");
        JSONObject o = new JSONObject(true);
        JSONObject first = ContentServer.findChapter(book, chapterId);
        int unbought = 0;
        for (JSONObject c : chaptersFrom(book, chapterId, -1)) {
            unbought += isOpen(c) ? 0 : 1;
        }
        o.put("beginChapter", first == null ? 0 : book.getJSONArray("chapters").indexOf(first) + 1);
        o.put("canBuyChapter", unbought);
        o.put("yBCount", getMoney());
        o.put("giftMoney", giftMoney());
        o.put("isGifBuy", false);
        o.put("status", autoBuyBooks.contains(book.getString("bookId")) ? 1 : 0);
        o.put("pandaMulityCore2InfoList", options(book, chapterId));
        return ContentServer.Reply.json(r.actionId, o);
    }

    /** 40080, JSON Response_40080: the options with the chosen one (Typevalue) selected. */
    ContentServer.Reply batchPrice(ContentServer.Request r) {
        JSONObject book = server.findBook(r.get("BookId"));
        if (book == null) {
            return ContentServer.Reply.error(r.actionId, 10001, "book not found");
        }
        int type = r.getInt("Typevalue", -1);
        JSONObject selected = option(book, r.get("ChapterId"), type, type < 0 ? "all" : String.valueOf(type));
        selected.put("isselected", true);
        selected.put("type", 1);
        JSONObject o = new JSONObject(true);
        o.put("pandaMulityCore2InfoList", selected);
        return ContentServer.Reply.json(r.actionId, o);
    }

    /** 40081, JSON Response_40081: buys Typevalue chapters from ChapterId and lists their zips. */
    ContentServer.Reply batchDownload(ContentServer.Request r) {
        JSONObject book = server.findBook(r.get("BookId"));
        if (book == null) {
            return ContentServer.Reply.error(r.actionId, 10001, "book not found");
        }
        List<JSONObject> chapters = chaptersFrom(book, r.get("ChapterId"), r.getInt("Typevalue", -1));
        if (!charge(book, chapters)) {
            return ContentServer.Reply.error(r.actionId, NOT_ENOUGH, "not enough coins");
        }
        JSONArray items = new JSONArray();
        for (JSONObject c : chapters) {
            JSONObject item = new JSONObject(true);
            item.put("itemId", c.getString("id"));
            item.put("name", c.getString("name"));
            item.put("downloadUrl", zipUrl(book, c));
            item.put("type", 0);
            items.add(item);
        }
        JSONObject o = new JSONObject(true);
        o.put("name", book.getString("name"));
        o.put("items", items);
        return ContentServer.Reply.json(r.actionId, o);
    }

    /** 20006, JSON Response_20006: the books with auto-buy on (BookId, BookName, ActionUrl). */
    ContentServer.Reply autoBuyBooks(ContentServer.Request r) {
        JSONArray items = new JSONArray();
        for (String bookId : autoBuyBooks) {
            JSONObject book = server.findBook(bookId);
            JSONObject item = new JSONObject(true);
            item.put("BookId", bookId);
            item.put("BookName", book == null ? "" : book.getString("name"));
            item.put("ActionUrl", "ndaction:tobookdetail(" + bookId + ")");
            items.add(item);
        }
        JSONObject o = new JSONObject(true);
        o.put("items", items);
        return ContentServer.Reply.json(r.actionId, o);
    }

    /** Turns auto-buy on for a book (as the detail page's switch does). */
    public synchronized void setAutoBuy(String bookId, boolean on) {
        if (on) {
            autoBuyBooks.add(bookId);
        } else {
            autoBuyBooks.remove(bookId);
        }
    }

    public synchronized boolean isAutoBuy(String bookId) {
        return autoBuyBooks.contains(bookId);
    }

    /** 200181, JSON Response_200181: what the reader holds to subscribe with. */
    ContentServer.Reply subscriptionDetail(ContentServer.Request r) {
        JSONObject o = new JSONObject(true);
        o.put("title", "Subscription");
        o.put("totalBookMoney", getMoney());
        o.put("totalGiftMoney", giftMoney());
        o.put("btnName", "Recharge");
        o.put("link", "ndaction:rechargecoin( )");
        o.put("SignExplain", "");
        o.put("imgUrl", new JSONArray());
        return ContentServer.Reply.json(r.actionId, o);
    }

    // ---- VIP ----

    private boolean isVip() {
        return user.getBooleanValue("isVip");
    }

    private JSONObject userInfo1() {
        JSONObject u = new JSONObject(true);
        u.put("nick", user.getString("nickName"));
        u.put("headImg", user.getString("userHeadImg"));
        u.put("headFrameUrl", "");
        u.put("isSVip", false);
        u.put("isShowVipBtn", !isVip());
        u.put("btnTitle", isVip() ? "" : "Open VIP");
        u.put("subTitle", isVip() ? "VIP" : "Not VIP yet");
        u.put("expireTimeStr", vipEndDate);
        return u;
    }

    /** 33001, JSON Response_33001: the VIP page (card, user, welfare). */
    ContentServer.Reply vipPage(ContentServer.Request r) {
        JSONObject o = new JSONObject(true);
        o.put("showVipView", isVip() ? 1 : 0);
        o.put("uInfo", userInfo1());
        o.put("vipUInfo", userInfo1());
        o.put("iconTextItems", new JSONArray());
        o.put("iconVipTextItems", new JSONArray());
        JSONArray books = new JSONArray();
        for (JSONObject b : server.books()) {
            JSONObject book = new JSONObject(true);
            book.put("bookId", b.getString("bookId"));
            book.put("name", b.getString("name"));
            book.put("author", b.getString("author"));
            book.put("cover", server.cover(b));
            book.put("url", "ndaction:tobookdetail(bookid=" + b.getString("bookId") + ")");
            books.add(book);
        }
        // the VIP welfare task: its page lists the welfare books (33002)
        JSONObject task = new JSONObject(true);
        task.put("title", "VIP welfare|: a free book each month");
        task.put("subTitle", "Claim one of the welfare books");
        task.put("link", "ndaction:toviptask()");
        o.put("rewardTask", task);
        o.put("rewardTaskVip", task);
        JSONObject bookForm = new JSONObject(true);
        bookForm.put("title", "VIP books");
        bookForm.put("books", books);
        o.put("bookForm", bookForm);
        return ContentServer.Reply.json(r.actionId, o);
    }

    /** 33002, JSON Response_33002: VIP welfare books (claimable by a VIP). */
    ContentServer.Reply vipBooks(ContentServer.Request r) {
        JSONArray books = new JSONArray();
        for (JSONObject b : server.books()) {
            JSONObject o = new JSONObject(true);
            o.put("bookId", b.getString("bookId"));
            o.put("bookName", b.getString("name"));
            o.put("author", b.getString("author"));
            o.put("coverImg", server.cover(b));
            o.put("detailUrl", "ndaction:tobookdetail(" + b.getString("bookId") + ")");
            o.put("canReceive", isVip() && !claimedBooks.contains(b.getString("bookId")) ? 1 : 0);
            o.put("hadReceive", claimedBooks.contains(b.getString("bookId")) ? 1 : 0);
            books.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("cfgId", "1");
        o.put("rule", "VIP members may claim one welfare book.");
        o.put("books", books);
        return ContentServer.Reply.json(r.actionId, o);
    }

    /** 33003: claims a welfare book, for VIPs only. */
    ContentServer.Reply claimVipBook(ContentServer.Request r) {
        if (!isVip()) {
            return ContentServer.Reply.error(r.actionId, 10001, "VIP only");
        }
        claimedBooks.add(String.valueOf(r.get("BookId")));
        return ContentServer.Reply.ok(r.actionId, "claimed");
    }

    /** 3703, JSON Response_3703: the coin amounts on sale. */
    ContentServer.Reply chargeItems(ContentServer.Request r) {
        JSONArray items = new JSONArray();
        int[] prices = {6, 30};
        for (int i = 0; i < prices.length; i++) {
            JSONObject item = new JSONObject(true);
            item.put("id", i + 1);
            item.put("itemId", "coin_" + prices[i] * 100);
            item.put("title", prices[i] * 100 + " coins");
            item.put("price", String.valueOf(prices[i]));
            item.put("detail", "$" + prices[i] + ".00");
            item.put("canUseCoupon", true);
            item.put("isDfault", i == 0);
            item.put("shopItemId", "coin_" + prices[i] * 100);
            items.add(item);
        }
        JSONObject o = new JSONObject(true);
        o.put("items", items);
        o.put("isShowThirdPayment", false);
        return ContentServer.Reply.json(r.actionId, o);
    }

    /** 10301, JSON Response_10301: the reader's VIP state and the VIP cards on sale. */
    ContentServer.Reply vipInfo(ContentServer.Request r) {
        JSONObject info = new JSONObject(true);
        info.put("isVipOrSvip", isVip());
        info.put("nick", user.getString("nickName"));
        info.put("headImg", user.getString("userHeadImg"));
        info.put("vipEndDate", vipEndDate);
        info.put("svipEndDate", "");
        info.put("noVipRemark", "Not VIP yet");
        JSONArray items = new JSONArray();
        String[][] cards = {{"vip_month", "1 month", "15"}, {"vip_year", "12 months", "128"}};
        for (String[] c : cards) {
            JSONObject item = new JSONObject(true);
            item.put("itemId", c[0]);
            item.put("title", c[1]);
            item.put("subTitle", "$" + c[2] + ".00");
            item.put("needMoney", Integer.parseInt(c[2]));
            item.put("originMoney", Integer.parseInt(c[2]));
            item.put("tip", "");
            item.put("shopItem", c[0]);
            item.put("isBuyBtn", true);
            items.add(item);
        }
        JSONObject o = new JSONObject(true);
        o.put("vipTitle", "VIP");
        o.put("svipTitle", "SVIP");
        o.put("userVipInfo", info);
        o.put("vipItems", items);
        o.put("upVipItems", new JSONArray());
        o.put("rules", new JSONArray());
        return ContentServer.Reply.json(r.actionId, o);
    }

    /** 1030, JSON Response_1030: the sign cards on sale (card type 0, plus 1) and the reader's sign card. */
    ContentServer.Reply signCards(ContentServer.Request r) {
        JSONArray items = new JSONArray();
        String[][] cards = {{"sign_card", "Sign card, 30 days", "18", "0"}, {"sign_card_plus", "Sign card plus, 30 days", "30", "1"}};
        for (String[] c : cards) {
            JSONObject item = new JSONObject(true);
            item.put("NeedMoney", Integer.parseInt(c[2]));
            item.put("Title", c[1]);
            item.put("SubTitle", "$" + c[2] + ".00");
            item.put("Tip", "Sign in each day for 30 days to collect bonus coins");
            item.put("ItemId", c[0]);
            item.put("ShopItem", c[0]);
            item.put("cardType", Integer.parseInt(c[3]));
            items.add(item);
        }
        JSONObject signCard = new JSONObject(true);
        signCard.put("HasMonthCard", false);
        signCard.put("ExpireDate", "");
        signCard.put("plusExpireDate", "");
        signCard.put("noMonthCardRemark", "No sign card yet");
        JSONObject rule = new JSONObject(true);
        rule.put("Title", "Sign cards");
        rule.put("Content", "A card's coins arrive day by day when you sign in.");
        JSONArray rules = new JSONArray();
        rules.add(rule);
        JSONObject o = new JSONObject(true);
        o.put("SignCard", signCard);
        o.put("ChargeItems", items);
        o.put("Rules", rules);
        return ContentServer.Reply.json(r.actionId, o);
    }

    /** Gives the reader VIP until the date (as a paid VIP card would). */
    public synchronized void setVip(boolean vip, String endDate) {
        user.put("isVip", vip);
        vipEndDate = vip ? endDate : "";
    }

    // ---- records ----

    /** 1004, binary GetBuyListResponse: the purchase records, page pi (from 1; 0 is the first too) of size ps. */
    ContentServer.Reply buyList(ContentServer.Request r) {
        int pageIndex = Math.max(1, r.getInt("pi", 1)) - 1;
        int pageSize = Math.max(1, r.getInt("ps", 20));
        NdWriter w = new NdWriter();
        synchronized (this) {
            List<JSONObject> page = new ArrayList<>();
            for (int i = pageIndex * pageSize; i < buyRecords.size() && page.size() < pageSize; i++) {
                page.add(buyRecords.get(i));
            }
            w.writeInt(1).beginFrame().writeInt(page.size());
            for (JSONObject rec : page) {
                w.beginFrame().writeString("ndaction:tobookdetail(" + rec.getString("bookId") + ")")
                        .writeString(rec.getString("bookId")).writeString(rec.getString("bookName"))
                        .writeString(String.valueOf(rec.getIntValue("price"))).writeString(rec.getString("time"))
                        .writeInt(0).writeString(rec.getString("chapterName")).writeInt(0)
                        .writeLong(rec.getIntValue("index")).writeString(String.valueOf(rec.getIntValue("price")))
                        .endFrame();
            }
            int pages = (buyRecords.size() + pageSize - 1) / pageSize;
            w.writeInt(1).beginFrame().writeInt(pageIndex).writeInt(pages).writeInt(pageSize).writeInt(buyRecords.size())
                    .endFrame();
            w.endFrame();
        }
        return ContentServer.Reply.binary(NdWriter.response(10000, r.actionId, "", w));
    }

    /** Records a reward the reader gave (for the 40017 list). */
    public synchronized void addRewardLog(String resName, int rewardNum, String actionUrl) {
        JSONObject log = new JSONObject(true);
        log.put("resName", resName);
        log.put("rewardNum", String.valueOf(rewardNum));
        log.put("addTime", System.currentTimeMillis() / 1000);
        log.put("actionUrl", actionUrl);
        rewardLogs.add(0, log);
    }

    /** 40017, JSON Response_40017: the reward records, page pi (from 1; 0 is the first too) of size ps. */
    synchronized ContentServer.Reply rewardLogs(ContentServer.Request r) {
        int pageIndex = Math.max(1, r.getInt("pi", 1)) - 1;
        int pageSize = Math.max(1, r.getInt("ps", 20));
        JSONArray content = new JSONArray();
        for (int i = pageIndex * pageSize; i < rewardLogs.size() && content.size() < pageSize; i++) {
            content.add(rewardLogs.get(i));
        }
        JSONObject pageinfo = new JSONObject(true);
        pageinfo.put("pageIndex", pageIndex);
        pageinfo.put("pageSize", pageSize);
        pageinfo.put("pageNum", (rewardLogs.size() + pageSize - 1) / pageSize);
        pageinfo.put("recordNum", rewardLogs.size());
        JSONObject o = new JSONObject(true);
        o.put("pageinfo", pageinfo);
        o.put("content", content);
        return ContentServer.Reply.json(r.actionId, o);
    }

    // ---- coupons ----

    /** Gives the reader a coupon (as a welfare reward would): amount off a charge of at least needCharge. */
    public synchronized int addCoupon(int amount, int needCharge, boolean expired) {
        JSONObject c = new JSONObject(true);
        c.put("id", coupons.size() + 1);
        c.put("amount", String.valueOf(amount));
        c.put("currencySymbol", "$");
        c.put("couponTypeName", amount + " off a charge of " + needCharge);
        c.put("description", "");
        c.put("endTimeText", expired ? "expired" : "valid for 30 days");
        c.put("needCharge", needCharge);
        c.put("state", expired ? 2 : 0);
        coupons.add(c);
        return c.getIntValue("id");
    }

    /** 500371, JSON Action_500371: the unused coupons, usable (effective) or not for charge item payCfgId. */
    synchronized ContentServer.Reply couponOptions(ContentServer.Request r) {
        int chargeId = r.getInt("payCfgId", -1);
        int[] prices = {6, 30};
        JSONArray effective = new JSONArray();
        JSONArray ineffective = new JSONArray();
        for (JSONObject c : coupons) {
            if (c.getIntValue("state") != 0) {
                continue;
            }
            // without a charge item, every unused coupon counts
            boolean fits = chargeId < 1 || chargeId > prices.length || prices[chargeId - 1] >= c.getIntValue("needCharge");
            (fits ? effective : ineffective).add(c);
        }
        JSONObject o = new JSONObject(true);
        o.put("maxId", coupons.size());
        o.put("effectiveCoupons", effective);
        o.put("ineffectiveCoupons", ineffective);
        return ContentServer.Reply.json(r.actionId, o);
    }

    /** 500372, JSON Action_500372: page pi (from 1, size ps) of the coupons in state type (0 unused, 1 used, 2 expired). */
    synchronized ContentServer.Reply couponPage(ContentServer.Request r) {
        int type = r.getInt("type", 0);
        int pageSize = Math.max(1, r.getInt("ps", 10));
        int skip = (Math.max(1, r.getInt("pi", 1)) - 1) * pageSize;
        JSONArray items = new JSONArray();
        for (JSONObject c : coupons) {
            if (c.getIntValue("state") == type && skip-- <= 0 && items.size() < pageSize) {
                items.add(c);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("couponItems", items);
        return ContentServer.Reply.json(r.actionId, o);
    }
}
