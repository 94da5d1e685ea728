/*
 * A two-sided match pairing where both sides default to an empty BattlePairSide and result
 * defaults to null.
 */
package com.lorvilia.game.data.model

data class BattlePair(
    val matchId: String,
    val status: String,
    val mine: BattlePairSide = BattlePairSide(),
    val theirs: BattlePairSide = BattlePairSide(),
    val result: String? = null,
    val isMe: Boolean = false
)
