package com.lorrinia.scoreboard3.data.platform

/** Todo opcional: la plataforma puede omitirlo. */
data class UsageInfo(val streamsUsed: Int? = null, val streamsLimit: Int? = null,
                      val periodEnd: String? = null)
