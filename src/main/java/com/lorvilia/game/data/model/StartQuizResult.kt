package com.lorvilia.game.data.model

/**
 * sessionId is required; resumed marks continuing an existing session, starting at resumeIndex,
 * default zero.
 */
data class StartQuizResult(
    /** معرف الجلسة */
    val sessionId: String,
    val questions: List<ClientQuestion> = emptyList(),
    /** الحدود الزمنية */
    val timeLimits: Map<String, Int> = emptyMap(),
    /** موضع الاستكمال */
    val resumeIndex: Int = 0,
    /** استُكملت جلسة موجودة */
    val resumed: Boolean = false,
)
