/*
 * Pairs optional home and away teams, either of which may be null.
 */
package com.lorrinia.scoreboard3.data.platform

data class AssignmentTeams(
    val home: AssignmentTeam? = null,
    val away: AssignmentTeam? = null,
)
