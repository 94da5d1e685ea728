package com.lorvilia.game.ui.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.repository.NotificationsRepository
import java.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NotificationsViewModel(private val notificationsRepository: NotificationsRepository) : ViewModel() {
    private val _state = MutableStateFlow(NotificationsUiState())
    val state: StateFlow<NotificationsUiState> = _state.asStateFlow()

    fun load() {
        val unreadOnly = _state.value.unreadOnly
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            when (val r = notificationsRepository.inbox(unreadOnly)) {
                is ApiResult.Success -> _state.update { it.copy(isLoading = false, items = r.data) }
                is ApiResult.Error -> _state.update { it.copy(isLoading = false, error = r.message) }
            }
        }
    }

    fun setUnreadOnly(unreadOnly: Boolean) {
        _state.update { it.copy(unreadOnly = unreadOnly) }
        load()
    }

    /** Shows the notification as read at once; the server is told in the background. */
    fun markRead(id: String) {
        val now = Instant.now().toString()
        _state.update { s -> s.copy(items = s.items.map { if (it.id == id) it.copy(readAt = now) else it }) }
        viewModelScope.launch { notificationsRepository.markRead(id) }
    }

    companion object {
        val Factory = viewModelFactory {
            initializer {
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp
                NotificationsViewModel(app.serviceLocator.notificationsRepository)
            }
        }
    }
}
