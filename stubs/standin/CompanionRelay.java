// Stand-in for the companion relay: the platform's remote-control channel that commands this device
// (wake it, make it go live). A TCP server on 127.0.0.1 that speaks what the app's
// ads.player.StreamController speaks: one JSON object per line; the device sends
// {type, payload, ackId} (hello, status, ack), the relay sends {action, seq, controllerId, payload}.
// Point the app at it with the setting playcam.relay_url = url().
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class CompanionRelay implements Closeable {
    public static final String CONTROLLER_ID = "remote-1";

    private final ServerSocket server;
    private final List<Writer> devices = new ArrayList<>();
    private final List<JsonObject> received = new ArrayList<>();
    private long nextSeq = 1;

    public CompanionRelay() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "relay-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String url() {
        return "tcp://127.0.0.1:" + server.getLocalPort();
    }

    /** Sends an action to every connected device; returns its seq. */
    public synchronized long send(String action, JsonObject payload) throws IOException {
        long seq = nextSeq++;
        JsonObject message = new JsonObject();
        message.addProperty("action", action);
        message.addProperty("seq", seq);
        message.addProperty("controllerId", CONTROLLER_ID);
        message.add("payload", payload != null ? payload : new JsonObject());
        for (Writer device : devices) {
            device.write(message + "\n");
            device.flush();
        }
        return seq;
    }

    public synchronized int connectedDevices() {
        return devices.size();
    }

    /** Everything the devices sent so far, oldest first. */
    public synchronized List<JsonObject> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (this) {
            for (Writer device : devices) {
                device.close();
            }
            devices.clear();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread reader = new Thread(() -> readLoop(socket), "relay-device");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void readLoop(Socket socket) {
        Writer out = null;
        try (Socket s = socket) {
            out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            synchronized (this) {
                devices.add(out);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject message = JsonParser.parseString(line).getAsJsonObject();
                synchronized (this) {
                    received.add(message);
                }
            }
        } catch (IOException | RuntimeException dropped) {
            // the device went away
        }
        synchronized (this) {
            devices.remove(out);
        }
    }
}
