/*
 * Wraps a single count, which defaults to zero when none is given.
 */
package com.lorvilia.game.data.model

data class UnreadCount(
    val count: Int = 0,
)
