/*
 * Names a booster type for one question in a session, with no defaults.
 */
package com.lorvilia.game.data.model

data class PracticeBoosterRequest(
    val sessionId: String,
    val questionId: String,
    val type: String,
)
