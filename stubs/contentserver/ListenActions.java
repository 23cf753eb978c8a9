package contentserver;

import com.alibaba.fastjson.JSONObject;


import java.util.ArrayList;
import java.util.List;

/**
 * The content-server stand-in's push action: the device token report (41003) is stored, one entry per
 * report, with its token type (0 Umeng, 1 Firebase).
 */
public class ListenActions {
    public final List<String[]> pushTokens = new ArrayList<>();

    public ListenActions registerOn(ContentServer server) {
        server.register(41003, this::registerPushToken);
        return this;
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
}
