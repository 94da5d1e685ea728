package com.lorvilia.game.data.model

/**
 * The other player of a challenge invite.
 */
data class ChallengeOpponent(
    val userId: String,
    val displayName: String? = null,
    val avatarKey: String? = null,
    val level: Int = 1,
    val city: String? = null,
    val isBot: Boolean = false
)
