/*
 * Wraps the list of recordings, which defaults to an empty list.
 */
package com.lorrinia.scoreboard3.data.platform

data class RecordingsResponse(val recordings: List<Recording> = emptyList())
