/*
 * Renders the player's answer analysis and lets them open psychology tests and ask for content on
 * weak topics. AnalysisViewModel loads the data on first composition, and its state flow drives
 * every card below. While a test is selected, the whole screen is swapped for PsychTestScreen.
 * Otherwise a loading box, an error box or a scrolling column of cards is shown. Tapping a weak
 * topic either opens a ready content link through an ACTION_VIEW intent or opens a dialog that can
 * call requestContent. The cards share pct, seconds, accuracyTint and BarRow for their text,
 * colours and bars.
 */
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
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import com.lorvilia.game.data.model.ContentRequestView
import com.lorvilia.game.data.model.InsightsAnalysis
import com.lorvilia.game.ui.components.PrimaryButton
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.theme.correctGreen
import com.lorvilia.game.ui.theme.streakOrange
import com.lorvilia.game.ui.theme.wrongRed
import com.lorvilia.game.ui.theme.xpViolet
import com.lorvilia.game.util.toPersianDigits
import kotlin.math.roundToInt
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.text.font.FontWeight
import com.lorvilia.game.ui.components.ProgressBar
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import com.lorvilia.game.ui.theme.starGold
import com.lorvilia.game.ui.theme.gemCyan
import kotlin.math.max
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.text.style.TextAlign
import com.lorvilia.game.ui.theme.WrongRed
import com.lorvilia.game.ui.theme.XpViolet

/**
 * The early return for an open test comes before BackHandler, so the system back handler here is
 * only registered while the analysis itself is on screen.
 */
