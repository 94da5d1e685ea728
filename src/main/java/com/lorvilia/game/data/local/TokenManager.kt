package com.lorvilia.game.data.local

import android.content.Context
import com.google.gson.JsonParser
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The signed-in session's tokens and this install's device id, kept in SharedPreferences so that
 * the interceptor and the authenticator can read them synchronously on OkHttp threads.
 */
class TokenManager(context: Context) {
    private val prefs = context.getSharedPreferences("auth_tokens", Context.MODE_PRIVATE)

    private val _isLoggedIn = MutableStateFlow(getAccessToken() != null)

    /** True while an access token is stored; flips on save and clear. */
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    @JvmName("isLoggedInFlow")
    fun isLoggedIn(): StateFlow<Boolean> = isLoggedIn

    fun getAccessToken(): String? = prefs.getString(KEY_ACCESS, null)

    fun getRefreshToken(): String? = prefs.getString(KEY_REFRESH, null)

    fun saveTokens(accessToken: String, refreshToken: String) {
        prefs.edit().putString(KEY_ACCESS, accessToken).putString(KEY_REFRESH, refreshToken).apply()
        _isLoggedIn.value = true
    }

    fun clearTokens() {
        prefs.edit().remove(KEY_ACCESS).remove(KEY_REFRESH).apply()
        _isLoggedIn.value = false
    }

    /** A stable id for this install, made once. */
    @Synchronized
    fun getDeviceId(): String = prefs.getString(KEY_DEVICE, null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_DEVICE, it).apply() }

    /** The signed-in user's id: the `sub` claim of the access token (a JWT). */
    fun userId(): String? = runCatching {
        val payload = getAccessToken()!!.split('.')[1]
        val json = String(Base64.getUrlDecoder().decode(payload))
        JsonParser.parseString(json).asJsonObject.get("sub").asString
    }.getOrNull()

    private companion object {
        const val KEY_ACCESS = "access_token"
        const val KEY_REFRESH = "refresh_token"
        const val KEY_DEVICE = "device_id"
    }
}
