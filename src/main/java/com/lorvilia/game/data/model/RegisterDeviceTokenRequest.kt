/*
 * Pairs a device id with its push token; platform defaults to "android" when not given.
 */
package com.lorvilia.game.data.model

data class RegisterDeviceTokenRequest(
    val deviceId: String,
    val pushToken: String,
    val platform: String = "android"
)
