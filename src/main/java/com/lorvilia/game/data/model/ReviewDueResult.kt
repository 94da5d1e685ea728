/*
 * Pairs a count with ClientQuestion items, defaulting to zero and an empty list.
 */
package com.lorvilia.game.data.model

data class ReviewDueResult(val count: Int = 0, val questions: List<ClientQuestion> = emptyList())
