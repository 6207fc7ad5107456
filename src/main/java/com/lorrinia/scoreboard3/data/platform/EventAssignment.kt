package com.lorrinia.scoreboard3.data.platform

/**
 * The assignment the app applies. Every section is optional; `locked` lists the keys
 * the app treats as locked.
 */
data class EventAssignment(
    val version: Int = 1,
    /** null counts as active. */
    val state: String? = null,
    val event: EventInfo? = null,
    val camera: CameraInfo? = null,
    val capture: CaptureSpec? = null,
    val locked: List<String> = emptyList(),
    val teams: AssignmentTeams? = null,
    val overlay: AssignmentOverlay? = null,
    val updatedAt: String? = null,
) {
    /**
     * The match ignores case, so "ACTIVE" also counts as active; any other non-null state, such as
     * "paused", does not.
     */
    val isActive: Boolean get() = state == null || state.equals("active", ignoreCase = true)

    /** True when any `locked` entry contains [key]. */
    fun isLocked(key: String): Boolean = locked.any { it.contains(key) }
}
