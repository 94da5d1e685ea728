package com.lorvilia.game.data.api

import com.lorvilia.game.data.local.TokenManager
import com.lorvilia.game.data.model.RefreshRequest
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * On a 401, refreshes the token pair once through v1/auth/refresh and retries the request. When
 * the refresh fails the tokens are cleared, so the app falls back to sign-in.
 */
class TokenAuthenticator(
    private val tokenManager: TokenManager,
    baseUrl: String,
) : Authenticator {

    /** Its own client, without this authenticator, so a failing refresh cannot recurse. */
    private val api: ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    override fun authenticate(route: Route?, response: Response): Request? {
        // Retried once only: a request that already carried a refreshed token gives up.
        if (response.priorResponse != null) return null
        synchronized(this) {
            val sent = response.request.header("Authorization")?.removePrefix("Bearer ")
            val current = tokenManager.getAccessToken()
            // Another request refreshed meanwhile: retry with the new token.
            if (current != null && current != sent) return withToken(response.request, current)
            val refresh = tokenManager.getRefreshToken() ?: return null
            val result = runCatching { runBlocking { api.refreshToken(RefreshRequest(refresh)) } }.getOrNull()
            val body = result?.body()
            if (result == null || !result.isSuccessful || body == null) {
                tokenManager.clearTokens()
                return null
            }
            tokenManager.saveTokens(body.accessToken, body.refreshToken)
            return withToken(response.request, body.accessToken)
        }
    }

    private fun withToken(request: Request, token: String) =
        request.newBuilder().header("Authorization", "Bearer $token").build()
}
