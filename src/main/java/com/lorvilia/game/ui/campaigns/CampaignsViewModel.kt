/*
 * Keeps the campaigns screen's state in one StateFlow and fills it from repository calls launched
 * in viewModelScope. load fetches the list and ensureLoaded limits it to a first fetch. open and
 * close drive a detail panel keyed by openId. Two factories build the view model from the
 * application's service locator and differ only in the past flag.
 */
package com.lorvilia.game.ui.campaigns

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.repository.CampaignsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The campaigns screen: the list + the details of the chosen campaign. */
class CampaignsViewModel(
    private val repository: CampaignsRepository,
    private val past: Boolean = false
) : ViewModel() {

    private val _state = MutableStateFlow(CampaignsUiState())
    val state: StateFlow<CampaignsUiState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // Clearing error first hides the old message during a retry.
            _state.update { it.copy(isLoading = true, error = null) }
            // The constructor's past flag is passed through unchanged.
            when (val res = repository.list(past)) {
                is ApiResult.Success -> _state.update { it.copy(isLoading = false, campaigns = res.data) }
                is ApiResult.Error -> _state.update { it.copy(isLoading = false, error = res.message) }
            }
        }
    }

    /** Loads once, when the list is neither loaded nor loading. */
    fun ensureLoaded() {
        val s = _state.value
        // A failed load leaves campaigns null, so a later call retries.
        if (!s.isLoading && s.campaigns == null) load()
    }

    fun open(id: String) {
        // This runs before the launch, so openId already holds the new id when the reply arrives.
        // Opening A and then B before A's reply makes A's reply get dropped.
        _state.update { it.copy(openId = id, detail = null, detailLoading = true, detailError = null) }
        viewModelScope.launch {
            // The reply is applied only when the same campaign is still open.
            when (val res = repository.detail(id)) {
                is ApiResult.Success -> _state.update { if (it.openId == id) it.copy(detail = res.data, detailLoading = false) else it }
                is ApiResult.Error -> _state.update { if (it.openId == id) it.copy(detailLoading = false, detailError = res.message) else it }
            }
        }
    }

    fun close() {
        // With openId null, any pending detail reply is ignored.
        _state.update { it.copy(openId = null, detail = null, detailLoading = false, detailError = null) }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = createFactory(false)
        val PastFactory: ViewModelProvider.Factory = createFactory(true)

        private fun createFactory(past: Boolean) = viewModelFactory {
            initializer {
                // If the Application is not MyApp, this cast throws ClassCastException.
                val app = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp)
                CampaignsViewModel(app.serviceLocator.campaignsRepository, past)
            }
        }
    }
}
