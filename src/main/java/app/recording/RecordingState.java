/*
 * The three states ReplayBufferManager moves its recorder between, with a cached entries list
 * built from values().
 */
package app.recording;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum RecordingState {
    STOPPED,
    PAUSED,
    RECORDING;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
