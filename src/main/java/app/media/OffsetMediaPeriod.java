/*
 * Adapts an inner media period to an outer timeline by taking offsetUs off every position passed
 * in and adding it to every position passed back. prepare must run first, because it stores the
 * outer callback that onPrepared and onContinueLoadingRequested later forward to. Those callbacks
 * pass the wrapper rather than the inner period. Sample streams handed out are OffsetSampleStream
 * wrappers, and selectTracks unwraps and rewraps them around the inner call.
 */
package app.media;

import app.callbacks.TrackSelection;
import app.playback.LoadingInfo;
import app.playback.SeekParameters;

/** Wraps a media period and shifts all of its positions by a fixed offset. */
public final class OffsetMediaPeriod implements MediaPeriod, MediaPeriodCallback {
    /**
     * Null until prepare runs; the forwarding callbacks throw a NullPointerException through
     * getClass() if it is still null.
     */
    public MediaPeriodCallback callback;
    public final MediaPeriod mediaPeriod;
    public final long offsetUs;

    public OffsetMediaPeriod(MediaPeriod mediaPeriod, long offsetUs) {
        this.mediaPeriod = mediaPeriod;
        this.offsetUs = offsetUs;
    }

    @Override
    public final boolean isLoading() {
        return this.mediaPeriod.isLoading();
    }

    @Override
    public final void prepare(MediaPeriodCallback mediaPeriodCallback, long positionUs) {
        this.callback = mediaPeriodCallback;
        // The wrapper registers itself as the inner callback so inner events are re-sent under its
        // own identity. The outer callback is stored first in case the inner period reports back
        // during this call.
        this.mediaPeriod.prepare(this, positionUs - this.offsetUs);
    }

    @Override
    public final long selectTracks(TrackSelection[] selections, boolean[] retainFlags, SampleStream[] streams, boolean[] resetFlags, long positionUs) {
        // streams is read and written in place, and every non-null entry must be an
        // OffsetSampleStream or the cast throws.
        SampleStream[] innerStreams = new SampleStream[streams.length];
        int i = 0;
        for (int i2 = 0; i2 < streams.length; i2++) {
            OffsetSampleStream offsetSampleStream = (OffsetSampleStream) streams[i2];
            innerStreams[i2] = offsetSampleStream != null ? offsetSampleStream.sampleStream : null;
        }
        MediaPeriod mediaPeriod = this.mediaPeriod;
        long offset = this.offsetUs;
        // Example with offset 1,000,000: positionUs 5,000,000 reaches the inner period as
        // 4,000,000, and an inner result of 4,000,000 is returned as 5,000,000.
        long selectedPositionUs = mediaPeriod.selectTracks(selections, retainFlags, innerStreams, resetFlags, positionUs - offset);
        // Re-wrap inner streams, reusing existing wrappers where the inner stream is unchanged
        while (i < streams.length) {
            SampleStream sampleStream = innerStreams[i];
            if (sampleStream == null) {
                streams[i] = null;
            } else {
                SampleStream existingStream = streams[i];
                // An existing wrapper is kept when it already holds the very same inner stream, so
                // callers comparing streams by identity see no change. A fresh wrapper is made
                // only for new or replaced inner streams.
                if (existingStream == null || ((OffsetSampleStream) existingStream).sampleStream != sampleStream) {
                    streams[i] = new OffsetSampleStream(sampleStream, offset);
                }
            }
            i++;
        }
        return selectedPositionUs + offset;
    }

    @Override
    public final long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
        long offset = this.offsetUs;
        return this.mediaPeriod.getAdjustedSeekPositionUs(positionUs - offset, seekParameters) + offset;
    }

    @Override
    public final void onContinueLoadingRequested(SequenceableLoader sequenceableLoader) {
        MediaPeriod mediaPeriod = (MediaPeriod) sequenceableLoader;
        MediaPeriodCallback mediaPeriodCallback = this.callback;
        mediaPeriodCallback.getClass();
        mediaPeriodCallback.onContinueLoadingRequested(this);
    }

    @Override
    public final long getNextLoadPositionUs() {
        long nextLoadPositionUs = this.mediaPeriod.getNextLoadPositionUs();
        // The Long.MIN_VALUE sentinel is passed through unshifted so adding the offset cannot turn
        // it into an ordinary position; getBufferedPositionUs does the same.
        if (nextLoadPositionUs == Long.MIN_VALUE) {
            return Long.MIN_VALUE;
        }
        return nextLoadPositionUs + this.offsetUs;
    }

    @Override
    public final void onPrepared(MediaPeriod mediaPeriod) {
        MediaPeriodCallback mediaPeriodCallback = this.callback;
        mediaPeriodCallback.getClass();
        mediaPeriodCallback.onPrepared(this);
    }

    @Override
    public final long readDiscontinuity() {
        long readDiscontinuity = this.mediaPeriod.readDiscontinuity();
        // This sentinel is likewise returned as is rather than offset.
        if (readDiscontinuity == -9223372036854775807L) {
            return -9223372036854775807L;
        }
        return readDiscontinuity + this.offsetUs;
    }

    @Override
    public final TrackGroupArray getTrackGroups() {
        return this.mediaPeriod.getTrackGroups();
    }

    @Override
    public final boolean continueLoading(LoadingInfo loadingInfo) {
        LoadingInfo.Builder builder = new LoadingInfo.Builder();
        // Only the playback position is shifted; the rebuffer time and retry flag are copied into
        // a new LoadingInfo.
        long positionUs = loadingInfo.playbackPositionUs - this.offsetUs;
        builder.lastRebufferRealtimeMs = loadingInfo.lastRebufferRealtimeMs;
        builder.isRetry = loadingInfo.isRetry;
        builder.playbackPositionUs = positionUs;
        return this.mediaPeriod.continueLoading(new LoadingInfo(builder));
    }

    @Override
    public final long getBufferedPositionUs() {
        long bufferedPositionUs = this.mediaPeriod.getBufferedPositionUs();
        if (bufferedPositionUs == Long.MIN_VALUE) {
            return Long.MIN_VALUE;
        }
        return bufferedPositionUs + this.offsetUs;
    }

    @Override
    public final void maybeThrowPrepareError() {
        this.mediaPeriod.maybeThrowPrepareError();
    }

    @Override
    public final long seekToUs(long positionUs) {
        long offset = this.offsetUs;
        return this.mediaPeriod.seekToUs(positionUs - offset) + offset;
    }

    @Override
    public final void discardBuffer(long positionUs) {
        this.mediaPeriod.discardBuffer(positionUs - this.offsetUs);
    }

    @Override
    public final void reevaluateBuffer(long positionUs) {
        this.mediaPeriod.reevaluateBuffer(positionUs - this.offsetUs);
    }
}
