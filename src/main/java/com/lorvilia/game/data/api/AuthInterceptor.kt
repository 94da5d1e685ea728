package com.lorvilia.game.data.api

import com.lorvilia.game.data.local.TokenManager
import okhttp3.Interceptor
import okhttp3.Response

/** Adds the stored access token to every request as a Bearer token. */
class AuthInterceptor(private val tokenManager: TokenManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokenManager.getAccessToken() ?: return chain.proceed(chain.request())
        return chain.proceed(
            chain.request().newBuilder().header("Authorization", "Bearer $token").build()
        )
    }
}
