/*
 * Pairs optional answer feedback with an optional match view, and both default to null.
 */
package com.lorvilia.game.data.model

data class DuelAnswerResult(
    val feedback: DuelMyAnswer? = null,
    val match: MatchView? = null
)
