/*
 * Groups an optional id, name and slug, each null by default.
 */
package com.lorrinia.scoreboard3.data.platform

data class EventInfo(
    val id: String? = null,
    val name: String? = null,
    val slug: String? = null,
)
