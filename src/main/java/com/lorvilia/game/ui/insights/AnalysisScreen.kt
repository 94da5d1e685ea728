package com.lorvilia.game.ui.insights

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.data.model.PsychTestKind
import com.lorvilia.game.data.model.WeakTopic
import com.lorvilia.game.ui.components.BackBar
import com.lorvilia.game.ui.components.ErrorBox
import com.lorvilia.game.ui.components.GameAlertDialog
import com.lorvilia.game.ui.components.LoadingBox
import com.lorvilia.game.ui.components.Pill
import com.lorvilia.game.ui.insights.tests.PsychTestScreen
import com.lorvilia.game.ui.insights.tests.PsychTestsSection
import com.lorvilia.game.ui.theme.GemCyan

@Composable
fun AnalysisScreen(onBack: () -> Unit, onOpenReview: () -> Unit, modifier: Modifier = Modifier) {
    val model = viewModel<AnalysisViewModel>(factory = AnalysisViewModel.Companion.factory)
    val state by model.state.collectAsState()
    // Keyed on Unit, so loading runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }

    // The open psychology test is kept as its wire name so it survives
    // recreation; while one is open it replaces the whole analysis screen.
    var selectedTestWire by rememberSaveable { androidx.compose.runtime.mutableStateOf<String?>(null) }
    val openTest = PsychTestKind.fromWire(selectedTestWire)
    // This check runs before the back handler is registered, so while a test is open the analysis
    // screen's back handling does not apply.
    if (openTest != null) {
        // Test state is looked up by wire name and may be null before results load; the test
        // screen receives it as is.
        val testState = state.tests[openTest.wire]
        PsychTestScreen(openTest, testState, { body -> model.saveTest(openTest.wire, body) },
            { selectedTestWire = null }, modifier)
        return
    }
    BackHandler(onBack = onBack)

    // The weak topic whose request dialog is currently open, if any.
    var askDialogTopic by remember { androidx.compose.runtime.mutableStateOf<WeakTopic?>(null) }
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // Remembered per context so the callback passed down keeps the same identity across
    // recompositions.
    val showNotice: (String) -> Unit = remember(ctx) { { msg -> UiFeedback.showShort(ctx, msg, UiFeedback.Tone.WARN) } }

    Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BackBar("تحلیل هوشمند", onBack)
        val summary = state.analysis
        when {
            // A spinner shows only on the first load; when a summary already exists, a reload
            // keeps the old content on screen.
            state.loading && summary == null -> LoadingBox()
            // Without a summary, a missing error message falls back to a fixed text, and retry
            // reruns the same load as on entry.
            summary == null -> ErrorBox(state.error ?: "تحلیل بارگذاری نشد", onRetry = { model.load() })
            else -> Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start) {
                // The notice is cleared automatically after a few seconds.
                state.notice?.let { notice ->
                    LaunchedEffect(notice) { kotlinx.coroutines.delay(4000L); model.clearNotice() }
                    Pill(notice, GemCyan)
                }
                ReviewCard(state.reviewDue, onOpenReview)
                SummaryCard(summary)
                CourseAccuracyCard(summary)
                WeakTopicsCard(summary.weakTopics, state.requests, state.requesting,
                    onAsk = { topic ->
                        val ready = state.requests.firstOrNull { it.stepId == topic.stepId && it.isReady }
                        if (ready != null) showNotice(ready.stepId) else askDialogTopic = topic
                    })
                // Ready requests whose step is not already listed among the weak topics.
                val weakStepIds = summary.weakTopics.map { it.stepId }.toSet()
                // Steps already shown among the weak topics are left out here so no step is listed
                // twice.
                val reviewSteps = state.requests.filter { it.isReady && it.stepId !in weakStepIds }
                ReadyRequestsCard(reviewSteps) { showNotice(it) }
                DifficultyCard(summary)
                UsageCard(summary)
                PsychTestsSection(state.tests, { kind -> selectedTestWire = kind.wire })
                Spacer(Modifier.height(8.dp))
            }
        }
    }

    // Opened only from a weak topic's ask action when that step has no ready request; a ready one
    // shows a notice instead, so the dialog never opens for it.
    askDialogTopic?.let { topic ->
        // Prefer the freshest request for this step from the loaded list.
        val livePerTopic = state.requests.firstOrNull { it.stepId == topic.stepId } ?: topic.request
        // With no request yet the dialog offers both a close button and a request button; once a
        // request exists only a single close button remains.
        val dismissButton: (@Composable () -> Unit)? = if (livePerTopic == null) {
            { TextButton(onClick = { askDialogTopic = null }) { Text("بستن") } }
        } else {
            null
        }
        GameAlertDialog({ askDialogTopic = null }, topic.stepTitle,
            {
                // Sends a request only when none exists for this step, so repeated taps never
                // queue a duplicate; the dialog closes either way.
                TextButton(onClick = {
                    if (livePerTopic == null) model.requestStep(topic.stepId)
                    askDialogTopic = null
                }) { Text(if (livePerTopic == null) "ثبت درخواست" else "بستن") }
            },
            { Text(if (livePerTopic?.isReady == true) "رفتن به آزمون" else topic.stepTitle) },
            dismissButton = dismissButton)
    }
}
