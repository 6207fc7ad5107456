// Stand-in for the PlayCam platform: the HTTP server behind PlatformApiService (the 16 api/ routes), its web
// sign-in page that sends the browser back to playcam://auth?token=..., and its RTMP ingest (one listener per
// account, counting streams against the plan). Written from the app's callers and DTOs alone; state is in memory.
package standin.platform;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorrinia.scoreboard3.data.platform.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/**
 * Serves everything through one HttpServer context. Paths under /api/ need a bearer device token
 * made by signIn and pass a per-token one-minute request window. They are then routed by "METHOD
 * path" under the server lock. Other paths give the sign-in form, static pages and images.
 * Accounts, tokens and counters live only in in-memory maps. GET /api/me/ingest opens one
 * listening socket per account. Its daemon threads treat each admitted connection as one stream,
 * marking the account live and adding a recording when the connection ends.
 */
public final class PlatformServer {
    public static final String TERMS_VERSION = "1";
    /** Requests one device token may make per minute before the answer is 429. */
    public static final int REQUESTS_PER_MINUTE = 120;
    /** Streams per month on the free plan; the paid plans have no cap. */
    public static final int FREE_STREAMS_PER_MONTH = 3;

    /**
     * One account. Tests may set what the web app would (plan, features, house ads, comp, billing, assignment, ad
     * slots, triggers).
     */
    public static final class Account {
        public final long id;
        public final String email;
        final String password;
        public String plan = "free";
        /** The plan's features as the web app sets them; null: the plan name's defaults. */
        public AccountFeatures features;
        /** The house ads; null: the platform's own banner. Ad-free accounts get none. */
        public List<HouseAd> houseAds;
        public String termsAccepted;
        public AccountComp comp;
        /** How long each answer to this account is held, as on a slow link (only a test's own call sets it). */
        public volatile long answerDelayMs;
        public boolean inAppUpgradeUi;
        public EventAssignment assignment;
        public AdTriggers triggers;
        public final List<AdSlot> adSlots = new ArrayList<>();
        public final List<Channel> channels = new ArrayList<>();
        public final String streamKey = "sk_" + UUID.randomUUID().toString().replace("-", "");
        public int streamsUsed;
        public double hoursUsed;
        public String liveSince;
        public final List<Recording> recordings = new ArrayList<>();
        public final List<GameUploadRequest> games = new ArrayList<>();
        public final List<ScoreEventDto> events = new ArrayList<>();
        public final List<GameMark> marks = new ArrayList<>();
        public final List<AdImpressionDto> impressions = new ArrayList<>();
        ServerSocket ingest;

        Account(long id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }

