/*
 * Holds a user's id, phone, profile keys, currency counts, xp, level and subscription tier.
 */
package com.lorvilia.game.data.model

/**
 * Phone may be null but has no default, so callers must pass it; an otherwise empty summary starts
 * at level 1 with tier "NONE".
 */
data class UserSummary(
    val id: String,
    val phone: String?,
    val displayName: String? = null,
    val avatarKey: String? = null,
    val gradeId: String? = null,
    val coins: Int = 0,
    val gems: Int = 0,
    val xp: Int = 0,
    val level: Int = 1,
    val subscriptionTier: String = "NONE",
)
