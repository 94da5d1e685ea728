/*
 * Drives a spaced-repetition review from one ReviewViewModel state flow. The screen can show a
 * summary of due cards or a quiz that shows one question at a time. ReviewScreen collects the
 * state and picks OverviewContent or PlayContent by mode. Those composables only read the state
 * and send user actions (loadCount, startReview, select, submit, next, backToOverview) back to the
 * view model. Once an answer arrives, AnswerReveal shows the result, the right option, the
 * explanation and the scheduling data. The report dialog flag and the scratchpad sheet flag are
 * held with remember in the composable, outside the view model.
 */
package com.lorvilia.game.ui.review

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.lorvilia.game.data.model.ClientQuestion
import com.lorvilia.game.data.model.ReviewAnswerResult
import com.lorvilia.game.ui.components.DifficultyRatingRow
import com.lorvilia.game.ui.components.ArtIcon
import com.lorvilia.game.ui.components.GameTopBar
import com.lorvilia.game.ui.components.LoadingBox
import com.lorvilia.game.ui.components.ErrorBox
import com.lorvilia.game.ui.components.GradientBanner
import com.lorvilia.game.ui.components.PrimaryButton
import com.lorvilia.game.ui.components.StatTile
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.components.Pill
import com.lorvilia.game.ui.components.ProgressBar
import com.lorvilia.game.ui.components.QuizOptionGrid
import com.lorvilia.game.ui.components.RemoteImage
import com.lorvilia.game.ui.components.PlayerMadeBadge
import com.lorvilia.game.ui.components.OptionState
import com.lorvilia.game.ui.components.QuizOptionCell
import com.lorvilia.game.ui.components.ReportQuestionDialog
import com.lorvilia.game.ui.components.ScratchpadButton
import com.lorvilia.game.ui.components.ScratchpadSheet
import com.lorvilia.game.ui.components.rememberScratchpadState
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.theme.coinGold
import com.lorvilia.game.ui.theme.correctGreen
import com.lorvilia.game.ui.theme.victoryGradient
import com.lorvilia.game.ui.theme.wrongRed
import com.lorvilia.game.ui.theme.xpViolet
import com.lorvilia.game.util.OPTION_LETTERS
import com.lorvilia.game.util.optionLabel
import com.lorvilia.game.util.formatJalaliDate
import com.lorvilia.game.util.toPersianDigits

/** "Smart Review" — a quiz over the due cards. Owns its own Scaffold. */
@Composable
fun ReviewScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // viewModel() ties the instance to the nearest ViewModelStoreOwner, so every recomposition
    // gets the same view model and the same state flow rather than a fresh one.
    val vm: ReviewViewModel = viewModel(factory = ReviewViewModel.Factory)
    val s by vm.state.collectAsState()

    // Keyed on Unit, so the count loads once each time the screen enters composition, not on every
    // recomposition driven by state changes.
    LaunchedEffect(Unit) { vm.loadCount() }

    Scaffold(
        modifier = modifier,
        topBar = { GameTopBar("مرور هوشمند", onBack = onBack) },
        containerColor = Color.Transparent,
    ) { inner ->
        Column(Modifier.fillMaxSize().padding(inner)) {
            // Only OVERVIEW and PLAY are handled; the rest of the screen's look depends entirely
            // on which mode the view model reports.
            when (s.mode) {
                ReviewMode.OVERVIEW -> OverviewContent(s, vm)
                ReviewMode.PLAY -> PlayContent(s, vm)
            }
        }
    }
}

