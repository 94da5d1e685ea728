/*
 * Immutable value where only userId is required; other fields default to null, false, zero or one.
 */
package com.lorvilia.game.data.model

data class MatchOpponent(
    val userId: String,
    val displayName: String? = null,
    val avatarKey: String? = null,
    val isBot: Boolean = false,
    val score: Int = 0,
    val level: Int = 1,
    val city: String? = null,
    val className: String? = null,
)
