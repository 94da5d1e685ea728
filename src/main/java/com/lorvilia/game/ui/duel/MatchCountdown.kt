package com.lorvilia.game.ui.duel

import androidx.compose.runtime.MutableState

import com.lorvilia.game.data.model.MatchSummary

import kotlinx.coroutines.delay

/** Until time runs out, recomputes the time left from turnDeadline every second. */
internal suspend fun matchCountdown(m: MatchSummary, remaining: MutableState<Long>) {
    // Returns at once if remaining is already zero or below.
    while (remaining.value > 0L) {
        // The first update comes one second after the start.
        delay(1_000)
        remaining.value = calcRemaining(m.turnDeadline)
    }
}
