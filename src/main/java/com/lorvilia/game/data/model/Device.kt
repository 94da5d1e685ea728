/*
 * Immutable device record where only id and deviceId are required, and platform defaults to
 * "android".
 */
package com.lorvilia.game.data.model

data class Device(
    val id: String,
    val userId: String? = null,
    val deviceId: String,
    val platform: String = "android",
    val pushToken: String? = null,
    val lastSeen: String? = null,
    val createdAt: String? = null
)
