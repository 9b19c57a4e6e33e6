// Stand-in for the broadcaster's servers (config, teaser feeds, programme guide, weather, traffic,
// document pages, images, live streams and the playlist websocket), which cannot be reached here.
// A small server on 127.0.0.1 built on okhttp's MockWebServer; its data lives in stubs/data.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.html.HtmlEscapers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Paths served (all GET, anything else is 404):
 * <pre>
 * /config.json                         the config, every URL pointing here
 * /news.json                           news teaser feed
 * /today/STATION.json                  today teaser feed
 * /epg/STATION.json                    programmes around now
 * /epg/STATION/yyyy-MM-dd.json         programmes of that day
 * /weather.json                        forecast for the ten cities
 * /traffic/messages.json, /traffic/routes.json
 * /doc/ID.html, /info/NAME.html, /contact/STATION.html   document pages ("NAME~params.html" too)
 * /img/NAME_VARIANT.png                generated placeholder images
 * /stream/NAME/live.m3u8, /stream/NAME/seg-N.aac         live HLS per station and regional stream
 * /media/preview.mp3, /media/clip.m3u8, /media/seg-N.aac teaser media
 * /playlist/v2 (and /playlist)         websocket pushing playlist messages
 * </pre>
 * STATION is one of the keys of schedule.json (hr1 hr2 hr3 hr4 hrinfo youfm).
 */
public final class StandInBackend {

    // Kept so the level set below is not lost when the logger is collected.
    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static final Logger LOG = Logger.getLogger(StandInBackend.class.getName());

    private static final long PUSH_ALL_MS = 30_000L;

    private static final Pattern TODAY = Pattern.compile("/today/([a-z0-9]+)\\.json");
    private static final Pattern EPG = Pattern.compile("/epg/([a-z0-9]+)\\.json");
    private static final Pattern EPG_DAY = Pattern.compile("/epg/([a-z0-9]+)/(\\d{4}-\\d{2}-\\d{2})\\.json");
    private static final Pattern PAGE = Pattern.compile("/(doc|info|contact)/([A-Za-z0-9-]+)(~[^/]*)?\\.html");
    private static final Pattern IMAGE = Pattern.compile("/img/([A-Za-z0-9_-]+)\\.png");
    private static final Pattern LIVE = Pattern.compile("(/stream/[a-z0-9-]+)/live\\.m3u8");
    private static final Pattern SEGMENT = Pattern.compile("(/stream/[a-z0-9-]+|/media)/seg-\\d+\\.aac");

    private final MockWebServer server = new MockWebServer();
    private final ZoneId zone = ZoneId.systemDefault();
    private final DataFiles data;
    private final Programmes programmes;
    private final Tracks tracks;
    private final Media media;
    private final ScheduledExecutorService pusher;
    private final Set<WebSocket> sockets = ConcurrentHashMap.newKeySet();
    private final Map<String, String> lastCurrent = new ConcurrentHashMap<>();
    /** Document id → {title, text, chapter}, filled from the feeds as they are served. */
    private final Map<String, String[]> documents = new ConcurrentHashMap<>();
    private final Set<String> streamPaths = ConcurrentHashMap.newKeySet();
    private final Set<String> socketPaths = ConcurrentHashMap.newKeySet();
    private volatile long lastPushAll;
    private volatile boolean stopped;
    private String baseUrl;
    private String wsUrl;

