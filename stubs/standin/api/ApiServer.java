/*
 * Stands in for the app's web API (the service at UserSession.getApiUrl()) and for Twitter's
 * OAuth 1.0a token steps: an in-process HTTP server on 127.0.0.1 at a free port, on the JDK's
 * com.sun.net.httpserver and Gson, serving the paths, fields and status codes of the Retrofit
 * interfaces in com.telvibex.java.network.api with the rules and data of Store.
 *
 *   ApiServer server = ApiServer.start();
 *   UserSession.getInstance().saveApiUrl(server.getUrl());
 *   server.pointTwitter4jHere();   // twitter4j.oauth.* system properties
 *   ...
 *   server.stop();
 *
 * Every request names its caller with the auth_token query parameter; sign-up and log-in answer
 * a Set-Cookie holding _session_id. Errors are JSON: {"success":false,"message":...}, the message
 * a text or, on 422, a map of field to messages.
 */
package standin.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static standin.api.Store.map;

public final class ApiServer {

    private interface Handler {
        /** A Map or List answers 200 with JSON, null answers 204, a Reply answers itself. */
        Object handle(Req r) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final class Req {
        final Matcher path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Headers headers;
        final Store.User user;

        Req(HttpExchange ex, Matcher path) throws IOException {
            this.path = path;
            this.headers = ex.getRequestHeaders();
            parse(ex.getRequestURI().getRawQuery(), null);
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            }
            user = store.userByToken(get("auth_token"));
        }

