package com.lorvilia.game.ui.duel

import androidx.compose.runtime.DisposableEffectResult

import com.lorvilia.game.audio.GameAudio

/** 画面離脱時の対戦終了処理（onDispose の処理）。 */
class DuelScreenLeaveDuelEffect(
    private val inLiveDuel: Boolean,
) : DisposableEffectResult {
    /**
     * Uses inLiveDuel as captured at construction, not the current value.
     */
    override fun dispose() {
        // 対戦中だった場合のみ対戦の音声を終える。
        if (inLiveDuel) GameAudio.leaveDuel()
    }
}
