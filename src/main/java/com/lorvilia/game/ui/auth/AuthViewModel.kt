package com.lorvilia.game.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.repository.AuthRepository

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the phone / OTP login flow.
 *
 * Requests and verifies codes through [AuthRepository] and exposes the
 * resulting [AuthUiState] and one-shot user messages.
 */
class AuthViewModel(
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    /** One-shot messages for the user. */
    private val _userMessages = MutableSharedFlow<String>(extraBufferCapacity = 16)
    /**
     * Replay is zero, so messages emitted while nothing collects are not delivered later; the
     * buffer of 16 lets emit return without waiting on slow collectors.
     */
    val userMessages: SharedFlow<String> = _userMessages.asSharedFlow()

    // ── Event handlers ────────────────────────────────────────

    fun updatePhone(value: String) {
        // Keeps only digits and '+', so "0912 345-67" is stored as "091234567"; any edit also
        // drops the previous error.
        _uiState.update { current ->
            current.copy(
                phone = value.filter { it.isDigit() || it == '+' },
                errorMessage = null,
            )
        }
    }

    fun sendOtp() {
        val phone = _uiState.value.phone.trim()
        // A blank number sets the error in state and sends the same text as a one-shot message; no
        // request is made and isLoading stays unchanged.
        if (phone.isBlank()) {
            _uiState.update { it.copy(errorMessage = "شماره موبایل را وارد کنید") }
            viewModelScope.launch { emitMessage("شماره موبایل را وارد کنید") }
            return
        }

        viewModelScope.launch {
            // isLoading is set only inside the coroutine, after the blank check has already
            // passed.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }

            when (val result = authRepository.requestOtp(phone)) {
                is ApiResult.Success -> {
                    _uiState.update { current ->
                        current.copy(
                            isLoading = false,
                            awaitingOtp = true,
                            otpExpiresInSec = result.data.expiresInSec,
                            otpRequestId = (current.otpRequestId + 1),
                            devCode = result.data.devCode,
                        )
                    }
                    // If the response carries devCode, the message includes it; otherwise a
                    // generic "code sent" text is shown.
                    val note = result.data.devCode?.let { "کد تست: $it" } ?: "کد تایید ارسال شد"
                    emitMessage(note)
                }
                is ApiResult.Error -> {
                    _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                    emitMessage(result.message)
                }
            }
        }
    }

    fun verifyOtp(code: String) {
        // The phone is read before launching and is not checked for blank here; the code is passed
        // on unchanged.
        val phone = _uiState.value.phone.trim()
        viewModelScope.launch {
            _uiState.update { it.copy(isVerifying = true, errorMessage = null) }

            when (val result = authRepository.verifyOtp(phone = phone, code = code)) {
                is ApiResult.Success -> {
                    // Success only clears the verifying flag and the error; no other state field
                    // changes here.
                    _uiState.update { it.copy(isVerifying = false, errorMessage = null) }
                }
                is ApiResult.Error -> {
                    _uiState.update { it.copy(isVerifying = false, errorMessage = result.message) }
                    emitMessage(result.message)
                }
            }
        }
    }

    /** Requests a new code for the current phone number. */
    fun resendOtp() = sendOtp()

    /** Returns the view to the phone-input step (from the OTP step). */
    fun goBackToSendOtp() {
        _uiState.update {
            // Leaves the OTP step but keeps the phone, otpRequestId and isLoading, so the entered
            // number is still there for a new request.
            it.copy(awaitingOtp = false, otpExpiresInSec = 0, devCode = null, errorMessage = null)
        }
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    /** Restores the initial state. */
    fun resetState() {
        // Replaces the whole state with defaults, clearing the phone and setting the request
        // counter back to its initial value.
        _uiState.value = AuthUiState()
    }

    private suspend fun emitMessage(message: String) {
        _userMessages.emit(message)
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Reads the Application from the creation extras and casts it to MyApp; the cast
                // throws if the application has another type.
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp
                AuthViewModel(authRepository = app.serviceLocator.authRepository)
            }
        }
    }
}
