/*
 * Immutable snapshot of the review screen's loading, question list and position, chosen answer,
 * submission result, completion and error.
 */
package com.lorvilia.game.ui.review

import com.lorvilia.game.data.model.ClientQuestion
import com.lorvilia.game.data.model.ReviewAnswerResult

data class ReviewUiState(
  val mode: ReviewMode = ReviewMode.OVERVIEW,
  val isLoading: Boolean = false,
  val due: Int = 0,
  val total: Int = 0,
  val isStarting: Boolean = false,
  val questions: List<ClientQuestion> = emptyList(),
  val currentIndex: Int = 0,
  val selected: String? = null,
  val isSubmitting: Boolean = false,
  val answer: ReviewAnswerResult? = null,
  val finished: Boolean = false,
  val error: String? = null,
) {
  /**
   * Null when currentIndex is out of range, for example index 0 with an empty questions list.
   */
  val currentQuestion: ClientQuestion? get() = questions.getOrNull(currentIndex)
}
