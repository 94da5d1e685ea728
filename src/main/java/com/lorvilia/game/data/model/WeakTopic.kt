/*
 * Holds answer statistics for one step flagged as a weak topic, optionally linked to a content
 * request.
 */
package com.lorvilia.game.data.model

/**
 * Only stepId is required; accuracy and avgTimeMs default to null, not zero.
 */
data class WeakTopic(
    val stepId: String,
    val stepTitle: String = "",
    val chapterTitle: String = "",
    val courseId: String = "",
    val courseTitle: String = "",
    val answers: Int = 0,
    val correct: Int = 0,
    val accuracy: Double? = null,
    val avgTimeMs: Int? = null,
    val request: ContentRequestView? = null,
)
