/*
 * Pairs a stream start time string with score events; both fields are required.
 */
package com.lorrinia.scoreboard3.data.platform

data class GameData(
    val streamStartUtc: String,
    val events: List<ScoreEventDto>,
)
