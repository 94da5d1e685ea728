package com.lorvilia.game.data.model

/** The player's season standing (current + last) and award history. */
data class AwardsMe(
    val topPlayers: Int = 10,
    val topClasses: Int = 3,
    val current: SeasonStanding? = null,
    val last: SeasonStanding? = null,
    val awards: List<SeasonAwardView> = emptyList(),
)
