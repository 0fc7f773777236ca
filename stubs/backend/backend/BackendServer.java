/*
 * A small replacement of the app's backend, for the tests and for running the app here; it is not
 * the real server. It serves every endpoint of template.api.APIService on 127.0.0.1 with the JDK's
 * HTTP server and Gson, and answers from the seed data in data/seed.json beside it (members,
 * events and news, document groups with their files and forms, notifications, payment items).
 * Logins hand out new sessions (login.php takes its credentials as a posted form), uuser.php
 * changes the member in memory, posted forms, signatures and charges are recorded; reset() brings
 * back the seed, and failNext() has one request fail as a failing server would. No card is
 * charged and no mail is sent.
 * Run it alone with: java -cp <class path with Gson and stubs/backend> backend.BackendServer [port]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Handles each request in handle, one at a time under the object's lock, and picks the endpoint
 * from the path without its leading slash. Paths under img/ are served from the data folder before
 * failNext is checked. A status set by failNext is used once, then removed. Every POST body,
 * whether a form or JSON, is stored for its endpoint before dispatch, and posted reads it back;
 * lastQuery does the same for each endpoint's query. Events, documents looked up by id,
 * notifications and payment items come back empty unless the query's nationid equals the seed's.
 */
public class BackendServer {
    private final HttpServer server;
    private final Gson gson = new Gson();

    private JsonObject seed;
    private int minimumApiVersion;
    private int nextGuestId;
    // session id -> user id (members) or guest id
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, List<JsonObject>> posted = new HashMap<>();
    private final Map<String, Map<String, String>> lastQueries = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();

    private BackendServer(HttpServer server) {
        this.server = server;
        reset();
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void reset() {
        seed = new JsonParser().parse(new String(readData("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        minimumApiVersion = seed.get("minimumApiVersion").getAsInt();
        nextGuestId = 1001;
        sessions.clear();
        for (JsonElement member : seed.getAsJsonArray("members")) {
            sessions.put(str(member.getAsJsonObject(), "session"), str(member.getAsJsonObject(), "userid"));
        }
        posted.clear();
        lastQueries.clear();
        failures.clear();
    }

    /** The next request to the endpoint is answered with this error status and not handled. */
    public synchronized void failNext(String endpoint, int status) {
        failures.put(endpoint, status);
    }

    public synchronized void setMinimumApiVersion(int version) {
        minimumApiVersion = version;
    }

    /** The data the server answers from; a test may change it, reset() brings back the seed. */
    public synchronized JsonObject data() {
        return seed;
    }

    public synchronized List<JsonObject> posted(String endpoint) {
        return new ArrayList<>(posted.getOrDefault(endpoint, new ArrayList<>()));
    }

    public synchronized Map<String, String> lastQuery(String endpoint) {
        return lastQueries.get(endpoint);
    }

    public void stop() {
        server.stop(0);
    }

    // ***** REQUESTS ***** \\

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
        lastQueries.put(endpoint, q);
        if (endpoint.startsWith("img/")) {
            byte[] image = BackendServer.class.getResource("data/" + endpoint) == null ? null : readData(endpoint);
            if (image == null) sendJson(exchange, 404, answer("code", 404, "msg", "No such image."));
            else send(exchange, 200, "image/png", image);
            return;
        }
        Integer failure = failures.remove(endpoint);
        if (failure != null) {
            sendJson(exchange, failure, answer("code", failure, "msg", "The server could not handle the request."));
            return;
        }
        JsonObject body = null;
        Map<String, String> form = new LinkedHashMap<>();
        if ("POST".equals(exchange.getRequestMethod())) {
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            try {
                if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
                    form = parseQuery(text);
                    body = gson.toJsonTree(form).getAsJsonObject();
                } else {
                    body = new JsonParser().parse(text).getAsJsonObject();
                }
            } catch (RuntimeException e) {
                sendJson(exchange, 400, answer("code", 400, "msg", "The request body is not a JSON object or a form."));
                return;
            }
            posted.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(body);
        }
        boolean ourNation = str(seed, "nationid").equals(q.get("nationid"));
        JsonArray events = ourNation ? withUrls(seed.getAsJsonArray("events")) : new JsonArray();
        JsonArray documents = ourNation ? allDocuments() : new JsonArray();
        switch (endpoint) {
            case "login.php": login(exchange, form); break;
            case "guestlogin.php": guestLogin(exchange, ourNation); break;
            case "uuser.php": updateUser(exchange, q); break;
            case "featEvent.php": featuredEvent(exchange, events); break;
            case "eventslist.php": sendJson(exchange, 200, events); break;
            case "sevent.php": sendJson(exchange, 200, byId(events, q.get("eventid"))); break;
            case "doclist.php": documentList(exchange, q); break;
            case "sdocitem.php": sendJson(exchange, 200, byId(documents, q.get("documentid"))); break;
            case "formslist.php": formOrFile(exchange, byId(documents, q.get("documentid"))); break;
            case "acceptemail.php": sendJson(exchange, 200, answer("code", 200, "msg", "The form was received.")); break;
            case "acceptsignature.php": sendJson(exchange, 200, answer("code", 200, "msg", "The response was received.")); break;
            case "notificationlist.php": notifications(exchange, q, ourNation); break;
            case "paymentlist.php": sendJson(exchange, 200, ourNation ? withUrls(seed.getAsJsonArray("paymentItems")) : new JsonArray()); break;
            case "charge.php": charge(exchange, body); break;
            case "apicheck.php": apiCheck(exchange, q); break;
            default: sendJson(exchange, 404, answer("code", 404, "msg", "No such endpoint: " + endpoint));
        }
    }

    private void login(HttpExchange exchange, Map<String, String> q) throws IOException {
        for (JsonElement element : seed.getAsJsonArray("members")) {
            JsonObject member = element.getAsJsonObject();
            if (str(member, "username").equals(q.get("username")) && str(member, "password").equals(q.get("password"))) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, str(member, "userid"));
                JsonObject user = member.deepCopy();
                user.remove("username");
                user.remove("password");
                user.addProperty("session", session);
                user.addProperty("statuscode", 200);
                sendJson(exchange, 200, user);
                return;
            }
        }
        sendJson(exchange, 200, answer("statuscode", 401, "error_message", "Wrong username or password."));
    }