        /** Connects a destination, as the web app does; it starts inactive. */
        public long connect(String kind, String label) {
            long channelId = id * 100 + channels.size() + 1;
            channels.add(new Channel(channelId, kind, label, false, true, "public"));
            return channelId;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, long[]> rate = new HashMap<>();
    private final Map<String, byte[]> creatives = new ConcurrentHashMap<>();
    private long nextId = 1;

    private PlatformServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                send(ex, 400, "application/json", gson.toJson(error("bad_request", String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port; read it with {@link #url()}). */
    public static PlatformServer start(int port) throws IOException {
        return new PlatformServer(port);
    }

    /** The base URL the app's playcam.platform_url setting takes, e.g. http://127.0.0.1:41234/. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Signs in with the web app's form: a new email makes a free account; returns a new device token, or null. */
    public synchronized String signIn(String email, String password) {
        String pw = password == null || password.isBlank() ? null : password;
        Account a = accounts.get(email);
        if (a == null) {
            a = new Account(nextId++, email, pw);
            accounts.put(email, a);
        } else if (a.password != null && !a.password.equals(pw)) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        return token;
    }

    /** Hosts an ad image as the web app does once it is uploaded (at ads/name); returns its URL. */
    public String upload(String name, byte[] image) {
        creatives.put("/ads/" + name, image);
        return url() + "ads/" + name;
    }

    /** The account a device token belongs to, or null. */
    public synchronized Account account(String token) {
        return tokens.get(token);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!path.startsWith("/api/")) {
            web(ex, method, path, body);
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        Answer answer;
        byte[] json;
        long hold;
        synchronized (this) {
            Account a = token == null ? null : tokens.get(token);
            hold = a == null ? 0 : a.answerDelayMs;
            long now = System.currentTimeMillis();
            long[] window = a == null ? null : rate.computeIfAbsent(token, t -> new long[2]);
            if (window != null && now - window[0] >= 60_000) {
                window[0] = now;
                window[1] = 0;
            }
            if (a == null) {
                answer = new Answer(401, error("unauthorized", "Sign in again."));
            } else if (++window[1] > REQUESTS_PER_MINUTE) {
                ex.getResponseHeaders().set("Retry-After", String.valueOf((window[0] + 60_000 - now) / 1000 + 1));
                answer = new Answer(429, error("rate_limited", "Too many requests."));
            } else {
                Object out = route(method + " " + path, body, token, a);
                answer = out instanceof Answer given ? given : new Answer(200, out);
            }
            // Serialized under the lock, as the ingest threads change the lists.
            json = answer.body == null ? null : gson.toJson(answer.body).getBytes(StandardCharsets.UTF_8);
        }
        if (hold > 0) {
            try {
                Thread.sleep(hold);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        send(ex, answer.status, "application/json", json);
    }

    /** A status and its body (null for none). */
    private record Answer(int status, Object body) {
    }

    /** The answer body, or an {@link Answer} for any other status. */
    private Object route(String route, String body, String token, Account a) throws IOException {
        AccountFeatures f = a.features != null ? a.features : features(a.plan);
        switch (route) {
            case "GET /api/me/account":
                Integer hoursLimit = f.getStreamHoursPerMonth();
                String periodEnd = YearMonth.now(ZoneOffset.UTC).plusMonths(1).atDay(1).atStartOfDay().toInstant(ZoneOffset.UTC).toString();
                return new AccountResponse(a.id, a.email, null, a.plan, null, null, a.password != null, a.comp,
                        new AccountLimits(f.getRetentionHours(), f.getStorageCapBytes()), f,
                        new UsageInfo(a.streamsUsed, streamsLimit(a.plan), periodEnd),
                        new HoursUsageInfo(a.hoursUsed, hoursLimit == null ? null : hoursLimit.doubleValue(), periodEnd),
                        new BillingInfo(a.inAppUpgradeUi), !TERMS_VERSION.equals(a.termsAccepted), TERMS_VERSION);
            case "DELETE /api/me/account":
                DeleteAccountBody del = parse(body, DeleteAccountBody.class);
                if (a.password != null && !a.password.equals(del.getPassword())) {
                    JsonObject err = gson.toJsonTree(error("invalid_password", "The password is not correct.")).getAsJsonObject();
                    err.add("details", gson.toJsonTree(Map.of("fieldErrors", Map.of("password", List.of("The password is not correct.")))));
                    return new Answer(400, err);
                }
                accounts.remove(a.email);
                tokens.values().removeIf(x -> x == a);
                closeIngest(a);
                return new Answer(204, null);
            case "POST /api/auth/device/logout":
                tokens.remove(token);
                return new Answer(204, null);
            case "POST /api/me/accept-terms":
                if (!parse(body, AcceptTermsBody.class).getAcceptTerms()) return new Answer(400, error("terms_not_accepted", "acceptTerms must be true."));
                a.termsAccepted = TERMS_VERSION;
                return new Answer(204, null);
            case "GET /api/me/ingest":
                if (a.ingest == null) openIngest(a);
                return new IngestResponse("rtmp://127.0.0.1:" + a.ingest.getLocalPort() + "/live", null, a.streamKey,
                        (int) a.channels.stream().filter(Channel::getConnected).count(), url());
            case "GET /api/me/channels":
                return new ChannelsResponse(a.channels);
            case "GET /api/me/assignment":
                return new AssignmentResponse(a.assignment);
            case "GET /api/me/live":
                List<LiveTarget> targets = new ArrayList<>();
                for (Channel c : a.channels) if (a.liveSince != null && c.getActive() && c.getConnected()) targets.add(new LiveTarget(c.getKind(), "live"));
                return new LiveStatusResponse(a.liveSince != null, a.liveSince != null ? "live" : "offline", a.liveSince, targets);
            case "GET /api/me/recordings":
                return new RecordingsResponse(a.recordings);
            case "GET /api/me/ads":
                List<HouseAd> houseAds = f.getAdFree() ? List.of() : a.houseAds != null ? a.houseAds
                        : List.of(new HouseAd("house-banner", "inAppBanner", "image", url() + "ads/house-banner.png", url() + "app.html"));
                return new AdManifestResponse(a.adSlots.subList(0, Math.min(a.adSlots.size(), f.getAdSlots())), houseAds, f.getAdFree(),
                        f.getAdSlots(), f.getVideoAdSlots(), f.getMaxVideoAdSeconds(), f.getHouseAdImageUrl(), a.triggers);
            case "POST /api/me/ads/impressions":
                int stored = 0;
                List<AdImpressionDto> shown = parse(body, AdImpressionsRequest.class).getImpressions();
                for (AdImpressionDto i : shown) {
                    if (a.streamKey.equals(i.getStreamKey())) {
                        a.impressions.add(i);
                        stored++;
                    }
                }
                return new AdImpressionsResponse(true, stored, shown.size() - stored);
            case "POST /api/me/games":
                a.games.add(parse(body, GameUploadRequest.class));
                return new GameUploadResponse(a.id * 1000 + a.games.size());
            case "POST /api/me/games/events":
                List<ScoreEventDto> events = parse(body, GameEventsRequest.class).getEvents();
                a.events.addAll(events);
                return new GameEventsResponse(true, events.size());
            case "POST /api/me/games/marks":
                List<GameMark> marks = parse(body, GameMarksRequest.class).getMarks();
                a.marks.addAll(marks);
                return new GameMarksResponse(true, marks.size());
        }
        String[] parts = route.split("/");
        if (route.startsWith("POST /api/me/channels/") && parts.length == 6) {
            Channel c = a.channels.stream().filter(x -> String.valueOf(x.getId()).equals(parts[4])).findFirst().orElse(null);
            if (c == null) return new Answer(404, error("not_found", "No such channel."));
            boolean active = c.getActive();
            String visibility = c.getVisibility();
            if (parts[5].equals("active")) {
                active = parse(body, ChannelActiveBody.class).getActive();
                Integer cap = f.getMaxChannels();
                long others = a.channels.stream().filter(x -> x != c && x.getActive()).count();
                if (active && cap != null && others >= cap) {
                    return new Answer(403, new ChannelErrorBody("channel_limit", "Your plan allows " + cap + " active channel(s).", cap, c.getKind(), null));
                }
            } else if (parts[5].equals("visibility")) {
                visibility = parse(body, ChannelVisibilityBody.class).getVisibility();
            } else {
                return new Answer(404, error("not_found", "No such route."));
            }
            Channel updated = new Channel(c.getId(), c.getKind(), c.getLabel(), active, c.getConnected(), visibility);
            a.channels.set(a.channels.indexOf(c), updated);
            return new ChannelUpdateResponse(updated);
        }
        return new Answer(404, error("not_found", "No such route."));
    }

    /** The web app: its sign-in page (app.html, any query), terms and privacy pages, the house-ad and uploaded ad images. */
    private void web(HttpExchange ex, String method, String path, String body) throws IOException {
        if (path.equals("/app.html") && method.equals("POST")) {
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            String token = form.getOrDefault("email", "").isBlank() ? null : signIn(form.get("email").trim(), form.get("password"));
            if (token != null) {
                ex.getResponseHeaders().set("Location", "playcam://auth?token=" + token);
                send(ex, 302, "text/html", null);
            } else {
                send(ex, 401, "text/html", page("<p>Wrong email or password.</p>" + FORM));
            }
        } else if (path.equals("/app.html")) {
            send(ex, 200, "text/html", page(FORM));
        } else if (path.equals("/terms.html") || path.equals("/privacy.html")) {
            send(ex, 200, "text/html", page("<h1>" + (path.startsWith("/terms") ? "Terms of use, version " + TERMS_VERSION : "Privacy policy") + "</h1>"));
        } else if (path.equals("/ads/house-banner.png")) {
            BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 320; x++) for (int y = 0; y < 50; y++) image.setRGB(x, y, 0x121F45);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        } else if (creatives.containsKey(path)) {
            send(ex, 200, "image/png", creatives.get(path));
        } else {
            send(ex, 404, "text/html", page("<p>Not found.</p>"));
        }
    }

    private static final String FORM = "<form method=\"post\" action=\"app.html?app=1\"><input name=\"email\" type=\"email\" required>"
            + "<input name=\"password\" type=\"password\"><button>Sign in</button></form>";

    private static byte[] page(String content) {
        return ("<!doctype html><html><head><title>PlayCam</title></head><body>" + content + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) ex.getResponseBody().write(body);
    }

    /** The request body as the given DTO; a missing body is a bad request. */
    private <T> T parse(String body, Class<T> type) {
        T value = gson.fromJson(body, type);
        if (value == null) throw new IllegalArgumentException("missing body");
        return value;
    }

    private static Map<String, String> error(String code, String message) {
        return Map.of("error", code, "message", message);
    }

    private static AccountFeatures features(String plan) {
        return "free".equals(plan) ? new AccountFeatures() : AccountFeatures.Companion.unlocked(plan);
    }

    private static Integer streamsLimit(String plan) {
        return "free".equals(plan) ? FREE_STREAMS_PER_MONTH : null;
    }

    /** The account's RTMP ingest: each connection is one stream, refused once the plan's streams are used up. */
    private void openIngest(Account a) throws IOException {
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        a.ingest = socket;
        daemon(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    daemon(() -> ingest(a, s));
                } catch (IOException closed) {
                    return;
                }
            }
        });
    }

    private void ingest(Account a, Socket s) {
        Instant start = Instant.now();
        synchronized (this) {
            Integer limit = streamsLimit(a.plan);
            if (a.liveSince != null || (limit != null && a.streamsUsed >= limit)) {
                close(s);
                return;
            }
            a.streamsUsed++;
            a.liveSince = start.toString();
        }
        long size = 0;
        // The bytes are read and discarded with no RTMP handshake and no stream-key check, so any
        // TCP client that connects here is taken as a stream.
        try (s) {
            size = s.getInputStream().transferTo(OutputStream.nullOutputStream());
        } catch (IOException dropped) {
            // the stream ends where the connection broke
        }
        double seconds = Duration.between(start, Instant.now()).toMillis() / 1000.0;
        String key = a.streamKey + "-" + start.toEpochMilli();
        synchronized (this) {
            a.hoursUsed += seconds / 3600;
            a.recordings.add(new Recording(key, key + ".flv", a.liveSince, size, seconds, null));
            a.liveSince = null;
        }
    }

    private static void closeIngest(Account a) {
        if (a.ingest != null) close(a.ingest);
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "platform-ingest");
        t.setDaemon(true);
        t.start();
    }
}
