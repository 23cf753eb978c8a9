package contentserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's content server (api.aspx?actionid=N), listening on 127.0.0.1.
 * <p>
 * It ships a small catalogue (data/catalogue.json beside this file: books with categories, ranks
 * and chapters) and answers each action the way the app's parsers read it: JSON BaseData
 * (StatusCode 10000 = ok) when the request carries showjson=1, else the binary NdData format
 * (NdWriter). Chapter texts are served as zips under /chapters/, covers as PNGs under /covers/.
 * State (shelf, comments, privacy choice) lives in memory for the server's lifetime. Requests must carry the signature that the
 * urlsign stand-in appends (FNV-1a 64 over the query before "&sign=").
 * <p>
 * Start: {@code ContentServer server = ContentServer.start(0);} (0 = any free port), then point the
 * app at {@code server.getApiUrl()} (UrlBuilder.setBaseUrl and AppConfig.hostUrl/hostUrlBackup);
 * {@code server.stop()} when done. {@code start(DEFAULT_PORT)} serves the address the app's host
 * setting names. From the command line: {@code main [port]}.
 * <p>
 * Adding an action: write a method {@code Reply name(Request r)} and register it in
 * {@link #registerActions()} with {@code actions.put(actionId, this::name)}, or from outside with
 * {@link #register(int, Action)}. Use {@link Reply#json}/{@link Reply#ok} for JSON answers,
 * {@link Reply#error} for a failing StatusCode, {@link Reply#binary} for NdData.
 */
public class ContentServer {

    /** One action of api.aspx. */
    public interface Action {
        Reply handle(Request request) throws Exception;
    }

    /** A request: its query and form parameters (keys as sent) and the action id. */
    public static class Request {
        public final int actionId;
        public final Map<String, String> params;
        public final boolean json;

        Request(int actionId, Map<String, String> params) {
            this.actionId = actionId;
            this.params = params;
            this.json = "1".equals(params.get("showjson"));
        }

        /** The parameter under any spelling of the key (BookId, bookId, bookid). */
        public String get(String key) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equalsIgnoreCase(key)) {
                    return e.getValue();
                }
            }
            return null;
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key));
            } catch (Exception e) {
                return def;
            }
        }
    }

    /** An answer: status code, content type and body. */
    public static class Reply {
        final int httpStatus;
        final String contentType;
        final byte[] body;

        Reply(int httpStatus, String contentType, byte[] body) {
            this.httpStatus = httpStatus;
            this.contentType = contentType;
            this.body = body;
        }

        /** BaseData with StatusCode 10000 and the given objects as ResponseObject. */
        public static Reply json(int actionId, Object... responseObjects) {
            return baseData(actionId, 10000, "", responseObjects);
        }

        public static Reply ok(int actionId, String description) {
            return baseData(actionId, 10000, description);
        }

        public static Reply error(int actionId, int statusCode, String description) {
            return baseData(actionId, statusCode, description);
        }

        /** A BaseData object built elsewhere (the other parts' action classes). */
        public static Reply raw(JSONObject baseData) {
            return new Reply(200, "application/json; charset=utf-8", JSON.toJSONBytes(baseData));
        }

        public static Reply binary(byte[] ndData) {
            return new Reply(200, "application/octet-stream", ndData);
        }

        static Reply baseData(int actionId, int status, String description, Object... objects) {
            JSONObject o = new JSONObject(true);
            o.put("Description", description);
            o.put("ActionId", actionId);
            o.put("StatusCode", status);
            o.put("St", "");
            JSONArray list = new JSONArray();
            for (Object x : objects) {
                list.add(x);
            }
            o.put("ResponseObject", list);
            // an object that stands twice in the answer (a comment's replies) is written out twice, not as a "$ref"
            return new Reply(200, "application/json; charset=utf-8", JSON.toJSONBytes(o, com.alibaba.fastjson.serializer.SerializerFeature.DisableCircularReferenceDetect));
        }
    }

    /** The port of the app's host setting (host_url_1/host_url_2 in strings_base.xml). */
    public static final int DEFAULT_PORT = 8080;

    private final Map<Integer, Action> actions = new ConcurrentHashMap<>();
    /** Sign-in, account and welfare actions with their state. */
    public AccountActions accounts;
    private final JSONObject catalogue;
    /** The font files of ReaderActions.FONTS (data/fonts: a copy of a font this machine has, under the listed name). */
    private final File fonts;
    private HttpServer http;

    // state changed by the actions
    final Set<String> shelf = new LinkedHashSet<>();
    private final Map<String, List<JSONObject>> comments = new ConcurrentHashMap<>();
    private final Set<String> pushBooks = new LinkedHashSet<>();
    private volatile int privacyChoice;
    private PurchaseActions purchases;
    /** Push token reports and server popups (ListenActions). */
    public ListenActions listenActions;
    StoreActions storeActions;
    private long nextCommentId = 1;

    public ContentServer(File dataDir) throws IOException {
        catalogue = JSON.parseObject(new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        fonts = new File(dataDir, "fonts");
        for (Object id : catalogue.getJSONArray("shelf")) {
            shelf.add(String.valueOf(id));
        }
        pushBooks.addAll(shelf);
        registerActions();
        readerActions = ReaderActions.install(this);
    }

    /** Paragraph comments, chapter ratings and error reports (ReaderActions). */
    public ReaderActions readerActions;

    /** Starts a server with the shipped data set on 127.0.0.1:port (0 = a free port). */
    public static ContentServer start(int port) throws IOException {
        ContentServer server = new ContentServer(defaultDataDir());
        server.listen(port);
        return server;
    }

    static File defaultDataDir() {
        return new File(System.getProperty("contentserver.data", "stubs/contentserver/data"));
    }

    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api.aspx", this::serveApi);
        // the host setting (host_url_1/host_url_2) may name the server root
        http.createContext("/", this::serveApi);
        http.createContext("/chapters/", this::serveChapter);
        http.createContext("/covers/", this::serveCover);
        http.createContext("/font/", this::serveFont);
        http.createContext("/skin/", this::serveSkin);
        // pictures the user sent in the customer-service chat
        http.createContext("/pictures/", ex -> {
            byte[] jpg = accounts.picture(parseInt(ex.getRequestURI().getPath().replaceAll("\\D", ""), 0));
            send(ex, jpg == null ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, "image/jpeg", jpg));
        });
        // the help page (help_url) that Mine and the customer-service chat open in the in-app browser
        http.createContext("/help.html", ex -> send(ex, new Reply(200, "text/html; charset=utf-8",
                "<html><body><h3>Help</h3><p>Write to customer service from Mine, contact us.</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8))));
        // the pages the privacy dialog's two links open (privacy_url, user_protocol_url)
        http.createContext("/privacy.html", ex -> send(ex, new Reply(200, "text/html; charset=utf-8",
                "<html><body><h3>Privacy Policy</h3><p>The app keeps your account, shelf and purchases to serve them to you.</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8))));
        http.createContext("/agreement.html", ex -> send(ex, new Reply(200, "text/html; charset=utf-8",
                "<html><body><h3>User Agreement</h3><p>Chapters are read for the coins shown on them.</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8))));
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The address the app's UrlBuilder uses as its base URL. */
    public String getApiUrl() {
        return getBaseUrl() + "api.aspx";
    }

    public void stop() {
        http.stop(0);
    }

    public void register(int actionId, Action action) {
        actions.put(actionId, action);
    }

    public JSONObject getCatalogue() {
        return catalogue;
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("content server: " + server.getApiUrl());
    }

    private void registerActions() {
        actions.put(9086, this::storeIndex);
        actions.put(9063, this::guessLike);
        actions.put(90081, this::ranks);
        actions.put(9009, this::categories);
        actions.put(9004, this::bookList);
        actions.put(9014, this::search);
        actions.put(90144, this::searchTips);
        actions.put(9002, this::bookDetail);
        actions.put(90021, this::similarBooks);
        actions.put(9064, this::shelfList);
        actions.put(90177, this::shelfAdd);
        actions.put(1029, this::shelfAdd);
        actions.put(90178, this::shelfDelete);
        actions.put(1014, this::shelfConfig);
        actions.put(1007, this::chapterList);
        actions.put(20005, this::boughtChapters);
        actions.put(9062, r -> Reply.ok(r.actionId, "pong"));
        actions.put(1001, r -> Reply.json(r.actionId, catalogue.getJSONObject("user")));
        actions.put(40078, this::privacy);
        actions.put(40035, this::skin);
        actions.put(9026, this::commentList);
        actions.put(30001, this::writeComment);
        actions.put(30002, this::supportComment);
        actions.put(30003, this::supportComment);
        actions.put(30004, this::replyComment);
        actions.put(90266, this::replyList);
        actions.put(70006, this::shelfPush);
        accounts = new AccountActions(catalogue);
        accounts.registerOn(this);
        purchases = PurchaseActions.install(this);
        listenActions = ListenActions.install(this);
        storeActions = StoreActions.install(this, this::chapterList);
    }

    /** The coin balance, purchases, VIP and records (PurchaseActions). */
    public PurchaseActions getPurchases() {
        return purchases;
    }

    // ---- HTTP ----

    private void serveApi(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> params = parseForm(query);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                params.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            int actionId = parseInt(params.get("actionid"), 0);
            Request request = new Request(actionId, params);
            Action action = actions.get(actionId);
            if (!signatureValid(query)) {
                reply = failure(request, 10002, "bad signature");
            } else if (action == null) {
                reply = failure(request, 10001, "unknown action " + actionId);
            } else {
                reply = action.handle(request);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        send(ex, reply);
    }

    private Reply failure(Request r, int status, String message) {
        return r.json ? Reply.error(r.actionId, status, message) : Reply.binary(NdWriter.response(status, r.actionId, message, null));
    }

    /** /chapters/{bookId}/{chapterId}.zip: a zip holding {chapterId}.txt. */
    private void serveChapter(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().substring("/chapters/".length()).split("/");
        JSONObject chapter = null;
        if (parts.length == 2 && parts[1].endsWith(".zip")) {
            chapter = findChapter(findBook(parts[0]), parts[1].substring(0, parts[1].length() - 4));
        }
        // a paid chapter's text is served only once it is bought
        if (chapter == null || (chapter.getIntValue("coin") > 0 && !accounts.bought().contains(chapter.getString("id")))) {
            send(ex, new Reply(404, "text/plain", "no such chapter".getBytes(StandardCharsets.UTF_8)));
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.putNextEntry(new ZipEntry(chapter.getString("id") + ".txt"));
            zip.write((chapter.getString("name") + "\n" + chapter.getString("text")).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        send(ex, new Reply(200, "application/zip", bos.toByteArray()));
    }

    /** /covers/{bookId}.png: a plain cover in the book's colour (catalogue "color"). */
    private void serveCover(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/covers/".length());
        JSONObject book = findBook(name.replace(".png", ""));
        if (book == null) {
            send(ex, new Reply(404, "text/plain", "no such cover".getBytes(StandardCharsets.UTF_8)));
            return;
        }
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(90, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.decode(book.getString("color")));
        g.fillRect(0, 0, 90, 120);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bos);
        send(ex, new Reply(200, "image/png", bos.toByteArray()));
    }

    /** /font/{name}.ttf: the download address that 20008 lists; a free font's file is served, a paid one is not bought here. */
    private void serveFont(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/font/".length()).replace(".ttf", "");
        File file = new File(fonts, name + ".ttf");
        boolean free = false;
        for (String[] font : ReaderActions.FONTS) {
            free |= font[0].equals(name) && "0".equals(font[1]);
        }
        if (!free || !file.isFile()) {
            send(ex, new Reply(404, "text/plain", "no such font bought".getBytes(StandardCharsets.UTF_8)));
            return;
        }
        send(ex, new Reply(200, "font/ttf", Files.readAllBytes(file.toPath())));
    }

    /** 40035: the current skin of the data set ("skin"), its package at the address /skin/{file}; without one, a skin with no address (none is current). */
    private Reply skin(Request r) {
        if (catalogue.getJSONObject("skin") == null) {
            return Reply.json(r.actionId, new JSONObject());
        }
        JSONObject skin = (JSONObject) catalogue.getJSONObject("skin").clone();
        skin.put("downUrl", getBaseUrl() + "skin/" + skin.remove("file"));
        return Reply.json(r.actionId, skin);
    }

    /** /skin/{file}: the skin package build/android-prepare.sh links from data/skin (target/android/skin.zip). */
    private void serveSkin(HttpExchange ex) throws IOException {
        File file = new File(System.getProperty("contentserver.skin", "target/android/skin.zip"));
        JSONObject skin = catalogue.getJSONObject("skin");
        if (skin == null || !ex.getRequestURI().getPath().equals("/skin/" + skin.getString("file")) || !file.isFile()) {
            send(ex, new Reply(404, "text/plain", "no such skin".getBytes(StandardCharsets.UTF_8)));
            return;
        }
        send(ex, new Reply(200, "application/zip", Files.readAllBytes(file.toPath())));
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.httpStatus, reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    public static boolean signatureValid(String rawQuery) {
        if (rawQuery == null) {
            return false;
        }
        int at = rawQuery.lastIndexOf("&sign=");
        if (at < 0) {
            return false;
        }
        byte[] signed = rawQuery.substring(0, at).getBytes(StandardCharsets.UTF_8);
        long h = 0xcbf29ce484222325L;
        for (byte b : signed) {
            h ^= (b & 0xff);
            h *= 0x100000001b3L;
        }
        return String.format("%016x", h).equals(rawQuery.substring(at + 6));
    }

    static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            bos.write(b, 0, n);
        }
        return bos.toByteArray();
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    // ---- catalogue ----

    List<JSONObject> books() {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : catalogue.getJSONArray("books")) {
            list.add((JSONObject) o);
        }
        return list;
    }

    JSONObject findBook(String bookId) {
        for (JSONObject b : books()) {
            if (b.getString("bookId").equals(bookId)) {
                return b;
            }
        }
        return null;
    }

    static JSONObject findChapter(JSONObject book, String chapterId) {
        if (book != null) {
            for (Object o : book.getJSONArray("chapters")) {
                if (((JSONObject) o).getString("id").equals(chapterId)) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    String categoryName(String id) {
        for (Object o : catalogue.getJSONArray("categories")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("id").equals(id)) {
                return c.getString("name");
            }
        }
        return "";
    }

    String cover(JSONObject book) {
        return getBaseUrl() + "covers/" + book.getString("bookId") + ".png";
    }

    /** basedata.BookData */
    JSONObject bookData(JSONObject b) {
        JSONObject o = new JSONObject(true);
        o.put("BookId", b.getLongValue("bookId"));
        o.put("Name", b.getString("name"));
        o.put("Title", b.getString("name"));
        o.put("Author", b.getString("author"));
        o.put("Cover", cover(b));
        o.put("Img", cover(b));
        o.put("Url", "ndaction:tobookdetail(" + b.getString("bookId") + ")");
        o.put("readNumText", b.getString("readNum"));
        // the store's cards read Introduction, the rank rows introduce
        o.put("Introduction", b.getString("intro"));
        o.put("introduce", b.getString("intro"));
        return o;
    }

    private List<JSONObject> bookDataList(List<JSONObject> books) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : books) {
            list.add(bookData(b));
        }
        return list;
    }

    private List<JSONObject> booksByIds(JSONArray ids) {
        List<JSONObject> list = new ArrayList<>();
        for (Object id : ids) {
            JSONObject b = findBook(String.valueOf(id));
            if (b != null) {
                list.add(b);
            }
        }
        return list;
    }

    private static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        int from = Math.min(all.size(), Math.max(0, (pageIndex - 1) * pageSize));
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    // ---- actions ----

    Reply storeIndex(Request r) {
        JSONArray cards = new JSONArray();
        for (Object o : catalogue.getJSONArray("cards")) {
            JSONObject c = (JSONObject) o;
            JSONObject card = new JSONObject(true);
            card.put("Type", c.getIntValue("Type"));
            card.put("Title", c.getString("Title"));
            card.put("MoreText", c.getString("MoreText"));
            card.put("moreUrl", c.getString("moreUrl"));
            card.put("Data", bookDataList(booksByIds(c.getJSONArray("books"))));
            cards.add(card);
        }
        JSONObject index = new JSONObject();
        index.put("Cards", cards);
        return Reply.json(r.actionId, index);
    }

    Reply guessLike(Request r) {
        List<JSONObject> notOnShelf = new ArrayList<>();
        for (JSONObject b : books()) {
            if (!shelf.contains(b.getString("bookId"))) {
                notOnShelf.add(b);
            }
        }
        JSONObject data = new JSONObject();
        data.put("Data", bookDataList(notOnShelf));
        return Reply.json(r.actionId, data);
    }

    private List<JSONObject> sortedBy(final String key) {
        List<JSONObject> list = books();
        list.sort((a, b) -> Double.compare(b.getDoubleValue(key), a.getDoubleValue(key)));
        return list;
    }

    Reply ranks(Request r) {
        JSONArray module = new JSONArray();
        for (Object o : catalogue.getJSONArray("ranks")) {
            JSONObject rank = (JSONObject) o;
            JSONObject data = new JSONObject(true);
            data.put("id", rank.getIntValue("id"));
            data.put("name", rank.getString("name"));
            data.put("rankText", rank.getString("name"));
            data.put("rankExplain", "sorted by " + rank.getString("sort"));
            data.put("moreType", 0);
            data.put("moreId", rank.getString("id"));
            data.put("pageSize", 20);
            data.put("pageIndex", 1);
            data.put("itemList", bookDataList(sortedBy(rank.getString("sort"))));
            module.add(data);
        }
        JSONObject wrapper = new JSONObject();
        wrapper.put("module", module);
        return Reply.json(r.actionId, wrapper);
    }

    /** 9009: the categories in their groups (catalogue "group"), one tab of the category page each; a category's cover is its first book's. */
    Reply categories(Request r) {
        java.util.LinkedHashMap<String, JSONArray> groups = new java.util.LinkedHashMap<>();
        for (Object o : catalogue.getJSONArray("categories")) {
            JSONObject c = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            item.put("name", c.getString("name"));
            item.put("moreType", 0);
            item.put("moreId", c.getString("id"));
            for (JSONObject b : books()) {
                if (b.getString("category").equals(c.getString("id"))) {
                    item.put("cover2", cover(b));
                    break;
                }
            }
            groups.computeIfAbsent(c.getString("group"), k -> new JSONArray()).add(item);
        }
        JSONArray module = new JSONArray();
        for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
            JSONObject group = new JSONObject(true);
            group.put("name", e.getKey());
            group.put("total", e.getValue().size());
            group.put("itemList", e.getValue());
            module.add(group);
        }
        JSONObject wrapper = new JSONObject();
        wrapper.put("module", module);
        return Reply.json(r.actionId, wrapper);
    }

    /** 9004: the books of a category (id = category id) or of a rank (id = rank id, type 1). */
    Reply bookList(Request r) {
        String id = r.get("id");
        List<JSONObject> books = new ArrayList<>();
        JSONObject rank = null;
        for (Object o : catalogue.getJSONArray("ranks")) {
            if (((JSONObject) o).getString("id").equals(id) && r.getInt("type", 0) == 1) {
                rank = (JSONObject) o;
            }
        }
        if (rank != null) {
            books = sortedBy(rank.getString("sort"));
        } else {
            for (JSONObject b : books()) {
                if (id == null || b.getString("category").equals(id)) {
                    books.add(b);
                }
            }
        }
        int pageSize = 20;
        JSONArray items = new JSONArray();
        for (JSONObject b : page(books, r.getInt("pageIndex", 1), pageSize)) {
            JSONObject item = new JSONObject(true);
            item.put("bookId", b.getString("bookId"));
            item.put("name", b.getString("name"));
            item.put("author", b.getString("author"));
            item.put("readNum", b.getString("readNum"));
            item.put("introduce", b.getString("intro"));
            item.put("score", b.getString("score"));
            item.put("category", categoryName(b.getString("category")));
            items.add(item);
        }
        if (books.isEmpty()) {
            return Reply.error(r.actionId, 10001, "no books here yet");
        }
        JSONObject module = new JSONObject(true);
        module.put("pageCount", (books.size() + pageSize - 1) / pageSize);
        module.put("itemList", items);
        JSONObject wrapper = new JSONObject();
        wrapper.put("module", module);
        return Reply.json(r.actionId, wrapper);
    }

    private List<JSONObject> matching(String keyword) {
        List<JSONObject> found = new ArrayList<>();
        String k = keyword.toLowerCase();
        for (JSONObject b : books()) {
            if (b.getString("name").toLowerCase().contains(k) || b.getString("author").toLowerCase().contains(k)
                    || categoryName(b.getString("category")).toLowerCase().contains(k)) {
                found.add(b);
            }
        }
        return found;
    }

    /** 9014: with a keyword, the matching books (paged); without, the hot tags. */
    Reply search(Request r) {
        String keyword = r.get("keyword");
        JSONObject module = new JSONObject(true);
        JSONArray hot = new JSONArray();
        JSONArray tags = new JSONArray();
        int i = 0;
        for (JSONObject b : sortedBy("readNum")) {
            hot.add(b.getString("name"));
            JSONObject tag = new JSONObject(true);
            tag.put("index", ++i);
            tag.put("bookId", b.getString("bookId"));
            tag.put("bookName", b.getString("name"));
            tag.put("author", b.getString("author"));
            tag.put("readerNumString", b.getString("readNum"));
            tag.put("hotImgUrl", cover(b));
            tags.add(tag);
        }
        module.put("hotSearch", hot);
        module.put("tagBookList", tags);
        if (keyword != null && !keyword.isEmpty()) {
            int pageSize = r.getInt("pageSize", 20);
            List<JSONObject> found = matching(keyword);
            JSONArray list = new JSONArray();
            for (JSONObject b : page(found, r.getInt("pageIndex", 1), pageSize)) {
                JSONObject item = new JSONObject(true);
                item.put("bookId", b.getLongValue("bookId"));
                item.put("name", b.getString("name"));
                item.put("author", b.getString("author"));
                item.put("status", b.getBooleanValue("isFull") ? "finished" : "ongoing");
                item.put("readNum", b.getString("readNum"));
                item.put("score", b.getString("score"));
                item.put("isFull", b.getBooleanValue("isFull"));
                item.put("introduce", b.getString("intro"));
                list.add(item);
            }
            module.put("searchName", keyword);
            module.put("recordCount", found.size());
            module.put("pageCount", (found.size() + pageSize - 1) / pageSize);
            module.put("bookList", list);
        }
        JSONObject wrapper = new JSONObject();
        wrapper.put("module", module);
        return Reply.json(r.actionId, wrapper);
    }

    Reply searchTips(Request r) {
        JSONArray names = new JSONArray();
        String keyword = r.get("keyword");
        if (keyword != null && !keyword.isEmpty()) {
            for (JSONObject b : matching(keyword)) {
                names.add(b.getString("name"));
            }
        }
        JSONObject tips = new JSONObject();
        tips.put("names", names);
        return Reply.json(r.actionId, tips);
    }

    /** beandata.book.BookDetailData */
    JSONObject bookDetailData(JSONObject b) {
        JSONArray chapters = b.getJSONArray("chapters");
        JSONObject first = chapters.getJSONObject(0);
        JSONObject last = chapters.getJSONObject(chapters.size() - 1);
        JSONObject o = new JSONObject(true);
        o.put("bookId", b.getLongValue("bookId"));
        o.put("name", b.getString("name"));
        o.put("author", b.getString("author"));
        o.put("cover", cover(b));
        o.put("category", categoryName(b.getString("category")));
        o.put("introduce", b.getString("intro"));
        o.put("wordCount", b.getString("wordCount"));
        o.put("score", b.getString("score"));
        o.put("star", b.getString("score"));
        o.put("readNumStr", b.getString("readNum"));
        o.put("update", b.getBooleanValue("isFull") ? "Finished" : "Ongoing");
        o.put("chapterId", first.getLongValue("id"));
        o.put("chapterName", first.getString("name"));
        o.put("latestChapter", last.getString("name"));
        o.put("latestChapterId", last.getLongValue("id"));
        o.put("latestChapterIndex", chapters.size());
        o.put("commentCount", commentsOf(b.getString("bookId")).size());
        // batch buying (1, the default) or whole-book buying (2) on the detail page, at the chapters' summed price
        o.put("isMulti", b.containsKey("isMulti") ? b.getIntValue("isMulti") : 1);
        o.put("fullPrice", fullPrice(chapters));
        o.put("bookShareLink", getBaseUrl() + "books/" + b.getString("bookId"));
        return o;
    }

    Reply bookDetail(Request r) {
        JSONObject b = findBook(String.valueOf(r.get("BookId")));
        if (b == null) {
            return Reply.error(r.actionId, 10001, "book not found");
        }
        JSONObject module = new JSONObject(true);
        JSONObject book = bookDetailData(b);
        book.put("hobitList", similarCard(b));
        // the people who rated the book: its comments that carry a score
        int raters = 0;
        for (JSONObject c : commentsOf(b.getString("bookId"))) {
            raters += c.getIntValue("Score") > 0 ? 1 : 0;
        }
        book.put("peopleRate", raters + (raters == 1 ? " rating" : " ratings"));
        module.put("book", book);
        module.put("fansBar", storeActions.fansBar(b.getString("bookId")));
        module.put("name", b.getString("name"));
        module.put("commentList", commentsOf(b.getString("bookId")));
        module.put("commentCount", commentsOf(b.getString("bookId")).size());
        module.put("hasCollect", shelf.contains(b.getString("bookId")));
        JSONObject wrapper = new JSONObject();
        wrapper.put("module", module);
        return Reply.json(r.actionId, wrapper);
    }

    Reply similarBooks(Request r) {
        JSONObject b = findBook(String.valueOf(r.get("BookId")));
        if (b == null) {
            return Reply.error(r.actionId, 10001, "book not found");
        }
        JSONObject res = new JSONObject();
        res.put("card", similarCard(b));
        return Reply.json(r.actionId, res);
    }

    /** beandata.book.SimilarData: the other books of b's category. */
    private JSONObject similarCard(JSONObject b) {
        JSONArray data = new JSONArray();
        for (JSONObject other : books()) {
            if (other != b && other.getString("category").equals(b.getString("category"))) {
                JSONObject item = new JSONObject(true);
                item.put("bookId", other.getString("bookId"));
                item.put("name", other.getString("name"));
                item.put("cover", cover(other));
                data.add(item);
            }
        }
        JSONObject card = new JSONObject(true);
        card.put("title", "More like this");
        card.put("data", data);
        return card;
    }

    Reply shelfList(Request r) {
        JSONArray selves = new JSONArray();
        synchronized (shelf) {
            for (String id : shelf) {
                JSONObject b = findBook(id);
                if (b == null) {
                    continue;
                }
                JSONArray chapters = b.getJSONArray("chapters");
                JSONObject o = new JSONObject(true);
                o.put("BookId", id);
                o.put("Name", b.getString("name"));
                o.put("authorName", b.getString("author"));
                o.put("Cover", cover(b));
                o.put("Type", 0);
                o.put("Index", 0); // the chapter read last, which the shelf opens: the stand-in keeps none, so the first
                o.put("totalChapterNum", chapters.size());
                o.put("updateChapterName", chapters.getJSONObject(chapters.size() - 1).getString("name"));
                o.put("readNumText", b.getString("readNum"));
                o.put("isPush", true);
                selves.add(o);
            }
        }
        JSONObject module = new JSONObject(true);
        module.put("Tops", java.util.Optional.empty()); // no top books: written as "Tops": null, as a server without any sends it
        module.put("BookSelves", selves);
        module.put("finishAllTasks", false);
        return Reply.json(r.actionId, module);
    }

    Reply shelfAdd(Request r) {
        String id = String.valueOf(r.get("BookId"));
        if (findBook(id) == null) {
            return Reply.error(r.actionId, 10001, "book not found");
        }
        synchronized (shelf) {
            shelf.add(id);
        }
        return Reply.ok(r.actionId, "added to shelf");
    }

    /** 90178: bookIds is a comma-separated list. */
    Reply shelfDelete(Request r) {
        String ids = r.get("bookIds");
        int removed = 0;
        if (ids != null) {
            synchronized (shelf) {
                for (String id : ids.split(",")) {
                    if (shelf.remove(id.trim())) {
                        removed++;
                    }
                }
            }
        }
        return removed > 0 ? Reply.ok(r.actionId, "removed " + removed) : Reply.error(r.actionId, 10001, "not on shelf");
    }

    Reply shelfConfig(Request r) {
        JSONArray list = new JSONArray();
        synchronized (shelf) {
            for (String id : shelf) {
                JSONObject info = new JSONObject(true);
                info.put("bookID", id);
                info.put("status", pushBooks.contains(id) ? 1 : 0);
                list.add(info);
            }
        }
        JSONObject res = new JSONObject();
        res.put("bookPushInfoList", list);
        return Reply.json(r.actionId, res);
    }

    /** The whole book's price: its chapters' coins summed (9002's fullPrice, 1007's). */
    private static int fullPrice(JSONArray chapters) {
        int fullPrice = 0;
        for (int i = 0; i < chapters.size(); i++) {
            fullPrice += chapters.getJSONObject(i).getIntValue("coin");
        }
        return fullPrice;
    }

    /** 1007, binary: content.response.ContentResponse, the table of contents in pages (ps, pi). */
    Reply chapterList(Request r) {
        String bookId = String.valueOf(r.get("BookId"));
        JSONObject b = findBook(bookId);
        if (b == null) {
            return Reply.binary(NdWriter.response(10001, r.actionId, "book not found", null));
        }
        JSONArray all = b.getJSONArray("chapters");
        int pageSize = Math.max(1, r.getInt("ps", 100));
        int pageIndex = Math.max(1, r.getInt("pi", 1));
        int from = Math.min(all.size(), (pageIndex - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        NdWriter w = new NdWriter();
        w.writeInt(1).beginFrame();
        w.writeString("%s coins").writeString(b.getString("name")).writeString(getBaseUrl() + "chapters/")
                .writeString(getBaseUrl() + "api.aspx?actionid=20002").writeString("0");
        w.writeInt(to - from);
        for (int i = from; i < to; i++) {
            JSONObject c = all.getJSONObject(i);
            int coin = c.getIntValue("coin");
            w.beginFrame();
            w.writeString(c.getString("id")).writeString(c.getString("name")).writeString(coin > 0 ? "1" : "0")
                    .writeString(bookId + "/" + c.getString("id") + ".zip").writeString(String.valueOf(coin))
                    .writeString(c.getString("id")).writeString(String.valueOf(coin)).writeString("")
                    .writeString("");
            boolean locked = coin > 0 && !accounts.bought().contains(c.getString("id"));
            w.writeInt(0).writeInt(i).writeByte(locked ? 1 : 0).writeInt(0).writeInt(0);
            w.endFrame();
        }
        w.writeInt(1).beginFrame().writeInt(pageIndex).writeInt((all.size() + pageSize - 1) / pageSize)
                .writeInt(pageSize).writeInt(all.size()).endFrame();
        w.writeString("0").writeString(b.getBooleanValue("isFull") ? "3" : "0").writeInt(0).writeString("").writeInt(0)
                .writeString("").writeInt(0).writeInt(fullPrice(all)).writeInt(0).writeInt(0).writeString("").writeByte(0)
                .writeString("").writeString("");
        w.writeInt(0);
        w.writeString("").writeString("");
        w.writeByte(0);
        w.writeInt(1).beginFrame().writeString(b.getString("name")).writeString(cover(b)).writeString(b.getString("author"))
                .writeString(categoryName(b.getString("category"))).endFrame();
        w.endFrame();
        return Reply.binary(NdWriter.response(10000, r.actionId, "", w));
    }

    /** 20005, binary: content.response.GetBuyChaptersInfoResponse (ids of bought chapters). */
    Reply boughtChapters(Request r) {
        JSONObject b = findBook(String.valueOf(r.get("BookId")));
        List<Long> ids = new ArrayList<>();
        if (b != null) {
            for (Object o : b.getJSONArray("chapters")) {
                long id = ((JSONObject) o).getLongValue("id");
                if (accounts.bought().contains(String.valueOf(id))) {
                    ids.add(id);
                }
            }
        }
        NdWriter w = new NdWriter();
        w.writeInt(1).beginFrame().writeInt(ids.size());
        for (long id : ids) {
            w.writeLong(id);
        }
        w.endFrame();
        return Reply.binary(NdWriter.response(10000, r.actionId, "", w));
    }

    /** Marks a chapter bought (for the purchase actions other parts add). */
    public void addBoughtChapter(long chapterId) {
        accounts.bought().add(String.valueOf(chapterId));
    }

    Reply privacy(Request r) {
        int type = r.getInt("OperateType", 0);
        if (type != 1 && type != 2) {
            return Reply.error(r.actionId, 10001, "OperateType must be 1 or 2");
        }
        privacyChoice = type;
        return Reply.ok(r.actionId, type == 2 ? "agreed" : "disagreed");
    }

    public int getPrivacyChoice() {
        return privacyChoice;
    }

    public Set<String> getShelf() {
        return shelf;
    }

    List<JSONObject> commentsOf(String bookId) {
        return comments.computeIfAbsent(bookId, k -> new ArrayList<>());
    }

    /** 9026: beandata.comment.CommentModule of a book. */
    Reply commentList(Request r) {
        JSONObject b = findBook(String.valueOf(r.get("BookId")));
        if (b == null) {
            return Reply.error(r.actionId, 10001, "book not found");
        }
        JSONObject module = new JSONObject(true);
        module.put("book", bookDetailData(b));
        List<JSONObject> all = commentsOf(b.getString("bookId"));
        int size = r.getInt("pageSize", 20);
        int from = Math.min(all.size(), Math.max(0, r.getInt("pageIndex", 0)) * size);
        module.put("commentList", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        return Reply.json(r.actionId, module);
    }

    /** 30001: stores a comment (bookId, content) as beandata.comment.CommentData. */
    Reply writeComment(Request r) {
        JSONObject b = findBook(String.valueOf(r.get("bookId")));
        String content = r.get("content");
        if (b == null || content == null || content.trim().isEmpty()) {
            return Reply.error(r.actionId, 10001, "nothing to post");
        }
        JSONObject user = catalogue.getJSONObject("user");
        JSONObject c = new JSONObject(true);
        synchronized (comments) {
            c.put("CommentId", nextCommentId++);
        }
        c.put("SenderId", user.getLongValue("userId"));
        c.put("SenderName", user.getString("nickName"));
        c.put("SendTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        c.put("Content", content);
        c.put("Score", r.getInt("score", 0));
        c.put("replyList", new JSONArray());
        List<JSONObject> list = commentsOf(b.getString("bookId"));
        synchronized (list) {
            list.add(0, c);
        }
        return Reply.ok(r.actionId, "comment posted");
    }

    JSONObject findComment(String commentId) {
        for (List<JSONObject> list : comments.values()) {
            synchronized (list) {
                for (JSONObject c : list) {
                    if (String.valueOf(c.getLongValue("CommentId")).equals(commentId)) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /** 30002 likes a comment (CommentId), 30003 takes the like back. */
    Reply supportComment(Request r) {
        JSONObject c = findComment(r.get("CommentId"));
        if (c == null) {
            return Reply.error(r.actionId, 10001, "comment not found");
        }
        boolean like = r.actionId == 30002;
        synchronized (c) {
            if (c.getBooleanValue("HasSupport") != like) {
                c.put("HasSupport", like);
                c.put("SupportNum", Math.max(0, c.getIntValue("SupportNum") + (like ? 1 : -1)));
            }
        }
        return Reply.ok(r.actionId, like ? "liked" : "like taken back");
    }

    /** 30004: stores a reply (commentId, content) as beandata.comment.ReplyCommentData. */
    Reply replyComment(Request r) {
        JSONObject c = findComment(r.get("commentId"));
        String content = r.get("content");
        if (c == null || content == null || content.trim().isEmpty()) {
            return Reply.error(r.actionId, 10001, "nothing to post");
        }
        JSONObject user = catalogue.getJSONObject("user");
        JSONObject reply = new JSONObject(true);
        synchronized (comments) {
            reply.put("ReplyId", nextCommentId++);
        }
        reply.put("SenderName", user.getString("nickName"));
        reply.put("ToName", "");
        reply.put("Content", content);
        reply.put("ReplyTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        synchronized (c) {
            c.getJSONArray("replyList").add(reply);
            c.put("CommentNum", c.getJSONArray("replyList").size());
        }
        return Reply.ok(r.actionId, "reply posted");
    }

    /** 90266: beandata.comment.ReplyListCommentData, one page (pageIndex, pageSize) of a comment's replies. */
    Reply replyList(Request r) {
        JSONObject c = findComment(r.get("commentId"));
        if (c == null) {
            return Reply.error(r.actionId, 10001, "comment not found");
        }
        JSONObject o = new JSONObject(true);
        JSONArray replies = c.getJSONArray("replyList");
        int size = r.getInt("pageSize", 20);
        int from = Math.min(replies.size(), Math.max(0, r.getInt("pageIndex", 0)) * size);
        o.put("comment", c);
        o.put("replyList", new ArrayList<>(replies.subList(from, Math.min(replies.size(), from + size))));
        return Reply.json(r.actionId, o);
    }

    /** 70006: update push on (StateType 1) or off (0) for the shelf books in BookIDS. */
    Reply shelfPush(Request r) {
        String ids = r.get("BookIDS");
        if (ids == null || ids.isEmpty()) {
            return Reply.error(r.actionId, 10001, "no book");
        }
        boolean on = r.getInt("StateType", 0) == 1;
        for (String id : ids.split(",")) {
            if (on) {
                pushBooks.add(id.trim());
            } else {
                pushBooks.remove(id.trim());
            }
        }
        return Reply.ok(r.actionId, on ? "update push on" : "update push off");
    }
}
