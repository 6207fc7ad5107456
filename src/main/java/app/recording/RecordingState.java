package app.recording;

import entries.EnumEntryList;

import enums.EnumSupport;

public enum RecordingState {
    STOPPED,
    PAUSED,
    RECORDING;

    /**
     * Built once from values(), so getEntries returns the same list every time.
     */
    private static final EnumEntryList ENTRIES = EnumSupport.entriesOf(values());

    public static EnumEntryList getEntries() {
        return ENTRIES;
    }
}
