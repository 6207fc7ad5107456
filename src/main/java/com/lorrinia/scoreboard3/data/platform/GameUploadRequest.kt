/*
 * Describes a game upload; sport defaults to volleyball unless another is given.
 */
package com.lorrinia.scoreboard3.data.platform

data class GameUploadRequest(
    val title: String,
    val homeTeam: String,
    val awayTeam: String,
    val streamKey: String,
    val sport: String = "volleyball",
    val data: GameData
)
