/*
 * Holds a team's name and color, both optional strings that default to null.
 */
package com.lorrinia.scoreboard3.data.platform

data class AssignmentTeam(
    val name: String? = null,
    val color: String? = null,
)
