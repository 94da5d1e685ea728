package com.lorvilia.game.data.model

/**
 * Referral tracking: code + invitees + milestones.
 * Every field has a default.
 */
data class ReferralInfo(
    val code: String = "",
    val invitedCount: Int = 0,
    val invites: List<ReferralInvite> = emptyList(),
    val milestones: List<ReferralMilestone> = emptyList(),
    val coinsPerInvite: Int = 0,
    val storeUrl: String? = null
)
