/*
 * Immutable decode options: a start time in microseconds and an output-all-cues flag. DEFAULT
 * pairs Long.MIN_VALUE + 1 with false, and SubtitleDecodingTrackOutput passes it for every sample.
 */
package subtitle;

public final class OutputOptions {
    public static final OutputOptions DEFAULT = new OutputOptions(-9223372036854775807L, false);
    public final long startTimeUs;
    public final boolean outputAllCues;

    public OutputOptions(long startTimeUs, boolean outputAllCues) {
        this.startTimeUs = startTimeUs;
        this.outputAllCues = outputAllCues;
    }
}