    private void guestLogin(HttpExchange exchange, boolean ourNation) throws IOException {
        if (!ourNation) {
            sendJson(exchange, 200, answer("statuscode", 404, "error_message", "Unknown nation."));
            return;
        }
        String session = UUID.randomUUID().toString();
        String guestId = String.valueOf(nextGuestId++);
        sessions.put(session, guestId);
        JsonObject guest = new JsonObject();
        guest.addProperty("session", session);
        guest.addProperty("statuscode", 200);
        guest.addProperty("userid", guestId);
        guest.addProperty("categoryid", str(seed, "guestCategoryId"));
        sendJson(exchange, 200, guest);
    }

    private void updateUser(HttpExchange exchange, Map<String, String> q) throws IOException {
        JsonObject member = member(sessions.get(q.get("sessionid")));
        if (member == null) {
            sendJson(exchange, 200, answer("code", 401, "msg", "Your session has expired. Please log in again."));
            return;
        }
        String[][] fields = {{"email", "email"}, {"firstname", "firstname"}, {"lastname", "lastname"}, {"street", "street"},
                {"housenum", "houseNum"}, {"city", "city"}, {"province", "province"}, {"postalcode", "postalcode"}};
        for (String[] field : fields) {
            if (q.containsKey(field[0])) member.addProperty(field[1], q.get(field[0]));
        }
        sendJson(exchange, 200, answer("code", 200, "msg", "Your profile was updated."));
    }

    private void featuredEvent(HttpExchange exchange, JsonArray events) throws IOException {
        for (JsonElement event : events) {
            if ("y".equals(str(event.getAsJsonObject(), "featured"))) {
                sendJson(exchange, 200, event);
                return;
            }
        }
        // "{}" is two bytes, which the app reads as no featured event
        sendJson(exchange, 200, new JsonObject());
    }

    private void documentList(HttpExchange exchange, Map<String, String> q) throws IOException {
        String owner = sessions.get(q.get("sessionid"));
        if (owner == null || !(q.containsKey("guestid") ? member(owner) == null : owner.equals(q.get("userid")))) {
            sendJson(exchange, 401, answer("code", 401, "msg", "Your session has expired. Please log in again."));
            return;
        }
        sendJson(exchange, 200, seed.getAsJsonArray("documentGroups"));
    }

