/*
 * Carries an optional password string, which stays null unless one is given.
 */
package com.lorrinia.scoreboard3.data.platform

data class DeleteAccountBody(
    val password: String? = null,
)
