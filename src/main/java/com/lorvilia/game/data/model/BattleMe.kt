/*
 * The caller's battle status, with matchId defaulting to null and both flags to false.
 */
package com.lorvilia.game.data.model

data class BattleMe(
    val joined: Boolean = false,
    val matchId: String? = null,
    val canJoin: Boolean = false
)