@Composable
private fun OverviewContent(s: ReviewUiState, vm: ReviewViewModel) {
    // Branch order matters: while loading, any leftover error is hidden, and the normal content
    // shows only when neither loading nor error applies.
    when {
        s.isLoading -> LoadingBox()
        // Retry reruns the same loadCount call the screen starts with.
        s.error != null -> ErrorBox(s.error!!, onRetry = { vm.loadCount() })
        else -> Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Hero banner with the number of due cards.
            GradientBanner {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ArtIcon(GameArt.calendarClock, size = 128.dp)
                    Column(
                        Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        ArtIcon(GameArt.brainGear, size = 48.dp)
                        Spacer(Modifier.height(10.dp))
                        Text(
                            s.due.toPersianDigits(),
                            color = Color.White,
                            fontWeight = FontWeight.ExtraBold,
                            style = MaterialTheme.typography.displayMedium,
                        )
                        Text(
                            "کارت آماده مرور امروز",
                            color = Color.White.copy(alpha = 0.9f),
                            style = MaterialTheme.typography.titleMedium,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }

            // Both tiles take weight(1f), so they split the row width equally whatever their text
            // lengths.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                StatTile(
                    value = s.due.toPersianDigits(),
                    label = "کارت آماده مرور",
                    accent = correctGreen,
                    modifier = Modifier.weight(1f),
                    art = GameArt.boltGreen,
                )
                StatTile(
                    value = s.total.toPersianDigits(),
                    label = "کل کارت‌ها",
                    accent = xpViolet,
                    modifier = Modifier.weight(1f),
                    art = GameArt.cardStack,
                )
            }

            // The button is disabled whenever due is not positive, so startReview cannot be
            // triggered with nothing to review; isStarting is passed through as the loading flag.
            PrimaryButton(
                "شروع مرور",
                onClick = { vm.startReview() },
                enabled = s.due > 0,
                loading = s.isStarting,
                art = GameArt.targetNeon,
            )
            // The empty-state hint appears only for exactly zero due cards.
            if (s.due == 0) {
                Text(
                    "کارتی برای مرور وجود ندارد.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

@Composable
private fun PlayContent(s: ReviewUiState, vm: ReviewViewModel) {
    val q: ClientQuestion? = s.currentQuestion
    // Both a finished review and a missing current question fall into this completion view. The
    // early return stops the rest of PlayContent from composing, so the code below can treat q as
    // non-null.
    if (s.finished || q == null) {
        // Finished (or, defensively, nothing to show) — congratulations + back.
        Column(
            Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            GradientBanner(gradient = victoryGradient) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        "آفرین! مرور تمام شد",
                        color = Color.White,
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    Text(
                        "همهٔ کارت‌های آماده مرور را پاسخ دادی.",
                        color = Color.White.copy(alpha = 0.9f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            PrimaryButton("بازگشت", onClick = { vm.backToOverview() })
        }
        return
    }

    // A question is on screen.
    var showReport by remember(q.id) { mutableStateOf(false) }
    val answer = s.answer
    // Everything below keys off this flag: option locking, the choice between the Submit and Next
    // buttons, and whether the rating row appears.
    val answered = answer != null

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Progress: card N of M.
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // currentIndex is zero-based, hence the +1; index 2 in a list of 5 reads as card 3 of
            // 5.
            Text(
                text = "کارت ${(s.currentIndex + 1).toPersianDigits()} از ${s.questions.size.toPersianDigits()}",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Pill(text = "${(s.currentIndex + 1).toPersianDigits()}/${s.questions.size.toPersianDigits()}", color = xpViolet)
        }
        // Converting size to Float avoids integer division. With 4 questions, index 0 gives 0.25
        // and the last index gives 1.0.
        ProgressBar(progress = (s.currentIndex + 1) / s.questions.size.toFloat(), color = xpViolet)

        // Question card: the text, then the image.
        SectionCard {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    q.text,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                // The image always gets a fixed 180dp slot, clipped to rounded corners, below the
                // question text.
                RemoteImage(
                    imageUrl = q.imageUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth().height(180.dp).clip(RoundedCornerShape(16.dp)),
                )
            }
        }

        // Options — letter chips, green correct / red selected-wrong after answering.
        QuizOptionGrid(
            options = OPTION_LETTERS.mapNotNull { letter ->
                q.options[letter]?.let { text ->
                    val opState = when {
                        // Branch order decides overlaps. If the selected letter is also the
                        // correct one, it shows CORRECT, not WRONG. If B is selected and C is
                        // correct, B shows WRONG, C shows CORRECT and the rest stay NEUTRAL.
                        // Before answering, only the selected letter is marked. Letters missing
                        // from q.options are dropped by mapNotNull, so a three-option question
                        // renders three cells in OPTION_LETTERS order.
                        answered && answer!!.correct == letter -> OptionState.CORRECT
                        answered && letter == s.selected -> OptionState.WRONG
                        !answered && letter == s.selected -> OptionState.SELECTED
                        else -> OptionState.NEUTRAL
                    }
                    // Cells are disabled once answered, so select cannot change the choice after
                    // submission.
                    QuizOptionCell(
                        letter = optionLabel(letter),
                        text = text,
                        state = opState,
                        enabled = !answered,
                        onClick = { vm.select(letter) },
                    )
                }
            },
        )

        // Errors in play mode show inline under the options instead of replacing the screen as in
        // the overview.
        s.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }

        // Submit (before answering) or reveal panel + Next (after).
        if (!answered) {
            // Submit needs a selection first; isSubmitting is passed through as the loading flag.
            PrimaryButton(
                text = "ثبت",
                onClick = { vm.submit() },
                enabled = s.selected != null,
                loading = s.isSubmitting,
            )
        } else {
            // answer!! holds because this branch runs only when answered is true.
            AnswerReveal(q, answer!!)
            PrimaryButton(text = "کارت بعدی", onClick = { vm.next() })
        }

        // Difficulty rating (only meaningful after answering).
        if (answered) {
            // The rating row is keyed by question id and appears only after the answer comes back.
            DifficultyRatingRow(questionId = q.id, modifier = Modifier.fillMaxWidth())
        }

        // Scratchpad + report actions.
        val pad = rememberScratchpadState()
        // Unlike showReport, this flag is not keyed on the question id, so an open scratchpad
        // stays open when moving to the next card.
        var padOpen by remember { mutableStateOf(false) }
        ScratchpadButton(onClick = { padOpen = true })
        if (padOpen) ScratchpadSheet(pad, onDismiss = { padOpen = false })

        TextButton(
            onClick = { showReport = true },
            content = { Text("گزارش این سؤال", maxLines = 1) },
        )
    }
    // showReport is remembered with q.id as key, so moving to another question resets it to false
    // and closes the dialog. The dialog is placed outside the scrolling Column.
    if (showReport) {
        ReportQuestionDialog(questionId = q.id, onDismiss = { showReport = false }, questionCode = q.code)
    }
}

/** Green/red tinted panel revealing correctness, the right answer, explanation, and the next due date. */
@Composable
private fun AnswerReveal(q: ClientQuestion, a: ReviewAnswerResult) {
    // One tone, chosen by correctness, colours both the verdict pill and the stage pill.
    val tone = if (a.isCorrect) correctGreen else wrongRed
    val sectionTitle = if (a.isCorrect) "پاسخ درست بود" else "پاسخ نادرست بود"
    SectionCard(title = sectionTitle) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Pill(text = if (a.isCorrect) "درست" else "نادرست", color = tone)
                // The energy pill shows only for a positive coin amount; zero earns no pill.
                if (a.coinsEarned > 0) {
                    Pill(text = "+${a.coinsEarned.toPersianDigits()} انرژی", color = coinGold)
                }
            }
            // When the result names a correct letter, its label is joined to the option text if
            // the question has that option. For letter B with text "X" this shows B's label, then
            // " — X". Without matching text, only the label shows.
            a.correct?.let { letter ->
                val ans = optionLabel(letter) + (q.options[letter]?.let { " — $it" } ?: "")
                Text(
                    text = "پاسخ صحیح: گزینه $ans",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = correctGreen,
                )
            }
            // Null and blank explanations are both skipped, so no empty text line is drawn.
            a.explanation?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodyMedium)
            }
            if (a.byPlayer) {
                PlayerMadeBadge()
            }
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The next review date is formatted as a Jalali date and omitted when null or
                // blank. The stage pill below it always shows.
                a.nextDue?.takeIf { it.isNotBlank() }?.let { next ->
                    Pill(text = "مرور بعدی: ${next.formatJalaliDate()}", color = xpViolet)
                }
                Pill(text = "مرحله: ${a.stage.toPersianDigits()}", color = tone)
            }
        }
    }
}
