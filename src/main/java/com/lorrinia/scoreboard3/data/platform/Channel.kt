package com.lorrinia.scoreboard3.data.platform

/**
 * A channel entity. All fields optional; `id` is a Long.
 */
data class Channel(
    val id: Long? = null,
    val kind: String? = null,
    val label: String? = null,
    val active: Boolean = false,
    val connected: Boolean = false,
    val visibility: String? = null,
)
