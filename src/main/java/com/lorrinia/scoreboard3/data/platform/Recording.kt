/*
 * Describes one recording, where every field is nullable with a null default.
 */
package com.lorrinia.scoreboard3.data.platform

data class Recording(val key: String? = null, val file: String? = null,
                     val startedAt: String? = null, val size: Long? = null,
                     val duration: Double? = null, val url: String? = null)
