/*
 * Holds a new token pair; omitted fields default to "Bearer", 900 seconds and 2,592,000 seconds
 * (30 days).
 */
package com.lorvilia.game.data.model

data class RefreshResponse(
    val accessToken: String,
    val refreshToken: String,
    val tokenType: String = "Bearer",
    val expiresInSec: Int = 15 * 60,
    val refreshExpiresInSec: Int = 30 * 24 * 3600
)