@Composable
fun AnalysisScreen(onBack: () -> Unit, onOpenReview: () -> Unit, modifier: Modifier = Modifier) {
    // The view model comes from the current ViewModelStoreOwner through the given factory, so
    // recompositions and configuration changes reuse the same instance and its loaded state.
    val model = viewModel<AnalysisViewModel>(factory = AnalysisViewModel.Factory)
    // collectAsState recomposes this function on every emission, and state is read as a snapshot
    // of AnalysisUiState.
    val state by model.state.collectAsState()
    // A Unit key runs load only when this effect enters composition. Because it sits above the
    // early return, opening and closing a test does not cancel it or trigger a new load.
    LaunchedEffect(Unit) { model.load() }

    // The open psychology test is kept as its wire name so it survives
    // recreation; while one is open it replaces the whole analysis screen.
    var selectedTestWire by rememberSaveable { androidx.compose.runtime.mutableStateOf<String?>(null) }
    // openTest is non-null only when fromWire resolves the saved name to a kind, and that alone
    // decides which branch renders.
    val openTest = PsychTestKind.fromWire(selectedTestWire)
    if (openTest != null) {
        // The test's saved state is looked up by the same wire key that saveTest writes under, and
        // it may be null when the map has no entry yet.
        val testState = state.tests[openTest.wire]
        // Closing the test clears selectedTestWire, so the next composition falls through to the
        // analysis screen below.
        PsychTestScreen(openTest, testState, { body -> model.saveTest(openTest.wire, body) },
            { selectedTestWire = null }, modifier)
        // Nothing after this line is composed while a test is open, including the dialog and the
        // back handler.
        return
    }
    BackHandler(onBack = onBack)

    // The weak topic whose request dialog is currently open, if any.
    var askDialogTopic by remember { androidx.compose.runtime.mutableStateOf<WeakTopic?>(null) }
    // The context is captured here because openUrl needs it outside composition, when the click
    // lambda later runs.
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // Remembered per context so the callback passed down keeps the same identity across
    // recompositions. Prepared content opens at its link.
    val openLink: (String) -> Unit = remember(ctx) { { url -> openUrl(ctx, url) } }

    Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BackBar("تحلیل هوشمند", onBack)
        val summary = state.analysis
        // The branch order matters. A spinner shows only when there is no data yet, so a reload
        // with an existing summary keeps the old cards on screen. The error box shows only when
        // loading has stopped and no summary exists.
        when {
            state.loading && summary == null -> LoadingBox()
            // If the state carries no error text, a fixed message is shown. Retry simply calls
            // load again.
            summary == null -> ErrorBox(state.error ?: "تحلیل بارگذاری نشد", onRetry = { model.load() })
            else -> Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start) {
                // The notice is cleared automatically after a few seconds.
                state.notice?.let { notice ->
                    LaunchedEffect(notice) { kotlinx.coroutines.delay(4000L); model.clearNotice() }
                    // The effect is keyed on the notice text, so a new notice restarts the
                    // four-second timer and the old one is cancelled.
                    Pill(notice, GemCyan)
                }
                ReviewCard(state.reviewDue, onOpenReview)
                SummaryCard(summary)
                CourseAccuracyCard(summary)
                // A ready request found for the topic's step opens its link straight away; any
                // other case, pending or missing, opens the request dialog instead.
                WeakTopicsCard(summary.weakTopics, state.requests, state.requesting,
                    onTopic = { topic ->
                        val ready = state.requests.firstOrNull { it.stepId == topic.stepId && it.isReady }
                        if (ready != null) openLink(ready.link!!) else askDialogTopic = topic
                    })
                // Ready requests whose step is not already listed among the weak topics.
                val weakStepIds = summary.weakTopics.map { it.stepId }.toSet()
                // Example: weak steps {a, b} and ready requests for b and c leave only c here,
                // since b is already reachable from its weak-topic row.
                val reviewSteps = state.requests.filter { it.isReady && it.stepId !in weakStepIds }
                ReadyRequestsCard(reviewSteps) { openLink(it) }
                DifficultyCard(summary)
                UsageCard(summary)
                // Choosing a test stores its wire name, which sends the next composition through
                // the early-return branch above.
                PsychTestsSection(state.tests, { kind -> selectedTestWire = kind.wire })
                Spacer(Modifier.height(8.dp))
            }
        }
    }

    // The dialog is composed after the column, so it overlays the cards. It stays open exactly
    // while askDialogTopic is non-null.
    askDialogTopic?.let { topic ->
        // Prefer the freshest request for this step from the loaded list.
        val livePerTopic = state.requests.firstOrNull { it.stepId == topic.stepId } ?: topic.request
        // A second, dismiss-only button is offered only when the step has no request yet; once one
        // exists, the single confirm button already just closes.
        val dismissButton: (@Composable () -> Unit)? = if (livePerTopic == null) {
            { TextButton(onClick = { askDialogTopic = null }) { Text("بستن") } }
        } else {
            null
        }
        // The first lambda clears the topic, so dismissing the dialog from outside closes it
        // without filing any request.
        GameAlertDialog({ askDialogTopic = null }, topic.stepTitle,
            {
                // Only a step with no known request files a new one, which prevents duplicate
                // requests for the same step. Both paths then close the dialog.
                TextButton(onClick = {
                    if (livePerTopic == null) model.requestContent(topic.stepId)
                    askDialogTopic = null
                }) { Text(if (livePerTopic == null) "ثبت درخواست" else "بستن") }
            },
            { Text(if (livePerTopic?.isReady == true) "رفتن به آزمون" else topic.stepTitle) },
            dismissButton = dismissButton)
    }
}

// AnalysisScreen helpers: text state, link opening, the topic request actions,
// formatting, and the review and summary cards.
// SummaryCardContent(analysis), used by SummaryCard, is declared with the rest of the screen.
@Composable
private fun newTextState(): MutableState<String?> = remember { mutableStateOf<String?>(null) }

/**
 * Resets a nullable text state to null.
 */
private fun MutableState<String?>.clear() { value = null }

/**
 * Stores the test's wire name, the same representation that selectedTestWire keeps in
 * AnalysisScreen.
 */
private fun selectTest(state: MutableState<String?>, kind: PsychTestKind) {
    state.value = kind.wire
}

/**
 * runCatching discards any exception from startActivity, such as ActivityNotFoundException when no
 * app handles the URI, so a tap does nothing rather than crashing.
 */
