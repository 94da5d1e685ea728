/*
 * Holds the tournaments screen state in one StateFlow. load fetches the list, join registers for
 * one tournament at a time and records it in joinedIds, and a one-off message reports the outcome
 * until consumeMessage clears it.
 */
package com.lorvilia.game.ui.tournaments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.repository.TournamentsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TournamentsViewModel(private val tournamentsRepository: TournamentsRepository) : ViewModel() {
    private val _state = MutableStateFlow(TournamentsUiState())
    val state: StateFlow<TournamentsUiState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // Only error is cleared here, so a pending join message survives a reload.
            _state.update { it.copy(isLoading = true, error = null) }
            when (val r = tournamentsRepository.list()) {
                is ApiResult.Success -> _state.update { it.copy(isLoading = false, tournaments = r.data) }
                is ApiResult.Error -> _state.update { it.copy(isLoading = false, error = r.message) }
            }
        }
    }

    fun join(id: String) {
        // One join at a time.
        if (_state.value.joiningId != null) return
        // joiningId is set before launch, so a second join right after this one is already
        // rejected by the check above.
        _state.update { it.copy(joiningId = id) }
        viewModelScope.launch {
            when (val r = tournamentsRepository.join(id)) {
                is ApiResult.Success -> _state.update {
                    // joinedIds only grows; adding an id that is already present leaves the set
                    // unchanged.
                    it.copy(joiningId = null, joinedIds = it.joinedIds + id, message = "ثبت‌نام شدی")
                }
                is ApiResult.Error -> _state.update { it.copy(joiningId = null, message = r.message) }
            }
        }
    }

    /** Call this after showing a message, so the same message is not shown again. */
    fun consumeMessage() = _state.update { it.copy(message = null) }

    companion object {
        val Factory = viewModelFactory {
            initializer {
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp
                TournamentsViewModel(app.serviceLocator.tournamentsRepository)
            }
        }
    }
}
