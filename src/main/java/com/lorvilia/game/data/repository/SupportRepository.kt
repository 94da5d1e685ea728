/*
 * Exposes the support chat, its unread count, the latest app version and the app config as suspend
 * calls. Each call forwards to one ApiService method through safeApiCall, so callers get an
 * ApiResult rather than the raw response. The class keeps no state of its own beyond the injected
 * service.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.AppConfig
import com.lorvilia.game.data.model.LatestAppVersion
import com.lorvilia.game.data.model.SupportMessage
import com.lorvilia.game.data.model.SupportMessageRequest
import com.lorvilia.game.data.model.UnreadCount

class SupportRepository(private val api: ApiService) {
    suspend fun messages(): ApiResult<List<SupportMessage>> = safeApiCall { api.supportMessages() }
    /**
     * The text is wrapped in a SupportMessageRequest, and the result is a list of messages rather
     * than only the one just sent.
     */
    suspend fun send(text: String): ApiResult<List<SupportMessage>> =
        safeApiCall { api.sendSupportMessage(SupportMessageRequest(text)) }
    suspend fun unread(): ApiResult<UnreadCount> = safeApiCall { api.supportUnread() }
    suspend fun latestVersion(): ApiResult<LatestAppVersion> = safeApiCall { api.latestAppVersion() }
    suspend fun appConfig(): ApiResult<AppConfig> = safeApiCall { api.appConfig() }
}
