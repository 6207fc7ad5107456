/*
 * Wraps an optional event assignment, which stays null when absent.
 */
package com.lorrinia.scoreboard3.data.platform

data class AssignmentResponse(
    val assignment: EventAssignment? = null,
)
