package com.lorrinia.scoreboard3.ui

import com.lorrinia.scoreboard3.data.platform.EventAssignmentStore

/**
 * Syncs the court assignment for the [ScoreboardActivity], then checks the
 * account's stream quota before starting the stream.
 */
@Suppress("unused")
class StreamQuotaCheck(private val activity: ScoreboardActivity) {
    suspend fun check() {
        // Ingest config is fetched on every call, before the assignment and quota steps.
        ScoreboardActivity.fetchIngestConfig(activity)
        // Devices that have been a court apply the bound event assignment.
        // A missing assignment is ignored.
        if (EventAssignmentStore.hasEverBeenCourt(activity)) {
            ScoreboardActivity.fetchAssignment(activity)?.let {
                ScoreboardActivity.applyTeams(activity, it.teams)
                ScoreboardActivity.seedCaptureSettings(activity, it)
                // Apply the court's scoreboard-hidden toggle.
                it.overlay?.let { ov -> activity.setHidden(ov.scoreboardHidden) }
            }
        }
        // Any failure yields a null account, which skips the quota gate and starts the stream.
        val account = runCatching {
            activity.apiService.account()
        }.getOrNull()
        // Quota data lives under account.usage.
        val used = account?.usage?.streamsUsed
        val limit = account?.usage?.streamsLimit
        // Blocks only when both values exist; used 5 with limit 5 blocks.
        if (used != null && limit != null && used >= limit) {
            activity.wantsLive = false
            activity.setStreamStatus(ScoreboardActivity.StreamState.IDLE, null)
            activity.showStreamLimitReached(limit, account!!.usage?.periodEnd)
            return
        }
        activity.startStream("User started stream")
    }
}
