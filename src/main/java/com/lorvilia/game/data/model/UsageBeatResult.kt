/*
 * Carries today's minutes, a limit defaulting to 120, and an over-limit flag stored as given
 * rather than computed here.
 */
package com.lorvilia.game.data.model

data class UsageBeatResult(
    val todayMinutes: Int = 0,
    val limitMinutes: Int = 120,
    val overLimit: Boolean = false
)
