/*
 * Overlay settings holding one flag, scoreboardHidden, which defaults to false when absent.
 */
package com.lorrinia.scoreboard3.data.platform

data class AssignmentOverlay(
    val scoreboardHidden: Boolean = false
)
