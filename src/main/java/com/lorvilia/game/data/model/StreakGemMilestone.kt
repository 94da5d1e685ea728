/*
 * Pairs a day number with a gem count, both defaulting to zero.
 */
package com.lorvilia.game.data.model

data class StreakGemMilestone(
    val day: Int = 0,
    val gems: Int = 0,
)
