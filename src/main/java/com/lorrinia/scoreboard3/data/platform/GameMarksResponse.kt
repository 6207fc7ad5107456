/*
 * Holds an ok flag and accepted count, defaulting to false and zero.
 */
package com.lorrinia.scoreboard3.data.platform

data class GameMarksResponse(
    val ok: Boolean = false,
    val accepted: Int = 0
)
