/*
 * Immutable value pairing a user id with role, score, level and optional avatar key.
 */
package com.lorvilia.game.data.model

data class MatchMe(
    val userId: String,
    val role: String = "player1",
    val score: Int = 0,
    val level: Int = 1,
    val avatarKey: String? = null,
)
