/*
 * Declares lookups between times in microseconds and segment numbers: the segment list for a time,
 * a count, a segment number for a time and a time for an index.
 */
package subtitle;

import java.util.ArrayList;

public interface SegmentIndex {
    ArrayList getSegments(long timeUs);

    int getSegmentCount();

    int getSegmentNum(long timeUs);

    long getTimeUs(int index);
}
