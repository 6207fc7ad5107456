// Stand-in for the court "box", the LAN scoreboard hub the managed-event phone publishes to: its HTTP score API
// (POST and GET /api/score/{id} keep the last score body per id and answer with it, as BoxScoreClient reads it)
// and its RTMP port, which takes the camera stream and counts the bytes. Written from the app's callers alone.
package standin.box;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class BoxServer {
    /** The last score body posted per id. */
    private final Map<String, JsonObject> scores = new ConcurrentHashMap<>();
    /** Bytes of camera stream received on the RTMP port so far. */
    public final AtomicLong streamBytes = new AtomicLong();
    private final HttpServer http;
    private final ServerSocket rtmp;

    private BoxServer(int httpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/api/score/", ex -> {
            try {
                score(ex);
            } finally {
                ex.close();
            }
        });
        http.start();
        rtmp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!rtmp.isClosed()) {
                try {
                    Socket s = rtmp.accept();
                    daemon(() -> receive(s));
                } catch (IOException closed) {
                    return;
                }
            }
        });
    }

    /** Starts the box on 127.0.0.1: its HTTP API on httpPort (0 picks a free port), its RTMP port on a free port. */
    public static BoxServer start(int httpPort) throws IOException {
        return new BoxServer(httpPort);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int rtmpPort() {
        return rtmp.getLocalPort();
    }

    private void receive(Socket s) {
        byte[] buffer = new byte[64 * 1024];
        try (s; InputStream in = s.getInputStream()) {
            for (int n; (n = in.read(buffer)) >= 0; ) {
                streamBytes.addAndGet(n);
            }
        } catch (IOException dropped) {
            // the stream ends where the connection broke
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "box-rtmp");
        t.setDaemon(true);
        t.start();
    }

    private void score(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/api/score/".length());
        JsonObject answer;
        int status = 200;
        if (ex.getRequestMethod().equals("POST")) {
            try {
                answer = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                scores.put(id, answer);
            } catch (RuntimeException notAnObject) {
                answer = new JsonObject();
                answer.addProperty("error", "body is not a JSON object");
                status = 400;
            }
        } else {
            answer = scores.getOrDefault(id, new JsonObject());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
