package com.lorvilia.game.data.model

/**
 * sessionId is required; resumed marks continuing an existing session, starting at resumeIndex,
 * default zero.
 */
data class StartQuizResult(
    /** Session id */
    val sessionId: String,
    val questions: List<ClientQuestion> = emptyList(),
    /** Time limits */
    val timeLimits: Map<String, Int> = emptyMap(),
    /** Where to resume */
    val resumeIndex: Int = 0,
    /** An existing session was resumed */
    val resumed: Boolean = false,
)
