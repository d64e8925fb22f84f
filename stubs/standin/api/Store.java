/*
 * Stands in for the app's web API (served by ApiServer): the accounts, notes, comments, thanks,
 * follows and favourites it keeps in memory, and the styles, artists, how-to notes and Facebook
 * pages it reads from data.json. Each method applies the rule of one endpoint and returns the
 * JSON body as maps and lists, or throws Fail with the status and message the app reads.
 */
package standin.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Store {

    static final int PAGE = 20;
    static final List<String> NETWORKS = Arrays.asList("facebook", "twitter", "tumblr", "evernote", "weibo");
    static final List<String> SOCIAL_LOGINS = Arrays.asList("facebook", "twitter", "weibo");
    static final String[] THANK_NAMES = {"", "smile", "inspiration", "laugh", "story", "mindtrip", "help", "feelings"};
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static final class Fail extends RuntimeException {
        final int status;
        final Object message;

        Fail(int status, Object message) {
            super(String.valueOf(message));
            this.status = status;
            this.message = message;
        }
    }

    static final class User {
        int id;
        String username, email, password, pushToken;
        /** Profile text never set is empty, as the service sends it. */
        String fullName = "", bio = "", web = "", gender = "", city = "";
        boolean newsletters = true;
        byte[] avatar;
        long seenUntil;
        String facebookPage;
        final Map<String, String> links = new LinkedHashMap<>();
    }

    static final class Note {
        int id, collectionId, variationId, views, howToSection;
        User user;
        String title, body, tags = "", status = "draft";
        boolean privateNote, allowsComments = true, featured;
        long createdAt;
    }

    static final class Comment {
        int id;
        Note note;
        User user;
        String body;
        long date;
    }

    static final class Thank {
        int id, kind;
        Note note;
        User user;
        String lang;
        long date;
    }

    static final class Follow {
        int id;
        User follower, followed;
        long date;
    }

    static final class Favorite {
        int id;
        User user;
        Note note;
    }

    final String base;
    final JsonObject data;
    final List<User> users = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Thank> thanks = new ArrayList<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Favorite> favorites = new ArrayList<>();
    /** What was posted to the users' linked networks: "network noteId message" each. */
    final List<String> posts = new ArrayList<>();
    private final Map<String, User> tokens = new LinkedHashMap<>();
    private int lastId;
    private long lastStamp;

    Store(String base) {
        this.base = base;
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            String text = out.toString(StandardCharsets.UTF_8.name()).replace("{base}", base);
            data = new JsonParser().parse(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The how-to notes are published notes of the service's own account, made once at start.
        JsonObject howTo = data.getAsJsonObject("how_to");
        User author = newUser(str(howTo.getAsJsonObject("author"), "username"), null,
                str(howTo.getAsJsonObject("author"), "full_name"), null);
        for (JsonElement s : howTo.getAsJsonArray("sections")) {
            for (JsonElement n : s.getAsJsonObject().getAsJsonArray("notes")) {
                Note note = newNote(author, str(n.getAsJsonObject(), "body"));
                note.title = str(n.getAsJsonObject(), "title");
                note.status = "published";
                note.howToSection = s.getAsJsonObject().get("id").getAsInt();
            }
        }
    }

    // ---- accounts -------------------------------------------------------------------------

    User userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    Map<String, Object> signUp(String action, String username, String password, String fullName,
                               String email, String token, String secret) {
        boolean social = SOCIAL_LOGINS.contains(action);
        if (!social && !"web".equals(action)) {
            throw new Fail(400, "unknown auth_action " + action);
        }
        if (social && blank(token)) {
            throw new Fail(401, "invalid " + action + " token");
        }
        if (!social && (blank(username) || blank(password) || blank(email))) {
            throw new Fail(400, "username, password and email are required");
        }
        Map<String, Object> errors = new LinkedHashMap<>();
        if (social && userByLink(action, token) != null) {
            errors.put("oauth_token", list("has already been taken"));
        }
        checkUsername(errors, username, null);
        checkEmail(errors, email, null);
        if (!errors.isEmpty()) {
            // Social sign-ups come back here for what the token lacks; the fields sent are
            // returned so the app can fill its form with them.
            Map<String, Object> body = map("success", false, "message", errors);
            body.put("username", username);
            body.put("full_name", fullName);
            body.put("email", email);
            throw new Fail(422, body);
        }
        User user = newUser(username, blank(password) ? null : password, blank(fullName) ? username : fullName, email);
        if (social) {
            user.links.put(action, token);
        }
        return session(user);
    }

    Map<String, Object> login(String action, String username, String password, String token, String pushToken) {
        User user = null;
        if ("web".equals(action)) {
            for (User u : users) {
                if (u.password != null && u.password.equals(password)
                        && (u.username.equalsIgnoreCase(String.valueOf(username)) || String.valueOf(username).equalsIgnoreCase(u.email))) {
                    user = u;
                }
            }
            if (user == null) {
                throw new Fail(401, "invalid username or password");
            }
        } else if (SOCIAL_LOGINS.contains(action)) {
            user = blank(token) ? null : userByLink(action, token);
            if (user == null) {
                throw new Fail(401, "no account for this " + action + " token");
            }
        } else {
            throw new Fail(400, "unknown auth_action " + action);
        }
        if (!blank(pushToken)) {
            user.pushToken = pushToken;
        }
        return session(user);
    }

    void logout(String authToken, String pushToken) {
        User user = tokens.remove(authToken);
        if (user != null && pushToken != null && pushToken.equals(user.pushToken)) {
            user.pushToken = null;
        }
    }

    Map<String, Object> taken(String field, String value) {
        boolean taken = false;
        for (User u : users) {
            String v = "email".equals(field) ? u.email : u.username;
            taken |= v != null && value != null && v.equalsIgnoreCase(value.trim());
        }
        return map("success", true, "taken", taken);
    }

    private Map<String, Object> session(User user) {
        String authToken = UUID.randomUUID().toString().replace("-", "");
        tokens.put(authToken, user);
        return map("success", true, "id", user.id, "username", user.username, "full_name", user.fullName,
                "email", user.email, "auth_token", authToken);
    }

    private User newUser(String username, String password, String fullName, String email) {
        User user = new User();
        user.id = ++lastId;
        user.username = username;
        user.password = password;
        user.fullName = fullName;
        user.email = email;
        users.add(user);
        return user;
    }

    private User userByLink(String network, String token) {
        for (User u : users) {
            if (token.equals(u.links.get(network))) {
                return u;
            }
        }
        return null;
    }

    private void checkUsername(Map<String, Object> errors, String username, User self) {
        if (blank(username)) {
            errors.put("username", list("can't be blank"));
        } else if (!username.matches("[A-Za-z0-9_.]+")) {
            errors.put("username", list("may only contain letters, digits, dots and underscores"));
        } else if (other(self, u -> username.equalsIgnoreCase(u.username))) {
            errors.put("username", list("has already been taken"));
        }
    }

    private void checkEmail(Map<String, Object> errors, String email, User self) {
        if (blank(email)) {
            errors.put("email", list("can't be blank"));
        } else if (!EMAIL.matcher(email).matches()) {
            errors.put("email", list("is invalid"));
        } else if (other(self, u -> email.equalsIgnoreCase(u.email))) {
            errors.put("email", list("has already been taken"));
        }
    }

    private boolean other(User self, Predicate<User> test) {
        return users.stream().anyMatch(u -> u != self && test.test(u));
    }

    // ---- users ----------------------------------------------------------------------------

    User user(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        throw new Fail(404, "user not found");
    }

    /**
     * One PUT serves the profile edit, the newsletters flag, the avatar and the password change;
     * the fields present say which. Everything is checked before anything is changed.
     */
    void updateUser(User me, Map<String, String> f) {
        Map<String, Object> errors = new LinkedHashMap<>();
        if (f.containsKey("username")) {
            checkUsername(errors, f.get("username"), me);
        }
        if (f.containsKey("email")) {
            checkEmail(errors, f.get("email"), me);
        }
        if (f.containsKey("gender") && !Arrays.asList("M", "F", "N", "").contains(f.get("gender"))) {
            errors.put("gender", list("is not included in the list"));
        }
        byte[] avatar = null;
        if (f.containsKey("avatar")) {
            try {
                avatar = Base64.getMimeDecoder().decode(f.get("avatar"));
            } catch (IllegalArgumentException e) {
                errors.put("avatar", list("is invalid"));
            }
        }
        boolean passwordChange = f.containsKey("password") || f.containsKey("current_password");
        if (passwordChange) {
            if (me.password != null && !me.password.equals(f.get("current_password"))) {
                errors.put("password", list("current password is not valid"));
            } else if (blank(f.get("password"))) {
                errors.put("password", list("can't be blank"));
            } else if (!f.get("password").equals(f.get("password_confirmation"))) {
                errors.put("password", list("doesn't match the confirmation"));
            }
        }
        if (!errors.isEmpty()) {
            throw new Fail(422, errors);
        }
        me.username = f.getOrDefault("username", me.username);
        me.email = f.getOrDefault("email", me.email);
        me.fullName = f.getOrDefault("full_name", me.fullName);
        me.bio = f.getOrDefault("bio", me.bio);
        me.web = f.getOrDefault("web", me.web);
        me.gender = f.getOrDefault("gender", me.gender);
        me.city = f.getOrDefault("city", me.city);
        if (f.containsKey("receive_newsletters")) {
            me.newsletters = "1".equals(f.get("receive_newsletters")) || "true".equals(f.get("receive_newsletters"));
        }
        if (avatar != null) {
            me.avatar = avatar;
        }
        if (passwordChange) {
            me.password = f.get("password");
        }
    }

    Map<String, Object> follow(User me, int id, boolean follow) {
        User other = user(id);
        if (other == me) {
            throw new Fail(422, map("id", list("can't follow yourself")));
        }
        Follow existing = followOf(me, other);
        if (follow && existing == null) {
            Follow f = new Follow();
            f.id = ++lastId;
            f.follower = me;
            f.followed = other;
            f.date = stamp();
            follows.add(f);
        } else if (!follow && existing != null) {
            follows.remove(existing);
        }
        return map("success", true);
    }

    private Follow followOf(User follower, User followed) {
        for (Follow f : follows) {
            if (f.follower == follower && f.followed == followed) {
                return f;
            }
        }
        return null;
    }

    /**
     * followers: who follows the user; otherwise whom the user follows. paging_id is the follow.
     */
    Map<String, Object> follows(User viewer, int userId, boolean followers, int maxId) {
        User user = user(userId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Follow f : page(follows, x -> (followers ? x.followed : x.follower) == user, x -> x.id, maxId)) {
            Map<String, Object> json = userJson(followers ? f.follower : f.followed, viewer);
            json.put("paging_id", f.id);
            out.add(json);
        }
        return map("success", true, "users", out);
    }

    Map<String, Object> search(User viewer, String query, int maxId) {
        String q = String.valueOf(query).trim().toLowerCase();
        return usersJson(viewer, page(users, u -> !q.isEmpty() && (u.username.toLowerCase().contains(q)
                || (u.fullName != null && u.fullName.toLowerCase().contains(q))), u -> u.id, maxId));
    }

    Map<String, Object> contacts(User me, List<String> emails) {
        Set<String> wanted = emails.stream().map(String::toLowerCase).collect(Collectors.toSet());
        return usersJson(me, filter(users, u -> u != me && u.email != null && wanted.contains(u.email.toLowerCase())));
    }

    /**
     * Friends on a network: the other accounts that linked the same network (the stand-in knows
     * no friend lists, so everyone there counts as one).
     */
    Map<String, Object> friends(User me, String network) {
        if (!me.links.containsKey(network)) {
            throw new Fail(400, network + " is not linked");
        }
        return usersJson(me, filter(users, u -> u != me && u.links.containsKey(network)));
    }

    private Map<String, Object> usersJson(User viewer, List<User> list) {
        return map("success", true, "users", list.stream().map(u -> userJson(u, viewer)).collect(Collectors.toList()));
    }

    Map<String, Object> userJson(User u, User viewer) {
        Map<String, Object> json = map("id", u.id, "username", u.username, "full_name", u.fullName,
                "avatar_url", base + "/images/avatars/" + u.id + ".jpg", "following", viewer != null && followOf(viewer, u) != null,
                "city", u.city, "bio", u.bio, "web", u.web, "gender", u.gender,
                "notes_count", count(notes, n -> n.user == u && visible(n, viewer)),
                "published_notes_count", count(notes, n -> n.user == u && "published".equals(n.status)),
                "favorited_notes_count", count(favorites, f -> f.user == u),
                "following_count", count(follows, f -> f.follower == u),
                "followers_count", count(follows, f -> f.followed == u));
        if (u == viewer) {
            json.put("email", u.email);
            json.put("share_methods", new ArrayList<>(u.links.keySet()));
            json.put("receive_newsletters", u.newsletters);
        }
        return json;
    }

    // ---- notes ----------------------------------------------------------------------------

    Note newNote(User user, String body) {
        JsonObject first = data.getAsJsonArray("collections").get(0).getAsJsonObject();
        Note note = new Note();
        note.id = ++lastId;
        note.user = user;
        note.body = body;
        note.collectionId = first.get("id").getAsInt();
        note.variationId = 1;
        note.createdAt = stamp();
        notes.add(note);
        return note;
    }

    Note note(int id, User viewer) {
        Note note = anyNote(id);
        if (!visible(note, viewer)) {
            throw new Fail(404, "note not found");
        }
        return note;
    }

    Note anyNote(int id) {
        for (Note n : notes) {
            if (n.id == id) {
                return n;
            }
        }
        throw new Fail(404, "note not found");
    }

    Note ownNote(int id, User me) {
        Note note = note(id, me);
        if (note.user != me) {
            throw new Fail(403, "not your note");
        }
        return note;
    }

    static boolean visible(Note n, User viewer) {
        return n.user == viewer || ("published".equals(n.status) && !n.privateNote);
    }

    /**
     * The fields of the three note edits (body; style; publish with title, flags, status and
     * tags) in one PUT. share_networks[] and message are posted to the networks after it.
     */
    void updateNote(Note note, Map<String, String> f, List<String> shareTo) {
        Map<String, Object> errors = new LinkedHashMap<>();
        int collectionId = f.containsKey("collection_id") ? toInt(f.get("collection_id")) : note.collectionId;
        int variationId = f.containsKey("variation_id") ? toInt(f.get("variation_id")) : note.variationId;
        JsonObject collection = collection(collectionId);
        if (collection == null) {
            errors.put("collection_id", list("is invalid"));
        } else if (variationId < 1 || variationId > collection.get("variations").getAsInt()) {
            errors.put("variation_id", list("is invalid"));
        }
        if (f.containsKey("status") && !Arrays.asList("draft", "published").contains(f.get("status"))) {
            errors.put("status", list("is not included in the list"));
        }
        if (f.containsKey("body") && blank(f.get("body"))) {
            errors.put("body", list("can't be blank"));
        }
        checkNetworks(errors, shareTo);
        if (!errors.isEmpty()) {
            throw new Fail(422, errors);
        }
        note.collectionId = collectionId;
        note.variationId = variationId;
        note.body = f.getOrDefault("body", note.body);
        note.title = f.getOrDefault("title", note.title);
        note.status = f.getOrDefault("status", note.status);
        // A publish that carries no tags takes the title's #words, as the publish screen marks them.
        note.tags = f.containsKey("tags") || !"published".equals(f.get("status")) ? f.getOrDefault("tags", note.tags)
                : titleTags(note.title);
        note.privateNote = flag(f, "private", note.privateNote);
        note.allowsComments = flag(f, "allows_comments", note.allowsComments);
        note.featured = flag(f, "featured", note.featured);
    }

    private static String titleTags(String title) {
        return title == null ? "" : Pattern.compile("#(\\w+)").matcher(title).results()
                .map(m -> m.group(1)).collect(Collectors.joining(","));
    }

    /**
     * Posts a note to the caller's networks: the stand-in has no networks to post to, so it
     * records the post on each asked one that is linked and answers which those are.
     */
    Map<String, Object> share(User me, Note note, List<String> networks, String message) {
        Map<String, Object> errors = new LinkedHashMap<>();
        checkNetworks(errors, networks);
        if (!errors.isEmpty()) {
            throw new Fail(422, errors);
        }
        List<String> sharedTo = filter(networks, n -> me.links.containsKey(n)
                || ("facebook_pages".equals(n) && me.facebookPage != null));
        for (String n : sharedTo) {
            posts.add(n + " " + note.id + " " + message);
        }
        return map("success", true, "shared_to", sharedTo);
    }

    private static void checkNetworks(Map<String, Object> errors, List<String> networks) {
        for (String n : networks) {
            if (!NETWORKS.contains(n) && !"facebook_pages".equals(n)) {
                errors.put("share_networks", list(n + " is not a share network"));
            }
        }
    }

    void deleteNote(Note note) {
        notes.remove(note);
        comments.removeIf(c -> c.note == note);
        thanks.removeIf(t -> t.note == note);
        favorites.removeIf(f -> f.note == note);
    }

    /**
     * list: featured, published, drafts, newsfeed, favorites or an explore tag; owner is the
     * gallery's user (null for the caller's own lists and the shared ones).
     */
    Map<String, Object> notes(String list, User owner, User viewer, int maxId) {
        List<Map<String, Object>> out = new ArrayList<>();
        if ("favorites".equals(list)) {
            for (Favorite f : page(favorites, x -> x.user == owner && visible(x.note, viewer), x -> x.id, maxId)) {
                out.add(noteJson(f.note, viewer, f.id));
            }
            return map("success", true, "notes", out);
        }
        Predicate<Note> test;
        switch (list) {
            case "featured":
                test = n -> n.user == owner && n.featured && "published".equals(n.status);
                break;
            case "published":
                test = n -> n.user == owner && "published".equals(n.status);
                break;
            case "drafts":
                test = n -> n.user == owner && "draft".equals(n.status);
                break;
            case "newsfeed":
                test = n -> n.user != viewer && followOf(viewer, n.user) != null && "published".equals(n.status);
                break;
            case "latest":
                test = n -> "published".equals(n.status);
                break;
            default:
                // An explore category holds the notes tagged with its name or thanked with its kind.
                int kind = Arrays.asList(THANK_NAMES).indexOf(list);
                if (kind < 1) {
                    throw new Fail(404, "unknown list " + list);
                }
                test = n -> "published".equals(n.status) && (Arrays.asList(n.tags.toLowerCase().split("\\s*,\\s*")).contains(list)
                        || thanks.stream().anyMatch(t -> t.note == n && t.kind == kind));
        }
        for (Note n : page(notes, n -> test.test(n) && visible(n, viewer), n -> n.id, maxId)) {
            out.add(noteJson(n, viewer, n.id));
        }
        return map("success", true, "notes", out);
    }

    Map<String, Object> howToNotes(int sectionId, User viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Note n : notes) {
            if (n.howToSection == sectionId && n.howToSection != 0) {
                out.add(noteJson(n, viewer, n.id));
            }
        }
        return map("success", true, "notes", out);
    }

    List<Object> howToSections() {
        List<Object> out = new ArrayList<>();
        for (JsonElement s : data.getAsJsonObject("how_to").getAsJsonArray("sections")) {
            out.add(map("id", s.getAsJsonObject().get("id").getAsInt(), "name", str(s.getAsJsonObject(), "name")));
        }
        return out;
    }

    Map<String, Object> noteJson(Note n, User viewer, int pagingId) {
        List<Object> totals = new ArrayList<>();
        for (int kind = 1; kind < THANK_NAMES.length; kind++) {
            int k = kind;
            totals.add(map("kind", kind, "total", count(thanks, t -> t.note == n && t.kind == k)));
        }
        Thank mine = thankOf(n, viewer);
        List<String> tags = filter(Arrays.asList(n.tags.split("\\s*,\\s*")), t -> !t.isEmpty());
        return map("id", n.id, "variation_id", n.variationId, "collection_id", n.collectionId,
                "title", n.title, "body", n.body, "status", n.status, "characters_count", n.body.replace("---", "").length(),
                "tags", tags, "user", userJson(n.user, viewer), "featured", n.featured,
                "shortened_url", base + "/n/" + n.id, "thanks", totals,
                "personal_thank", mine == null ? null : map("kind", mine.kind, "total", 1),
                "thanks_count", count(thanks, t -> t.note == n), "views_count", n.views,
                "comments_count", count(comments, c -> c.note == n), "pages_count", n.body.split("---").length,
                "image_url", base + "/images/notes/" + n.id + ".png",
                "full_image_url", base + "/images/notes/" + n.id + "/full.png",
                "collection_background", background(n),
                "created_at", n.createdAt, "allows_comments", n.allowsComments, "private", n.privateNote,
                "favorite", viewer != null && favorites.stream().anyMatch(f -> f.user == viewer && f.note == n),
                "enabled_to_sell", forSale(n) ? 1 : 0, "store_template", forSale(n) ? base + "/store/notes/" + n.id : null,
                "paging_id", pagingId);
    }

    /**
     * The store sells prints of the notes their authors showcase (featured, published, public).
     */
    private static boolean forSale(Note n) {
        return n.featured && "published".equals(n.status) && !n.privateNote;
    }

    Map<String, Object> activityOf(Note note, User viewer, int limit) {
        List<Object> t = page(thanks, x -> x.note == note, x -> x.id, 0).stream().limit(limit)
                .map(x -> thankJson(x, viewer)).collect(Collectors.toList());
        List<Object> c = page(comments, x -> x.note == note, x -> x.id, 0).stream().limit(limit)
                .map(x -> commentJson(x, viewer)).collect(Collectors.toList());
        return map("success", true, "activity", map("thanks_object", map("thanks", t), "comments_object", map("comments", c)));
    }

    /**
     * One page of the note as HTML, in its style or in the collection and variation asked for.
     */
    String html(Note n, String collectionId, String variationId, int page) {
        String[] pages = n.body.split("---");
        if (page > pages.length) {
            throw new Fail(404, "no page " + page);
        }
        JsonObject collection = collection(blank(collectionId) ? n.collectionId : toInt(collectionId));
        String variation = blank(variationId) ? String.valueOf(n.variationId) : variationId;
        if (collection == null || !collection.getAsJsonObject("backgrounds").has(variation)) {
            throw new Fail(404, "no such style");
        }
        String text = pages[Math.max(page, 1) - 1].trim().replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\n", "<br>");
        String photo = collection.get("is_photo_collection").getAsBoolean()
                ? "<a href=\"about:blank\"><img src=\"" + base + "/images/collections/" + collection.get("id") + "/photo.png\"></a>" : "";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>"
                + "html,body{margin:0;height:100%}body{display:flex;align-items:center;justify-content:center;"
                + "text-align:center;font-size:22px;background:" + str(collection.getAsJsonObject("backgrounds"), variation)
                + ";color:" + str(collection.getAsJsonObject("text_colors"), variation)
                + ";font-family:" + str(collection, "font") + "}img{max-width:100%}div{padding:24px}</style></head>"
                + "<body><div>" + photo + "<p>" + text + "</p></div></body></html>";
    }

    String background(Note n) {
        JsonObject collection = collection(n.collectionId);
        return collection == null ? null : str(collection.getAsJsonObject("backgrounds"), String.valueOf(n.variationId));
    }

    JsonObject collection(int id) {
        for (JsonElement c : data.getAsJsonArray("collections")) {
            if (c.getAsJsonObject().get("id").getAsInt() == id) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- comments, thanks, favourites ---------------------------------------------------------

    Map<String, Object> comments(Note note, User viewer, int maxId) {
        return map("success", true, "comments", page(comments, c -> c.note == note, c -> c.id, maxId).stream()
                .map(c -> commentJson(c, viewer)).collect(Collectors.toList()));
    }

    Map<String, Object> comment(User me, Note note, String body) {
        if (!note.allowsComments && note.user != me) {
            throw new Fail(422, map("body", list("comments are closed on this note")));
        }
        if (blank(body)) {
            throw new Fail(422, map("body", list("can't be blank")));
        }
        Comment c = new Comment();
        c.id = ++lastId;
        c.note = note;
        c.user = me;
        c.body = body;
        c.date = stamp();
        comments.add(c);
        return map("success", true, "comment", commentJson(c, me));
    }

    void deleteComment(User me, Note note, int id) {
        for (Comment c : comments) {
            if (c.id == id && c.note == note) {
                if (c.user != me && note.user != me) {
                    throw new Fail(403, "not your comment");
                }
                comments.remove(c);
                return;
            }
        }
        throw new Fail(404, "comment not found");
    }

    private Map<String, Object> commentJson(Comment c, User viewer) {
        return map("id", c.id, "body", c.body, "created_at", c.date, "user", userJson(c.user, viewer));
    }

    Map<String, Object> thanks(Note note, User viewer, int maxId) {
        return map("success", true, "thanks", page(thanks, t -> t.note == note, t -> t.id, maxId).stream()
                .map(t -> thankJson(t, viewer)).collect(Collectors.toList()));
    }

    /**
     * One thank per user and note: a kind sets or changes it, 0 withdraws it.
     */
    Map<String, Object> thank(User me, Note note, int kind, String lang) {
        if (kind < 0 || kind >= THANK_NAMES.length) {
            throw new Fail(422, map("kind", list("is not included in the list")));
        }
        Thank t = thankOf(note, me);
        if (kind == 0) {
            thanks.remove(t);
            return map("success", true);
        }
        if (t == null) {
            t = new Thank();
            t.id = ++lastId;
            t.note = note;
            t.user = me;
            thanks.add(t);
        }
        t.kind = kind;
        t.lang = lang;
        t.date = stamp();
        return map("success", true, "thank", thankJson(t, me));
    }

    private Thank thankOf(Note note, User user) {
        for (Thank t : thanks) {
            if (t.note == note && t.user == user) {
                return t;
            }
        }
        return null;
    }

    private Map<String, Object> thankJson(Thank t, User viewer) {
        return map("id", t.id, "kind", t.kind, "description", THANK_NAMES[t.kind], "created_at", t.date,
                "lang", t.lang, "user", userJson(t.user, viewer));
    }

    Map<String, Object> favorite(User me, Note note, boolean add) {
        Favorite existing = null;
        for (Favorite f : favorites) {
            existing = f.user == me && f.note == note ? f : existing;
        }
        if (add && existing == null) {
            Favorite f = new Favorite();
            f.id = ++lastId;
            f.user = me;
            f.note = note;
            favorites.add(f);
        } else if (!add) {
            favorites.remove(existing);
        }
        return map("success", true);
    }

    // ---- activity -------------------------------------------------------------------------

    /**
     * Thanks and comments others gave the user's notes and the user's new followers, newest
     * first, each a notification of one entry (the app shows a notification's row only for a
     * single entry). Every date is unique (stamp).
     */
    Map<String, Object> activity(User me) {
        TreeMap<Long, Object> byDate = new TreeMap<>(Comparator.reverseOrder());
        for (Thank t : filter(thanks, x -> x.note.user == me && x.user != me)) {
            byDate.put(t.date, notification("thank", entry(t.date, t.kind, t.user, t.note, me)));
        }
        for (Comment c : filter(comments, x -> x.note.user == me && x.user != me)) {
            byDate.put(c.date, notification("comment", entry(c.date, 0, c.user, c.note, me)));
        }
        for (Follow f : filter(follows, x -> x.followed == me)) {
            byDate.put(f.date, notification("follower", entry(f.date, 0, f.follower, null, me)));
        }
        me.seenUntil = lastStamp;
        return map("success", true, "activity", new ArrayList<>(byDate.values()).subList(0, Math.min(PAGE, byDate.size())));
    }

    private static Map<String, Object> notification(String type, Object entry) {
        return map("type", type, "entries", Collections.singletonList(entry));
    }

    private Map<String, Object> entry(long date, int kind, User user, Note note, User me) {
        return map("date", date, "kind", kind, "user", map("id", user.id, "username", user.username,
                "avatar_url", base + "/images/avatars/" + user.id + ".jpg", "following", followOf(me, user) != null),
                "note", note == null ? null : map("id", note.id, "image_url", base + "/images/notes/" + note.id + ".png"));
    }

    Map<String, Object> pending(User me) {
        long since = me.seenUntil;
        int pending = count(thanks, t -> t.note.user == me && t.user != me && t.date > since)
                + count(comments, c -> c.note.user == me && c.user != me && c.date > since)
                + count(follows, f -> f.followed == me && f.date > since);
        return map("success", true, "pending", pending);
    }

    // ---- share methods and Facebook pages ---------------------------------------------------

    Map<String, Object> link(User me, String method, String token) {
        if (!NETWORKS.contains(method)) {
            throw new Fail(422, map("method", list("is not included in the list")));
        }
        if (blank(token)) {
            throw new Fail(422, map("token", list("can't be blank")));
        }
        if (me.links.containsKey(method)) {
            throw new Fail(409, method + " is already linked");
        }
        User owner = userByLink(method, token);
        if (owner != null) {
            throw new Fail(409, "this " + method + " account is linked to another user");
        }
        me.links.put(method, token);
        return map("success", true);
    }

    void unlink(User me, String method) {
        if (me.links.remove(method) == null) {
            throw new Fail(404, method + " is not linked");
        }
        if ("facebook".equals(method)) {
            me.facebookPage = null;
        }
    }

    Map<String, Object> facebookPages(User me) {
        List<Object> pages = new ArrayList<>();
        for (JsonElement p : pagesOf(me)) {
            String id = str(p.getAsJsonObject(), "id");
            pages.add(map("id", id, "name", str(p.getAsJsonObject(), "name"), "current", id.equals(me.facebookPage)));
        }
        return map("success", true, "pages", pages);
    }

    Map<String, Object> setFacebookPage(User me, String pageId) {
        for (JsonElement p : pagesOf(me)) {
            if (str(p.getAsJsonObject(), "id").equals(pageId)) {
                me.facebookPage = pageId;
                return map("success", true);
            }
        }
        throw new Fail(404, "no such Facebook page");
    }

    private Iterable<JsonElement> pagesOf(User me) {
        if (!me.links.containsKey("facebook")) {
            throw new Fail(400, "facebook is not linked");
        }
        // Every account with Facebook linked gets this same page list from data.json, whatever its
        // token. Facebook itself lists, for each person, only the pages that person manages.
        return data.getAsJsonArray("facebook_pages");
    }

    // ---- helpers ------------------------------------------------------------------------------

    /**
     * The dates of thanks, comments and follows: epoch seconds, never the same twice.
     */
    long stamp() {
        lastStamp = Math.max(System.currentTimeMillis() / 1000, lastStamp + 1);
        return lastStamp;
    }

    /**
     * Newest first by key; a cursor above 0 keeps the keys below it.
     */
    static <T> List<T> page(List<T> all, Predicate<T> test, ToIntFunction<T> key, int maxId) {
        return all.stream().filter(x -> test.test(x) && (maxId <= 0 || key.applyAsInt(x) < maxId))
                .sorted(Comparator.comparingInt(key).reversed()).limit(PAGE).collect(Collectors.toList());
    }

    static <T> List<T> filter(List<T> all, Predicate<T> test) {
        return all.stream().filter(test).collect(Collectors.toList());
    }

    static <T> int count(List<T> all, Predicate<T> test) {
        return (int) all.stream().filter(test).count();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static List<String> list(String message) {
        return Collections.singletonList(message);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new Fail(422, "not a number: " + s);
        }
    }

    private static boolean flag(Map<String, String> f, String key, boolean current) {
        return f.containsKey(key) ? "1".equals(f.get(key)) || "true".equals(f.get(key)) : current;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
