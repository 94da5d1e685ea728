/*
 * Carries the booster type and question ID; the five other fields are nullable and default to
 * null.
 */
package com.lorvilia.game.data.model

data class PracticeBoosterResult(
    val type: String,
    val questionId: String,
    val eliminatedOptions: List<String>? = null,
    val timeLimitSec: Int? = null,
    val skipped: Boolean? = null,
    val nextIndex: Int? = null,
    val retryAllowed: Boolean? = null,
)
