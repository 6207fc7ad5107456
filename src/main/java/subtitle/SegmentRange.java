/*
 * Immutable group of cues, produced by n0_2.m from the given list, with a start time and a
 * duration in microseconds.
 */
package subtitle;

import java.util.List;

import v5.n0_2;

public final class SegmentRange {
    public final n0_2 cues;
    public final long startTimeUs;
    public final long durationUs;

    public SegmentRange(List list, long startTimeUs, long durationUs) {
        this.cues = n0_2.m(list);
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
    }
}
