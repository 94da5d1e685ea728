package com.lorvilia.game.data.model

/** One invited player. */
data class ReferralInvite(
    val displayName: String? = null,
    val joinedAt: String? = null
)
