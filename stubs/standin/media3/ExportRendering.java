// Stand-in for the rendering step of media3 Transformer 1.11.1: DefaultExportOperation, which decodes the
// composition's media, draws its effects with OpenGL, encodes and muxes the output file. The host has no codecs and
// no OpenGL, so this Robolectric shadow (registered in src/test/resources/robolectric.properties) replaces that step
// alone. The real Transformer builds the operation with the real Composition and output path; this writes the output
// file from the composition's inputs (the items of its first sequence, in order: each item's file, cut to its
// clipping range as the same share of the file's bytes as of its duration; effects are not drawn) on a worker thread
// and reports on the application thread through the Transformer's own listener. cancel() drops the report.
package standin.media3;

import android.media.MediaMetadataRetriever;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.HandlerWrapper;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

@Implements(className = "androidx.media3.transformer.DefaultExportOperation", isInAndroidSdk = false)
public class ExportRendering {
    @RealObject
    private Object operation;
    private volatile boolean cancelled;

    @Implementation
    protected void start() {
        Composition composition = field("composition");
        File output = new File((String) field("outputFilePath"));
        HandlerWrapper applicationHandler = field("applicationHandler");
        ExportResult.Builder result = field("exportResultBuilder");
        Object listener = field("listener");
        new Thread(() -> {
            Exception failure = null;
            try {
                result.setDurationMs(render(composition, output)).setFileSizeBytes(output.length());
            } catch (IOException | RuntimeException e) {
                failure = e;
            }
            ExportException error = failure == null ? null
                    : ExportException.createForAssetLoader(failure, ExportException.ERROR_CODE_IO_UNSPECIFIED);
            applicationHandler.post(() -> {
                if (cancelled) {
                    return;
                }
                try {
                    if (error == null) {
                        report(listener, "onCompleted", result.build());
                    } else {
                        report(listener, "onError", result.setExportException(error).build(), error);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }, "ExportRendering").start();
    }

    @Implementation
    protected void cancel() {
        cancelled = true;
    }

    /** Writes each item's range of bytes to output, in order; returns the output's duration in ms. */
    private static long render(Composition composition, File output) throws IOException {
        long totalMs = 0;
        try (OutputStream out = new FileOutputStream(output)) {
            for (EditedMediaItem item : composition.sequences.get(0).editedMediaItems) {
                File source = new File(item.mediaItem.localConfiguration.uri.getPath());
                byte[] bytes = Files.readAllBytes(source.toPath());
                long durationMs = durationMs(source);
                MediaItem.ClippingConfiguration clipping = item.mediaItem.clippingConfiguration;
                long startMs = Math.min(clipping.startPositionMs, durationMs);
                long endMs = clipping.endPositionMs == C.TIME_END_OF_SOURCE ? durationMs : Math.min(clipping.endPositionMs, durationMs);
                int from = durationMs > 0 ? (int) (bytes.length * startMs / durationMs) : 0;
                int to = durationMs > 0 ? (int) (bytes.length * endMs / durationMs) : bytes.length;
                out.write(bytes, from, to - from);
                totalMs += endMs - startMs;
            }
        }
        return totalMs;
    }

    /** The container's duration, as the asset loader reads it; 0 when unknown. */
    private static long durationMs(File source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
                // nothing held
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) {
        try {
            Field f = operation.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(operation);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the operation's listener (ExportOperation.Listener, package-private to media3). */
    private static void report(Object listener, String method, Object... args) throws ReflectiveOperationException {
        for (Method m : Class.forName("androidx.media3.transformer.ExportOperation$Listener").getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(listener, args);
            }
        }
    }
}
