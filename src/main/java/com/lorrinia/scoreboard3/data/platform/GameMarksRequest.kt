/*
 * Pairs a stream key with the list of game marks it carries.
 */
package com.lorrinia.scoreboard3.data.platform

data class GameMarksRequest(
    val streamKey: String,
    val marks: List<GameMark>
)
