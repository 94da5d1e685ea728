/*
 * Shows the support conversation and lets the user write a new message. The repository comes from
 * the application's service locator. The chat list, sending flag, error text and draft are plain
 * remembered states owned by the composable. On entry one LaunchedEffect loads the messages. Each
 * send runs sendSupportMessage in the composition's coroutine scope, and that function writes the
 * result back into the same state holders.
 */
package com.lorvilia.game.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.model.SupportMessage
import com.lorvilia.game.data.repository.SupportRepository
import com.lorvilia.game.ui.components.GameTextField
import com.lorvilia.game.ui.components.GameTopBar
import com.lorvilia.game.ui.theme.XpViolet
import kotlinx.coroutines.launch

/** A chat with the support team: the conversation so far and a box to write a new message. */
@Composable
fun SupportScreen(onBack: () -> Unit) {
    // The cast assumes the application object is MyApp; any other Application class throws
    // ClassCastException here.
    val supportRepo = (LocalContext.current.applicationContext as MyApp).serviceLocator.supportRepository
    // The scope is cancelled when SupportScreen leaves composition, which also cancels any send
    // still in flight.
    val scope = rememberCoroutineScope()
    // These use remember, not rememberSaveable, so their values are lost whenever this composable
    // leaves composition.
    val chat = remember { mutableStateOf<List<SupportMessage>>(emptyList()) }
    val sending = remember { mutableStateOf(false) }
    val chatError = remember { mutableStateOf<String?>(null) }
    val draft = remember { mutableStateOf("") }
    // The messages load only once. A load error goes into the same chatError line that send
    // failures use, and there is no separate retry.
    LaunchedEffect(Unit) {
        when (val r = supportRepo.messages()) {
            is ApiResult.Success -> chat.value = r.data
            is ApiResult.Error -> chatError.value = r.message
        }
    }
    Column(Modifier.fillMaxSize()) {
        GameTopBar(title = "پشتیبانی", onBack = onBack)
        LazyColumn(Modifier.weight(1f).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Messages are keyed by id, so ids must be unique within the list; a duplicate key
            // makes LazyColumn throw.
            items(chat.value, key = { it.id }) { m ->
                Box(Modifier.fillMaxWidth(), contentAlignment = if (m.fromSupport) Alignment.CenterEnd else Alignment.CenterStart) {
                    Text(
                        m.text,
                        color = if (m.fromSupport) MaterialTheme.colorScheme.onSurface else Color.White,
                        modifier = Modifier
                            .background(if (m.fromSupport) MaterialTheme.colorScheme.surfaceVariant else XpViolet, RoundedCornerShape(14.dp))
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                    )
                }
            }
        }
        // The error stays visible until the next send starts, because sendSupportMessage clears it
        // first.
        chatError.value?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp)) }
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            GameTextField(draft.value, { draft.value = it }, Modifier.weight(1f), placeholder = "پیام به پشتیبانی…")
            // The draft is trimmed and cleared before the coroutine starts. The button requires a
            // non-blank draft, so the trimmed text is never empty, and clearing the draft disables
            // the button at once, before sending turns true.
            IconButton(
                onClick = {
                    val text = draft.value.trim()
                    draft.value = ""
                    scope.launch { sendSupportMessage(supportRepo, text, sending, chatError, chat) }
                },
                enabled = draft.value.isNotBlank() && !sending.value,
                content = sendIcon,
            )
        }
    }
}

/**
 * Writes into the caller's MutableState holders, so each change shows up in composition right
 * away. Sending stays true while send is suspended, which keeps the send button disabled.
 */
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
