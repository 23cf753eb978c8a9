package contentserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content-server stand-in's reading-history, tipping, fans-rank and book-end actions: books
 * opened (their chapter list asked for, 1007) make the reading history (8102, deleted by 8103);
 * tipping the author (40006) spends coins from PurchaseActions and counts towards the book's fans
 * rank (400141), the reward page (40010) and the detail page's fans bar (9002); the book end page
 * (40026, 400261) recommends the other books of the category and shows the tippers; the detail
 * page's auto-buy switch (7001) goes to PurchaseActions.
 * One user, kept in memory.
 */
public class StoreActions {
    private static final int[] REWARD_AMOUNTS = {100, 500, 1000, 5000};
    private final ContentServer server;
    /** bookId -> [chapterId, time], most recent first. */
    private final LinkedHashMap<String, Object[]> history = new LinkedHashMap<>();
    /** bookId -> (nick -> coins given). */
    private final Map<String, LinkedHashMap<String, Integer>> fans = new LinkedHashMap<>();

    private StoreActions(ContentServer server) {
        this.server = server;
    }

    public static StoreActions install(ContentServer server, ContentServer.Action chapterList) {
        StoreActions a = new StoreActions(server);
        server.register(1007, r -> {
            a.recordRead(r.get("BookId"), r.get("ChapterId"));
            return chapterList.handle(r);
        });
        server.register(8102, a::historyList);
        server.register(8103, a::historyDelete);
        server.register(40010, a::rewardInfo);
        server.register(40006, a::reward);
        server.register(400141, a::fansRank);
        server.register(40026, a::readEnd);
        server.register(400261, a::readEndBooks);
        server.register(7001, a::actionState);
        return a;
    }

    synchronized void recordRead(String bookId, String chapterId) {
        if (bookId == null || server.findBook(bookId) == null) {
            return;
        }
        history.remove(bookId);
        LinkedHashMap<String, Object[]> reordered = new LinkedHashMap<>();
        reordered.put(bookId, new Object[]{chapterId == null ? "" : chapterId, System.currentTimeMillis()});
        reordered.putAll(history);
        history.clear();
        history.putAll(reordered);
    }

