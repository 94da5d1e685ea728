/*
 * Immutable turn state; the defaults give a waiting phase with no user or deadline.
 */
package com.lorvilia.game.data.model

data class MatchTurn(
    val userId: String? = null,
    val isMine: Boolean = false,
    val phase: String = "waiting",
    val deadline: String? = null,
)