    private StandInBackend(DataFiles data) {
        this.data = data;
        this.programmes = new Programmes(data);
        this.tracks = new Tracks(data, zone);
        this.media = new Media(data, zone);
        this.pusher = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-playlist-push");
            t.setDaemon(true);
            return t;
        });
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port). */
    public static StandInBackend start(int port) throws IOException {
        MOCK_LOG.setLevel(Level.WARNING);
        StandInBackend backend = new StandInBackend(DataFiles.locate());
        backend.server.setDispatcher(backend.new Router());
        backend.server.start(InetAddress.getByName("127.0.0.1"), port);
        backend.baseUrl = "http://127.0.0.1:" + backend.server.getPort();
        backend.wsUrl = "ws://127.0.0.1:" + backend.server.getPort();
        backend.collectPaths(backend.data.json("config.json"));
        // Render the teaser feeds once so their document pages are known before anyone asks.
        backend.newsFeed();
        for (String[] station : Tracks.CHANNELS) {
            backend.todayFeed(station[0]);
        }
        backend.pusher.scheduleWithFixedDelay(backend::tick, 1, 1, TimeUnit.SECONDS);
        return backend;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public String configUrl() {
        return baseUrl + "/config.json";
    }

    /** Closes the websockets, stops pushing and stops the server. */
    public void shutdown() {
        if (stopped) {
            return;
        }
        stopped = true;
        pusher.shutdownNow();
        for (WebSocket socket : sockets) {
            socket.close(1001, "server shutdown");
        }
        // Give the clients a moment to answer the close frames; the server then drops the rest.
        long deadline = System.currentTimeMillis() + 1000;
        while (!sockets.isEmpty() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        sockets.clear();
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the server until the process is killed; the optional argument is the port. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInBackend backend = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::shutdown));
        System.out.println(backend.configUrl());
        System.out.flush();
        new CountDownLatch(1).await();
    }

    /** Collects the paths of the stream and websocket URLs named in config.json. */
    private void collectPaths(JsonNode node) {
        if (node.isTextual()) {
            String value = node.textValue();
            if (value.startsWith("{{base}}") && value.endsWith("/live.m3u8")) {
                streamPaths.add(value.substring("{{base}}".length(), value.length() - "/live.m3u8".length()));
            } else if (value.startsWith("{{ws}}")) {
                socketPaths.add(value.substring("{{ws}}".length()));
            }
        }
        for (JsonNode child : node) {
            collectPaths(child);
        }
    }

    private DataFiles.Vars vars(String station) {
        return new DataFiles.Vars(baseUrl, wsUrl, station, System.currentTimeMillis(), zone);
    }

    private String newsFeed() {
        JsonNode feed = data.render("news.json", vars(null));
        registerDocuments(feed, "Nachrichten");
        return DataFiles.toJson(feed);
    }

    private String todayFeed(String station) {
        JsonNode feed = data.render("today.json", vars(station));
        registerDocuments(feed, "Heute");
        return DataFiles.toJson(feed);
    }

    private void registerDocuments(JsonNode node, String chapter) {
        if (node.isObject() && node.has("webviewUrl") && node.has("sophora:id")) {
            documents.put(node.get("sophora:id").asText(), new String[] {
                    node.path("hr:title").asText(""), node.path("hr:shorttext").asText(""), chapter});
        }
        for (JsonNode child : node) {
            registerDocuments(child, chapter);
        }
    }

    /** Every second: push a station whose current track changed; every 30 s push all. */
    private void tick() {
        try {
            long now = System.currentTimeMillis();
            boolean all = now - lastPushAll >= PUSH_ALL_MS;
            for (String[] station : Tracks.CHANNELS) {
                String current = String.valueOf(tracks.currentId(station[0], now));
                String before = lastCurrent.put(station[0], current);
                if (all || !current.equals(before)) {
                    broadcast(tracks.message(station[0], station[1], now, baseUrl));
                }
            }
            if (all) {
                lastPushAll = now;
            }
            // MockWebServer records every request; drop them so a long run keeps no history.
            while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                // discard
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "push failed", e);
        }
    }

    private void broadcast(String message) {
        for (WebSocket socket : sockets) {
            socket.send(message);
        }
    }

    /** Server side of every playlist websocket: pushes all stations on open, then via tick(). */
    private final WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (stopped) {
                webSocket.close(1001, "server shutdown");
                return;
            }
            sockets.add(webSocket);
            long now = System.currentTimeMillis();
            for (String[] station : Tracks.CHANNELS) {
                webSocket.send(tracks.message(station[0], station[1], now, baseUrl));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    };

    private final class Router extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            try {
                String path = request.getRequestUrl() != null ? request.getRequestUrl().encodedPath() : "/";
                if (!"GET".equals(request.getMethod())) {
                    return notFound();
                }
                if (socketPaths.contains(path)) {
                    // A plain GET on the socket path gets an answer instead of a hanging upgrade.
                    return "websocket".equalsIgnoreCase(request.getHeader("Upgrade"))
                            ? new MockResponse().withWebSocketUpgrade(socketListener)
                            : new MockResponse().setResponseCode(426).setBody("websocket only");
                }
                MockResponse response = route(path);
                return response != null ? response : notFound();
            } catch (Exception e) {
                LOG.log(Level.WARNING, "request failed", e);
                return new MockResponse().setResponseCode(500).setBody("stand-in error: " + e);
            }
        }

        private MockResponse route(String path) {
            long now = System.currentTimeMillis();
            Matcher m;
            switch (path) {
                case "/config.json": return json(DataFiles.toJson(data.render("config.json", vars(null))));
                case "/news.json": return json(newsFeed());
                case "/weather.json": return json(media.weather(now));
                case "/traffic/messages.json": return json(data.text("traffic-messages.json"));
                case "/traffic/routes.json": return json(data.text("traffic-routes.json"));
                case "/media/preview.mp3": return bytes("audio/mpeg", data.bytes("preview.mp3"));
                case "/media/clip.m3u8": return text("application/vnd.apple.mpegurl", media.clipPlaylist());
                default: break;
            }
            if ((m = TODAY.matcher(path)).matches() && programmes.hasStation(m.group(1))) {
                return json(todayFeed(m.group(1)));
            }
            if ((m = EPG.matcher(path)).matches() && programmes.hasStation(m.group(1))) {
                return json(DataFiles.toJson(programmes.feed(m.group(1), programmes.aroundNow(m.group(1), now, zone), baseUrl)));
            }
            if ((m = EPG_DAY.matcher(path)).matches() && programmes.hasStation(m.group(1))) {
                LocalDate day;
                try {
                    day = LocalDate.parse(m.group(2));
                } catch (DateTimeParseException e) {
                    return null;
                }
                return json(DataFiles.toJson(programmes.feed(m.group(1), programmes.day(m.group(1), day, zone), baseUrl)));
            }
            if ((m = PAGE.matcher(path)).matches()) {
                String html = page(m.group(1), m.group(2));
                return html != null ? text("text/html", html) : null;
            }
            if ((m = IMAGE.matcher(path)).matches()) {
                return bytes("image/png", media.image(m.group(1)));
            }
            if ((m = LIVE.matcher(path)).matches() && streamPaths.contains(m.group(1))) {
                // Every known station and regional stream gets the same playlist from
                // media.livePlaylist, so all stations carry the same audio here, while the
                // broadcaster's live streams each carry that station's own programme.
                return text("application/vnd.apple.mpegurl", media.livePlaylist(now));
            }
            // Any segment number, of any known stream or of the teaser clip under /media, is
            // answered with the same bytes of live.aac, while a real live HLS stream serves new
            // audio in each new segment.
            if ((m = SEGMENT.matcher(path)).matches() && (m.group(1).equals("/media") || streamPaths.contains(m.group(1)))) {
                return bytes("audio/aac", data.bytes("live.aac"));
            }
            return null;
        }
    }

    /** A document page from page.html, or null for an unknown document. */
    private String page(String kind, String name) {
        String title;
        String text;
        String chapter;
        String station = null;
        JsonNode pages = data.json("pages.json");
        switch (kind) {
            case "info":
                if (!pages.has("info/" + name)) {
                    return null;
                }
                title = pages.get("info/" + name).get("title").asText();
                text = pages.get("info/" + name).get("text").asText();
                chapter = "Info";
                break;
            case "contact":
                if (!programmes.hasStation(name)) {
                    return null;
                }
                station = name;
                title = pages.get("contact").get("title").asText();
                text = pages.get("contact").get("text").asText();
                chapter = "Kontakt";
                break;
            default:
                String[] doc = documents.get(name);
                if (doc == null) {
                    String[] programme = programmes.describe(name);
                    if (programme == null) {
                        return null;
                    }
                    doc = new String[] {programme[0], programme[1], "Programm"};
                }
                title = doc[0];
                text = doc[1];
                chapter = doc[2];
                break;
        }
        DataFiles.Vars vars = vars(station);
        String imageJson = DataFiles.toJson(DataFiles.image(baseUrl, name, title)).replace("</", "<\\/");
        return vars.apply(data.text("page.html"))
                .replace("{{title}}", HtmlEscapers.htmlEscaper().escape(vars.apply(title)))
                .replace("{{text}}", HtmlEscapers.htmlEscaper().escape(vars.apply(text)))
                .replace("{{id}}", name)
                .replace("{{chapter}}", chapter)
                .replace("{{imageJson}}", imageJson);
    }

    private static MockResponse json(String body) {
        return text("application/json", body);
    }

    private static MockResponse text(String type, String body) {
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", type + "; charset=utf-8")
                .setHeader("Cache-Control", "no-cache")
                .setBody(body);
    }

    private static MockResponse bytes(String type, byte[] body) {
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", type)
                .setBody(new Buffer().write(body));
    }

    private static MockResponse notFound() {
        return new MockResponse().setResponseCode(404)
                .setHeader("Content-Type", "text/plain; charset=utf-8")
                .setBody("not found");
    }
}
