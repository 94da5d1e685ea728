/*
 * Records the outcome of answering one duel question; every field defaults to null or false.
 */
package com.lorvilia.game.data.model

data class DuelMyAnswer(
    val chosen: String?    = null,
    val isCorrect: Boolean = false,
    val timedOut: Boolean  = false,
    val correct: String?   = null,
    val explanation: String? = null,
    val skipped: Boolean   = false,
    val byPlayer: Boolean  = false,
)
