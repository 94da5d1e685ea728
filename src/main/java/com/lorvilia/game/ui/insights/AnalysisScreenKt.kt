package com.lorvilia.game.ui.insights

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lorvilia.game.data.model.ContentRequestView
import com.lorvilia.game.data.model.InsightsAnalysis
import com.lorvilia.game.data.model.PsychTestKind
import com.lorvilia.game.data.model.WeakTopic
import com.lorvilia.game.ui.components.PrimaryButton
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.theme.correctGreen
import com.lorvilia.game.ui.theme.streakOrange
import com.lorvilia.game.ui.theme.wrongRed
import com.lorvilia.game.ui.theme.xpViolet
import com.lorvilia.game.util.toPersianDigits
import kotlin.math.roundToInt

// AnalysisScreen helpers: text state, link opening, the topic request actions,
// formatting, and the review and summary cards.
// summaryContent(analysis), used by SummaryCard, is declared with the rest of the screen.
@Composable
private fun newTextState(): MutableState<String?> = remember { mutableStateOf<String?>(null) }

private fun MutableState<String?>.clear() { value = null }

private fun selectTest(state: MutableState<String?>, kind: PsychTestKind) {
    // Stores the kind's wire value rather than the enum, so the state holds the same string that
    // is sent.
    state.value = kind.wire
}

private fun openUrl(context: Context, url: String) {
    // Failures such as no app handling the URL or a malformed link are swallowed, so a tap that
    // cannot open anything does nothing.
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}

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
    // A request from the live UI state wins over the one carried on the topic, so a request made
    // this session is seen before the topic list reloads.
    val view = uiState.value.requests.firstOrNull { it.stepId == topic.stepId } ?: topic.request
    if (view != null && view.isReady) {
        // isReady is taken to mean link is set; a ready view without a link throws here.
        onOpenLink(view.link!!)
    } else {
        topicState.value = topic
    }
}

@Composable
private fun topicHint(view: ContentRequestView?, topic: WeakTopic) {
    Text(
        if (view != null) "سیستم در حال آماده‌سازی محتوای مورد نظر شماست؛ ۲۴ ساعت دیگر مراجعه کنید."
        else "برای «${topic.stepTitle}» از کتاب «${topic.courseTitle}» محتوای آموزشی می‌خواهی؟ تیم آموزیار آن را برایت آماده می‌کند.",
        style = MaterialTheme.typography.bodyMedium,
    )
}

@Composable
private fun requestAction(
    view: ContentRequestView?,
    model: AnalysisViewModel,
    topic: WeakTopic,
    topicState: MutableState<WeakTopic?>,
) {
    // With no existing request the button sends one and closes the dialog; otherwise it only
    // acknowledges and closes.
    if (view == null) {
        TextButton(
            onClick = { model.requestContent(topic.stepId); topicState.value = null },
            content = { Row(verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Default.Send, null, Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("ارسال درخواست محتوا") } },
        )
    } else {
        TextButton(onClick = { topicState.value = null }, content = { Text("باشد", color = MaterialTheme.colorScheme.primary) })
    }
}

@Composable
private fun retryAction(topicState: MutableState<WeakTopic?>) {
    TextButton(onClick = { topicState.value = null }, content = { Text("بستن") })
}

/**
 * A fraction in 0..1 becomes a whole percent, e.g. 0.756 shows as 76٪; null shows a dash.
 */
private fun pct(fraction: Double?): String =
    fraction?.let { "${(it * 100).roundToInt().toPersianDigits()}٪" } ?: "—"

private fun seconds(ms: Int?): String =
    ms?.let { "${((it + 500) / 1000).toPersianDigits()} ثانیه" } ?: "—"

/**
 * Bands are inclusive at their lower bound: 0.75 is green, 0.5 is orange, anything below 0.5 is
 * red, and no data uses the neutral violet.
 */
private fun accuracyTint(fraction: Double?): Color = when {
    fraction == null -> xpViolet
    fraction >= 0.75 -> correctGreen
    fraction >= 0.5 -> streakOrange
    else -> wrongRed
}

@Composable
private fun ReviewCard(due: Int, onOpenReview: () -> Unit) {
    SectionCard(title = "مرور هوشمند") {
        Text(
            if (due > 0) "${due.toPersianDigits()} سوال که قبلاً اشتباه جواب داده‌ای، امروز برای مرور آماده است."
            else "فعلاً سوالی برای مرور نداری؛ سوال‌هایی که اشتباه جواب بدهی اینجا برای مرور برمی‌گردند.",
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(10.dp))
        // The due count appears on the button only when there is something to review.
        PrimaryButton(if (due > 0) "شروع مرور (${due.toPersianDigits()})" else "رفتن به مرور", onOpenReview)
    }
}

@Composable
private fun SummaryCard(analysis: InsightsAnalysis) {
    SectionCard(title = "نمای کلی") {
        summaryContent(analysis)
    }
}
