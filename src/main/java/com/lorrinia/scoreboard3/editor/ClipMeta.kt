package com.lorrinia.scoreboard3.editor

/** Metadata describing a recorded clip. */
data class ClipMeta(
    val schemaVersion: Int = 1,
    val file: String,
    val elapsedMs: Long,
    val homeScore: Int,
    val awayScore: Int,
    val team: String,
    val delta: Int,
    val set: Int,
    val significant: Boolean,
    val marked: Boolean,
    val bytes: Long,
    val bitrateBps: Int? = null,
)
