/*
 * Combines a list of per-clip EditedMediaItems into one exported mp4. buildEditedMediaItem
 * prepares each item with an optional clip range and a resolution effect. export puts the items
 * into a single sequence in list order, writes to a timestamped file in the cache directory, and
 * registers an ExportCallback with this exporter, the request and the file. The transformer field
 * holds the running Transformer until ExportCallback sets it back to null on completion or error.
 */
package app.editor;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.effect.Contrast;
import androidx.media3.effect.Presentation;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.EditedMediaItemSequence;
import androidx.media3.transformer.Effects;
import androidx.media3.transformer.Transformer;

import java.io.File;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class VideoExporter {
    public Transformer transformer;
    public final Context context;

    public VideoExporter(Context context) {
        this.context = context;
    }

    // Builds the item for one clip; the clip range is applied only when both bounds are given.
    public static EditedMediaItem buildEditedMediaItem(File file, ExportResolution resolution, Long startMs, Long endMs) {
        MediaItem.Builder itemBuilder = new MediaItem.Builder();
        Uri uri = Uri.fromFile(file);
        itemBuilder.setUri(uri);
        boolean clipped = startMs != null && endMs != null;
        if (clipped) {
            MediaItem.ClippingConfiguration.Builder rangeBuilder = new MediaItem.ClippingConfiguration.Builder();
            // Example: startMs 2000 and endMs 7000 keep only seconds 2 to 7 of the source, giving
            // a 5-second item.
            rangeBuilder.setStartPositionMs(startMs);
            rangeBuilder.setEndPositionMs(endMs);
            itemBuilder.setClippingConfiguration(rangeBuilder.build());
        }
        ExportResolution reel = ExportResolution.REEL;
        List noEffects = CollectionsKt.emptyList();
        // REEL always gets a Presentation at its own size. Other resolutions get an identity Contrast(0)
        // when clipped, and otherwise no video effects.
        List videoEffects = resolution == reel
            ? CollectionsKt.listOf(Presentation.createForWidthAndHeight(resolution.getWidth(), resolution.getHeight(), Presentation.LAYOUT_SCALE_TO_FIT_WITH_CROP))
            : clipped ? CollectionsKt.listOf(new Contrast(0.0F)) : noEffects;
        // Audio effects are always empty; only the video list depends on resolution and clipping.
        // For REEL, a 1920x1080 source is scaled until it covers the 1080x1920 frame, and the
        // extra width is cropped off.
        Effects effects = new Effects(noEffects, videoEffects);
        return new EditedMediaItem.Builder(itemBuilder.build()).setEffects(effects).build();
    }

    public final void export(List segments, ExportRequest request) {
        Context context = this.context;
        File cacheDir = context.getCacheDir();
        // The millisecond timestamp gives exports started at different times distinct names. The
        // file lives in the cache, and ExportCallback deletes it after the gallery copy or on
        // error.
        String fileName = "export_" + System.currentTimeMillis() + ".mp4";
        File outputFile = new File(cacheDir, fileName);

        // One sequence plays the items back to back in list order. The extra-sequence array is
        // empty, so no parallel track is added.
        EditedMediaItemSequence sequence = new EditedMediaItemSequence.Builder(segments).build();
        EditedMediaItemSequence[] moreSequences = new EditedMediaItemSequence[0];
        Composition composition = new Composition.Builder(sequence, moreSequences).build();

        // The Transformer is handed the application context, not the activity context passed to
        // this exporter.
        Context app = context.getApplicationContext();
        // Listener callbacks arrive on this looper; a calling thread without a looper falls back
        // to the main looper.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        Transformer transformer = new Transformer.Builder(app)
                .setLooper(looper)
                .addListener(new ExportCallback(this, request, outputFile))
                .build();
        // The field is set before start, and ExportCallback resets it to null on completion or
        // error.
        this.transformer = transformer;
        String absolutePath = outputFile.getAbsolutePath();
        // export must run on the thread of the transformer's looper, otherwise this throws.
        transformer.start(composition, absolutePath);
    }
}
