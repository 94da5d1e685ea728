package com.lorvilia.game.data.model

/** A friend's referral code. */
data class ApplyReferralRequest(
    val code: String,
)
