package com.lorvilia.game.data.model

/**
 * One achievement or cup. kind is CAMPAIGN, PERFORMANCE or BADGE; progress counts towards
 * threshold until unlocked.
 */
data class AchievementView(
    val id: String,
    val code: String? = null,
    val kind: String = "BADGE",
    val title: String,
    val description: String? = null,
    val iconKey: String? = null,
    val order: Int = 0,
    val unlocked: Boolean = false,
    val unlockedAt: String? = null,
    val timesWon: Int = 0,
    val lastWonAt: String? = null,
    val campaignTitle: String? = null,
    val threshold: Int = 0,
    val progress: Int = 0,
)
