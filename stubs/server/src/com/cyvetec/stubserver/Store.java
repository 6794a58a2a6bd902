package com.cyvetec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * In-memory state of the stand-in comic server: loaded from seed.json, changed by what clients
 * write, read back by every GET. Paths in it ("/img/..", "/web/..", "/qiniu/..", "/download/..")
 * are made absolute by the server when it writes JSON. All public methods are synchronized, so
 * tests may read and add while the app talks to the server.
 */
public class Store {

    /** A comment on a comic (target_type 0) or a feed (target_type 1); parent_id > 0 for a reply. */
    public static class Comment {
        public long id;
        public int targetType;
        public long targetId;
        public long userId;
        public long parentId;
        public String content;
        public long createdAt; // seconds
        public int baseLikes;
        public boolean deleted;
        public final Set<String> likedBy = new LinkedHashSet<String>();

        public int likesCount() {
            return baseLikes + likedBy.size();
        }
    }

    /** A feed (V-community post). */
    public static class Feed {
        public long id;
        public long userId;
        public String content;
        public List<String> images = new ArrayList<String>();
        public int type;
        public String extra;
        public long createdAt; // milliseconds
        public int baseLikes;
        public boolean deleted;
        public final Set<String> likedBy = new LinkedHashSet<String>();
    }

    /** A comic chapter; its pages are /img/page_<id>_<n>.png. */
    public static class Comic {
        public long id;
        public long topicId;
        public String title;
        public int serialNo;
        public int pages;
        public long createdAt; // seconds
        public int baseLikes;
        public int sharedCount;
        public int infoType;
        public String coverImageUrl;
        public String labelText = "";
        public String labelTextColor = "#FFFFFF";
        public String labelColor = "#F5A623";
        public JsonObject bannerInfo;
        public final Set<String> likedBy = new LinkedHashSet<String>();
    }

    final JsonObject seed;
    final Map<Long, JsonObject> users = new LinkedHashMap<Long, JsonObject>();
    final Map<Long, JsonObject> topics = new LinkedHashMap<Long, JsonObject>();
    final Map<Long, Comic> comics = new LinkedHashMap<Long, Comic>();
    final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
    final Map<Long, Feed> feeds = new LinkedHashMap<Long, Feed>();
    final Map<Long, JsonObject> banners = new LinkedHashMap<Long, JsonObject>();
    final List<JsonObject> categories = new ArrayList<JsonObject>();
    final List<JsonObject> discovery = new ArrayList<JsonObject>();
    final List<JsonObject> openingAds = new ArrayList<JsonObject>();
    JsonObject popWindow;
    final List<JsonObject> apps = new ArrayList<JsonObject>();
    String version;
    int pollingInterval;

    final Map<Long, Set<Long>> follows = new HashMap<Long, Set<Long>>();
    final Map<Long, Set<Long>> favComics = new HashMap<Long, Set<Long>>();
    final Map<Long, Set<Long>> favTopics = new HashMap<Long, Set<Long>>();
    final Map<String, Long> sessions = new HashMap<String, Long>();
    final Map<String, Long> openIds = new HashMap<String, Long>();
    /** Per user: when the replies / favourite timeline were last read (seconds). */
    final Map<Long, Long> repliesReadAt = new HashMap<Long, Long>();
    final Map<Long, Long> timelineReadAt = new HashMap<Long, Long>();
    /** Per user: when the newest followed feed that the user loaded was posted (milliseconds). */
    final Map<Long, Long> followingLoadedAt = new HashMap<Long, Long>();
    final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    final Set<String> uploadTokens = new LinkedHashSet<String>();

    final List<JsonObject> events = new ArrayList<JsonObject>();
    final List<JsonObject> trackerEvents = new ArrayList<JsonObject>();
    final List<JsonObject> deviceUploads = new ArrayList<JsonObject>();
    final List<JsonObject> activations = new ArrayList<JsonObject>();
    final List<JsonObject> pushInfos = new ArrayList<JsonObject>();
    final List<JsonObject> adImpressions = new ArrayList<JsonObject>();
    final List<JsonObject> shares = new ArrayList<JsonObject>();
    final List<JsonObject> webReports = new ArrayList<JsonObject>();
    final List<String> requests = new ArrayList<String>();
    final Map<String, Integer> downloads = new HashMap<String, Integer>();

