/*
 * Request body whose acceptTerms flag defaults to true when omitted.
 */
package com.lorrinia.scoreboard3.data.platform

data class AcceptTermsBody(val acceptTerms: Boolean = true)
