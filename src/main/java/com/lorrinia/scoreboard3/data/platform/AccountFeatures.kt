/*
 * Holds the feature limits and toggles for one account tier as an immutable value whose
 * constructor defaults form a restricted baseline: one channel, 24 hours of retention, a 5-second
 * replay lookback, 1080 resolution at 60 fps, no ad slots, and clip export, arranging and trimming
 * off. The score overlay, zoom, mics, download and gallery saving of the full recording default to
 * on. Callers can change single fields through the generated copy, and the companion builds the
 * broad profile.
 */
package com.lorrinia.scoreboard3.data.platform

/** Unlocks per account tier. */
data class AccountFeatures(
    val maxChannels: Int? = 1,
    val simulcast: Boolean = false,
    val legacySimulcast: Boolean = false,
    val retentionHours: Int? = 24,
    val storageCapBytes: Long? = null,
    val adSlots: Int = 0,
    val videoAdSlots: Int = 0,
    val maxVideoAdSeconds: Int = 0,
    val maxReplayLookbackSeconds: Int = 5,
    val maxResolution: Int? = 1080,
    val maxFps: Int? = 60,
    val allowedDestinations: String? = null,
    val maxBitrateKbps: Int? = null,
    val saveReplaysLocally: Boolean = false,
    val saveFullRecordingToGallery: Boolean = true,
    val exportClips: Boolean = false,
    val arrangeClips: Boolean = false,
    val trimClips: Boolean = false,
    val exportsPerMonth: Int? = null,
    val editorKeeperSlots: Int? = null,
    val editorRetentionHours: Int? = null,
    val wipeClipsOnNewStream: Boolean = false,
    val downloadWindowHours: Int? = null,
    val streamHoursPerMonth: Int? = null,
    val platformClips: Boolean = false,
    val gameDataAccess: Boolean = false,
    val analytics: Boolean = false,
    val scoreOverlay: Boolean = true,
    val zoom: Boolean = true,
    val mics: Boolean = true,
    val download: Boolean = true,
    val houseAdImageUrl: String? = null,
    val adFree: Boolean = false,
    val companionRemote: Boolean = false,
) {
    /**
     * unlocked() lowercases the tier before comparing it, so "Club" and "CLUB" both give 15 ad
     * slots and 5 video ad slots, while null or any other tier gives 5 and 1. Fields it does not
     * pass keep the constructor defaults, so legacySimulcast and adFree stay false and
     * houseAdImageUrl stays null.
     */
    companion object {
        // Broadly unlocked profile; the "club" tier gets larger ad inventories.
        fun unlocked(tier: String? = null) = AccountFeatures(
            maxChannels = null,
            simulcast = true,
            retentionHours = null,
            storageCapBytes = null,
            adSlots = if (tier?.lowercase() == "club") 15 else 5,
            videoAdSlots = if (tier?.lowercase() == "club") 5 else 1,
            maxVideoAdSeconds = 10,
            maxReplayLookbackSeconds = 12,
            maxResolution = 2160,
            maxFps = 60,
            allowedDestinations = null,
            maxBitrateKbps = null,
            saveReplaysLocally = true,
            saveFullRecordingToGallery = true,
            exportClips = true,
            arrangeClips = true,
            trimClips = true,
            exportsPerMonth = null,
            editorKeeperSlots = null,
            editorRetentionHours = null,
            wipeClipsOnNewStream = false,
            downloadWindowHours = 168,
            streamHoursPerMonth = null,
            platformClips = true,
            gameDataAccess = true,
            analytics = true,
            companionRemote = true,
        )
    }
}
