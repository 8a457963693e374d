// A small working stand-in for the app's backend (the host that the socket URL names and the
// photo upload endpoint), which cannot be reached here. It is own code written from the client's
// callers: an in-memory server on 127.0.0.1 that speaks the JSON protocol of stubs/README.md over
// a WebSocket at /dg, takes multipart uploads at POST /upload and serves the photos at
// GET /photos/{id}. OkHttp's mockwebserver carries the transport, Gson the JSON.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.*;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class Backend {

    private static final Gson GSON = new Gson();
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static final int FEED_PAGE = 10, PHOTOS_PAGE = 10, COMMENTS_PAGE = 20, CHAT_PAGE = 50, EVENTS_PAGE = 20;
    private static final String[] COLOURS = {"#e91e63", "#3f51b5", "#009688", "#ff9800", "#9c27b0", "#795548"};

    static class User {
        long id, birthday = Long.MIN_VALUE, minAge = 18, maxAge = 60;
        String device, name, colour;
        byte gender;
        int unreadEvents;
    }

    static class Photo {
        long id, created;
        User owner;
        String text, type;
        double lat, lng;
        byte state;
        byte[] image;
        int width, height;
        final Set<Long> likers = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        long id, time;
        Photo photo;
        User author;
        String text;
    }

    static class Room {
        long id;
        User one, two;
        final List<Message> messages = new ArrayList<>();
    }

    static class Message {
        long id, time;
        Room room;
        User author;
        String text;
        boolean read;
    }

    static class Event {
        long id, time;
        int type;
        User actor;
        Photo photo;
        String text;
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, User> devices = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Photo> photos = new LinkedHashMap<>();
    private final Map<Long, Room> rooms = new LinkedHashMap<>();
    private final List<Event> events = new ArrayList<>();
    private final Map<String, User> sessionUsers = new HashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private long userSeq = 1, photoSeq = 100, seq = 1000;
    private int uploads;
    // Read once at start: MockWebServer.getPort() waits for the lock that shutdown() holds while
    // it waits for the request threads, so a request in flight could not finish.
    private int port;

    public static Backend start() {
        return start(0);
    }

    public static Backend start(int port) {
        SERVER_LOG.setLevel(Level.WARNING);
        Backend backend = new Backend();
        backend.seed();
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return backend.dispatch(request);
            }
        });
        try {
            backend.server.start(InetAddress.getByName("127.0.0.1"), port);
            backend.port = backend.server.getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return backend;
    }

    public static void main(String[] args) throws InterruptedException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on " + backend.host());
        Thread.currentThread().join();
    }

    public String host() {
        return "127.0.0.1:" + port;
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** How many open connections are signed in as the user of this device. */
    public synchronized long connections(String device) {
        return sessions.stream().filter(s -> s.user != null && device.equals(s.user.device)).count();
    }

    /** How many uploads were received, stored or refused. */
    public synchronized int uploads() {
        return uploads;
    }

    /** The backend's own moderation: sets the photo's state and tells every open session. */
    public synchronized void moderate(long photoId, byte state) {
        Photo photo = photos.get(photoId);
        photo.state = state;
        for (Session s : sessions) {
            send(s, r(48, "a", photo.owner.id, "b", photo.id, "c", state));
        }
    }

    // ---- HTTP: socket upgrade, upload, photo files

    private MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (path.startsWith("/dg")) {
            return new MockResponse().withWebSocketUpgrade(new Session());
        }
        if ("POST".equals(request.getMethod()) && path.contains("/upload")) {
            JsonObject reply = upload(request.getHeader("Content-Type"), request.getBody().readByteArray());
            return new MockResponse().addHeader("Content-Type", "application/json").setBody(reply.toString());
        }
        if (path.startsWith("/photos/")) {
            synchronized (this) {
                Photo photo = photos.get(Long.parseLong(path.substring(8)));
                if (photo != null) {
                    return new MockResponse().addHeader("Content-Type", photo.type).setBody(new Buffer().write(photo.image));
                }
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** Part "data" is the LabeledRange JSON (a: session key, b: caption, c, d: place), "file" the image. */
    private synchronized JsonObject upload(String contentType, byte[] body) {
        uploads++;
        try {
            Map<String, byte[]> parts = multipart(body, contentType);
            JsonObject data = JsonParser.parseString(new String(parts.get("data"), StandardCharsets.UTF_8)).getAsJsonObject();
            User owner = sessionUsers.get(data.get("a").getAsString());
            byte[] image = parts.get("file");
            if (owner == null || image == null || image.length == 0) {
                return o("t", 4, "st", 1);
            }
            Photo photo = addPhoto(owner, str(data, "b"), data.get("c").getAsDouble(), data.get("d").getAsDouble(), image, (byte) 0, System.currentTimeMillis());
            sendTo(owner, r(49, "a", photo.created, "b", "/photos/" + photo.id));
            return r(4);
        } catch (RuntimeException e) {
            System.err.println("backend: upload failed: " + e);
            return o("t", 4, "st", 1);
        }
    }

    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        Map<String, byte[]> parts = new HashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            String part = new String(body, start, next - start, StandardCharsets.ISO_8859_1);
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(part.substring(0, Math.max(headersEnd, 0)));
            if (headersEnd >= 0 && m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(body, start + headersEnd + 4, next - 2));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- the socket

    /** One client connection: its session key, the signed-in user, its place and its open pages. */
    class Session extends WebSocketListener {
        final String key = UUID.randomUUID().toString().replace("-", "");
        final long opened = System.currentTimeMillis();
        final Map<String, List<?>> lists = new HashMap<>();
        final Map<String, Integer> offsets = new HashMap<>();
        WebSocket socket;
        User user;
        Room room;
        double lat, lng;
        int from;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (Backend.this) {
                socket = webSocket;
                sessions.add(this);
                send(this, r(-1, "a", key, "b", opened));
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (Backend.this) {
                int t = 0;
                try {
                    JsonObject request = JsonParser.parseString(text).getAsJsonObject();
                    t = request.get("t").getAsInt();
                    handle(this, t, request);
                } catch (RuntimeException e) {
                    System.err.println("backend: request " + t + " failed: " + e);
                    send(this, o("t", replyTo(t), "st", 1));
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            onFailure(webSocket, null, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (Backend.this) {
                sessions.remove(this);
            }
        }
    }

    /** The reply type of each request type, for the error answer {"t": reply, "st": 1}. */
    private static final int[][] REPLIES = {{1, 2}, {5, 6}, {7, 6}, {8, 9}, {10, 11}, {12, 13}, {14, 13},
            {15, 16}, {17, 32}, {30, 32}, {31, 32}, {20, 21}, {22, 23}, {24, 23}, {25, 23}, {26, 27},
            {28, 29}, {33, 34}, {36, 37}, {38, 37}, {39, 40}, {41, 40}, {42, 43}, {44, 45}, {46, 47}};

    private static int replyTo(int request) {
        return Arrays.stream(REPLIES).filter(p -> p[0] == request).mapToInt(p -> p[1]).findFirst().orElse(request);
    }

    /** Every request is {"t": code, "v": 1, "a": .., "b": .., ...}, its create(...) arguments in order. */
    private void handle(Session s, int t, JsonObject q) {
        User me = t == 1 || t == 42 || t == 44 || t == 46 ? s.user : signedIn(s);
        switch (t) {
            case 42:
                send(s, r(43, "a", Arrays.stream(Geo.COUNTRIES).map(c -> o("a", c[0], "b", c[1])).collect(Collectors.toList())));
                break;
            case 44: {
                Object[] country = row(Geo.COUNTRIES, q.get("a").getAsInt());
                send(s, r(45, "a", o("a", country[0], "b", country[1]), "b", Arrays.stream(Geo.REGIONS)
                        .filter(g -> (int) g[1] == (int) country[0]).map(g -> o("a", g[0], "b", g[2])).collect(Collectors.toList())));
                break;
            }
            case 46: {
                Object[] region = row(Geo.REGIONS, q.get("a").getAsInt());
                send(s, r(47, "a", o("a", region[0], "b", region[2]), "b", Arrays.stream(Geo.CITIES)
                        .filter(c -> (int) c[1] == (int) region[0])
                        .map(c -> o("a", c[0], "b", c[2], "c", c[3], "d", c[4])).collect(Collectors.toList())));
                break;
            }
            case 1: { // sign-in: a device id, b platform, c date style, d, e place, f search, g url, h old key, ...
                String device = str(q, "a");
                me = devices.get(device);
                if (me == null) {
                    me = addUser(device, null, (byte) 0, Long.MIN_VALUE);
                }
                s.user = me;
                sessionUsers.put(s.key, me);
                s.lat = q.get("d").getAsDouble();
                s.lng = q.get("e").getAsDouble();
                send(s, r(2, "a", point(me), "b", unreadMessages(me), "c", me.unreadEvents,
                        "d", me.minAge, "e", true, "f", me.maxAge));
                break;
            }
            case 10: { // profile: a name, b gender code, c birthday
                String name = q.get("a").getAsString().trim();
                if (nameTaken(name, me)) {
                    List<String> tags = new ArrayList<>();
                    for (int n = 1; tags.size() < 3; n++) {
                        if (!nameTaken(name + n, me)) {
                            tags.add(name + n);
                        }
                    }
                    send(s, o("t", 11, "st", 1, "a", tags));
                } else {
                    me.name = name;
                    me.gender = code(q.get("b"));
                    me.birthday = q.get("c").getAsLong();
                    send(s, r(11, "a", point(me)));
                }
                break;
            }
            case 5: { // feed: a, b place, c sex code, d min age, e max age
                s.lat = q.get("a").getAsDouble();
                s.lng = q.get("b").getAsDouble();
                byte sex = code(q.get("c"));
                me.minAge = q.get("d").getAsLong();
                me.maxAge = q.get("e").getAsLong();
                long max = me.maxAge > 0 ? me.maxAge : 200;
                final User viewer = me;
                List<Photo> feed = photos.values().stream()
                        .filter(p -> p.owner == viewer || p.state == 1 && p.owner.birthday != Long.MIN_VALUE
                                && (sex == 0 || p.owner.gender == sex)
                                && age(p.owner.birthday) >= viewer.minAge && age(p.owner.birthday) <= max)
                        .sorted(Comparator.comparingLong((Photo p) -> distance(s, p)).thenComparingLong(p -> -p.created))
                        .collect(Collectors.toList());
                sendTrips(s, 6, "a", "b", page(s, "feed", feed, FEED_PAGE));
                break;
            }
            case 7:
                sendTrips(s, 6, "a", "b", page(s, "feed", null, FEED_PAGE));
                break;
            case 39: { // a user's photos: a user id
                long userId = q.get("a").getAsLong();
                s.lists.remove("user");
                if (!users.containsKey(userId)) {
                    throw new IllegalArgumentException("no user " + userId);
                }
                final User viewer = me;
                List<Photo> own = photos.values().stream()
                        .filter(p -> p.owner.id == userId && (p.state == 1 || p.owner == viewer))
                        .sorted(Comparator.comparingLong(p -> -p.created)).collect(Collectors.toList());
                sendTrips(s, 40, "b", "c", page(s, "user", own, PHOTOS_PAGE));
                break;
            }
            case 41:
                sendTrips(s, 40, "b", "c", page(s, "user", null, PHOTOS_PAGE));
                break;
            case 33:
                send(s, r(34, "a", trip(s, photo(q))));
                break;
            case 15: { // like: a photo id, b liked
                Photo photo = photo(q);
                boolean liked = bool(q.get("b"));
                if (liked && photo.likers.add(me.id)) {
                    addEvent(1, me, photo, null);
                } else if (!liked && photo.likers.remove(me.id)) {
                    final User liker = me, owner = photo.owner;
                    Event like = events.stream().filter(e -> e.type == 1 && e.actor == liker && e.photo == photo)
                            .findFirst().orElse(null);
                    // The unread events are the owner's newest ones: the like was unread when fewer were newer.
                    if (like != null && events.remove(like) && events.stream()
                            .filter(e -> e.photo.owner == owner && e.id > like.id).count() < owner.unreadEvents) {
                        owner.unreadEvents--;
                        pushCounters(owner);
                    }
                }
                send(s, r(16, "a", o("a", photo.id, "b", point(me), "c", liked), "b", photo.likers.size(), "c", false));
                break;
            }
            case 12: { // comments: a photo id, newest first
                List<Comment> comments = new ArrayList<>(photo(q).comments);
                Collections.reverse(comments);
                send(s, r(13, "a", stops(page(s, "comments", comments, COMMENTS_PAGE))));
                break;
            }
            case 14:
                send(s, r(13, "a", stops(page(s, "comments", null, COMMENTS_PAGE))));
                break;
            case 8: { // new comment: a photo id, b text
                Photo photo = photo(q);
                Comment comment = addComment(photo, me, q.get("b").getAsString(), System.currentTimeMillis());
                send(s, r(9, "a", stop(comment)));
                send(s, r(34, "a", trip(s, photo)));
                break;
            }
            case 20: { // delete: a photo id, own photos only
                Photo photo = photo(q);
                if (photo.owner != me) {
                    throw new IllegalStateException("not the owner of photo " + photo.id);
                }
                photos.remove(photo.id);
                events.removeIf(e -> e.photo == photo);
                send(s, r(21, "a", photo.id));
                break;
            }
            case 28: {
                final User viewer = me;
                send(s, r(29, "a", rooms.values().stream().filter(room -> member(room, viewer))
                        .sorted(Comparator.comparingLong((Room room) -> room.messages.isEmpty() ? Long.MAX_VALUE
                                : -last(room).time))
                        .map(room -> leg(room, viewer)).collect(Collectors.toList())));
                break;
            }
            case 22: case 24: { // open a chat: by room id (22) or with a user (24)
                s.room = t == 22 ? room(q.get("a").getAsLong(), me) : roomWith(me, users.get(q.get("a").getAsLong()));
                List<Message> messages = new ArrayList<>(s.room.messages);
                Collections.reverse(messages);
                sendChat(s, page(s, "chat", messages, CHAT_PAGE));
                break;
            }
            case 25:
                sendChat(s, page(s, "chat", null, CHAT_PAGE));
                break;
            case 26: { // send a message: a room id, b text
                Room room = room(q.get("a").getAsLong(), me);
                Message message = new Message();
                message.id = seq++;
                message.room = room;
                message.author = me;
                message.text = q.get("b").getAsString();
                message.time = System.currentTimeMillis();
                room.messages.add(message);
                User other = other(room, me);
                for (Session each : new ArrayList<>(sessions)) {
                    if (each.user == me || each.user == other) {
                        send(each, r(27, "a", segment(message)));
                    }
                }
                pushCounters(other);
                break;
            }
            case 30: { // read mark: a room id, b the oldest message shown; it and the newer ones are read
                Room room = room(q.get("a").getAsLong(), me);
                long from = q.get("b").getAsLong();
                for (Message message : room.messages) {
                    if (message.author != me && message.id >= from) {
                        message.read = true;
                    }
                }
                send(s, timings(me));
                break;
            }
            case 31: case 17: // home opened: the counters
                send(s, timings(me));
                break;
            case 36: { // events on one's photos, newest first; the first page clears the unread count
                final User viewer = me;
                List<Event> mine = events.stream().filter(e -> e.photo.owner == viewer)
                        .sorted(Comparator.comparingLong(e -> -e.id)).collect(Collectors.toList());
                me.unreadEvents = 0;
                sendEvents(s, page(s, "events", mine, EVENTS_PAGE));
                break;
            }
            case 38:
                sendEvents(s, page(s, "events", null, EVENTS_PAGE));
                break;
            default:
                throw new IllegalArgumentException("unknown request type " + t);
        }
    }

    private User signedIn(Session s) {
        if (s.user == null) {
            throw new IllegalStateException("not signed in");
        }
        return s.user;
    }

    private Photo photo(JsonObject q) {
        Photo photo = photos.get(q.get("a").getAsLong());
        if (photo == null) {
            throw new IllegalArgumentException("no photo " + q.get("a"));
        }
        return photo;
    }

    private static Object[] row(Object[][] table, int id) {
        return Arrays.stream(table).filter(r -> (int) r[0] == id).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no geo id " + id));
    }

    /** Keeps the list for the next pages; returns the page at the offset and puts it in s.from. */
    @SuppressWarnings("unchecked")
    private static <T> List<T> page(Session s, String kind, List<T> first, int size) {
        if (first != null) {
            s.lists.put(kind, first);
            s.offsets.put(kind, 0);
        }
        List<T> all = (List<T>) s.lists.get(kind);
        if (all == null) {
            throw new IllegalStateException("no first page of " + kind);
        }
        s.from = s.offsets.get(kind);
        int to = Math.min(all.size(), s.from + size);
        s.offsets.put(kind, Math.max(to, s.from));
        return s.from < to ? new ArrayList<>(all.subList(s.from, to)) : new ArrayList<>();
    }

    private void sendTrips(Session s, int t, String listKey, String countKey, List<Photo> page) {
        send(s, r(t, listKey, page.stream().map(p -> trip(s, p)).collect(Collectors.toList()), countKey, s.from));
    }

    private void sendChat(Session s, List<Message> page) {
        send(s, r(23, "a", leg(s.room, s.user), "b", page.stream().map(Backend::segment).collect(Collectors.toList())));
    }

    private void sendEvents(Session s, List<Event> page) {
        send(s, r(37, "a", page.stream().map(this::step).collect(Collectors.toList()), "b", s.from));
    }

    private void addEvent(int type, User actor, Photo photo, String text) {
        if (actor == photo.owner) {
            return;
        }
        Event event = new Event();
        event.id = seq++;
        event.type = type;
        event.actor = actor;
        event.photo = photo;
        event.text = text;
        event.time = System.currentTimeMillis();
        events.add(event);
        photo.owner.unreadEvents++;
        pushCounters(photo.owner);
    }

    private void pushCounters(User user) {
        sendTo(user, timings(user));
    }

    /** To every open session of the user. */
    private void sendTo(User user, JsonObject message) {
        for (Session each : sessions) {
            if (each.user == user) {
                send(each, message);
            }
        }
    }

    private JsonObject timings(User user) {
        return r(32, "b", unreadMessages(user), "c", user.unreadEvents, "d", user.minAge, "e", user.maxAge);
    }

    private long unreadMessages(User user) {
        return rooms.values().stream().filter(room -> member(room, user))
                .flatMap(room -> room.messages.stream()).filter(m -> m.author != user && !m.read).count();
    }

    private boolean nameTaken(String name, User me) {
        return users.values().stream().anyMatch(u -> u != me && name.equalsIgnoreCase(u.name));
    }

    private static boolean member(Room room, User user) {
        return room.one == user || room.two == user;
    }

    private static User other(Room room, User user) {
        return room.one == user ? room.two : room.one;
    }

    private static Message last(Room room) {
        return room.messages.get(room.messages.size() - 1);
    }

    private Room room(long id, User me) {
        Room room = rooms.get(id);
        if (room == null || !member(room, me)) {
            throw new IllegalArgumentException("no room " + id);
        }
        return room;
    }

    private Room roomWith(User me, User other) {
        if (other == null || other == me) {
            throw new IllegalArgumentException("no such user to chat with");
        }
        for (Room room : rooms.values()) {
            if (member(room, me) && member(room, other)) {
                return room;
            }
        }
        Room room = new Room();
        room.id = seq++;
        room.one = me;
        room.two = other;
        rooms.put(room.id, room);
        return room;
    }

    // ---- the records sent (keys of the client's transit classes)

    /** TimedPoint: a user id, b name ("" while none is set), c gender code, d birthday (Long.MIN_VALUE: none yet), e colour */
    private static JsonObject point(User u) {
        return o("a", u.id, "b", u.name == null ? "" : u.name, "c", u.gender, "d", u.birthday, "e", u.colour);
    }

    /**
     * Trip: a photo id, b owner, c posted time, d caption, e image URL, f distance in metres, g, h
     * image size, i likes, j liked by the viewer, k comment count, l the last three comments
     * (newest first), n moderation state (0 on moderation, 1 approved, 2 declined).
     */
    private JsonObject trip(Session s, Photo p) {
        List<Comment> latest = new ArrayList<>(p.comments.subList(Math.max(0, p.comments.size() - 3), p.comments.size()));
        Collections.reverse(latest);
        return o("a", p.id, "b", point(p.owner), "c", p.created, "d", p.text, "e", url(p), "f", distance(s, p),
                "g", p.width, "h", p.height, "i", p.likers.size(), "j", s.user != null && p.likers.contains(s.user.id),
                "k", p.comments.size(), "l", stops(latest), "n", p.state);
    }

    /** Stop: a comment id, b photo id, c author, d time, e text */
    private static JsonObject stop(Comment c) {
        return o("a", c.id, "b", c.photo.id, "c", point(c.author), "d", c.time, "e", c.text);
    }

    private static List<JsonObject> stops(List<Comment> comments) {
        return comments.stream().map(Backend::stop).collect(Collectors.toList());
    }

    /** Leg: a room id, b unread count, c the other user's name, d their colour, e the last message */
    private static JsonObject leg(Room room, User me) {
        User other = other(room, me);
        long unread = room.messages.stream().filter(m -> m.author != me && !m.read).count();
        return o("a", room.id, "b", unread, "c", other.name, "d", other.colour,
                "e", room.messages.isEmpty() ? null : segment(last(room)));
    }

    /** Segment: a message id, b room id, c author, d text, e time */
    private static JsonObject segment(Message m) {
        return o("a", m.id, "b", m.room.id, "c", point(m.author), "d", m.text, "e", m.time);
    }

    /** RouteStep: a who, b type (1 like, 2 comment), c event id, d text, e image URL, f time, g photo id */
    private JsonObject step(Event e) {
        return o("a", point(e.actor), "b", e.type, "c", e.id, "d", e.type == 1 ? "liked your photo" : e.text,
                "e", url(e.photo), "f", e.time, "g", e.photo.id);
    }

    private String url(Photo p) {
        return "http://" + host() + "/photos/" + p.id;
    }

    // ---- helpers

    private static JsonObject r(int t, Object... keysAndValues) {
        JsonObject reply = o(keysAndValues);
        JsonObject head = o("t", t, "st", 0);
        reply.entrySet().forEach(e -> head.add(e.getKey(), e.getValue()));
        return head;
    }

    private static JsonObject o(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                object.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
            }
        }
        return object;
    }

    private static void send(Session s, JsonObject message) {
        s.socket.send(message.toString());
    }

    private static String str(JsonObject q, String key) {
        JsonElement e = q.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A gender as its byte code (an enum name is read too). */
    private static byte code(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            return e.getAsByte();
        }
        return (byte) ("MALE".equals(e.getAsString()) ? 1 : "FEMALE".equals(e.getAsString()) ? 2 : 0);
    }

    private static boolean bool(JsonElement e) {
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isNumber() ? p.getAsInt() != 0 : p.getAsBoolean();
    }

    private static long age(long birthday) {
        return Period.between(Instant.ofEpochMilli(birthday).atZone(ZoneOffset.UTC).toLocalDate(),
                LocalDate.now(ZoneOffset.UTC)).getYears();
    }

    /** Metres between the session's place and the photo's (haversine). */
    private static long distance(Session s, Photo p) {
        double dLat = Math.toRadians(p.lat - s.lat), dLng = Math.toRadians(p.lng - s.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(s.lat)) * Math.cos(Math.toRadians(p.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    /** Width and height of a PNG or JPEG (1 x 1 when unknown). */
    static int[] size(byte[] b) {
        if (b.length > 24 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return new int[]{ByteBuffer.wrap(b, 16, 4).getInt(), ByteBuffer.wrap(b, 20, 4).getInt()};
        }
        for (int i = 2; i + 9 < b.length; ) {
            if ((b[i] & 255) != 0xFF || (b[i + 1] & 255) == 0xFF) {
                i++;
                continue;
            }
            int marker = b[i + 1] & 255;
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                return new int[]{((b[i + 7] & 255) << 8) | (b[i + 8] & 255), ((b[i + 5] & 255) << 8) | (b[i + 6] & 255)};
            }
            i += 2 + (((b[i + 2] & 255) << 8) | (b[i + 3] & 255));
        }
        return new int[]{1, 1};
    }

    /** A solid-colour RGB PNG written by hand (no image library needed). */
    static byte[] png(int width, int height, int rgb) {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            rows.write(0);
            for (int x = 0; x < width; x++) {
                rows.write(rgb >> 16);
                rows.write(rgb >> 8);
                rows.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(name, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    // ---- data

    private User addUser(String device, String name, byte gender, long birthday) {
        User user = new User();
        user.id = userSeq++;
        user.device = device;
        user.name = name;
        user.gender = gender;
        user.birthday = birthday;
        user.colour = COLOURS[(int) (user.id % COLOURS.length)];
        devices.put(device, user);
        users.put(user.id, user);
        return user;
    }

    private Photo addPhoto(User owner, String text, double lat, double lng, byte[] image, byte state, long created) {
        Photo photo = new Photo();
        photo.id = photoSeq++;
        photo.owner = owner;
        photo.text = text;
        photo.lat = lat;
        photo.lng = lng;
        photo.image = image;
        photo.type = image[1] == 'P' ? "image/png" : "image/jpeg";
        int[] size = size(image);
        photo.width = size[0];
        photo.height = size[1];
        photo.state = state;
        photo.created = created;
        photos.put(photo.id, photo);
        return photo;
    }

    private Comment addComment(Photo photo, User author, String text, long time) {
        Comment comment = new Comment();
        comment.id = seq++;
        comment.photo = photo;
        comment.author = author;
        comment.time = time;
        comment.text = text;
        photo.comments.add(comment);
        addEvent(2, author, photo, text);
        return comment;
    }

    private static long born(int year, int month, int day) {
        return LocalDate.of(year, month, day).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /**
     * A fresh start shows a feed: users 1-4 with approved photos 100-107 around Munich
     * (48.1372, 11.5756), a like and two comments.
     */
    private void seed() {
        long now = System.currentTimeMillis(), hour = 3600_000L;
        User anna = addUser("seed-anna", "Anna", (byte) 2, born(1996, 4, 12));
        User marco = addUser("seed-marco", "Marco", (byte) 1, born(1991, 9, 3));
        User lena = addUser("seed-lena", "Lena", (byte) 2, born(1999, 1, 20));
        User paul = addUser("seed-paul", "Paul", (byte) 1, born(1987, 6, 30));
        User[] owners = {anna, marco, lena, paul, anna, marco, lena, paul};
        String[] captions = {"Sunny morning at the lake", "Coffee first", "", "Mountains this weekend",
                "Old town walk", "", "Picnic in the park", "Bike ride along the river"};
        int[] colours = {0xF4A261, 0x2A9D8F, 0xE76F51, 0x264653, 0xE9C46A, 0x8AB17D, 0xB56576, 0x6D597A};
        List<Photo> seeded = new ArrayList<>();
        for (int i = 0; i < owners.length; i++) {
            seeded.add(addPhoto(owners[i], captions[i], 48.1372 + 0.01 * i, 11.5756 - 0.008 * i,
                    png(120, 90, colours[i]), (byte) 1, now - (i + 1) * hour));
        }
        Photo first = seeded.get(0);
        first.likers.add(marco.id);
        addEvent(1, marco, first, null);
        addComment(first, lena, "Lovely place!", now - hour / 2);
        addComment(first, paul, "Where is this?", now - hour / 3);
    }
}
