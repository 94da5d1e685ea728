package com.lorvilia.game.settings

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Whether the app asks for a biometric unlock on start, kept across restarts. */
class BiometricPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val enabled = MutableStateFlow(prefs.getBoolean("biometric_enabled", false))

    fun isEnabled(): StateFlow<Boolean> = enabled.asStateFlow()

    fun setEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("biometric_enabled", enabled).apply()
        this.enabled.value = enabled
    }
}
