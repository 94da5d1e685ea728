package com.lorvilia.game.data.model

/**
 * Player profile row.
 */
data class Profile(
    val id: String,
    val phone: String? = null,
    val displayName: String? = null,
    val avatarKey: String? = null,
    val email: String? = null,
    val isClassAdmin: Boolean = false,
    val gradeId: String? = null,
    val grade: GradeRef? = null,
    val coins: Int = 0,
    val gems: Int = 0,
    val xp: Int = 0,
    val level: Int = 1,
    val streakCurrent: Int = 0,
    val streakLongest: Int = 0,
    val subscriptionTier: String = "NONE",
    val subscriptionUntil: String? = null,
    val isShadowFlagged: Boolean = false,
    val createdAt: String? = null,
    val city: String? = null,
    val school: String? = null,
    val className: String? = null,
    val classCode: String? = null,
    val ownedAvatars: List<String> = emptyList(),
    val nameChangeCount: Int = 0,
    val gradeChangedAt: String? = null,
    val canChangeGradeAt: String? = null,
    val unlockedReactions: List<String> = emptyList(),
    val avatarSlots: Int = 3
)
