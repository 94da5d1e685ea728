/*
 * Holds one question slot of a duel round; the question and the answer may be null.
 */
package com.lorvilia.game.data.model

data class DuelRoundQuestion(
    val order: Int          = 0,
    val answered: Boolean   = false,
    val answerable: Boolean = false,
    val question: ClientQuestion? = null,
    val myAnswer: DuelMyAnswer?   = null,
)