private fun openUrl(context: Context, url: String) {
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}

/**
 * Delegates straight to load, which both the first load and the retry path use.
 */
private fun reload(model: AnalysisViewModel) {
    model.load()
}

// Opens the topic's content when it is ready, otherwise shows the request dialog for it.
private fun openTopic(
    topic: WeakTopic,
    uiState: State<AnalysisUiState>,
    topicState: MutableState<WeakTopic?>,
    onOpenLink: (String) -> Unit,
) {
    // A request from the live list takes precedence over the copy stored on the topic, matching
    // the rule used in the dialog and in the card.
    val view = uiState.value.requests.firstOrNull { it.stepId == topic.stepId } ?: topic.request
    // Only a ready request opens its link; a pending request or no request shows the dialog for
    // the topic.
    if (view != null && view.isReady) {
        onOpenLink(view.link!!)
    } else {
        topicState.value = topic
    }
}

/**
 * Chooses between two messages: with an existing request it shows the waiting notice, and without
 * one it offers content naming the topic's step and course titles.
 */
@Composable
private fun topicHint(view: ContentRequestView?, topic: WeakTopic) {
    Text(
        if (view != null) "سیستم در حال آماده‌سازی محتوای مورد نظر شماست؛ ۲۴ ساعت دیگر مراجعه کنید."
        else "برای «${topic.stepTitle}» از کتاب «${topic.courseTitle}» محتوای آموزشی می‌خواهی؟ تیم آموزیار آن را برایت آماده می‌کند.",
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Without a request, the button files one for the step and then closes the dialog by clearing
 * topicState. With a request, the button only closes it.
 */
@Composable
private fun requestAction(
    view: ContentRequestView?,
    model: AnalysisViewModel,
    topic: WeakTopic,
    topicState: MutableState<WeakTopic?>,
) {
    if (view == null) {
        TextButton(
            onClick = { model.requestContent(topic.stepId); topicState.value = null },
            content = { Row(verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Default.Send, null, Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("ارسال درخواست محتوا") } },
        )
    } else {
        TextButton(onClick = { topicState.value = null }, content = { Text("باشد", color = MaterialTheme.colorScheme.primary) })
    }
}

/**
 * Offers a single close button that clears the dialog topic.
 */
@Composable
private fun retryAction(topicState: MutableState<WeakTopic?>) {
    TextButton(onClick = { topicState.value = null }, content = { Text("بستن") })
}

/**
 * Scales to a percentage and rounds it: 0.834 gives 83, and 0.125 gives 12.5, which roundToInt
 * turns into 13. The digits are then converted to Persian. A null value renders as a dash.
 */
private fun pct(fraction: Double?): String =
    fraction?.let { "${(it * 100).roundToInt().toPersianDigits()}٪" } ?: "—"

/**
 * Adding 500 before the integer division rounds to the nearest second, so 1499 ms gives 1 and 1500
 * ms gives 2. A null value renders as a dash.
 */
private fun seconds(ms: Int?): String =
    ms?.let { "${((it + 500) / 1000).toPersianDigits()} ثانیه" } ?: "—"

/**
 * The thresholds are checked from the top down: 0.8 is green, 0.6 is orange, 0.49 is red, and a
 * missing value is violet.
 */
private fun accuracyTint(fraction: Double?): Color = when {
    fraction == null -> xpViolet
    fraction >= 0.75 -> correctGreen
    fraction >= 0.5 -> streakOrange
    else -> wrongRed
}

/**
 * With due above zero, both the text and the button show the count; any other value shows the
 * generic text. The button calls onOpenReview either way.
 */
@Composable
private fun ReviewCard(due: Int, onOpenReview: () -> Unit) {
    SectionCard(title = "مرور هوشمند") {
        Text(
            if (due > 0) "${due.toPersianDigits()} سوال که قبلاً اشتباه جواب داده‌ای، امروز برای مرور آماده است."
            else "فعلاً سوالی برای مرور نداری؛ سوال‌هایی که اشتباه جواب بدهی اینجا برای مرور برمی‌گردند.",
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(10.dp))
        PrimaryButton(if (due > 0) "شروع مرور (${due.toPersianDigits()})" else "رفتن به مرور", onOpenReview)
    }
}

@Composable
private fun SummaryCard(analysis: InsightsAnalysis) {
    SectionCard(title = "نمای کلی") {
        SummaryCardContent(analysis)
    }
}

// This part of the file shows the summary card and the metric tile used by the analysis screen.
// It uses these members declared elsewhere in the file:
//   private fun pct(fraction: Double?): String
//   private fun seconds(ms: Int?): String
//   private fun accuracyTint(fraction: Double?): Color

@Composable
private fun SummaryCardContent(analysis: InsightsAnalysis) {
    // With zero answers, only a placeholder is drawn, and the early return skips the metric row
    // and the weighted line.
    if (analysis.totals.answers == 0) {
        Text(
            "هنوز سوالی جواب نداده‌ای؛ بعد از چند تمرین و نبرد، تحلیلت اینجا آماده می‌شود.",
            style = MaterialTheme.typography.bodyMedium,
        )
        return
    }
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // The three metrics are spread evenly across the row, and only the accuracy value is
        // tinted by its own score.
        Metric("پاسخ‌ها", analysis.totals.answers.toPersianDigits())
        Metric("درصد درست", pct(analysis.totals.accuracy), tint = accuracyTint(analysis.totals.accuracy))
        Metric("میانگین زمان", seconds(analysis.totals.avgTimeMs))
    }
    // The difficulty-weighted score line is omitted entirely when the value is null.
    val weighted = analysis.totals.weightedAccuracy
    if (weighted != null) {
        Spacer(Modifier.height(8.dp))
        Text(
            "امتیاز دقت با در نظر گرفتن سختی سوال‌ها: ${pct(weighted)}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Shows the value in bold above a muted label, both centred. The tint defaults to the theme's
 * onSurface colour.
 */
@Composable
private fun Metric(label: String, value: String, tint: Color = MaterialTheme.colorScheme.onSurface) {
    Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium, color = tint)
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}

// Per-course bar row and the course accuracy card of AnalysisScreen.kt.
// Members declared elsewhere in this file that this code uses:
//   private fun pct(fraction: Double?): String
//   private fun seconds(ms: Int?): String
//   private fun accuracyTint(fraction: Double?): Color
@Composable
private fun BarRow(label: String, fraction: Float, value: String, tint: Color, sub: String? = null) {
    // fraction is passed to ProgressBar unchanged, so callers are expected to supply a value
    // between 0 and 1. The sub line is drawn only when it is non-null.
    Column(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(label, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            Text(value, color = tint, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
        }
        Spacer(Modifier.height(4.dp))
        ProgressBar(progress = fraction, color = tint)
        if (sub != null) Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun CourseAccuracyCard(analysis: InsightsAnalysis) {
    // With no courses, the card is not drawn at all.
    if (analysis.byCourse.isEmpty()) return
    SectionCard(title = "دقت در هر درس") {
        // Lowest accuracy first.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // sortedBy treats null as smaller than any number, so courses without an accuracy come
            // first, ahead of the weakest scored ones.
            for (course in analysis.byCourse.sortedBy { it.accuracy }) {
                BarRow(
                    label = course.title,
                    fraction = (course.accuracy ?: 0.0).toFloat(),
                    value = pct(course.accuracy),
                    tint = accuracyTint(course.accuracy),
                    sub = "${course.answers.toPersianDigits()} پاسخ · میانگین ${seconds(course.avgTimeMs)}",
                )
            }
        }
    }
}

// Weak-topics card: lists each weak topic with its accuracy bar and the state of
// its content request. Topics are clickable only while no request is being sent.
@Composable
private fun WeakTopicsCard(
    topics: List<WeakTopic>,
    requests: List<ContentRequestView>,
    requesting: String?,
    onTopic: (WeakTopic) -> Unit,
) {
    // Unlike the other cards, this one is always shown and falls back to a hint when the list is
    // empty.
    SectionCard(title = "درس‌هایی که به تمرین نیاز دارند") {
        if (topics.isEmpty()) {
            Text(
                "هنوز داده‌ی کافی نیست؛ وقتی در هر درس چند سوال جواب بدهی، ضعیف‌ترین‌ها اینجا می‌آیند.",
                style = MaterialTheme.typography.bodyMedium,
            )
            // This return leaves only the SectionCard content lambda, not the whole function.
            return@SectionCard
        }
        Text(
            "روی هر درس بزن تا محتوای آموزشی آن برایت آماده شود.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(8.dp))
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            topics.forEach { t ->
                // A fresher request from the live list wins over the one stored on the topic.
                val liveReq = requests.firstOrNull { it.stepId == t.stepId } ?: t.request
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
                        .clickable(enabled = requesting == null) { onTopic(t) }
                        .padding(10.dp),
                ) {
                    BarRow(
                        label = t.stepTitle,
                        fraction = (t.accuracy ?: 0.0).toFloat(),
                        value = pct(t.accuracy),
                        tint = accuracyTint(t.accuracy),
                        sub = "${t.chapterTitle} · ${t.courseTitle} · ${t.answers.toPersianDigits()} پاسخ",
                    )
                    // The first matching case wins: ready beats pending, and the in-flight pill
                    // appears only while no request is yet known for that step.
                    when {
                        liveReq?.isReady == true -> {
                            Spacer(Modifier.height(6.dp))
                            Pill("محتوای شما آماده شد! برای دیدن بزن", correctGreen)
                        }
                        liveReq != null -> {
                            Spacer(Modifier.height(6.dp))
                            Pill("در حال آماده‌سازی محتوا…", starGold)
                        }
                        requesting == t.stepId -> {
                            Spacer(Modifier.height(6.dp))
                            Pill("در حال ثبت درخواست…", gemCyan)
                        }
                    }
                }
            }
        }
    }
}

// Lists each prepared request with its title and optional note; tapping a row opens its link.
@Composable
private fun ReadyRequestsCard(requests: List<ContentRequestView>, onOpen: (String) -> Unit) {
    // The card is omitted when the list is empty.
    if (requests.isEmpty()) return
    SectionCard(title = "محتوای آماده‌شده برای تو") {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            requests.forEach { r ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .clickable { r.link?.let(onOpen) }
                        .padding(8.dp),
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        // A step with no title falls back to a fixed label, and a blank or missing
                        // note is not shown.
                        Text(r.stepTitle ?: "درس", style = MaterialTheme.typography.bodyMedium, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
                        r.note?.takeIf { it.isNotBlank() }?.let {
                            Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                    Pill("محتوای شما آماده شد!", correctGreen)
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Difficulty card (speed ↔ accuracy)
// ---------------------------------------------------------------------------

@Composable
private fun DifficultyCard(analysis: InsightsAnalysis) {
    if (analysis.byDifficulty.isEmpty()) return
    // The slowest average time sets the scale, with null counted as 0 and a floor of 1 so the
    // division below never divides by zero. Example: averages of 4000 and 8000 ms give time bars
    // of 0.5 and 1.0.
    val maxMs = analysis.byDifficulty.maxOf { it.avgTimeMs ?: 0 }.coerceAtLeast(1)
    SectionCard(
        title = "سرعت و دقت بر اساس سختی سوال",
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each difficulty gets two bars: the coloured accuracy bar from BarRow and a cyan time
            // bar relative to the slowest level.
            analysis.byDifficulty.forEach { d ->
                val label = "سختی ${d.difficulty.toPersianDigits()} از ۵"
                BarRow(
                    label = label,
                    fraction = (d.accuracy ?: 0.0).toFloat(),
                    value = pct(d.accuracy),
                    tint = accuracyTint(d.accuracy),
                    sub = "${d.answers.toPersianDigits()} پاسخ · میانگین زمان ${seconds(d.avgTimeMs)}",
                )
                ProgressBar(
                    progress = (d.avgTimeMs ?: 0).toFloat() / maxMs,
                    color = GemCyan,
                )
            }
            Text(
                text = "نوار رنگی دقت است و نوار آبی زمان پاسخ؛ اگر در سوال‌های آسان کند یا در سوال‌های سخت عجول هستی، اینجا پیداست.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

// ---------------------------------------------------------------------------
// Usage card (minutes per day vs daily limit)
// ---------------------------------------------------------------------------

@Composable
private fun UsageCard(analysis: InsightsAnalysis) {
    // A limit of at least 1 keeps the chart scale positive and the over-limit test meaningful when
    // the limit is 0 or negative.
    val dailyLimit = analysis.dailyLimitMinutes.coerceAtLeast(1)
    // The scale is the larger of the limit and the busiest day, so no bar exceeds full height.
    // Example: a limit of 120 and a busiest day of 90 give a scale of 120, and a 60-minute day
    // fills half the chart.
    val maxMinutes = max(dailyLimit, analysis.usage.maxOfOrNull { it.minutes } ?: 0)
    SectionCard(
        title = "زمان حضور در بازی",
    ) {
        UsageCardContent(analysis = analysis, limit = dailyLimit, scale = maxMinutes)
    }
}

// Content of the usage card: today's minutes, a per-day bar chart and the
// labels under it.
@Composable
private fun UsageCardContent(
    analysis: InsightsAnalysis,
    limit: Int,
    scale: Int,
) {
    Text(
        "امروز ${analysis.todayMinutes.toPersianDigits()} دقیقه بازی کرده‌ای.",
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = FontWeight.SemiBold,
    )
    // The warning appears once today's minutes reach the limit, using the same >= test as the red
    // bars.
    if (analysis.todayMinutes >= limit) {
        Spacer(Modifier.height(6.dp))
        // The limit is shown in whole hours by integer division, so 150 minutes displays as 2.
        Text(
            "⚠️ امروز بیش از ${(limit / 60).toPersianDigits()} ساعت بازی کرده‌ای؛" +
                " کمی استراحت کن و به چشم‌هایت فرصت بده.",
            color = WrongRed,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    Spacer(Modifier.height(10.dp))

    // Bar chart: one bar per day, red when that day reached the limit.
    Row(
        modifier = Modifier.fillMaxWidth().height(120.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Days are laid out in list order, each bar an equal-width slot bottom-aligned in a 120 dp
        // row.
        analysis.usage.forEach { day ->
            val over = day.minutes >= limit
            // The height fraction is clamped to 0.02–1, so a zero-minute day still shows a sliver.
            // Example: 30 minutes on a scale of 120 gives a quarter-height bar.
            Box(
                modifier = Modifier.weight(1f)
                    .fillMaxHeight((day.minutes.toFloat() / scale).coerceIn(0.02f, 1f))
                    .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp))
                    .background(if (over) WrongRed else XpViolet),
            )
        }
    }
    Spacer(Modifier.height(4.dp))
    // The two labels sit under the first and last bars, marking the ends of the chart.
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
        Text(
            "۱۴ روز پیش",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            "امروز",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
    Spacer(Modifier.height(6.dp))
    // The legend repeats the limit in whole hours, using the same division as the warning above.
    Text(
        "ستون قرمز یعنی آن روز بیش از ${(limit / 60).toPersianDigits()} ساعت در بازی بوده‌ای.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Start,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Returns the state's current value through a function-call form.
 */
private fun State<AnalysisUiState>.value(): AnalysisUiState = value

/**
 * Assigns the given string to this state.
 */
private fun MutableState<String>.bind(value: String) {
    this.value = value
}

/**
 * Assigns the given topic to this state, which opens the dialog when used on askDialogTopic-style
 * state.
 */
private fun MutableState<WeakTopic?>.bind(value: WeakTopic) {
    this.value = value
}
