/*
 * Answer counts default to zero, while accuracy and average-time figures stay null when unknown.
 */
package com.lorvilia.game.data.model

data class InsightTotals(
    val answers: Int = 0, val correct: Int = 0,
    val accuracy: Double? = null, val avgTimeMs: Int? = null,
    val weightedAccuracy: Double? = null,
)
