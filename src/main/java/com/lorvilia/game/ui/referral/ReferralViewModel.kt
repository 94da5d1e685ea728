/*
 * Holds the referral screen state in one StateFlow that the screen collects. load fetches the
 * referral info. onCodeChange stores the typed friend's code, and applyCode validates it and sends
 * it. Every outcome of applyCode is reported as a snackbar message, which stays in state until
 * consumeSnackbar clears it. The Factory builds the view model from the application's service
 * locator.
 */
package com.lorvilia.game.ui.referral

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.model.ReferralInfo
import com.lorvilia.game.data.repository.ReferralRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The referral screen: my code, invitees and milestones; [code] is a friend's code being typed. */
data class ReferralUiState(
    val isLoading: Boolean = false,
    val info: ReferralInfo? = null,
    val loadError: String? = null,
    val code: String = "",
    val isApplying: Boolean = false,
    val snackbar: String? = null,
)

class ReferralViewModel(private val referralRepository: ReferralRepository) : ViewModel() {
    private val _state = MutableStateFlow(ReferralUiState())
    val state: StateFlow<ReferralUiState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // The previous loadError is cleared, but info is kept, so old data stays visible
            // during a reload.
            _state.update { it.copy(isLoading = true, loadError = null) }
            when (val r = referralRepository.info()) {
                is ApiResult.Success -> _state.update { it.copy(isLoading = false, info = r.data) }
                is ApiResult.Error -> _state.update { it.copy(isLoading = false, loadError = r.message) }
            }
        }
    }

    /**
     * The raw text is stored untrimmed; trimming happens only in applyCode.
     */
    fun onCodeChange(value: String) = _state.update { it.copy(code = value) }

    /** Applies a friend's code; an empty one is refused here, an unknown one by the server. */
    fun applyCode() {
        // For example, "  ab " becomes "ab"; input of only whitespace trims to empty and gets the
        // prompt snackbar.
        val code = _state.value.code.trim()
        if (code.isEmpty()) {
            _state.update { it.copy(snackbar = "کد معرف را وارد کن") }
            return
        }
        // viewModelScope runs on the main dispatcher and starts immediately, so isApplying is
        // already true before a second tap can reach this check.
        if (_state.value.isApplying) return
        viewModelScope.launch {
            _state.update { it.copy(isApplying = true) }
            // Success clears the typed code. An error keeps it so the user can correct it, and
            // puts the server message in the snackbar.
            when (val r = referralRepository.apply(code)) {
                is ApiResult.Success -> _state.update { it.copy(isApplying = false, code = "", snackbar = "کد معرف ثبت شد") }
                is ApiResult.Error -> _state.update { it.copy(isApplying = false, snackbar = r.message) }
            }
        }
    }

    /**
     * The snackbar text persists across recompositions until the UI calls this.
     */
    fun consumeSnackbar() = _state.update { it.copy(snackbar = null) }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast assumes the application is MyApp; otherwise creating the view model
                // throws.
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp
                ReferralViewModel(app.serviceLocator.referralRepository)
            }
        }
    }
}
