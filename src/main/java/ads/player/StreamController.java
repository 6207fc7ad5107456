package ads.player;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.tasks.TaskRunnable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import session.LiveSession;

/**
 * Client of the companion relay at tcp://host:port, one JSON object per line. The device opens
 * with hello {streamKey, token} and reports its status every few seconds; the relay sends actions
 * {action, seq, controllerId, payload}, and each seq is answered with an ack once the action has
 * been handled on the main thread. A dropped connection is tried again while running.
 */
public final class StreamController {
    private static final String TAG = "CompanionSession";
    private static final long STATUS_INTERVAL_MS = 5000L;
    private static final long RETRY_DELAY_MS = 3000L;

    public volatile boolean running;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable periodicTask = new CallbackRunnable(this, 2);
    private final ExecutorService writer = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "companion-send");
        thread.setDaemon(true);
        return thread;
    });
    private String url;
    private String key;
    private volatile Thread reader;
    private Socket socket;
    private volatile Writer out;

    /** Connects to the relay; a running session to the same url and key is kept as it is. */
    public void begin(String url, String key) {
        if (running && url.equals(this.url) && key.equals(this.key)) {
            return;
        }
        end();
        this.url = url;
        this.key = key;
        running = true;
        retry();
    }

    /** Closes the session; the bound screen is stopped once the connection is down. */
    public void end() {
        running = false;
        reader = null;
        handler.removeCallbacksAndMessages(null);
        closeSocket();
        LiveSession.status = "ready";
    }

    /** Opens the connection on its own thread. */
    public void retry() {
        LiveSession.status = "connecting";
        Thread thread = new Thread(this::readLoop, "companion-relay");
        thread.setDaemon(true);
        reader = thread;
        thread.start();
    }

    /** Reports the status soon, e.g. after a recording started. */
    public void sync() {
        handler.post(new CallbackRunnable(this, 0));
    }

    /** Sends the current status while connected. */
    public void refreshState() {
        if (out != null) {
            send("status", (JsonObject) CompanionTask.statusTask.invoke(), null);
        }
    }

    public long nextDelayMs() {
        return STATUS_INTERVAL_MS;
    }

    /** Queues one message {type, payload, ackId}; a null payload or ackId is left out. */
    public void send(String type, JsonElement payload, Long ackId) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        if (payload != null) {
            message.add("payload", payload);
        }
        if (ackId != null) {
            message.addProperty("ackId", ackId);
        }
        String line = message + "\n";
        writer.execute(() -> {
            Writer w = out;
            if (w == null) {
                return;
            }
            try {
                w.write(line);
                w.flush();
            } catch (IOException e) {
                Log.w(TAG, "send failed: " + e);
            }
        });
    }

    private void readLoop() {
        Thread me = Thread.currentThread();
        Socket s = null;
        boolean opened = false;
        try {
            URI uri = URI.create(url);
            s = new Socket(uri.getHost(), uri.getPort());
            if (!attach(me, s)) {
                s.close();
                return;
            }
            opened = true;
            JsonObject hello = new JsonObject();
            hello.addProperty("streamKey", key);
            hello.addProperty("token", LiveSession.token);
            send("hello", hello, null);
            handler.post(() -> LiveSession.status = "connected");
            handler.post(new CallbackRunnable(this, 3));
            handler.post(periodicTask);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                ParsedMessage message = parse(line);
                if (message != null) {
                    deliver(message);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "relay connection lost: " + e);
        }
        detach(s);
        if (opened) {
            handler.post(new CallbackRunnable(this, 4));
        }
        if (running && reader == me) {
            handler.removeCallbacks(periodicTask);
            LiveSession.status = "connecting";
            handler.postDelayed(new CallbackRunnable(this, 1), RETRY_DELAY_MS);
        }
    }

    private void deliver(ParsedMessage message) {
        if (message.action.equals("signal")) {
            handler.post(new TaskRunnable(this, 27, message.payload));
        } else if (message.action.equals("snapshot")) {
            handler.post(() -> SnapshotForwarder.instance.invoke(message.payload));
        } else {
            handler.post(() -> WakeHandler.instance.invoke(message.action, message.payload));
        }
        if (message.seq != null) {
            handler.post(new TaskRunnable(this, 28, message.seq));
        }
    }

    /** Reads {action, seq, controllerId, payload}; a line without an action is skipped. */
    public static ParsedMessage parse(String line) {
        try {
            JsonObject json = JsonParser.parseString(line).getAsJsonObject();
            JsonElement action = json.get("action");
            if (action == null || action.isJsonNull()) {
                return null;
            }
            JsonElement seq = json.get("seq");
            JsonElement controllerId = json.get("controllerId");
            JsonElement payload = json.get("payload");
            return new ParsedMessage(action.getAsString(),
                    seq != null && !seq.isJsonNull() ? Long.valueOf(seq.getAsLong()) : null,
                    controllerId != null && !controllerId.isJsonNull() ? controllerId.getAsString() : "",
                    payload != null && payload.isJsonObject() ? payload.getAsJsonObject() : new JsonObject());
        } catch (RuntimeException e) {
            Log.w(TAG, "unreadable relay message: " + line);
            return null;
        }
    }

    private synchronized boolean attach(Thread me, Socket s) throws IOException {
        if (reader != me) {
            return false;
        }
        socket = s;
        out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        return true;
    }

    private synchronized void detach(Socket s) {
        if (s != null && socket == s) {
            closeSocket();
        }
    }

    private synchronized void closeSocket() {
        out = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
