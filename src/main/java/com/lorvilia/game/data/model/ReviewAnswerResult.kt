/*
 * Carries the result of one review answer; each property has a default, so callers may pass only
 * some.
 */
package com.lorvilia.game.data.model

data class ReviewAnswerResult(
  val isCorrect: Boolean = false,
  val correct: String? = null,
  val explanation: String? = null,
  val nextDue: String? = null,
  val stage: Int = 0,
  val coinsEarned: Int = 0,
  val byPlayer: Boolean = false
)
