/*
 * Avatar slot cost and usage; defaults are zero cost, three slots, none used.
 */
package com.lorvilia.game.data.model

data class AvatarSlotSink(
    val cost: Int = 0,
    val total: Int = 3,
    val used: Int = 0,
)
