/*
 * Carries a nullable Long id, which defaults to null when not supplied.
 */
package com.lorrinia.scoreboard3.data.platform

data class GameUploadResponse(
    val id: Long? = null
)
