package com.lorvilia.game.settings

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Sound effects, music and the music track, kept across restarts. */
class AudioPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val _soundEnabled = MutableStateFlow(prefs.getBoolean("sound_enabled", true))
    private val _musicEnabled = MutableStateFlow(prefs.getBoolean("music_enabled", true))
    private val _musicTrack = MutableStateFlow(prefs.getInt("music_track", 0))
    val soundEnabled: StateFlow<Boolean> = _soundEnabled.asStateFlow()
    val musicEnabled: StateFlow<Boolean> = _musicEnabled.asStateFlow()
    val musicTrack: StateFlow<Int> = _musicTrack.asStateFlow()

    fun setSoundEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("sound_enabled", enabled).apply()
        _soundEnabled.value = enabled
    }

    fun setMusicEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("music_enabled", enabled).apply()
        _musicEnabled.value = enabled
    }

    fun setMusicTrack(index: Int) {
        prefs.edit().putInt("music_track", index).apply()
        _musicTrack.value = index
    }
}