        private void parse(String encoded, Map<String, String> into) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                if (into != null) {
                    into.putIfAbsent(key, value);
                }
            }
        }

        String get(String key) {
            List<String> values = params.get(key);
            return values == null ? null : values.get(0);
        }

        List<String> all(String key) {
            return params.getOrDefault(key, Collections.emptyList());
        }

        int num(String key) {
            return Store.blank(get(key)) ? 0 : Store.toInt(get(key));
        }

        int num(int group) {
            return Store.toInt(path.group(group));
        }

        String str(int group) {
            return path.group(group);
        }

        Store.User me() {
            if (user == null) {
                throw new Store.Fail(401, "sign in first");
            }
            return user;
        }
    }

    private final HttpServer http;
    private final String url;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Twitter request tokens handed out and not yet exchanged: token to {callback, verifier, consumer key}. */
    private final Map<String, String[]> requestTokens = new HashMap<>();

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(url);
        routes();
        http.createContext("/", this::serve);
    }

    public static ApiServer start() {
        try {
            ApiServer server = new ApiServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** What the service posted to its users' linked networks, oldest first: "network noteId message". */
    public List<String> posts() {
        synchronized (store) {
            return new ArrayList<>(store.posts);
        }
    }

    /**
     * The push registration id the service keeps for an account: where its push sender would
     * deliver that account's messages. Null when there is none.
     */
    public String pushTokenOf(String username) {
        for (Store.User u : store.users) {
            if (u.username.equalsIgnoreCase(username)) {
                return u.pushToken;
            }
        }
        return null;
    }

    /**
     * Points the served twitter4j at this server's OAuth steps through its own configuration
     * properties, read by every new ConfigurationBuilder, and its root configuration.
     */
    public void pointTwitter4jHere() {
        System.setProperty("twitter4j.oauth.requestTokenURL", url + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", url + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", url + "/oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", url + "/oauth/access_token");
        // A request token takes its sign-in page's address from twitter4j's root configuration,
        // which reads these properties once per process; that one is pointed here too.
        Configuration root = ConfigurationContext.getInstance();
        try {
            Class<?> base = Class.forName("twitter4j.conf.ConfigurationBase");
            for (String[] step : new String[][]{{"RequestToken", "request_token"}, {"Authorization", "authorize"},
                    {"Authentication", "authenticate"}, {"AccessToken", "access_token"}}) {
                Method set = base.getDeclaredMethod("setOAuth" + step[0] + "URL", String.class);
                set.setAccessible(true);
                set.invoke(root, url + "/oauth/" + step[1]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void routes() {
        // accounts
        route("POST", "/api/v2/users/sign_up.json", r -> session(store.signUp(r.get("auth_action"), r.get("username"),
                r.get("password"), r.get("full_name"), r.get("email"), r.get("oauth_token"), r.get("oauth_token_secret"))));
        route("POST", "/api/v2/session.json", r -> session(store.login(r.get("auth_action"), r.get("username"),
                r.get("password"), r.get("oauth_token"), r.get("push_token"))));
        route("DELETE", "/api/v2/session.json", r -> {
            store.logout(r.get("auth_token"), r.get("push_token"));
            return null;
        });
        route("GET", "/api/v2/users/(email|username)_taken.json", r -> store.taken(r.str(1), r.get(r.str(1))));

        // users
        route("GET", "/api/v2/users.json", r -> map("success", true, "user", store.userJson(r.me(), r.user)));
        route("PUT", "/api/v2/users.json", r -> {
            store.updateUser(r.me(), r.form);
            return null;
        });
        route("GET", "/api/v2/users/(\\d+).json", r -> map("success", true, "user", store.userJson(store.user(r.num(1)), r.user)));
        route("POST", "/api/v2/users/push_token.json", r -> {
            r.me().pushToken = r.get("push_token");
            return null;
        });
        route("POST", "/api/v2/users/(follow|unfollow).json", r -> store.follow(r.me(), r.num("id"), "follow".equals(r.str(1))));
        route("GET", "/api/v2/users/(\\d+)/(followers|following).json",
                r -> store.follows(r.user, r.num(1), "followers".equals(r.str(2)), r.num("max_id")));
        route("POST", "/api/v2/explore/users/search.json", r -> store.search(r.user, r.get("query"), r.num("max_id")));
        route("POST", "/api/v2/users/friends/contacts.json", r -> store.contacts(r.me(), r.all("emails[]")));
        route("GET", "/api/v2/users/friends/(facebook|twitter).json", r -> store.friends(r.me(), r.str(1)));

        // share methods and Facebook pages
        route("POST", "/api/v2/users/share_methods.json", r -> store.link(r.me(), r.get("method"), r.get("token")));
        route("DELETE", "/api/v2/users/share_methods/(\\w+).json", r -> {
            store.unlink(r.me(), r.str(1));
            return null;
        });
        route("GET", "/api/v2/users/facebook_pages.json", r -> store.facebookPages(r.me()));
        route("POST", "/api/v2/users/facebook_page.json", r -> store.setFacebookPage(r.me(), r.get("page_id")));
        route("DELETE", "/api/v2/users/facebook_page.json", r -> {
            r.me().facebookPage = null;
            return null;
        });

        // notes
        route("POST", "/api/v2/notes.json", r -> {
            if (Store.blank(r.get("body"))) {
                throw new Store.Fail(422, map("body", Store.list("can't be blank")));
            }
            Store.Note note = store.newNote(r.me(), r.get("body"));
            return map("success", true, "note", store.noteJson(note, r.user, note.id));
        });
        route("PUT", "/api/v2/notes/(\\d+).json", r -> {
            Store.Note note = store.ownNote(r.num(1), r.me());
            store.updateNote(note, r.form, r.all("share_networks[]"));
            if (!r.all("share_networks[]").isEmpty()) {
                store.share(r.user, note, r.all("share_networks[]"), r.get("message"));
            }
            return null;
        });
        route("DELETE", "/api/v2/notes/(\\d+).json", r -> {
            store.deleteNote(store.ownNote(r.num(1), r.me()));
            return null;
        });
        route("POST", "/api/v2/notes/(\\d+)/share.json", r -> store.share(r.me(), store.note(r.num(1), r.user), r.all("share_networks[]"), r.get("message")));
        route("GET", "/api/v2/notes/(featured|published|drafts).json", r -> store.notes(r.str(1), r.me(), r.user, r.num("max_id")));
        route("GET", "/api/v2/users/(\\d+)/notes/(featured|published).json",
                r -> store.notes(r.str(2), store.user(r.num(1)), r.user, r.num("max_id")));
        route("GET", "/api/v2/users/(\\d+)/favorites.json", r -> store.notes("favorites", store.user(r.num(1)), r.user, r.num("max_id")));
        route("GET", "/api/v2/newsfeed.json", r -> store.notes("newsfeed", null, r.me(), r.num("max_id")));
        route("GET", "/api/v2/explore/notes/(\\w+).json", r -> store.notes(r.str(1), null, r.user, r.num("max_id")));
        route("GET", "/api/v2/notes/(\\d+).json", r -> oneNote(store.note(r.num(1), r.user), r.user));
        route("GET", "/api/v2/users/(\\d+)/notes/(\\d+).json", r -> oneNote(userNote(r), r.user));
        route("GET", "/api/v2/notes/(\\d+)/activity.json",
                r -> store.activityOf(store.note(r.num(1), r.user), r.user, r.num("limit") > 0 ? r.num("limit") : 10));
        route("GET", "/api/v2/notes/(\\d+).html",
                r -> html(store.html(store.note(r.num(1), r.user), r.get("collection_id"), r.get("variation_id"), r.num("page"))));
        route("GET", "/api/v2/users/(\\d+)/notes/(\\d+).html", r -> html(store.html(userNote(r), null, null, r.num("page"))));
        route("GET", "/n/(\\d+)", r -> html(store.html(store.note(r.num(1), null), null, null, 1)));

        // comments, thanks, favourites
        route("GET", "/api/v2/notes/(\\d+)/comments.json", r -> store.comments(store.note(r.num(1), r.user), r.user, r.num("max_id")));
        route("POST", "/api/v2/notes/(\\d+)/comments.json", r -> store.comment(r.me(), store.note(r.num(1), r.user), r.get("body")));
        route("DELETE", "/api/v2/notes/(\\d+)/comments/(\\d+).json", r -> {
            store.deleteComment(r.me(), store.note(r.num(1), r.user), r.num(2));
            return null;
        });
        route("GET", "/api/v2/notes/(\\d+)/thanks.json", r -> store.thanks(store.note(r.num(1), r.user), r.user, r.num("max_id")));
        route("POST", "/api/v2/notes/(\\d+)/thanks.json",
                r -> store.thank(r.me(), store.note(r.num(1), r.user), r.num("kind"), r.get("lang")));
        route("POST", "/api/v2/notes/(favorite|unfavorite).json",
                r -> store.favorite(r.me(), store.note(r.num("id"), r.user), "favorite".equals(r.str(1))));

        // how-to, activity, styles
        route("GET", "/api/v2/how_to/sections.json", r -> map("success", true, "sections", store.howToSections()));
        route("GET", "/api/v2/how_to/sections/(\\d+)/notes.json", r -> store.howToNotes(r.num(1), r.user));
        route("GET", "/api/v2/activity.json", r -> store.activity(r.me()));
        route("GET", "/api/v1/activity/pending.json", r -> store.pending(r.me()));
        route("GET", "/api/v2/collections.json", r -> map("success", true, "collections", store.data.get("collections")));
        route("GET", "/api/v2/artists.json", r -> {
            // An artist is a collection seen from its author, so the artists are the authored ones.
            List<JsonElement> artists = new ArrayList<>();
            for (JsonElement c : store.data.getAsJsonArray("collections")) {
                if (c.getAsJsonObject().has("author")) {
                    artists.add(c);
                }
            }
            return map("success", true, "collections", artists);
        });

        // images: the service renders notes; here each image is one plain colour
        route("GET", "/images/avatars/(\\d+).jpg", r -> {
            Store.User u = store.user(r.num(1));
            return u.avatar != null ? new Reply(200, "image/jpeg", u.avatar) : new Reply(200, "image/png", png(200, 200, 0xB0BEC5));
        });
        route("GET", "/images/notes/(\\d+)(/full)?.png", r -> {
            String background = store.background(store.anyNote(r.num(1)));
            int rgb = background != null && background.matches("#[0-9A-Fa-f]{6}") ? Integer.parseInt(background.substring(1), 16) : 0xEEEEEE;
            return new Reply(200, "image/png", png(640, 640, rgb));
        });
        route("GET", "/images/(.+).png", r -> new Reply(200, "image/png", png(240, 240, 0x808080 | (r.str(1).hashCode() & 0x7F7F7F))));

        // Twitter's OAuth 1.0a steps, as twitter4j calls them
        route("POST", "/oauth/request_token", r -> {
            // Unlike Twitter, neither the consumer key nor oauth_signature is checked: any request
            // gets a token, and the consumer key is only kept to name the account at the
            // access_token step.
            Map<String, String> oauth = oauth(r);
            String token = "rt" + UUID.randomUUID().toString().replace("-", "");
            requestTokens.put(token, new String[]{oauth.get("oauth_callback"), UUID.randomUUID().toString(), oauth.get("oauth_consumer_key")});
            // The token secret is random and never read again, so a wrongly signed access_token
            // request still succeeds; these request tokens also never expire, while Twitter's do.
            return text("oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
        });
        route("GET", "/oauth/(authenticate|authorize)", r -> {
            // The sign-in page: it signs in at once and sends the browser back to the app.
            String[] pending = requestTokens.get(r.get("oauth_token"));
            if (pending == null) {
                throw new Store.Fail(404, "unknown request token");
            }
            // A missing callback is taken as out-of-band here, where Twitter requires
            // oauth_callback at the request_token step; for out-of-band Twitter shows the PIN on a
            // page, while here the verifier comes back as plain form text.
            if (pending[0] == null || "oob".equals(pending[0])) {
                return text("oauth_verifier=" + pending[1]);
            }
            Reply reply = new Reply(302, "text/plain", new byte[0]);
            reply.headers.put("Location", pending[0] + (pending[0].contains("?") ? "&" : "?")
                    + "oauth_token=" + r.get("oauth_token") + "&oauth_verifier=" + pending[1]);
            return reply;
        });
        route("POST", "/oauth/access_token", r -> {
            Map<String, String> oauth = oauth(r);
            String[] pending = requestTokens.get(oauth.get("oauth_token"));
            // Only the token and verifier are checked; Twitter also verifies the signature made
            // with the consumer and request token secrets.
            if (pending == null || !pending[1].equals(oauth.get("oauth_verifier"))) {
                throw new Store.Fail(401, "invalid request token or verifier");
            }
            requestTokens.remove(oauth.get("oauth_token"));
            // One Twitter account per app (consumer key), so the token names the same account
            // each time it signs in.
            int account = Math.abs(String.valueOf(pending[2]).hashCode() % 1000000);
            return text("oauth_token=" + account + "-tw" + Integer.toHexString(String.valueOf(pending[2]).hashCode())
                    + "&oauth_token_secret=ts" + account + "&user_id=" + account + "&screen_name=twitter" + account);
        });
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private Map<String, Object> oneNote(Store.Note note, Store.User viewer) {
        if (note.user != viewer) {
            note.views++;
        }
        return map("success", true, "note", store.noteJson(note, viewer, note.id));
    }

    private Store.Note userNote(Req r) {
        Store.Note note = store.note(r.num(2), r.user);
        if (note.user.id != r.num(1)) {
            throw new Store.Fail(404, "note not found");
        }
        return note;
    }

    private Reply session(Map<String, Object> body) {
        Reply reply = new Reply(200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        reply.headers.put("Set-Cookie", "_telvibex_session_id=" + UUID.randomUUID().toString().replace("-", "") + "; path=/; HttpOnly");
        return reply;
    }

    private static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The oauth_* values from the Authorization header and from the form. */
    private static Map<String, String> oauth(Req r) {
        Map<String, String> oauth = new HashMap<>(r.form);
        String header = r.headers.getFirst("Authorization");
        if (header != null) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
            while (m.find()) {
                oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return oauth;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Store.Fail fail) {
            Object body = fail.message instanceof Map && ((Map<?, ?>) fail.message).containsKey("success")
                    ? fail.message : map("success", false, "message", fail.message);
            reply = new Reply(fail.status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "application/json; charset=utf-8",
                    gson.toJson(map("success", false, "message", e.toString())).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            putExactly(ex.getResponseHeaders(), h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(ex.getRequestMethod())) {
                continue;
            }
            Object result;
            synchronized (store) {
                result = route.handler.handle(new Req(ex, m));
            }
            if (result == null) {
                return new Reply(204, "application/json", new byte[0]);
            }
            return result instanceof Reply ? (Reply) result
                    : new Reply(200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
        }
        throw new Store.Fail(pathKnown ? 405 : 404, "no " + ex.getRequestMethod() + " " + path);
    }

    /**
     * com.sun.net.httpserver writes every header name with only its first letter capital
     * ("Set-cookie"), while the app keeps a cookie only from a header named exactly "Set-Cookie";
     * so the name goes into the headers' own map as given, which the server writes out as is.
     */
    private static void putExactly(Headers headers, String name, String value) {
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            long offset = (Long) unsafeClass.getMethod("objectFieldOffset", Field.class)
                    .invoke(unsafe, Headers.class.getDeclaredField("map"));
            @SuppressWarnings("unchecked")
            Map<String, List<String>> map = (Map<String, List<String>>) unsafeClass
                    .getMethod("getObject", Object.class, long.class).invoke(unsafe, headers, offset);
            map.put(name, new ArrayList<>(Collections.singletonList(value)));
        } catch (ReflectiveOperationException e) {
            headers.set(name, value);
        }
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + 3 * width];
            for (int x = 0; x < width; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                out.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        header[0] = (byte) (width >> 24);
        header[1] = (byte) (width >> 16);
        header[2] = (byte) (width >> 8);
        header[3] = (byte) width;
        header[4] = (byte) (height >> 24);
        header[5] = (byte) (height >> 16);
        header[6] = (byte) (height >> 8);
        header[7] = (byte) height;
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        png.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long c = crc.getValue();
        png.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