    /** The app's days (its day tabs, util/DateUtil) run from midnight in GMT+8. */
    static final ZoneId ZONE = ZoneId.of("GMT+8");

    private long nextId = 900000;
    private long lastReqId;

    public Store(String seedJson) {
        seed = new JsonParser().parse(seedJson).getAsJsonObject();
        long now = nowSec();
        long today = LocalDate.now(ZONE).atStartOfDay(ZONE).toEpochSecond();
        JsonObject config = obj(seed, "config");
        version = str(config, "version", "");
        pollingInterval = integer(config, "timeline_polling_interval", 60);
        for (JsonElement e : arr(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(u.get("id").getAsLong(), u);
        }
        for (JsonElement e : arr(seed, "topics")) {
            JsonObject t = e.getAsJsonObject();
            topics.put(t.get("id").getAsLong(), t);
        }
        for (JsonElement e : arr(seed, "comics")) {
            JsonObject o = e.getAsJsonObject();
            Comic c = new Comic();
            c.id = o.get("id").getAsLong();
            c.topicId = lng(o, "topic_id", 0);
            c.title = str(o, "title", "");
            c.serialNo = integer(o, "serial_no", 1);
            c.pages = integer(o, "pages", 3);
            c.createdAt = today - integer(o, "day", 0) * 86400L + integer(o, "hour", 8) * 3600L;
            if (c.createdAt > now) {
                // Today's chapters released "later today" count as released a minute ago.
                c.createdAt = Math.max(today, now - 60);
            }
            c.baseLikes = integer(o, "likes", 0);
            c.sharedCount = integer(o, "shared_count", 0);
            c.infoType = integer(o, "info_type", 0);
            c.coverImageUrl = str(o, "cover_image_url", "/img/cover_" + c.id + ".png");
            c.labelText = str(o, "label_text", c.labelText);
            c.labelTextColor = str(o, "label_text_color", c.labelTextColor);
            c.labelColor = str(o, "label_color", c.labelColor);
            c.bannerInfo = o.has("banner_info") ? o.getAsJsonObject("banner_info") : null;
            comics.put(c.id, c);
        }
        for (JsonElement e : arr(seed, "banners")) {
            JsonObject b = e.getAsJsonObject();
            banners.put(b.get("id").getAsLong(), b);
        }
        for (JsonElement e : arr(seed, "categories")) {
            categories.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "discovery")) {
            discovery.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "opening_ads")) {
            openingAds.add(e.getAsJsonObject());
        }
        popWindow = seed.has("pop_window") ? seed.getAsJsonObject("pop_window") : null;
        for (JsonElement e : arr(seed, "apps")) {
            apps.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "feeds")) {
            JsonObject o = e.getAsJsonObject();
            Feed f = new Feed();
            f.id = o.get("id").getAsLong();
            f.userId = lng(o, "user_id", 0);
            f.content = str(o, "content", "");
            for (int i = 1; i <= integer(o, "images", 0); i++) {
                f.images.add("/img/feed_" + f.id + "_" + i + ".png");
            }
            f.createdAt = (now - integer(o, "minutes_ago", 60) * 60L) * 1000L;
            f.baseLikes = integer(o, "likes", 0);
            feeds.put(f.id, f);
        }
        for (JsonElement e : arr(seed, "comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = new Comment();
            c.id = o.get("id").getAsLong();
            c.targetType = integer(o, "target_type", 0);
            c.targetId = lng(o, "target_id", 0);
            c.userId = lng(o, "user_id", 0);
            c.parentId = lng(o, "parent_id", 0);
            c.content = str(o, "content", "");
            c.createdAt = now - integer(o, "minutes_ago", 60) * 60L;
            c.baseLikes = integer(o, "likes", 0);
            comments.put(c.id, c);
        }
        seedSets(obj(seed, "follows"), follows);
        seedSets(obj(seed, "favourite_topics"), favTopics);
        // Everything seeded counts as read, so unread counters start at 0.
        for (Long uid : users.keySet()) {
            repliesReadAt.put(uid, now);
            timelineReadAt.put(uid, now);
            followingLoadedAt.put(uid, now * 1000L);
        }
    }

    // ------------------------------------------------------------------ sessions

    /** The user of a session cookie value, or 0. */
    public synchronized long userOfSession(String token) {
        Long uid = token == null ? null : sessions.get(token);
        return uid == null ? 0 : uid;
    }

    /** Starts a session for a user; returns the cookie the client sends ("session=<token>"). */
    public synchronized String signIn(long userId) {
        return "session=" + sessionToken(userId);
    }

    synchronized String sessionToken(long userId) {
        for (Map.Entry<String, Long> e : sessions.entrySet()) {
            if (e.getValue() == userId) {
                return e.getKey();
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        repliesReadAt.putIfAbsent(userId, nowSec());
        timelineReadAt.putIfAbsent(userId, nowSec());
        followingLoadedAt.putIfAbsent(userId, System.currentTimeMillis());
        return token;
    }

    /** Signs in through a third-party account: the same (platform, open id) gives the same user. */
    synchronized long userForOpenId(String platform, String openId, String nickname, String avatarUrl) {
        String key = platform + ":" + openId;
        Long uid = openIds.get(key);
        if (uid == null) {
            JsonObject u = new JsonObject();
            uid = newId();
            u.addProperty("id", uid);
            u.addProperty("nickname", nickname == null || nickname.isEmpty() ? "读者" + uid : nickname);
            u.addProperty("avatar_url", avatarUrl == null || avatarUrl.isEmpty() ? "/img/avatar_" + uid + ".png" : avatarUrl);
            u.addProperty("reg_type", platform);
            u.addProperty("alter_nickname", 1);
            users.put(uid, u);
            openIds.put(key, uid);
        }
        return uid;
    }

    synchronized void signOut(String token) {
        sessions.remove(token);
    }

    // ------------------------------------------------------------------ accessors for tests

    public synchronized Set<String> likesOfComic(long comicId) {
        Comic c = comics.get(comicId);
        return c == null ? Collections.<String>emptySet() : new LinkedHashSet<String>(c.likedBy);
    }

    public synchronized int likeCountOfComic(long comicId) {
        Comic c = comics.get(comicId);
        return c == null ? 0 : c.baseLikes + c.likedBy.size();
    }

    /** The actor key under which likes are kept: "u<id>" when signed in, else "d<identity>". */
    public static String actorOf(long userId, String identity) {
        return userId > 0 ? "u" + userId : "d" + identity;
    }

    public synchronized List<Comment> commentsOfComic(long comicId) {
        return listComments(0, comicId);
    }

    public synchronized List<Comment> commentsOfFeed(long feedId) {
        return listComments(1, feedId);
    }

    public synchronized Comment comment(long id) {
        return comments.get(id);
    }

    public synchronized Set<Long> followsOf(long userId) {
        return new LinkedHashSet<Long>(set(follows, userId));
    }

    public synchronized Set<Long> favouriteComicsOf(long userId) {
        return new LinkedHashSet<Long>(set(favComics, userId));
    }

    public synchronized Set<Long> favouriteTopicsOf(long userId) {
        return new LinkedHashSet<Long>(set(favTopics, userId));
    }

    public synchronized List<Feed> feedsOf(long userId) {
        List<Feed> out = new ArrayList<Feed>();
        for (Feed f : feeds.values()) {
            if (!f.deleted && f.userId == userId) {
                out.add(f);
            }
        }
        out.sort(Comparator.comparingLong((Feed f) -> f.createdAt).reversed());
        return out;
    }

    public synchronized Feed feed(long id) {
        return feeds.get(id);
    }

    public synchronized Comic comic(long id) {
        return comics.get(id);
    }

    /** The stored profile of a user (nickname, flags...), a copy. */
    public synchronized JsonObject user(long id) {
        JsonObject u = users.get(id);
        return u == null ? null : new JsonParser().parse(u.toString()).getAsJsonObject();
    }

    public synchronized List<JsonObject> events() { return new ArrayList<JsonObject>(events); }
    public synchronized List<JsonObject> trackerEvents() { return new ArrayList<JsonObject>(trackerEvents); }
    public synchronized List<JsonObject> deviceUploads() { return new ArrayList<JsonObject>(deviceUploads); }
    public synchronized List<JsonObject> activations() { return new ArrayList<JsonObject>(activations); }
    public synchronized List<JsonObject> pushInfos() { return new ArrayList<JsonObject>(pushInfos); }
    public synchronized List<JsonObject> adImpressions() { return new ArrayList<JsonObject>(adImpressions); }
    public synchronized List<JsonObject> shares() { return new ArrayList<JsonObject>(shares); }
    /** What the web pages' bridge callbacks reported ({name, data}). */
    public synchronized List<JsonObject> webReports() { return new ArrayList<JsonObject>(webReports); }
    /** Every request seen, as "METHOD /path?query". */
    public synchronized List<String> requests() { return new ArrayList<String>(requests); }
    /** Keys of the files uploaded through the Qiniu form upload. */
    public synchronized Set<String> uploadKeys() { return new LinkedHashSet<String>(uploads.keySet()); }
    public synchronized int downloadCount(String file) {
        Integer n = downloads.get(file);
        return n == null ? 0 : n;
    }
    public synchronized String version() { return version; }

    // ------------------------------------------------------------------ adders for tests

    /** Makes checkVersion report a new version ("" = no update). */
    public synchronized void setVersion(String v) {
        version = v == null ? "" : v;
    }

    /** Adds a comment (or, with parentId > 0, a reply) as if the given user had posted it. */
    public synchronized Comment addComment(int targetType, long targetId, long userId, long parentId, String content) {
        Comment c = new Comment();
        c.id = newId();
        c.targetType = targetType;
        c.targetId = targetId;
        c.userId = userId;
        c.parentId = parentId;
        c.content = content;
        c.createdAt = nowSec();
        comments.put(c.id, c);
        return c;
    }

    /** A reply from another user to a comment; it shows in the comment author's messages. */
    public synchronized Comment addReply(long commentId, long fromUserId, String content) {
        Comment parent = comments.get(commentId);
        if (parent == null) {
            return null;
        }
        return addComment(parent.targetType, parent.targetId, fromUserId, commentId, content);
    }

    public synchronized Feed addFeed(long userId, String content, List<String> images, int type, String extra) {
        Feed f = new Feed();
        f.id = newId();
        f.userId = userId;
        f.content = content;
        if (images != null) {
            f.images.addAll(images);
        }
        f.type = type;
        f.extra = extra;
        f.createdAt = System.currentTimeMillis();
        feeds.put(f.id, f);
        return f;
    }

    /** Adds the next chapter of a topic, published now (shows in today's list and the timeline). */
    public synchronized Comic addComic(long topicId, String title, int pages) {
        Comic c = new Comic();
        c.id = newId();
        c.topicId = topicId;
        c.title = title;
        c.pages = pages;
        int serial = 0;
        for (Comic o : comics.values()) {
            if (o.topicId == topicId) {
                serial = Math.max(serial, o.serialNo);
            }
        }
        c.serialNo = serial + 1;
        c.createdAt = nowSec();
        c.coverImageUrl = "/img/cover_" + c.id + ".png";
        comics.put(c.id, c);
        return c;
    }

    /** Adds a topic of the user in the category; returns its id. */
    public synchronized long addTopic(String title, long userId, int tag) {
        long id = newId();
        JsonObject t = new JsonParser().parse("{\"tags\": [" + tag + "]}").getAsJsonObject();
        t.addProperty("id", id);
        t.addProperty("title", title);
        t.addProperty("user_id", userId);
        topics.put(id, t);
        return id;
    }

    /** Adds a user; returns its id. */
    public synchronized long addUser(String nickname) {
        long id = newId();
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("nickname", nickname);
        u.addProperty("avatar_url", "/img/avatar_" + id + ".png");
        users.put(id, u);
        return id;
    }

    /** Replaces the opening ads (empty: none is shown). */
    public synchronized void setOpeningAds(List<JsonObject> ads) {
        openingAds.clear();
        if (ads != null) {
            openingAds.addAll(ads);
        }
    }

    /** Replaces the pop-up window entry ({"banner_info":{..},"pop_times":n}); null: none. */
    public synchronized void setPopWindow(JsonObject pop) {
        popWindow = pop;
    }

    // ------------------------------------------------------------------ writes from clients

    synchronized long newId() {
        return ++nextId;
    }

    synchronized long newReqId() {
        lastReqId = Math.max(lastReqId + 1, System.currentTimeMillis());
        return lastReqId;
    }

    synchronized boolean likeComic(long comicId, String actor, boolean like) {
        Comic c = comics.get(comicId);
        if (c == null) {
            return false;
        }
        toggle(c.likedBy, actor, like);
        return true;
    }

    synchronized boolean favouriteComic(long userId, long comicId, boolean fav) {
        if (!comics.containsKey(comicId)) {
            return false;
        }
        Set<Long> s = set(favComics, userId);
        toggle(s, comicId, fav);
        return true;
    }

    synchronized boolean favouriteTopic(long userId, long topicId, boolean fav) {
        if (!topics.containsKey(topicId)) {
            return false;
        }
        Set<Long> s = set(favTopics, userId);
        toggle(s, topicId, fav);
        return true;
    }

    synchronized boolean follow(long userId, long authorId, boolean on) {
        if (!users.containsKey(authorId) || authorId == userId) {
            return false;
        }
        Set<Long> s = set(follows, userId);
        toggle(s, authorId, on);
        return true;
    }

    synchronized void share(long comicId, int platform, long userId) {
        Comic c = comics.get(comicId);
        if (c != null) {
            c.sharedCount++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("comic_id", comicId);
        o.addProperty("platform", platform);
        o.addProperty("user_id", userId);
        o.addProperty("time", nowSec());
        shares.add(o);
    }

    synchronized boolean likeComment(long id, String actor, boolean like) {
        Comment c = comments.get(id);
        if (c == null || c.deleted) {
            return false;
        }
        toggle(c.likedBy, actor, like);
        return true;
    }

    /** Deletes a comment written by the user or made on the user's feed; false if not allowed. */
    synchronized boolean deleteComment(long id, long userId) {
        Comment c = comments.get(id);
        if (c == null || c.deleted) {
            return false;
        }
        Feed f = c.targetType == 1 ? feeds.get(c.targetId) : null;
        if (c.userId != userId && (f == null || f.userId != userId)) {
            return false;
        }
        c.deleted = true;
        return true;
    }

    synchronized boolean likeFeed(long id, String actor, boolean like) {
        Feed f = feeds.get(id);
        if (f == null || f.deleted) {
            return false;
        }
        toggle(f.likedBy, actor, like);
        return true;
    }

    synchronized boolean deleteFeed(long id, long userId) {
        Feed f = feeds.get(id);
        if (f == null || f.deleted || f.userId != userId) {
            return false;
        }
        f.deleted = true;
        return true;
    }

    synchronized void editProfile(long userId, Map<String, String> fields) {
        JsonObject u = users.get(userId);
        for (String k : new String[] {"nickname", "avatar_url", "update_remind_flag", "reply_remind_flag", "push_sound"}) {
            String v = fields.get(k);
            if (v != null) {
                u.addProperty(k, v);
            }
        }
    }

    synchronized void record(List<JsonObject> list, JsonObject o) {
        o.addProperty("received_at", System.currentTimeMillis());
        list.add(o);
    }

    synchronized void logRequest(String line) {
        requests.add(line);
    }

    synchronized String newUploadToken() {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "feeds");
        policy.addProperty("deadline", nowSec() + 3600);
        String p = java.util.Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // A Qiniu upload token is an access key, an HMAC-SHA1 signature of the encoded put policy,
        // and that encoded policy, joined by colons. Here the first part is the fixed word "stub",
        // and the middle part is a random hex string, so nothing is signed.
        String token = "stub:" + UUID.randomUUID().toString().replace("-", "") + ":" + p;
        uploadTokens.add(token);
        return token;
    }

    /**
     * Qiniu checks the token's signature and rejects it once the policy deadline has passed. This
     * check only asks whether the exact string was issued here, so a token never expires and its
     * deadline is never read.
     */
    synchronized boolean validUploadToken(String token) {
        return token != null && uploadTokens.contains(token);
    }

    synchronized void putUpload(String key, byte[] data) {
        uploads.put(key, data);
    }

    synchronized byte[] upload(String key) {
        return uploads.get(key);
    }

    synchronized void countDownload(String file) {
        downloads.merge(file, 1, Integer::sum);
    }

    synchronized void markRepliesRead(long userId) {
        repliesReadAt.put(userId, nowSec());
    }

    synchronized void markTimelineRead(long userId) {
        timelineReadAt.put(userId, nowSec());
    }

    synchronized void markFollowingLoaded(long userId, long newestFeedAt) {
        followingLoadedAt.merge(userId, newestFeedAt, Math::max);
    }

    // ------------------------------------------------------------------ queries

    synchronized List<Comic> comicsOfDay(long dayStart) {
        List<Comic> out = new ArrayList<Comic>();
        for (Comic c : comics.values()) {
            if (c.createdAt >= dayStart && c.createdAt < dayStart + 86400) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((Comic c) -> c.createdAt).reversed().thenComparing((Comic c) -> -c.id));
        return out;
    }

    synchronized List<Comic> comicsOfTopic(long topicId) {
        List<Comic> out = new ArrayList<Comic>();
        for (Comic c : comics.values()) {
            if (c.topicId == topicId && c.infoType == 0) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingInt((Comic c) -> c.serialNo));
        return out;
    }

    /** Comics of the user's favourite topics, newest first. */
    synchronized List<Comic> timeline(long userId) {
        Set<Long> fav = set(favTopics, userId);
        List<Comic> out = new ArrayList<Comic>();
        for (Comic c : comics.values()) {
            if (c.infoType == 0 && fav.contains(c.topicId)) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((Comic c) -> c.createdAt).reversed());
        return out;
    }

    synchronized List<Comment> listComments(int targetType, long targetId) {
        List<Comment> out = new ArrayList<Comment>();
        for (Comment c : comments.values()) {
            if (!c.deleted && c.targetType == targetType && c.targetId == targetId) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((Comment c) -> c.createdAt).reversed().thenComparing((Comment c) -> -c.id));
        return out;
    }

    /** Replies to the user's comments and comments on the user's feeds, by others, newest first. */
    synchronized List<Comment> repliesTo(long userId) {
        List<Comment> out = new ArrayList<Comment>();
        for (Comment c : comments.values()) {
            if (c.deleted || c.userId == userId) {
                continue;
            }
            Comment parent = c.parentId > 0 ? comments.get(c.parentId) : null;
            Feed f = c.targetType == 1 ? feeds.get(c.targetId) : null;
            if ((parent != null && parent.userId == userId) || (parent == null && f != null && f.userId == userId)) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((Comment c) -> c.createdAt).reversed().thenComparing((Comment c) -> -c.id));
        return out;
    }

    synchronized int unreadReplies(long userId) {
        Long at = repliesReadAt.get(userId);
        int n = 0;
        for (Comment c : repliesTo(userId)) {
            if (at == null || c.createdAt >= at) {
                n++;
            }
        }
        return n;
    }

    synchronized int unreadTimeline(long userId) {
        Long at = timelineReadAt.get(userId);
        int n = 0;
        for (Comic c : timeline(userId)) {
            if (at == null || c.createdAt >= at) {
                n++;
            }
        }
        return n;
    }

    /** Feeds of the followed authors posted after the newest one the user loaded. */
    synchronized int unreadFollowing(long userId) {
        Long at = followingLoadedAt.get(userId);
        int n = 0;
        for (Long uid : set(follows, userId)) {
            for (Feed f : feedsOf(uid)) {
                if (at == null || f.createdAt > at) {
                    n++;
                }
            }
        }
        return n;
    }

    synchronized int followerCount(long userId) {
        JsonObject u = users.get(userId);
        int n = u == null ? 0 : integer(u, "followers", 0);
        for (Set<Long> s : follows.values()) {
            if (s.contains(userId)) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ helpers

    static long nowSec() {
        return System.currentTimeMillis() / 1000L;
    }

    static <K> Set<Long> set(Map<K, Set<Long>> map, K key) {
        Set<Long> s = map.get(key);
        if (s == null) {
            s = new LinkedHashSet<Long>();
            map.put(key, s);
        }
        return s;
    }

    /** Adds v to s when on, else removes it. */
    static <T> void toggle(Set<T> s, T v, boolean on) {
        if (on) {
            s.add(v);
        } else {
            s.remove(v);
        }
    }

    /** Fills map from a seed object {"<user id>": [ids..]}. */
    static void seedSets(JsonObject o, Map<Long, Set<Long>> map) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                set(map, Long.parseLong(e.getKey())).add(id.getAsLong());
            }
        }
    }

    static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String str(JsonObject o, String key, String def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    static int integer(JsonObject o, String key, int def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
    }

    static long lng(JsonObject o, String key, long def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : def;
    }
}
