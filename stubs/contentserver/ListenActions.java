package contentserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The content-server stand-in's push and popup actions: the device token report (41003) is stored, one
 * entry per report, with its token type (0 Umeng, 1 Firebase); the server popups (40034) are the adverts the
 * server runs today: one image advert per book of the catalogue's first ranking card, whose tap opens the book.
 */
public class ListenActions {
    public final List<String[]> pushTokens = new ArrayList<>();
    private final ContentServer server;

    private ListenActions(ContentServer server) {
        this.server = server;
    }

    public static ListenActions install(ContentServer server) {
        ListenActions a = new ListenActions(server);
        server.register(41003, a::registerPushToken);
        server.register(40034, a::popups);
        return a;
    }

    private synchronized ContentServer.Reply registerPushToken(ContentServer.Request r) {
        String token = r.get("ClientId");
        if (token == null || token.isEmpty() || !token.equals(r.get("MacToken"))) {
            return ContentServer.Reply.error(r.actionId, 10001, "no token");
        }
        pushTokens.add(new String[]{token, r.get("tokentype")});
        return ContentServer.Reply.json(r.actionId, new JSONObject());
    }

    public synchronized List<String[]> getPushTokens() {
        return new ArrayList<>(pushTokens);
    }

    private ContentServer.Reply popups(ContentServer.Request r) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = day.format(new Date());
        JSONArray list = new JSONArray();
        JSONArray books = server.getCatalogue().getJSONArray("books");
        if (!books.isEmpty()) {
            JSONObject book = books.getJSONObject(0);
            JSONObject pop = new JSONObject();
            pop.put("id", Long.parseLong(book.getString("bookId")));
            pop.put("type", 1);
            pop.put("imgSrc", server.getBaseUrl() + "covers/" + book.getString("bookId") + ".png");
            pop.put("href", "ndaction:tobookdetail(bookid=" + book.getString("bookId") + ")");
            pop.put("beginTime", today + " 00:00:00");
            pop.put("endTime", today + " 23:59:59");
            list.add(pop);
        }
        JSONObject res = new JSONObject();
        res.put("popInfoList", list);
        return ContentServer.Reply.json(r.actionId, res);
    }
}
