/*
 * Reads the notification inbox, marks notifications read and registers push devices. Each method
 * forwards to a single ApiService call wrapped in safeApiCall, so each result comes back as an
 * ApiResult.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.Device
import com.lorvilia.game.data.model.Notification
import com.lorvilia.game.data.model.OkResponse
import com.lorvilia.game.data.model.RegisterDeviceTokenRequest

class NotificationsRepository(private val api: ApiService) {

    /**
     * unreadOnly defaults to false and is passed through unchanged to notifications.
     */
    suspend fun inbox(unreadOnly: Boolean = false): ApiResult<List<Notification>> =
        safeApiCall { api.notifications(unreadOnly) }

    suspend fun markRead(id: String): ApiResult<OkResponse> =
        safeApiCall { api.markNotificationRead(id) }

    /**
     * The three arguments go into RegisterDeviceTokenRequest in this order, and platform defaults
     * to "android" when omitted.
     */
    suspend fun registerDevice(deviceId: String, pushToken: String, platform: String = "android"): ApiResult<Device> =
        safeApiCall { api.registerDeviceToken(RegisterDeviceTokenRequest(deviceId, pushToken, platform)) }
}
