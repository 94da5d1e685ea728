/*
 * Duel answer payload; chosen is nullable but has no default, so every caller must pass it
 * explicitly.
 */
package com.lorvilia.game.data.model

data class DuelAnswerRequest(
    val questionId: String,
    val chosen: String?,
    val clientTimeMs: Int? = null,
    val timedOut: Boolean? = null
)
