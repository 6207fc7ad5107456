// Stand-in for RootEncoder's com.pedro.library.base.Camera2Base (camera, encoders, stream and recording), written from
// the app's callers. There is no camera or encoder here: once prepared, each frame is a block of (video + audio bitrate)
// / 8 / fps bytes, written to the stream's TCP connection and to the recording file. The connection is a real TCP
// connection to the URL's host and port (1935 when none is given; 443 for rtmps); the ConnectChecker hears on the main
// thread what happened to it.
package com.pedro.library.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.pedro.common.ConnectChecker;
import com.pedro.library.view.OpenGlView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs the lifecycle on flags, a socket and a file. startStream connects on its own thread, and
 * one encoder thread paces frames to both outputs until both are closed. That thread is started by
 * whichever of stream or recording comes first. A session counter, raised by each start and stop,
 * lets a late connect or a failed write see that it is stale and drop its result.
 */
public abstract class Camera2Base {
    private final OpenGlView openGlView;
    private final ConnectChecker connectChecker;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong bytesSend = new AtomicLong();
    private final StreamClient streamClient = new StreamClient();
    private boolean onPreview;
    private volatile int width, height, fps, bitrate, rotation, audioBitrate, sampleRate;
    private volatile boolean stereo, audioMuted, streaming;
    private float zoom = 1f;
    private int session;
    private volatile Socket socket;
    private OutputStream record;
    private Thread encoder;

    public Camera2Base(OpenGlView openGlView, ConnectChecker connectChecker) {
        this.openGlView = openGlView;
        this.connectChecker = connectChecker;
    }

    public boolean prepareVideo(int width, int height, int fps, int bitrate, int iFrameInterval, int rotation) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrate = bitrate;
        this.rotation = rotation;
        return width > 0 && height > 0 && fps > 0 && bitrate > 0 && iFrameInterval >= 0;
    }

    public boolean prepareAudio(int bitrate, int sampleRate, boolean isStereo) {
        this.audioBitrate = bitrate;
        this.sampleRate = sampleRate;
        this.stereo = isStereo;
        return bitrate > 0 && sampleRate > 0;
    }

    /** The camera opens only with the CAMERA permission granted, as Android's camera service demands. */
    public void startPreview() {
        if (openGlView.getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("CAMERA permission not granted");
        }
        onPreview = true;
    }

    public void stopPreview() {
        onPreview = false;
    }

    public boolean isOnPreview() {
        return onPreview;
    }

    public OpenGlView getGlInterface() {
        return openGlView;
    }

    public void startStream(String url) {
        if (fps <= 0) throw new IllegalStateException("prepareVideo was not called");
        final int id;
        synchronized (this) {
            id = ++session;
            streaming = true;
        }
        bytesSend.set(0);
        mainHandler.post(() -> connectChecker.onConnectionStarted(url));
        new Thread(() -> connect(id, url), "stream-connect").start();
    }

    /**
     * Success here means only that a bare socket opened within 5 seconds, with no RTMP handshake,
     * connect or publish. RootEncoder's RTMP client reports success only after the server accepts
     * the publish.
     */
    private void connect(int id, String url) {
        Socket s = new Socket();
        try {
            URI uri = URI.create(url);
            // Any scheme but rtmps falls back to 1935 here, rtsp included, whose standard port is
            // 554.
            int port = uri.getPort() > 0 ? uri.getPort() : "rtmps".equals(uri.getScheme()) ? 443 : 1935;
            s.connect(new InetSocketAddress(uri.getHost(), port), 5000);
        } catch (Exception e) {
            close(s);
            synchronized (this) {
                if (id != session) return;
                streaming = false;
            }
            String reason = e.getMessage() != null ? e.getMessage() : e.toString();
            mainHandler.post(() -> connectChecker.onConnectionFailed(reason));
            return;
        }
        synchronized (this) {
            if (id != session || !streaming) {
                close(s);
                return;
            }
            socket = s;
            startEncoder();
        }
        mainHandler.post(connectChecker::onConnectionSuccess);
    }

    public void stopStream() {
        boolean was;
        synchronized (this) {
            session++;
            was = streaming;
            streaming = false;
            close(socket);
            socket = null;
        }
        if (was) mainHandler.post(connectChecker::onDisconnect);
    }

    public boolean isStreaming() {
        return streaming;
    }

    public StreamClient getStreamClient() {
        return streamClient;
    }

    public void startRecord(String path) throws IOException {
        if (fps <= 0) throw new IllegalStateException("prepareVideo was not called");
        OutputStream out = new FileOutputStream(path);
        synchronized (this) {
            close(record);
            record = out;
            startEncoder();
        }
    }

    public synchronized void stopRecord() {
        close(record);
        record = null;
    }

    public synchronized boolean isRecording() {
        return record != null;
    }

    public void enableAudio() {
        audioMuted = false;
    }

    public void disableAudio() {
        audioMuted = true;
    }

    /**
     * In this stub this only changes how many bytes each later frame holds, since no encoder is
     * reconfigured.
     */
    public void setVideoBitrateOnFly(int bitrate) {
        this.bitrate = bitrate;
    }

    /** The zoom range is 1x to 8x. */
    public void setZoom(float level) {
        zoom = Math.max(1f, Math.min(8f, level));
    }

    private void startEncoder() {
        if (encoder == null) {
            encoder = new Thread(this::encode, "encoder");
            encoder.start();
        }
    }

    /** Writes one frame per 1/fps second to the connection and the recording file while either is open. */
    private void encode() {
        long second = 0, sentThisSecond = 0, next = System.nanoTime();
        Socket measured = null;
        while (true) {
            Socket s;
            OutputStream out;
            int rate = Math.max(fps, 1);
            byte[] frame = new byte[(bitrate + (audioMuted ? 0 : audioBitrate)) / 8 / rate];
            synchronized (this) {
                s = socket;
                out = record;
                if (s == null && out == null) {
                    encoder = null;
                    return;
                }
                try {
                    if (out != null) out.write(frame);
                } catch (IOException e) {
                    close(out);
                    record = null;
                }
            }
            if (s != measured) {
                measured = s;
                second = System.currentTimeMillis();
                sentThisSecond = 0;
            }
            if (s != null) {
                try {
                    s.getOutputStream().write(frame);
                    bytesSend.addAndGet(frame.length);
                    sentThisSecond += frame.length;
                } catch (IOException e) {
                    boolean lost;
                    synchronized (this) {
                        lost = socket == s;
                        if (lost) {
                            session++;
                            streaming = false;
                            socket = null;
                        }
                    }
                    close(s);
                    if (lost) mainHandler.post(connectChecker::onDisconnect);
                }
            }
            long now = System.currentTimeMillis();
            if (now - second >= 1000) {
                long bits = sentThisSecond * 8 * 1000 / (now - second);
                if (s != null && socket == s) mainHandler.post(() -> connectChecker.onNewBitrate(bits));
                second = now;
                sentThisSecond = 0;
            }
            next = Math.max(next + 1_000_000_000L / rate, System.nanoTime());
            try {
                Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    public final class StreamClient {
        public long getBytesSend() {
            return bytesSend.get();
        }
    }
}
