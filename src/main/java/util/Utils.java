package util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;

import app.editor.ClipStore;
import app.editor.TimelineClip;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Replay clips of the scoreboard screen.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * A game folder gives its clips, oldest first; a single non-empty clip gives itself.
     */
    public static List<File> clipsOf(File file) {
        if (!file.isDirectory()) {
            return file.exists() && file.length() > 0 ? Collections.singletonList(file) : Collections.emptyList();
        }
        List<File> files = new ArrayList<>();
        for (TimelineClip clip : ClipStore.listClips(file)) {
            files.add(clip.file);
        }
        return files;
    }

    /**
     * Copies the last seconds of the clips, in order, into out without re-encoding; the copy starts
     * at the key frame before that point. Returns null, and deletes out, when a clip can't be read
     * or the copy can't be written.
     */
    public static File mergeClips(List<File> clips, int seconds, File out) {
        MediaMuxer muxer = null;
        try {
            long[] durations = new long[clips.size()];
            long total = 0;
            for (int i = 0; i < clips.size(); i++) {
                durations[i] = durationUs(clips.get(i));
                total += durations[i];
            }
            long windowStart = Math.max(0, total - seconds * 1000000L);
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // One output track per kind ("video", "audio"), taken from the first clip that is copied.
            HashMap<String, Integer> tracks = new HashMap<>();
            boolean started = false;
            long clipStart = 0;
            long origin = -1;
            ByteBuffer buffer = ByteBuffer.allocate(4 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int i = 0; i < clips.size(); i++) {
                long start = clipStart;
                clipStart += durations[i];
                if (clipStart <= windowStart) {
                    continue;
                }
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(clips.get(i).getPath());
                    int[] outTrack = new int[extractor.getTrackCount()];
                    for (int t = 0; t < outTrack.length; t++) {
                        MediaFormat format = extractor.getTrackFormat(t);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        String kind = mime.substring(0, mime.indexOf('/') + 1);
                        Integer track = tracks.get(kind);
                        if (track == null && !started) {
                            track = muxer.addTrack(format);
                            tracks.put(kind, track);
                        }
                        outTrack[t] = track == null ? -1 : track;
                        if (track != null) {
                            extractor.selectTrack(t);
                        }
                    }
                    if (!started) {
                        muxer.start();
                        started = true;
                    }
                    extractor.seekTo(Math.max(0, windowStart - start), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    while (true) {
                        int t = extractor.getSampleTrackIndex();
                        info.size = t < 0 ? -1 : extractor.readSampleData(buffer, 0);
                        if (info.size < 0) {
                            break;
                        }
                        if (origin < 0) {
                            origin = start + extractor.getSampleTime();
                        }
                        info.offset = 0;
                        info.presentationTimeUs = start + extractor.getSampleTime() - origin;
                        info.flags = extractor.getSampleFlags();
                        muxer.writeSampleData(outTrack[t], buffer, info);
                        extractor.advance();
                    }
                } finally {
                    extractor.release();
                }
            }
            if (!started) {
                muxer.release();
                out.delete();
                return null;
            }
            muxer.stop();
            muxer.release();
            return out;
        } catch (Throwable th) {
            Log.e("ScoreboardActivity", "Replay merge failed", th);
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Throwable ignored) {
                }
            }
            out.delete();
            return null;
        }
    }

    private static long durationUs(File clip) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(clip.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms) * 1000;
        } finally {
            retriever.release();
        }
    }
}
