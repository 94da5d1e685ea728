/*
 * Loads wallet data into one StateFlow of WalletUiState, with each load() call fetching balances
 * first and then up to 50 history entries from WalletRepository. The state is updated after each
 * step, and balance and history failures go into separate fields. The companion Factory builds the
 * view model from the application's service locator.
 */
package com.lorvilia.game.ui.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.repository.WalletRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class WalletViewModel(
    private val walletRepository: WalletRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(WalletUiState())
    val state: StateFlow<WalletUiState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // Only error is cleared here, and historyError keeps its previous value until a
            // history request succeeds.
            _state.update { it.copy(isLoading = true, error = null) }
            when (val b = walletRepository.balances()) {
                is ApiResult.Success -> _state.update { it.copy(balances = b.data) }
                is ApiResult.Error -> {
                    // History is not requested when balances fail
                    _state.update { it.copy(isLoading = false, error = b.message) }
                    return@launch
                }
            }
            // isLoading stays true after balances arrive and is reset only once this request
            // finishes.
            when (val h = walletRepository.history(take = 50)) {
                is ApiResult.Success -> _state.update {
                    it.copy(isLoading = false, history = h.data, historyError = null)
                }
                is ApiResult.Error -> _state.update {
                    // The previous history list is kept, so older entries stay visible next to the
                    // error.
                    it.copy(isLoading = false, historyError = h.message)
                }
            }
        }
    }

    companion object {
        val Factory = viewModelFactory {
            initializer {
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp
                WalletViewModel(app.serviceLocator.walletRepository)
            }
        }
    }
}
