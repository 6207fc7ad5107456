package com.lorrinia.scoreboard3.data.platform

/**
 * Error body for channel commands. Every field is optional.
 */
data class ChannelErrorBody(
    val error: String? = null,
    val message: String? = null,
    val cap: Int? = null,
    val kind: String? = null,
    val allowed: List<String>? = null,
)
