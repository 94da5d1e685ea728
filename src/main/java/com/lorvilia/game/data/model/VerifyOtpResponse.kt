package com.lorvilia.game.data.model

/** Response of OTP verification. */
data class VerifyOtpResponse(
    val accessToken: String,
    val refreshToken: String,
    val tokenType: String = "Bearer",
    val expiresInSec: Int = 900,
    val refreshExpiresInSec: Int = 2592000,
    val isNewUser: Boolean = false,
    val user: UserSummary,
)
