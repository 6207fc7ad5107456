/*
 * Records a required elapsed time and action, plus an optional atMs that defaults to null.
 */
package com.lorrinia.scoreboard3.data.platform

data class GameMark(
    val elapsedMs: Long,
    val action: String,
    val atMs: Long? = null,
)
