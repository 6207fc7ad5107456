package com.lorrinia.scoreboard3.editor

/**
 * Primary record for a single game.
 */
data class GameMeta(
    val schemaVersion: Int = 1,
    val gameId: String,
    val homeTeam: String,
    val awayTeam: String,
    /** Start time as a UTC string. */
    val startedAtUtc: String,
    /** Start time in epoch millis. */
    val startedAtMs: Long,
    val sport: String? = null,
)
