package com.lorvilia.game.ui.duel

import androidx.compose.runtime.DisposableEffectResult

import com.lorvilia.game.audio.GameAudio

/** Ends the duel when the screen is left (the onDispose step). */
class DuelScreenLeaveDuelEffect(
    private val inLiveDuel: Boolean,
) : DisposableEffectResult {
    /**
     * Uses inLiveDuel as captured at construction, not the current value.
     */
    override fun dispose() {
        // Ends the duel's audio only when a duel was live.
        if (inLiveDuel) GameAudio.leaveDuel()
    }
}
