/*
 * Carries a device identifier as the single required field of a logout request.
 */
package com.lorvilia.game.data.model

data class LogoutRequest(val deviceId: String)
