/*
 * One ad slot entry: index defaults to -1 and every other field to null, so an absent value can be
 * told apart.
 */
package com.lorrinia.scoreboard3.data.platform

data class AdSlot(
    val index: Int = -1,
    val type: String? = null,
    val placement: String? = null,
    val url: String? = null,
    val title: String? = null,
    val clickUrl: String? = null,
    val durationSeconds: Int? = null,
    val fallbackImageUrl: String? = null
)