    /** 8102: beandata.shelf.Response_8102, one page (pi from 1, ps) of the books read, newest first. */
    synchronized ContentServer.Reply historyList(ContentServer.Request r) {
        int ps = r.getInt("ps", 20);
        int pi = Math.max(1, r.getInt("pi", 1));
        List<JSONObject> items = new ArrayList<>();
        for (Map.Entry<String, Object[]> e : history.entrySet()) {
            JSONObject b = server.findBook(e.getKey());
            JSONObject item = new JSONObject(true);
            item.put("bookId", e.getKey());
            item.put("bookName", b.getString("name"));
            item.put("bookCover", server.cover(b));
            item.put("authorName", b.getString("author"));
            item.put("chapterId", e.getValue()[0]);
            // the time the book was read, as the app shows it (its non-UTC flavour shows the text as given)
            item.put("updateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date((Long) e.getValue()[1])));
            item.put("isBookShelf", server.shelf.contains(e.getKey()) ? 1 : 0);
            items.add(item);
        }
        int from = Math.min(items.size(), (pi - 1) * ps);
        JSONObject o = new JSONObject(true);
        o.put("readingHistorys", new ArrayList<>(items.subList(from, Math.min(items.size(), from + ps))));
        return ContentServer.Reply.json(r.actionId, o);
    }

    /** 8103: Type 1 deletes the BookId's entry, Type 2 clears the history. */
    synchronized ContentServer.Reply historyDelete(ContentServer.Request r) {
        if (r.getInt("Type", 1) == 2) {
            history.clear();
        } else if (history.remove(String.valueOf(r.get("BookId"))) == null) {
            return ContentServer.Reply.error(r.actionId, 10001, "not in the history");
        }
        return ContentServer.Reply.ok(r.actionId, "deleted");
    }

    private String nick() {
        return server.getCatalogue().getJSONObject("user").getString("nickName");
    }

    private List<Map.Entry<String, Integer>> rankOf(String bookId) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(fans.getOrDefault(bookId, new LinkedHashMap<>()).entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        return list;
    }

    private JSONArray fansJson(String bookId, int max) {
        JSONArray a = new JSONArray();
        List<Map.Entry<String, Integer>> rank = rankOf(bookId);
        for (int i = 0; i < rank.size() && i < max; i++) {
            JSONObject f = new JSONObject(true);
            f.put("rank", i + 1);
            f.put("nick", rank.get(i).getKey());
            f.put("fansValue", rank.get(i).getValue());
            f.put("headImg", "");
            f.put("fansLevelImg", "");
            a.add(f);
        }
        return a;
    }

    private int userRank(String bookId) {
        List<Map.Entry<String, Integer>> rank = rankOf(bookId);
        for (int i = 0; i < rank.size(); i++) {
            if (rank.get(i).getKey().equals(nick())) {
                return i + 1;
            }
        }
        return 0;
    }

    /** 40010: beandata.chapterreward.Response_40010 for BookId: coins, the amounts and today's tippers. */
    synchronized ContentServer.Reply rewardInfo(ContentServer.Request r) {
        String bookId = String.valueOf(r.get("BookId"));
        JSONObject b = server.findBook(bookId);
        if (b == null) {
            return ContentServer.Reply.error(r.actionId, 10001, "book not found");
        }
        JSONObject o = new JSONObject(true);
        o.put("bookCover", server.cover(b));
        o.put("bookName", b.getString("name"));
        o.put("nickName", nick());
        o.put("coin", server.getPurchases().getMoney());
        JSONArray rewards = new JSONArray();
        for (int amount : REWARD_AMOUNTS) {
            JSONObject item = new JSONObject(true);
            item.put("reward", amount);
            item.put("ticket", amount);
            rewards.add(item);
        }
        o.put("rewards", rewards);
        o.put("bookUserRewards", tippers(bookId));
        o.put("topFansRank", fansJson(bookId, 3));
        o.put("currentUserRank", userRank(bookId));
        // the coins the user has tipped the book
        o.put("rewardAmount", fans.getOrDefault(bookId, new LinkedHashMap<>()).getOrDefault(nick(), 0));
        return ContentServer.Reply.json(r.actionId, o);
    }

    /** beandata.book.FansBar for the detail page (9002): the tip entry's action and the top three fans. */
    synchronized JSONObject fansBar(String bookId) {
        JSONObject o = new JSONObject(true);
        o.put("RewardUrl", "ndaction:tobonuschapterview(bookId=" + bookId + ")");
        o.put("topFansRank", fansJson(bookId, 3));
        return o;
    }

    /** beandata.chapterreward.TodayBookUserReward: who tipped the book's author, and how much. */
    private JSONArray tippers(String bookId) {
        JSONArray tippers = new JSONArray();
        for (Map.Entry<String, Integer> e : rankOf(bookId)) {
            JSONObject t = new JSONObject(true);
            t.put("nick", e.getKey());
            t.put("headImg", "");
            t.put("rewardAmount", String.valueOf(e.getValue()));
            tippers.add(t);
        }
        return tippers;
    }

    /** 40006: tips RewardNum coins to the author of BookId; fails with 10001 when the coins are short. */
    synchronized ContentServer.Reply reward(ContentServer.Request r) {
        String bookId = String.valueOf(r.get("BookId"));
        int amount = r.getInt("RewardNum", 0);
        JSONObject b = server.findBook(bookId);
        if (b == null || amount <= 0) {
            return ContentServer.Reply.error(r.actionId, 10001, "nothing to tip");
        }
        PurchaseActions purchases = server.getPurchases();
        if (purchases.getMoney() < amount) {
            // "code,message": the tip page offers a recharge for 10001
            return ContentServer.Reply.error(r.actionId, 10001, "10001,Not enough coins, recharge now?");
        }
        purchases.setMoney(purchases.getMoney() - amount);
        purchases.addRewardLog(b.getString("name"), amount, "");
        fans.computeIfAbsent(bookId, k -> new LinkedHashMap<>()).merge(nick(), amount, Integer::sum);
        return ContentServer.Reply.ok(r.actionId, "tipped " + amount);
    }

    /** 400141: beandata.fans.Response_400141, one page (Pi from 1, Ps) of the book's fans by coins given, and the user's place. */
    synchronized ContentServer.Reply fansRank(ContentServer.Request r) {
        String bookId = String.valueOf(r.get("BookId"));
        if (server.findBook(bookId) == null) {
            return ContentServer.Reply.error(r.actionId, 10001, "book not found");
        }
        int ps = r.getInt("Ps", 20);
        int pi = Math.max(1, r.getInt("Pi", 1));
        JSONArray all = fansJson(bookId, Integer.MAX_VALUE);
        int from = Math.min(all.size(), (pi - 1) * ps);
        JSONObject o = new JSONObject(true);
        o.put("fansRank", new ArrayList<>(all.subList(from, Math.min(all.size(), from + ps))));
        JSONObject me = new JSONObject(true);
        me.put("rank", userRank(bookId));
        me.put("nick", nick());
        me.put("headImg", "");
        me.put("fansLevelImg", "");
        me.put("fansValue", fans.getOrDefault(bookId, new LinkedHashMap<>()).getOrDefault(nick(), 0));
        o.put("currentUserFans", me);
        return ContentServer.Reply.json(r.actionId, o);
    }

    private ArrayList<JSONObject> recommended(String bookId) {
        JSONObject book = server.findBook(bookId);
        ArrayList<JSONObject> list = new ArrayList<>();
        for (JSONObject b : server.books()) {
            if (book != null && !b.getString("bookId").equals(bookId) && b.getString("category").equals(book.getString("category"))) {
                JSONObject info = new JSONObject(true);
                info.put("bookId", b.getLongValue("bookId"));
                info.put("bookName", b.getString("name"));
                info.put("authorName", b.getString("author"));
                info.put("imgUrl", server.cover(b));
                info.put("introduce", b.getString("intro"));
                info.put("chapterName", b.getJSONArray("chapters").getJSONObject(0).getString("name"));
                info.put("readOnlineHref", "ndaction:readonline(bookid=" + b.getString("bookId") + ")");
                list.add(info);
            }
        }
        return list;
    }

    /** 40026: beandata.readend.Response_40026, the end page of BookId with the category's other books. */
    synchronized ContentServer.Reply readEnd(ContentServer.Request r) {
        String bookId = String.valueOf(r.get("BookId"));
        JSONObject b = server.findBook(bookId);
        if (b == null) {
            return ContentServer.Reply.error(r.actionId, 10001, "book not found");
        }
        JSONObject o = new JSONObject(true);
        o.put("style", 0);
        o.put("hint", "More books like " + b.getString("name"));
        o.put("authorName", b.getString("author"));
        o.put("books", recommended(bookId));
        o.put("shareLink", server.getBaseUrl() + "books/" + bookId);
        o.put("addMoreAction", "ndaction:tobonuschapterview(bookId=" + bookId + ")");
        o.put("bookUserRewards", tippers(bookId));
        // one native feed ad of the ad SDK (gdsType 3, gdsShowType 2) under the recommendations
        JSONObject ad = new JSONObject(true);
        ad.put("gdsId", "read_end_native");
        ad.put("gdsType", 3);
        ad.put("gdsShowType", 2);
        JSONArray ads = new JSONArray();
        ads.add(ad);
        o.put("ads", ads);
        return ContentServer.Reply.json(r.actionId, o);
    }

    /** 400261: beandata.readend.Response_400261, the recommended books alone. */
    synchronized ContentServer.Reply readEndBooks(ContentServer.Request r) {
        JSONObject o = new JSONObject(true);
        o.put("books", recommended(String.valueOf(r.get("BookId"))));
        return ContentServer.Reply.json(r.actionId, o);
    }

    /** 7001: a user switch on a book; ActType 19 is auto-buy of its chapters (ID, StateType 1 on, 0 off). */
    ContentServer.Reply actionState(ContentServer.Request r) {
        if (r.getInt("ActType", 0) != 19 || server.findBook(String.valueOf(r.get("ID"))) == null) {
            return ContentServer.Reply.error(r.actionId, 10001, "unknown switch");
        }
        server.getPurchases().setAutoBuy(String.valueOf(r.get("ID")), r.getInt("StateType", 0) == 1);
        return ContentServer.Reply.ok(r.actionId, "saved");
    }
}
