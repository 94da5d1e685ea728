/*
 * Pairs a due count with a total count, both defaulting to zero.
 */
package com.lorvilia.game.data.model

data class ReviewCount(val due: Int = 0, val total: Int = 0)
