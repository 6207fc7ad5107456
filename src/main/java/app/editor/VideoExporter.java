package app.editor;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import androidx.media3.effect.DefaultVideoFrameProcessor;

import j3.q0_2;
import j3.z0_2;

import java.io.File;
import java.util.AbstractCollection;
import java.util.Collections;
import java.util.List;

import n1.c0_2;
import n1.f0_2;
import n1.i0_2;

import u1.t0_2;
import u1.u0_2;
import u1.y0_2;

import v5.d0_2;
import v5.h1_2;
import v5.l0_2;
import v5.n0_2;

public final class VideoExporter {
    public z0_2 transformer;
    public final Context context;

    public VideoExporter(Context context) {
        this.context = context;
    }

    // Builds the item for one clip; the clip range is applied only when both bounds are given.
    public static j3.v_2 createEditedMediaItem(File file, ExportResolution resolution, Long startMs, Long endMs) {
        n1.u_2 clippingBuilder = new n1.u_2();
        d0_2 emptyIterator = n0_2.e;
        h1_2 emptyList = h1_2.h;
        List noKeys = Collections.EMPTY_LIST;
        h1_2 emptyImmutableList = h1_2.h;
        n1.x_2 configBuilder = new n1.x_2();
        n1.a0_2 requestMetadata = n1.a0_2.a;
        Uri uri = Uri.fromFile(file);
        boolean clipped = startMs != null && endMs != null;
        if (clipped) {
            n1.u_2 rangeBuilder = new n1.u_2();
            h8.i.b(startMs);
            long startUs = q1.v_2.t(startMs);
            // The converted start must be at least 0, or the check throws.
            q1.b_2.e(startUs >= 0L);
            rangeBuilder.a = startUs;
            h8.i.b(endMs);
            long endUs = q1.v_2.t(endMs);
            // The converted end must be at least 0, or exactly Long.MIN_VALUE.
            q1.b_2.e(endUs == Long.MIN_VALUE || endUs >= 0L);
            rangeBuilder.b = endUs;
            clippingBuilder = new n1.v_2(rangeBuilder).a();
        }
        n1.z_2 localConfiguration = uri != null ? new n1.z_2(uri, null, null, noKeys, emptyImmutableList, -9223372036854775807L) : null;
        n1.w_2 clipping = new n1.w_2(clippingBuilder);
        n1.y_2 config = new n1.y_2(configBuilder);
        f0_2 mediaMetadata = f0_2.y;
        c0_2 mediaItem = new c0_2("", clipping, localConfiguration, config, mediaMetadata, requestMetadata);
        Object defaultEffects = j3.x_2.c;
        ExportResolution reel = ExportResolution.REEL;
        t7.q_2 noEffects = t7.q_2.d;
        // REEL always gets a t0_2 effect at its own size. Other resolutions get u0_2(0.0F) only
        // when clipped, and otherwise no video effects.
        List videoEffects = resolution == reel
            ? a.a_2.Q(t0_2.d(resolution.getWidth(), resolution.getHeight()))
            : clipped ? a.a_2.Q(new u0_2(0.0F)) : noEffects;
        j3.x_2 effects = new j3.x_2(noEffects, videoEffects);
        // The long argument is the same Long.MIN_VALUE + 1 value that OutputOptions.DEFAULT uses.
        return new j3.v_2(mediaItem, false, false, -9223372036854775807L, -2147483647, effects);
    }

    public final void startExport(List segments, ExportRequest request) {
        Context context = this.context;
        File cacheDir = context.getCacheDir();
        // Output goes to the app cache directory under a millisecond timestamp name.
        String fileName = "export_" + System.currentTimeMillis() + ".mp4";
        File outputFile = new File(cacheDir, fileName);

        // All segments share a single sequence, and the extra-sequence array is empty.
        j3.w_2 sequence = new j3.w_2(0, segments);
        j3.w_2[] moreSequences = new j3.w_2[0];
        l0_2 sequencesBuilder = new l0_2(4);
        sequencesBuilder.a(sequence);
        sequencesBuilder.f(moreSequences);
        AbstractCollection sequences = sequencesBuilder.g();
        // Always passes here, because one sequence was added just above.
        q1.b_2.f(!sequences.isEmpty(), "The composition must contain at least one EditedMediaItemSequence.");
        n0_2 sequenceList = n0_2.m(sequences);
        j3.x_2 effects = j3.x_2.c;
        y0_2 settings = y0_2.d;
        j3.l_2 composition = new j3.l_2(sequenceList, settings, effects, false, false);

        Context app = context.getApplicationContext();
        h1_2 emptySet = h1_2.h;
        m5.e_2 mixerFactory = new m5.e_2(15);
        u1.v_2 frameProcessorFactory = new DefaultVideoFrameProcessor.Factory.Builder().build();
        j3.s_2 baseEncoderFactory = new j3.s_2(app, 0);
        j3.s_2 encoderFactory = new j3.s_2(baseEncoderFactory);
        a1.k_2 muxerFactory = new a1.k_2(21);
        z6.a_2 muxerSupport = (z6.a_2) muxerFactory.d;
        int sdkInt = q1.v_2.a;
        // Listeners and the transformer use the caller's looper. Threads without one fall back to
        // the main looper.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        j3.z_2 listenerHandler = new j3.z_2();
        q1.r_2 clock = q1.r_2.a;
        q1.m_2 listeners = new q1.m_2(looper, clock, listenerHandler);
        listeners.a(new ExportCallback(this, request, outputFile));

        j3.y0_2 transformationRequest = new j3.y0_2(null, -1, 0, null);
        String audioMimeType = transformationRequest.b;
        // Each check throws if the muxer does not list the MIME type. A null type skips its check.
        if (audioMimeType != null) {
            q1.b_2.l(muxerSupport.c(i0_2.d(audioMimeType)).contains(audioMimeType), "Unsupported sample MIME type ".concat(audioMimeType));
        }
        String videoMimeType = transformationRequest.c;
        if (videoMimeType != null) {
            q1.b_2.l(muxerSupport.c(i0_2.d(videoMimeType)).contains(videoMimeType), "Unsupported sample MIME type ".concat(videoMimeType));
        }

        z0_2 transformer = new z0_2(app, transformationRequest, listeners, mixerFactory, frameProcessorFactory, encoderFactory, muxerFactory, looper);
        // Each call replaces the field. An earlier transformer is not stopped here.
        this.transformer = transformer;
        String absolutePath = outputFile.getAbsolutePath();
        // startExport must run on the thread of the transformer's looper, otherwise this throws.
        if (Looper.myLooper() != transformer.i_2) {
            throw new IllegalStateException("Transformer is accessed on the wrong thread.");
        }
        // Composition and output path are recorded before c starts the export.
        transformer.q = composition;
        transformer.r = absolutePath;
        transformer.n.j();
        long delay = transformer.c;
        a1.k_2 mainFactory = transformer.h_2;
        a1.k_2 transformerMuxerFactory = transformer.m;
        transformer.c(composition, new q0_2(absolutePath, mainFactory, transformerMuxerFactory, 0, null, delay), transformer.m, 0L);
    }
}
