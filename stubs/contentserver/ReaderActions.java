/*
 * Installs eleven request handlers on a ContentServer by action id and keeps their state in
 * memory: comments under book/chapter/paragraph keys, a per-book count of new comments that action
 * 80009 returns and then clears, ratings under book/chapter keys, and a list of error reports,
 * with every method that reads or changes these maps synchronized on the instance.
 */
package contentserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The content-server stand-in's reader actions. Paragraph comments (31001 write, 31002 a chapter's
 * commented paragraphs, 31003 a paragraph's comments by page, 31004 like and unlike) are stored per
 * book, chapter and paragraph; 80009 (binary) counts the book's comments written since the last
 * ask; chapter ratings (9085 read, 9084 rate) are stored per chapter; reading-error reports (8100
 * error types, 8101 report) are stored; 20008 (binary) lists the reader's fonts, free and paid, with
 * whether the user has bought each (no font is bought here), and their download addresses (ContentServer
 * serves the free font's file there); 40004 (binary) gives the reader a book's basic info (name, author,
 * cover, chapter count).
 */
public class ReaderActions {
    public static final String[] ERROR_TYPES = {"错别字", "内容重复", "排版错误", "章节错乱", "其他"};
    public static final String[] SCORE_DESCRIPTIONS = {"很差", "较差", "还行", "推荐", "力荐"};
    /** The fonts offered (name, price in coins: 0 is free). */
    public static final String[][] FONTS = {{"Arvo", "0"}, {"Rubik", "100"}};

    /** book/chapter/paragraph key -> comments, newest first */
    private final Map<String, List<JSONObject>> comments = new LinkedHashMap<>();
    private final Map<String, Integer> unseenComments = new LinkedHashMap<>();
    /** book/chapter key -> rating 1..5 and tag */
    private final Map<String, int[]> ratings = new LinkedHashMap<>();
    private ContentServer server;
    public final List<Map<String, String>> errorReports = new ArrayList<>();
    private long nextCommentId = 1;

    public static ReaderActions install(ContentServer server) {
        ReaderActions a = new ReaderActions();
        a.server = server;
        server.register(31001, a::writeComment);
        server.register(31002, a::chapterComments);
        server.register(31003, a::paragraphComments);
        server.register(31004, a::likeComment);
        server.register(80009, a::newCommentCount);
        server.register(9085, a::chapterScore);
        server.register(9084, a::rateChapter);
        server.register(8100, a::errorTypes);
        server.register(8101, a::reportError);
        server.register(20008, a::fonts);
        server.register(40004, a::bookInfo);
        return a;
    }

    private static String key(ContentServer.Request r) {
        return r.get("BookId") + "/" + r.get("ChapterId");
    }

    private synchronized ContentServer.Reply writeComment(ContentServer.Request r) {
        String content = r.get("Content");
        if (content == null || content.trim().isEmpty() || r.get("BookId") == null) {
            return ContentServer.Reply.error(r.actionId, 10001, "empty comment");
        }
        JSONObject c = new JSONObject();
        c.put("pCommentId", nextCommentId++);
        c.put("nick", "reader");
        c.put("content", content);
        c.put("dateTimeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        c.put("upCount", "0");
        c.put("hasUpVote", 0);
        c.put("IsSecret", r.getInt("IsSecret", 0));
        c.put("IsVip", 0);
        c.put("IconList", new JSONArray());
        String k = key(r) + "/" + r.getInt("PIndex", 0);
        comments.computeIfAbsent(k, x -> new ArrayList<>()).add(0, c);
        unseenComments.merge(r.get("BookId"), 1, Integer::sum);
        JSONObject res = new JSONObject();
        JSONArray list = new JSONArray();
        list.add(c);
        res.put("commentData", list);
        return ContentServer.Reply.json(r.actionId, res);
    }

    private synchronized ContentServer.Reply chapterComments(ContentServer.Request r) {
        String prefix = key(r) + "/";
        JSONArray items = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> e : comments.entrySet()) {
            if (!e.getKey().startsWith(prefix)) continue;
            JSONObject item = new JSONObject();
            item.put("pIndex", Integer.parseInt(e.getKey().substring(prefix.length())));
            item.put("commentCount", e.getValue().size());
            int secret = 0;
            for (JSONObject c : e.getValue()) {
                if (c.getIntValue("IsSecret") == 1) secret = 1;
            }
            item.put("HasSecret", secret);
            item.put("commentData", new JSONArray(new ArrayList<Object>(e.getValue().subList(0, Math.min(3, e.getValue().size())))));
            items.add(item);
        }
        JSONObject res = new JSONObject();
        res.put("items", items);
        return ContentServer.Reply.json(r.actionId, res);
    }

    private synchronized ContentServer.Reply paragraphComments(ContentServer.Request r) {
        List<JSONObject> list = comments.get(key(r) + "/" + r.getInt("PIndex", 0));
        int page = Math.max(1, r.getInt("pi", 1));
        int size = Math.max(1, r.getInt("ps", 20));
        JSONArray data = new JSONArray();
        if (list != null) {
            for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
                data.add(list.get(i));
            }
        }
        JSONObject res = new JSONObject();
        res.put("commentData", data);
        return ContentServer.Reply.json(r.actionId, res);
    }

    private synchronized ContentServer.Reply likeComment(ContentServer.Request r) {
        String id = r.get("CommentId");
        for (List<JSONObject> list : comments.values()) {
            for (JSONObject c : list) {
                if (String.valueOf(c.getLongValue("pCommentId")).equals(id)) {
                    boolean like = r.getInt("DoType", 0) == 0;
                    int count = Integer.parseInt(c.getString("upCount")) + (like ? 1 : -1);
                    c.put("upCount", String.valueOf(Math.max(0, count)));
                    c.put("hasUpVote", like ? 1 : 0);
                    return ContentServer.Reply.json(r.actionId);
                }
            }
        }
        return ContentServer.Reply.error(r.actionId, 10001, "no such comment");
    }

    /** 80009, binary (content.response.Response_80009): the comments written since the last ask. */
    private synchronized ContentServer.Reply newCommentCount(ContentServer.Request r) {
        Integer n = unseenComments.remove(r.get("bid"));
        NdWriter body = new NdWriter().writeInt(1).beginFrame()
                .writeInt(n == null ? 0 : n)
                .writeByte(0).writeString("").writeByte(0).writeString("0").writeByte(1) // HasRobotVoice: every book can be read aloud (TTS)
                .writeInt(0).writeByte(0).writeByte(0).writeString("")
                .endFrame();
        return ContentServer.Reply.binary(NdWriter.response(10000, r.actionId, "", body));
    }

    private synchronized ContentServer.Reply chapterScore(ContentServer.Request r) {
        int[] rating = ratings.get(key(r));
        JSONObject data = new JSONObject();
        data.put("Score", rating == null ? "0" : String.valueOf(rating[0]));
        data.put("HasComment", false);
        JSONArray tabs = new JSONArray();
        for (int s = 1; s <= SCORE_DESCRIPTIONS.length; s++) {
            JSONObject tab = new JSONObject();
            tab.put("Score", String.valueOf(s));
            tab.put("Description", SCORE_DESCRIPTIONS[s - 1]);
            JSONArray tags = new JSONArray();
            JSONObject tag = new JSONObject();
            tag.put("id", s);
            tag.put("title", SCORE_DESCRIPTIONS[s - 1]);
            tag.put("IsSelected", rating != null && rating[0] == s && rating[1] == s);
            tags.add(tag);
            tab.put("Tags", tags);
            tabs.add(tab);
        }
        data.put("Tabs", tabs);
        return ContentServer.Reply.json(r.actionId, data);
    }

    private synchronized ContentServer.Reply rateChapter(ContentServer.Request r) {
        int score = r.getInt("Score", 0);
        if (score < 1 || score > SCORE_DESCRIPTIONS.length) {
            return ContentServer.Reply.error(r.actionId, 10001, "bad score");
        }
        ratings.put(key(r), new int[]{score, r.getInt("TagId", 0)});
        return ContentServer.Reply.json(r.actionId);
    }

    public synchronized int getRating(String bookId, String chapterId) {
        int[] rating = ratings.get(bookId + "/" + chapterId);
        return rating == null ? 0 : rating[0];
    }

    private ContentServer.Reply fonts(ContentServer.Request r) {
        NdWriter body = new NdWriter().writeInt(1).beginFrame().writeInt(FONTS.length);
        for (int i = 0; i < FONTS.length; i++) {
            body.beginFrame().writeInt(i + 1).writeString(FONTS[i][0]).writeString("")
                    .writeInt(Integer.parseInt(FONTS[i][1])).writeByte(0)
                    .writeString(server.getBaseUrl() + "font/" + FONTS[i][0] + ".ttf").writeString("").writeString("")
                    .endFrame();
        }
        body.endFrame();
        return ContentServer.Reply.binary(NdWriter.response(10000, r.actionId, "", body));
    }

    private ContentServer.Reply bookInfo(ContentServer.Request r) {
        JSONObject b = server.findBook(r.get("resId"));
        if (b == null) {
            return ContentServer.Reply.binary(NdWriter.response(10001, r.actionId, "no such book", new NdWriter().writeInt(0)));
        }
        JSONArray chapters = b.getJSONArray("chapters");
        JSONObject last = chapters.getJSONObject(chapters.size() - 1);
        NdWriter body = new NdWriter().writeInt(1).beginFrame()
                .writeLong(Long.parseLong(b.getString("bookId"))).writeString(b.getString("name")).writeString(b.getString("author"))
                .writeString(server.getBaseUrl() + "covers/" + b.getString("bookId") + ".png").writeString(b.getString("intro"))
                .writeInt(0).writeInt(b.getIntValue("readNum")).writeInt(0)
                .writeString(last.getString("name")).writeString("").writeInt(chapters.size())
                .writeLong(0).writeLong(0).writeString("").writeString("").writeString("").writeString("")
                .endFrame();
        return ContentServer.Reply.binary(NdWriter.response(10000, r.actionId, "", body));
    }

    private ContentServer.Reply errorTypes(ContentServer.Request r) {
        JSONArray types = new JSONArray();
        for (int i = 0; i < ERROR_TYPES.length; i++) {
            JSONObject t = new JSONObject();
            t.put("id", i + 1);
            t.put("errorTypeName", ERROR_TYPES[i]);
            types.add(t);
        }
        JSONObject res = new JSONObject();
        res.put("errorTypes", types);
        return ContentServer.Reply.json(r.actionId, res);
    }

    private synchronized ContentServer.Reply reportError(ContentServer.Request r) {
        int type = r.getInt("ErrorTypeId", 0);
        if (type < 1 || type > ERROR_TYPES.length || r.get("BookId") == null) {
            return ContentServer.Reply.error(r.actionId, 10001, "bad report");
        }
        Map<String, String> report = new LinkedHashMap<>();
        for (String k : new String[]{"BookId", "ChapterId", "ChapterIndex", "ErrorTypeId", "ParagraphIndex", "OriginText", "FeedBack"}) {
            report.put(k, r.get(k));
        }
        errorReports.add(report);
        return ContentServer.Reply.json(r.actionId);
    }

    public synchronized List<Map<String, String>> getErrorReports() {
        return new ArrayList<>(errorReports);
    }
}
