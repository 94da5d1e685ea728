/*
 * Loads awards from the insights repository and exposes them as a StateFlow of AwardsUiState for
 * the UI to observe. Each load call launches a coroutine that first marks loading, then replaces
 * the whole state with either the result data or the error message. Factory builds the view model
 * from the app's service locator.
 */
package com.lorvilia.game.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.repository.InsightsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AwardsViewModel(private val repo: InsightsRepository) : ViewModel() {
    private val _state = MutableStateFlow(AwardsUiState())
    val state: StateFlow<AwardsUiState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // copy keeps any earlier data visible while reloading, and only loading and error
            // change.
            _state.value = _state.value.copy(loading = true, error = null)
            when (val r = repo.myAwards()) {
                is ApiResult.Success    -> _state.value = AwardsUiState(loading = false, data = r.data, error = null)
                is ApiResult.Error      -> _state.value = AwardsUiState(loading = false, data = null, error = r.message)
            }
        }
    }

    companion object {
        val Factory = viewModelFactory {
            initializer {
                // The cast throws unless the Application is MyApp.
                AwardsViewModel((this[APPLICATION_KEY] as MyApp).serviceLocator.insightsRepository)
            }
        }
    }
}
