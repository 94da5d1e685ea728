/*
 * Collects a four-option question, its correct answer and an explanation in remembered Compose
 * state, then submits them through the repository's submitQuestion from a coroutine. The confirm
 * button is enabled only when every field is filled in, the trimmed explanation is long enough and
 * no send is running. Pressing it sets sending, launches the request, and the result either stores
 * an error message or sets success and the returned code. On the next recomposition, success being
 * true makes the composable render only the confirmation dialog and return before the form is
 * built.
 */
package com.lorvilia.game.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.FilterChip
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
import com.lorvilia.game.data.model.CorrectOption
import com.lorvilia.game.data.model.SubmitQuestionRequest

import kotlinx.coroutines.launch

/**
 * Counted on the trimmed explanation: "  abc  " trims to 3 characters, which is below 5, so the
 * send button stays disabled.
 */
private const val MIN_EXPLANATION_CHARS = 5

/**
 * مودال ارسال سوال جدید (۴ گزینه + پاسخ توضیحی).
 * پس از تأیید مدیر، ۵۰ انرژی به ارسال‌کننده داده می‌شود.
 */
@Composable
fun SubmitQuestionDialog(stepId: String, onDismiss: () -> Unit) {
    // The repository used on submit is reached through this application object's serviceLocator.
    val app = LocalContext.current.applicationContext as MyApp
    // The scope is bound to this composition, so a request still in flight is cancelled if the
    // dialog leaves the composition.
    val scope = rememberCoroutineScope()
    var text by remember { mutableStateOf("") }
    var optionA by remember { mutableStateOf("") }
    var optionB by remember { mutableStateOf("") }
    var optionC by remember { mutableStateOf("") }
    var optionD by remember { mutableStateOf("") }
    // Starts at A, so some correct answer is always selected even if the user never touches the
    // chips.
    var correct by remember { mutableStateOf(CorrectOption.A) }
    var explanation by remember { mutableStateOf("") }
    // While true, the confirm button, the cancel button and outside or back dismissal are all
    // disabled or ignored, so only one request runs at a time.
    var sending by remember { mutableStateOf(false) }
    // Holds the message from a failed submit. It is cleared when a new send starts or when the
    // question text is edited, but not when options or the explanation change.
    var error by remember { mutableStateOf<String?>(null) }
    var success by remember { mutableStateOf(false) }
    // Filled from the success response just before success is set, and shown on the confirmation
    // screen.
    var submittedCode by remember { mutableStateOf<String?>(null) }

    // Once the submit succeeds, this branch replaces the form entirely. Dismissing here is never
    // blocked, because sending is already false.
    if (success) {
        GameAlertDialog(
            onDismissRequest = onDismiss,
            title = "ارسال شد",
            text = {
                Column {
                    Text("سوال شما با موفقیت ارسال شد. پس از تایید مدیر، ۵۰ انرژی دریافت خواهید کرد.")
                    // The code line and its hint are skipped when no code was stored.
                    submittedCode?.let { code ->
                        Spacer(Modifier.height(8.dp))
                        Text("کد سوال: $code", style = MaterialTheme.typography.titleSmall)
                        Text(
                            "این کد را نگه دارید؛ برای پیگیری این سوال به آن نیاز دارید.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = onDismiss) { Text("باشه") }
            }
        )
        // Returning here keeps the form dialog from being composed alongside the confirmation.
        return
    }

    // The form dialog ignores outside or back dismissal while a request is in flight.
    GameAlertDialog(
        onDismissRequest = { if (!sending) onDismiss() },
        title = "ایجاد سوال جدید",
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    "یک سوال ۴ گزینه‌ای طراحی کنید. پس از تایید مدیر ۵۰ انرژی دریافت می‌کنید.",
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(Modifier.height(8.dp))
                // Positional arguments: the question field passes false, 2 and 4 where the option
                // fields pass true, 0 and 0, and the explanation field passes false, 1 and 3.
                GameTextField(
                    text,
                    {
                        // Editing the question text also clears any previous submit error.
                        text = it; error = null
                    },
                    Modifier.fillMaxWidth(),
                    null,
                    "متن سوال",
                    false,
                    2,
                    4,
                    false,
                    false,
                    null,
                    null,
                    null
                )
                Spacer(Modifier.height(8.dp))
                // The four option fields below differ only in value, setter and label, and none of
                // them clears the error.
                GameTextField(
                    optionA,
                    {
                        optionA = it
                    },
                    Modifier.fillMaxWidth(),
                    null,
                    "گزینه الف",
                    true,
                    0,
                    0,
                    false,
                    false,
                    null,
                    null,
                    null
                )
                Spacer(Modifier.height(4.dp))
                GameTextField(
                    optionB,
                    {
                        optionB = it
                    },
                    Modifier.fillMaxWidth(),
                    null,
                    "گزینه ب",
                    true,
                    0,
                    0,
                    false,
                    false,
                    null,
                    null,
                    null
                )
                Spacer(Modifier.height(4.dp))
                GameTextField(
                    optionC,
                    {
                        optionC = it
                    },
                    Modifier.fillMaxWidth(),
                    null,
                    "گزینه ج",
                    true,
                    0,
                    0,
                    false,
                    false,
                    null,
                    null,
                    null
                )
                Spacer(Modifier.height(4.dp))
                GameTextField(
                    optionD,
                    {
                        optionD = it
                    },
                    Modifier.fillMaxWidth(),
                    null,
                    "گزینه د",
                    true,
                    0,
                    0,
                    false,
                    false,
                    null,
                    null,
                    null
                )
                Spacer(Modifier.height(8.dp))
                Text("پاسخ صحیح:", style = MaterialTheme.typography.bodySmall)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // One chip per CorrectOption constant. The chip label is the constant's name,
                    // which is the same string sent as correct, so the shown and sent values
                    // always match.
                    CorrectOption.values().forEach { option ->
                        FilterChip(
                            selected = correct == option,
                            onClick = { correct = option },
                            label = { Text(option.name) }
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                // This text's trimmed length is compared against MIN_EXPLANATION_CHARS in the
                // enabled check.
                GameTextField(
                    explanation,
                    {
                        explanation = it
                    },
                    Modifier.fillMaxWidth(),
                    null,
                    "توضیح پاسخ درست (الزامی)",
                    false,
                    1,
                    3,
                    false,
                    false,
                    null,
                    null,
                    null
                )
                // Shown under the form only while an error message is held.
                error?.let {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        },
        confirmButton = {
            val enabled = text.trim().isNotEmpty() && optionA.isNotBlank() &&
                optionB.isNotBlank() && optionC.isNotBlank() && optionD.isNotBlank() &&
                explanation.trim().length >= MIN_EXPLANATION_CHARS && !sending
            TextButton(
                onClick = {
                    sending = true; error = null
                    scope.launch {
                        // Every string is trimmed before it is sent. The enabled check uses
                        // isNotBlank for the options and trim for the question and explanation, so
                        // no field that trims to empty can be submitted.
                        val result = app.serviceLocator.duelRepository.submitQuestion(
                            SubmitQuestionRequest(
                                stepId = stepId,
                                text = text.trim(),
                                optionA = optionA.trim(),
                                optionB = optionB.trim(),
                                optionC = optionC.trim(),
                                optionD = optionD.trim(),
                                correct = correct.name,
                                explanation = explanation.trim(),
                            )
                        )
                        // Reset before branching on the result, so after an error the send button
                        // re-enables and the user can correct the fields and retry without
                        // reopening the dialog.
                        sending = false
                        when (result) {
                            is ApiResult.Success -> { submittedCode = result.data.code; success = true }
                            is ApiResult.Error -> error = result.message
                        }
                    }
                },
                enabled = enabled
            ) { Text(if (sending) "در حال ارسال…" else "ارسال") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !sending) { Text("انصراف") }
        }
    )
}
