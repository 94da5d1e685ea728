package com.lorvilia.game.ui.profile

import androidx.compose.runtime.MutableState

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.model.SupportMessage
import com.lorvilia.game.data.repository.SupportRepository

private suspend fun sendSupportMessage(
    supportRepo: SupportRepository,
    text: String,
    sending: MutableState<Boolean>,
    chatError: MutableState<String?>,
    chat: MutableState<List<SupportMessage>>
) {
    // The old error is cleared before each attempt, so only the latest failure is shown.
    sending.value = true
    chatError.value = null
    // Success replaces the whole chat list with the returned messages; an error leaves the chat
    // unchanged.
    when (val r = supportRepo.send(text)) {
        is ApiResult.Success -> chat.value = r.data
        is ApiResult.Error -> chatError.value = r.message
    }
    // An exception thrown by send would skip this reset and leave sending true.
    sending.value = false
}
