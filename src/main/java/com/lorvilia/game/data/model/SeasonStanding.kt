package com.lorvilia.game.data.model

/**
 *   season  → the season
 *   rank    → the user's rank in the season, or null
 *   xp      → xp earned this season
 *   classRank → rank within the class, or null
 */
data class SeasonStanding(
    val season: SeasonView,
    val rank: Int? = null,
    val xp: Int = 0,
    val classRank: Int? = null,
)
