package com.lorvilia.game.data.model

/**
 * A challenge invite.
 *
 * [outgoing] tells whether the user sent the invite; [courseId] is the match's course and
 * [expiresAt] ends the invite's validity.
 */
data class ChallengeView(
    val matchId: String,
    val outgoing: Boolean = false,
    val opponent: ChallengeOpponent? = null,
    val courseId: String? = null,
    val courseTitle: String? = null,
    val createdAt: String? = null,
    val expiresAt: String? = null
)
