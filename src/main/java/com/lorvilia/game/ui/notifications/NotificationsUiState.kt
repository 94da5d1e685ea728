/*
 * Notification screen state: loading flag, unread-only filter, items, and optional error text.
 */
package com.lorvilia.game.ui.notifications

import com.lorvilia.game.data.model.Notification

data class NotificationsUiState(
    val isLoading: Boolean = false,
    val unreadOnly: Boolean = false,
    val items: List<Notification> = emptyList(),
    val error: String? = null,
)
