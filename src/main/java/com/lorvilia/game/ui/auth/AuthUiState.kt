package com.lorvilia.game.ui.auth

/**
 * The sign-in flow: the phone step until a code is sent ([awaitingOtp]), then the code step.
 * [otpRequestId] grows with each code request, so the code step restarts its countdown.
 */
data class AuthUiState(
    val phone: String = "",
    val errorMessage: String? = null,
    val isLoading: Boolean = false,
    val awaitingOtp: Boolean = false,
    val otpExpiresInSec: Int = 0,
    val otpRequestId: Int = 0,
    val devCode: String? = null,
    val isVerifying: Boolean = false,
)
