/*
 * Pairs a stream key with a list of score events; neither field has a default.
 */
package com.lorrinia.scoreboard3.data.platform

data class GameEventsRequest(
    val streamKey: String,
    val events: List<ScoreEventDto>,
)
