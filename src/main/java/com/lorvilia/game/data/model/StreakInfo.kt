/*
 * Holds streak counts, today's gems and an optional next gem milestone.
 */
package com.lorvilia.game.data.model

data class StreakInfo(
    val current: Int = 0,
    val longest: Int = 0,
    val lastActiveDay: String? = null,
    val todayGems: Int = 0,
    val nextGem: StreakGemMilestone? = null,
    val freezesUsed: Int = 0,
)
