package com.lorvilia.game.data.model

/** Jalon de parrainage : [count] affiliations => [gems] gemmes bonus. */
data class ReferralMilestone(
    val count: Int = 0,
    val gems: Int = 0,
    val reached: Boolean = false
)
