/*
 * Drives the review screen through one StateFlow of ReviewUiState. loadCount fills the due and
 * total counts, startReview fetches up to 20 due questions and switches to PLAY, and each question
 * then goes through select, submit and next. Every server call runs in viewModelScope and writes
 * its result back with update, and it clears its busy flag on success and on error alike.
 * backToOverview empties the questions and reloads the count, which starts the cycle again.
 */
package com.lorvilia.game.ui.review

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.repository.ReviewRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Smart review: the due count, then a run through the due cards, one answer at a time. */
class ReviewViewModel(private val reviewRepository: ReviewRepository) : ViewModel() {
    private val _state = MutableStateFlow(ReviewUiState())
    val state: StateFlow<ReviewUiState> = _state.asStateFlow()

    fun loadCount() {
        viewModelScope.launch {
            // The error is cleared first, so a failure from an earlier call does not stay on
            // screen while this one loads.
            _state.update { it.copy(isLoading = true, error = null) }
            when (val r = reviewRepository.count()) {
                is ApiResult.Success -> _state.update { it.copy(isLoading = false, due = r.data.due, total = r.data.total) }
                is ApiResult.Error -> _state.update { it.copy(isLoading = false, error = r.message) }
            }
        }
    }

    fun startReview() {
        // Ignores a call while a fetch of due cards is already in flight.
        if (_state.value.isStarting) return
        viewModelScope.launch {
            _state.update { it.copy(isStarting = true, error = null) }
            // An empty due list still enters PLAY but with finished true, so the screen goes
            // straight to its end state instead of a question at index 0.
            when (val r = reviewRepository.due(limit = 20)) {
                is ApiResult.Success -> _state.update {
                    it.copy(
                        isStarting = false, mode = ReviewMode.PLAY, questions = r.data.questions, currentIndex = 0,
                        selected = null, answer = null, finished = r.data.questions.isEmpty(),
                    )
                }
                is ApiResult.Error -> _state.update { it.copy(isStarting = false, error = r.message) }
            }
        }
    }

    /** Ignored once the answer is in. */
    fun select(letter: String) {
        if (_state.value.answer == null) _state.update { it.copy(selected = letter) }
    }

    fun submit() {
        val s = _state.value
        // Returns without a server call when there is no current question, nothing is selected, a
        // submit is in flight or the answer is already in.
        val question = s.currentQuestion ?: return
        val chosen = s.selected ?: return
        if (s.isSubmitting || s.answer != null) return
        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true, error = null) }
            when (val r = reviewRepository.answer(question.id, chosen)) {
                is ApiResult.Success -> _state.update { it.copy(isSubmitting = false, answer = r.data) }
                is ApiResult.Error -> _state.update { it.copy(isSubmitting = false, error = r.message) }
            }
        }
    }

    /**
     * With 3 questions, next from index 2 gives index 3 and finished true; selected and answer are
     * reset, so the next card starts blank.
     */
    fun next() = _state.update {
        val index = it.currentIndex + 1
        it.copy(currentIndex = index, selected = null, answer = null, finished = index >= it.questions.size)
    }

    fun backToOverview() {
        // finished is reset along with the list, so a later startReview starts from a clean state.
        _state.update { it.copy(mode = ReviewMode.OVERVIEW, questions = emptyList(), finished = false) }
        loadCount()
    }

    companion object {
        val Factory = viewModelFactory {
            initializer {
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp
                ReviewViewModel(app.serviceLocator.reviewRepository)
            }
        }
    }
}
