package com.lorvilia.game.data.model

/** Referral milestone: [count] invitees => [gems] bonus gems. */
data class ReferralMilestone(
    val count: Int = 0,
    val gems: Int = 0,
    val reached: Boolean = false
)
