/*
 * Loads the booster catalog and inventory and buys boosters one at a time, publishing each result
 * as a new BoostersUiState on a StateFlow. load reads the catalog before the inventory, and buy
 * merges the bought record into the inventory. Outcome messages stay in state until consumeMessage
 * clears them.
 */
package com.lorvilia.game.ui.boosters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.repository.BoostersRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BoostersViewModel(private val boostersRepository: BoostersRepository) : ViewModel() {
    private val _state = MutableStateFlow(BoostersUiState())
    val state: StateFlow<BoostersUiState> = _state.asStateFlow()

    /**
     * Pre-increment makes the first id 1, and ids let two messages with equal text differ.
     */
    private var nextMessageId = 0
    private fun boosterMessage(text: String) = BoosterMessage(text, ++nextMessageId)

    fun load() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            val catalog = boostersRepository.catalog()
            // A failed catalog stops the load before the inventory request, so the previous
            // catalog and inventory stay in state.
            if (catalog is ApiResult.Error) { _state.update { it.copy(isLoading = false, error = catalog.message) }; return@launch }
            // An inventory failure keeps the freshly loaded catalog and records the error.
            when (val inv = boostersRepository.inventory()) {
                is ApiResult.Success -> _state.update { it.copy(isLoading = false, catalog = (catalog as ApiResult.Success).data, inventory = inv.data) }
                is ApiResult.Error -> _state.update { it.copy(isLoading = false, catalog = (catalog as ApiResult.Success).data, error = inv.message) }
            }
        }
    }

    fun buy(type: String) {
        // Ignores a buy while buyingType is still set by an earlier one that has not finished.
        if (_state.value.buyingType != null) return
        viewModelScope.launch {
            _state.update { it.copy(buyingType = type) }
            when (val r = boostersRepository.buy(type, 1)) {
                is ApiResult.Success -> {
                    val bought = r.data
                    _state.update { s ->
                        val inv = s.inventory.toMutableList()
                        val idx = inv.indexOfFirst { it.type == bought.type }
                        // Replaces the same-type entry with the returned record or appends it:
                        // buying B into [A, B] gives [A, bought], and buying C gives [A, B, C].
                        if (idx >= 0) inv[idx] = bought else inv.add(bought)
                        s.copy(buyingType = null, inventory = inv, message = boosterMessage("خریداری شد"))
                    }
                }
                is ApiResult.Error -> _state.update { it.copy(buyingType = null, message = boosterMessage(r.message)) }
            }
        }
    }

    fun consumeMessage() = _state.update { it.copy(message = null) }

    companion object {
        val Factory = viewModelFactory {
            initializer {
                // Needs the application to be MyApp, since the cast throws otherwise.
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp
                BoostersViewModel(app.serviceLocator.boostersRepository)
            }
        }
    }
}
