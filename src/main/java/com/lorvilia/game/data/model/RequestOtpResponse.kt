/*
 * Every field has a default (sent false, expiresInSec 0, devCode null), so a bare instance reports
 * nothing sent.
 */
package com.lorvilia.game.data.model

data class RequestOtpResponse(
    val sent: Boolean = false,
    val expiresInSec: Int = 0,
    val devCode: String? = null
)
