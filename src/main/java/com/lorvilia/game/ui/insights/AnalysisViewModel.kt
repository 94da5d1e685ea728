/*
 * Holds the analysis screen's state and fills it from the insights and review repositories. load
 * starts four independent coroutines. The analysis call drives the loading and error fields, while
 * the review count, content requests and psych tests are merged in only on success and skipped on
 * error. Every path writes through update on one state flow, so results finishing in any order
 * change only their own fields. Factory builds the instance from the app's service locator.
 */
package com.lorvilia.game.ui.insights

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.model.PsychTestResultBody
import com.lorvilia.game.data.repository.InsightsRepository
import com.lorvilia.game.data.repository.ReviewRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AnalysisViewModel(
    private val insights: InsightsRepository,
    private val review: ReviewRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(AnalysisUiState())
    val state: StateFlow<AnalysisUiState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // The spinner shows only while no analysis is held yet: on a reload where analysis is
            // already non-null, loading becomes false, so the old data stays visible.
            _state.update { it.copy(loading = it.analysis == null, error = null) }
            when (val r = insights.analysis()) {
                is ApiResult.Success -> _state.update { it.copy(loading = false, analysis = r.data) }
                is ApiResult.Error -> _state.update { it.copy(loading = false, error = r.message) }
            }
        }
        viewModelScope.launch {
            (review.count() as? ApiResult.Success)?.let { r ->
                _state.update { it.copy(reviewDue = r.data.due) }
            }
        }
        viewModelScope.launch {
            (insights.contentRequests() as? ApiResult.Success)?.let { r ->
                _state.update { it.copy(requests = r.data) }
            }
        }
        viewModelScope.launch {
            (insights.psychTests() as? ApiResult.Success)?.let { r ->
                _state.update { it.copy(tests = r.data.associateBy { t -> t.kind }) }
            }
        }
    }

    fun requestContent(stepId: String) {
        // A call made while a step id is still stored in requesting returns at once without
        // sending anything.
        if (_state.value.requesting != null) return
        viewModelScope.launch {
            _state.update { it.copy(requesting = stepId) }
            when (val r = insights.requestContent(stepId)) {
                is ApiResult.Success -> _state.update {
                    it.copy(
                        requesting = null,
                        requests = listOf(r.data) + it.requests.filterNot { req -> req.id == r.data.id },
                        notice = PREPARING_MESSAGE,
                    )
                }
                is ApiResult.Error -> _state.update { it.copy(requesting = null, notice = r.message) }
            }
        }
    }

    fun clearNotice() = _state.update { it.copy(notice = null) }

    /**
     * Suspends until the save finishes and returns true only on success.
     */
    suspend fun saveTest(kind: String, body: PsychTestResultBody): Boolean =
        viewModelScope.async {
            when (val r = insights.savePsychTest(kind, body)) {
                is ApiResult.Success -> {
                    // A new result for a kind replaces the earlier one in the map.
                    _state.update { it.copy(tests = it.tests + (kind to r.data)) }
                    true
                }
                is ApiResult.Error -> false
            }
        }.await()

    companion object {
        const val PREPARING_MESSAGE = "سیستم در حال آماده‌سازی محتوای مورد نظر شماست؛ ۲۴ ساعت دیگر مراجعه کنید."

        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast requires the Application to be MyApp.
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp
                AnalysisViewModel(
                    app.serviceLocator.insightsRepository,
                    app.serviceLocator.reviewRepository,
                )
            }
        }
    }
}
