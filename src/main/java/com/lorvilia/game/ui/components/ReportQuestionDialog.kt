/*
 * Shows a dialog where the user types a reason and sends a report about one question through the
 * app's report repository. The reason text, the sending flag and the error message are remembered
 * Compose state shared by the text field, both buttons and the coroutine that sends the report.
 * The send button stays disabled until the trimmed reason has at least 3 characters. Success shows
 * a toast and closes the dialog, while an error keeps it open and shows the message under the
 * field. While sending, every way of closing the dialog is blocked.
 */
package com.lorvilia.game.ui.components

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import kotlinx.coroutines.launch

/**
 * Lets a user report a problem with a question, with a short written reason.
 */
@Composable
fun ReportQuestionDialog(
    questionId: String,
    onDismiss: () -> Unit,
    /**
     * Optional question code, shown in the dialog body when not blank.
     */
    questionCode: String? = null
) {
    val context = LocalContext.current
    // The application context is cast to MyApp to reach its serviceLocator, so this needs the
    // app's own Application class.
    val app = context.applicationContext as MyApp
    // This scope is tied to the composition, so a report still in flight is cancelled if the
    // dialog leaves the screen.
    val scope = rememberCoroutineScope()
    var reason by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    // Null means no error; a message both turns the field red and is shown below it.
    var error by remember { mutableStateOf<String?>(null) }

    // Back presses and outside taps are ignored while sending, so the dialog stays open until the
    // request's result arrives.
    GameAlertDialog(
        onDismissRequest = { if (!sending) onDismiss() },
        title = "گزارش سوال",
        text = {
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "مشکل این سوال را توضیح دهید (حداقل ۳ حرف).",
                    style = MaterialTheme.typography.bodySmall
                )
                // This covers both the null default and a code of only spaces.
                if (!questionCode.isNullOrBlank()) {
                    Text(
                        "کد سوال: $questionCode",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
                GameTextField(
                    value = reason,
                    onValueChange = { reason = it; error = null },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    bare = false,
                    minLines = 2,
                    maxLines = 4,
                    isError = error != null
                )
                error?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    sending = true; error = null
                    scope.launch {
                        // The reason is trimmed both here and in the enabled check, so "  ab c "
                        // is sent as "ab c" and passes with length 4.
                        when (val r = app.serviceLocator.reportRepository.report(questionId, reason.trim())) {
                            is ApiResult.Success -> {
                                // The flag is reset before closing, and the toast uses the context
                                // captured at composition time.
                                sending = false
                                Toast.makeText(context, "گزارش ثبت شد. ممنون!", Toast.LENGTH_SHORT).show()
                                onDismiss()
                            }
                            is ApiResult.Error -> { sending = false; error = r.message }
                        }
                    }
                },
                enabled = reason.trim().length >= 3 && !sending
            ) { Text(if (sending) "در حال ارسال…" else "ارسال") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !sending) { Text("بستن") }
        }
    )
}
