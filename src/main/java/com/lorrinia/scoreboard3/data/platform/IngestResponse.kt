/*
 * Ingest details: plain and secure server, stream key, channel count and public origin, all
 * nullable.
 */
package com.lorrinia.scoreboard3.data.platform

data class IngestResponse(
    val ingestServer: String? = null,
    val ingestServerSecure: String? = null,
    val streamKey: String? = null,
    val channelsConfigured: Int? = null,
    val publicOrigin: String? = null
)
