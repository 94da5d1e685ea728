/*
 * Phone, code and device id are required; pushToken may be omitted and then defaults to null.
 */
package com.lorvilia.game.data.model

data class VerifyOtpRequest(
    val phone: String,
    val code: String,
    val deviceId: String,
    val pushToken: String? = null
)
