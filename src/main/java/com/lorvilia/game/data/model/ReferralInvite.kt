package com.lorvilia.game.data.model

/** Une affiliation (filleul). */
data class ReferralInvite(
    val displayName: String? = null,
    val joinedAt: String? = null
)
