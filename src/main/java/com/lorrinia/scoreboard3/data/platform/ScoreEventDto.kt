/*
 * Describes one score change, and only logicalEventId is optional with a null default.
 */
package com.lorrinia.scoreboard3.data.platform

data class ScoreEventDto(
    val elapsedMs: Long,
    val timestamp: String,
    val team: String,
    val homeScore: Int,
    val awayScore: Int,
    val delta: Int,
    val set: Int,
    val logicalEventId: String? = null,
)