    private void formOrFile(HttpExchange exchange, JsonArray found) throws IOException {
        if (found.size() == 0) {
            sendJson(exchange, 200, found);
            return;
        }
        JsonObject document = found.get(0).getAsJsonObject();
        if ("fillable".equals(str(document, "type"))) {
            JsonArray forms = new JsonArray();
            if (seed.getAsJsonObject("forms").has(str(document, "id"))) forms.add(seed.getAsJsonObject("forms").get(str(document, "id")));
            sendJson(exchange, 200, forms);
            return;
        }
        String ext = str(document, "ext");
        String type = "pdf".equals(ext) ? "application/pdf" : "txt".equals(ext) ? "text/plain; charset=utf-8" : "image/" + ext;
        send(exchange, 200, type, readData(str(document, "name")));
    }

    private void notifications(HttpExchange exchange, Map<String, String> q, boolean ourNation) throws IOException {
        JsonArray list = new JsonArray();
        String user = q.containsKey("userid") ? q.get("userid") : q.get("guestid");
        if (ourNation) {
            for (JsonElement element : seed.getAsJsonArray("notifications")) {
                JsonObject notification = element.getAsJsonObject().deepCopy();
                JsonElement forUser = notification.remove("userid");
                if (forUser == null || forUser.getAsString().equals(user)) list.add(notification);
            }
        }
        sendJson(exchange, 200, list);
    }

    private void charge(HttpExchange exchange, JsonObject body) throws IOException {
        int amount;
        try {
            amount = body == null ? 0 : Integer.parseInt(str(body, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (body == null || str(body, "token").isEmpty()) {
            sendJson(exchange, 200, answer("status", "Failed", "message", "The payment was refused: no card token was given."));
        } else if (amount <= 0) {
            sendJson(exchange, 200, answer("status", "Failed", "message", "The payment was refused: no amount was given."));
        } else {
            sendJson(exchange, 200, answer("status", "Success", "message", "A payment of " + amount + " cents was received."));
        }
    }

    private void apiCheck(HttpExchange exchange, Map<String, String> q) throws IOException {
        int version;
        try {
            version = Integer.parseInt(q.get("apiv"));
        } catch (NumberFormatException e) {
            version = 0;
        }
        if (version < minimumApiVersion) {
            sendJson(exchange, 200, answer("code", 666, "msg", str(seed, "upgradeMessage")));
        } else {
            sendJson(exchange, 200, answer("code", 200, "msg", "This version of the app is supported."));
        }
    }

    // ***** DATA ***** \\

    private JsonObject member(String userId) {
        for (JsonElement member : seed.getAsJsonArray("members")) {
            if (str(member.getAsJsonObject(), "userid").equals(userId)) return member.getAsJsonObject();
        }
        return null;
    }

    private JsonArray allDocuments() {
        JsonArray documents = new JsonArray();
        for (JsonElement group : seed.getAsJsonArray("documentGroups")) {
            documents.addAll(group.getAsJsonObject().getAsJsonArray("documents"));
        }
        return documents;
    }

    private static JsonArray byId(JsonArray items, String id) {
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            if (str(item.getAsJsonObject(), "id").equals(id)) found.add(item);
        }
        return found;
    }

    // copies of the items with image and thumbnail made absolute on this server
    private JsonArray withUrls(JsonArray items) {
        JsonArray copies = new JsonArray();
        for (JsonElement item : items) {
            JsonObject copy = item.getAsJsonObject().deepCopy();
            for (String key : new String[]{"image", "thumbnail"}) {
                if (copy.has(key)) copy.addProperty(key, baseUrl() + copy.get(key).getAsString());
            }
            copies.add(copy);
        }
        return copies;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject answer(String codeKey, Object code, String messageKey, String message) {
        JsonObject answer = new JsonObject();
        if (code instanceof Integer) answer.addProperty(codeKey, (Integer) code);
        else answer.addProperty(codeKey, (String) code);
        answer.addProperty(messageKey, message);
        return answer;
    }

    private static byte[] readData(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream("data/" + name)) {
            if (in == null) throw new IllegalStateException("Missing backend data file: " + name);
            return readAll(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query;
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
