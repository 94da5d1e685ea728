package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.local.TokenManager
import com.lorvilia.game.data.model.LogoutRequest
import com.lorvilia.game.data.model.OkResponse
import com.lorvilia.game.data.model.RequestOtpRequest
import com.lorvilia.game.data.model.RequestOtpResponse
import com.lorvilia.game.data.model.VerifyOtpRequest
import com.lorvilia.game.data.model.VerifyOtpResponse

/**
 * Sign-in by OTP. Logout is optimistic: the local tokens are cleared in any case,
 * even when the server returned an error.
 */
class AuthRepository(
    private val apiService: ApiService,
    private val tokenManager: TokenManager
) {
    suspend fun requestOtp(phone: String): ApiResult<RequestOtpResponse> =
        safeApiCall { apiService.requestOtp(RequestOtpRequest(phone)) }

    /**
     * On success saves the token pair through TokenManager.
     * device_id comes from TokenManager.getDeviceId().
     */
    suspend fun verifyOtp(phone: String, code: String): ApiResult<VerifyOtpResponse> {
        val result = safeApiCall {
            apiService.verifyOtp(
                VerifyOtpRequest(phone = phone, code = code, deviceId = tokenManager.getDeviceId())
            )
        }
        // Tokens are saved only on Success. A failed verification leaves any stored tokens as they
        // were.
        if (result is ApiResult.Success) {
            val data = result.data
            tokenManager.saveTokens(data.accessToken, data.refreshToken)
        }
        return result
    }

    /**
     * Sends the logout with the device_id from TokenManager. Then clears the tokens without
     * condition — even on a server error.
     */
    suspend fun logout(): ApiResult<OkResponse> {
        // The server call runs first, so the request is sent before clearTokens wipes local state.
        val result = safeApiCall {
            apiService.logout(LogoutRequest(tokenManager.getDeviceId()))
        }
        // Optimistic: the tokens are wiped whatever the outcome.
        tokenManager.clearTokens()
        // The caller gets the server's result, which may be an error even though local tokens are
        // already cleared.
        return result
    }
}
