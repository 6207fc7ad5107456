/*
 * Enumerates four streaming protocols and exposes them as a Kotlin EnumEntries list.
 */
package com.pedro.library.multiple;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MultiType {
    RTMP, RTSP, SRT, UDP;

    /**
     * Built once at class load, so every getEntries call returns this same list.
     */
    private static final EnumEntries<MultiType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<MultiType> getEntries() {
        return $ENTRIES;
    }
}
