/*
 * Drives a psychology test screen in Compose through three phases: an intro, one question per
 * page, and a result. When a previously saved result is passed in, that result is shown first. The
 * top composable keeps the run's state in remembered holders and hands them to plain top-level
 * functions (start, pick, next, finish, back, retake) that move the phase; the on*-named functions
 * only forward to those. Entering the result phase starts an effect that saves the run through
 * onSave, with a counter driving retries. Answers are kept as one option value per question, -1
 * until picked, and turned into a result body both for display and for saving.
 */
package com.lorvilia.game.ui.insights.tests

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.lorvilia.game.data.model.PsychTestKind
import com.lorvilia.game.data.model.PsychTestResultBody
import com.lorvilia.game.data.model.PsychTestResultView
import com.lorvilia.game.ui.components.BackBar
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import com.lorvilia.game.ui.components.Pill
import com.lorvilia.game.ui.components.PrimaryButton
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.util.toPersianDigits
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.key
import androidx.compose.ui.draw.clip
import com.lorvilia.game.ui.components.ProgressBar
import com.lorvilia.game.ui.theme.starGold
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.graphics.drawscope.withTransform
import com.lorvilia.game.ui.components.OptionState
import com.lorvilia.game.ui.components.QuizOption
import kotlin.math.min
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import com.lorvilia.game.util.formatJalaliDate
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import com.lorvilia.game.ui.theme.correctGreen
import com.lorvilia.game.ui.theme.wrongRed

/**
 * Which page the screen shows. The saved-result view is not a phase of its own; showSaved layers
 * it over INTRO.
 */
private enum class Phase { INTRO, QUESTIONS, RESULT }

/** The pause after an answer before the next item comes. */
private const val ADVANCE_DELAY_MS = 220L

/** Runs one test as intro → items → result, and saves the result through onSave. */
@Composable
fun PsychTestScreen(
    kind: PsychTestKind,
    view: PsychTestResultView?,
    onSave: suspend (PsychTestResultBody) -> Boolean,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on kind so that switching tests recomputes the count. Every saveable holder below uses
    // the same key, so a new kind starts a fresh run from INTRO.
    val questionCount = remember(kind) { questionCount(kind) }

    // The state sits in holders so the shared transitions below move it. Answers start at -1,
    // "unanswered", so Next stays off until a choice is made and no question counts as option 0.
    val phase = rememberSaveable(kind) { phaseState() }
    // Set by retake and cleared by back. While it is true the saved result stays hidden, so the
    // intro for a new run shows instead.
    val introDone = rememberSaveable(kind) { introFlagState() }
    val answers = rememberSaveable(kind) { answersState(questionCount) }
    val index = rememberSaveable(kind) { indexState() }
    // A wall-clock start time that survives recreation, so the elapsed seconds computed in finish
    // cover the whole run.
    val startedAt = rememberSaveable(kind) { startedAtState() }
    val seconds = rememberSaveable(kind) { secondsState() }
    // Survives recreation, so a finished run whose save already succeeded is not sent again when
    // the effect restarts. The three flags below use plain remember and start over at false.
    val savedOk = rememberSaveable(kind) { savedOkState() }
    // Only ever incremented, by the retry button; its value matters only as a key of the save
    // effect.
    val retryKey = rememberSaveable(kind) { counterState() }
    val saving = remember { mutableStateOf(false) }
    val saveFailed = remember { mutableStateOf(false) }
    val advancing = remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()
    // Read through rememberUpdatedState so the effect calls the newest onSave without restarting
    // when the caller passes a new lambda. onExit stays a State so back() reads the current onBack
    // at the moment it runs.
    val currentOnSave by rememberUpdatedState(onSave)
    val onExit = rememberUpdatedState(onBack)

    // A saved result is shown first, until the player chooses to take the test again.
    val showSaved = phase.value == Phase.INTRO && view != null && !introDone.value

    // The system back gesture and the top bar share back(), with showSaved as forceExit, so back
    // from the saved view always leaves the screen.
    BackHandler { onBackGesture(showSaved, view, onExit, phase, index, introDone) }

    // Saves once per finished run; a retry bumps retryKey and runs it again, never after success.
    LaunchedEffect(kind, phase.value, retryKey.value) {
        // The effect also restarts when the phase leaves RESULT, and exits here. finish() clears
        // savedOk, so each new run that reaches RESULT saves again, while a run already saved is
        // not sent twice.
        if (phase.value != Phase.RESULT || savedOk.value) return@LaunchedEffect
        saving.value = true
        saveFailed.value = false
        // Cancellation is rethrown so that leaving RESULT or the screen ends the effect instead of
        // being recorded as a failed save. Any other exception counts the same as onSave returning
        // false.
        val ok = try {
            currentOnSave(buildResultBody(kind, answers.value, seconds.value))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
        // saveFailed is always the negation of the outcome, so SaveStatus shows either the retry
        // row or the saved tick, never both.
        saving.value = false
        savedOk.value = ok
        saveFailed.value = !ok
    }

    Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BackBar(kind.title, { onBackPressed(showSaved, view, onExit, phase, index, introDone) })

        // view is checked again so it smart-casts to non-null; showSaved already implies it.
        if (showSaved && view != null) {
            SavedResult(kind, view, onRetake = { onRetakeClick(introDone, phase) }, onBack = onBack)
        } else when (phase.value) {
            Phase.INTRO -> Intro(kind, questionCount) {
                onStartClick(questionCount, answers, index, startedAt, savedOk, saveFailed, phase)
            }
            // picked reads the current answer slot, so going back to an answered question shows
            // its choice and leaves Next enabled.
            Phase.QUESTIONS -> Questions(
                kind = kind,
                index = index.value,
                total = questionCount,
                picked = answers.value[index.value],
                enabled = !advancing.value,
                onPick = { answer ->
                    onPickClick(scope, advancing, phase, answers, index, questionCount, startedAt, seconds, savedOk, saveFailed, answer)
                },
                onPrev = { onBackClick(false, view, onExit, phase, index, introDone) },
                onNext = { onNextClick(questionCount, index, startedAt, seconds, savedOk, saveFailed, phase) },
            )
            // Every back path out of RESULT exits the screen; only Retake starts the test over.
            Phase.RESULT -> FreshResult(
                kind = kind,
                answers = answers.value,
                seconds = seconds.value,
                saving = saving.value,
                saveFailed = saveFailed.value,
                savedOk = savedOk.value,
                onRetry = { onIncrementClick(retryKey) },
                onRetake = { onRetakeResult(introDone, phase) },
                onBack = onBack,
            )
        }
    }
}

/**
 * Factories for the initial holder values. answersState gives one -1 slot per question, for
 * example a total of 3 gives [-1, -1, -1].
 */
private fun phaseState(): MutableState<Phase> = mutableStateOf(Phase.INTRO)

private fun introFlagState(): MutableState<Boolean> = mutableStateOf(false)

private fun answersState(total: Int): MutableState<IntArray> = mutableStateOf(IntArray(total) { -1 })

private fun indexState(): MutableState<Int> = mutableStateOf(0)

private fun startedAtState(): MutableState<Long> = mutableStateOf(0L)

private fun secondsState(): MutableState<Int> = mutableStateOf(0)

private fun savedOkState(): MutableState<Boolean> = mutableStateOf(false)

private fun counterState(): MutableState<Int> = mutableStateOf(0)

/**
 * Getters and setters that only read or write a holder's value. The transition functions use them
 * so each step reads the value current at call time, which matters inside the delayed coroutine in
 * pick.
 */
private fun getPhase(state: MutableState<Phase>): Phase = state.value

private fun getIntroFlag(state: MutableState<Boolean>): Boolean = state.value

private fun setIntroFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getAnswers(state: MutableState<IntArray>): IntArray = state.value

private fun getIndex(state: MutableState<Int>): Int = state.value

private fun setIndex(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun getStartedAt(state: MutableState<Long>): Long = state.value

private fun setStartedAt(state: MutableState<Long>, value: Long) {
    state.value = value
}

private fun getSeconds(state: MutableState<Int>): Int = state.value

private fun setSeconds(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun getSavedOk(state: MutableState<Boolean>): Boolean = state.value

private fun setSavedOk(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getCounter(state: MutableState<Int>): Int = state.value

private fun setCounter(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun getSaving(state: MutableState<Boolean>): Boolean = state.value

private fun setSaving(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getSaveFailed(state: MutableState<Boolean>): Boolean = state.value

private fun setSaveFailed(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getAdvancing(state: MutableState<Boolean>): Boolean = state.value

private fun setAdvancing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Begins a run from the intro's start button: a new all -1 array, index 0 and a new start time for
 * finish(). Both save flags are cleared so the tick or failure line of an earlier run cannot carry
 * over.
 */
private fun start(
    total: Int,
    answers: MutableState<IntArray>, index: MutableState<Int>, startedAt: MutableState<Long>,
    savedOk: MutableState<Boolean>, saveFailed: MutableState<Boolean>, phase: MutableState<Phase>
) {
    setAnswers(answers, IntArray(total) { -1 })
    setIndex(index, 0)
    setStartedAt(startedAt, System.currentTimeMillis())
    setSavedOk(savedOk, false); setSaveFailed(saveFailed, false)
    setPhase(phase, Phase.QUESTIONS)
}

/**
 * Sets the flag before moving to INTRO so showSaved turns false and the intro, not the saved
 * result, appears. Back from that intro clears the flag again when a saved view exists.
 */
private fun retake(introFlag: MutableState<Boolean>, phase: MutableState<Phase>) {
    setIntroFlag(introFlag, true)
    setPhase(phase, Phase.INTRO)
}

private fun finish(
    startedAt: MutableState<Long>, seconds: MutableState<Int>,
    savedOk: MutableState<Boolean>, saveFailed: MutableState<Boolean>,
    phase: MutableState<Phase>
) {
    // Whole seconds since the start, rounded down and floored at zero. Started at 1_000_000 ms and
    // finished at 1_095_500 ms gives 95_500 / 1000 = 95. A clock that moved backwards gives 0
    // instead of a negative value.
    setSeconds(seconds,
        ((System.currentTimeMillis() - getStartedAt(startedAt)) / 1000L).toInt().coerceAtLeast(0))
    // The flags are cleared before the phase switch so the effect keyed on RESULT starts with
    // savedOk false and runs the save.
    setSavedOk(savedOk, false); setSaveFailed(saveFailed, false)
    setPhase(phase, Phase.RESULT)
}

private fun next(
    total: Int, index: MutableState<Int>, startedAt: MutableState<Long>,
    seconds: MutableState<Int>, savedOk: MutableState<Boolean>,
    saveFailed: MutableState<Boolean>, phase: MutableState<Phase>
) {
    // Moves one question forward, or finishes on the last one. With total 10, index 8 becomes 9,
    // and index 9 goes to RESULT. Both the Next button and the delayed advance in pick call this.
    if (getIndex(index) < total - 1) {
        setIndex(index, getIndex(index) + 1)
    } else {
        finish(startedAt, seconds, savedOk, saveFailed, phase)
    }
}

private fun pick(
    scope: kotlinx.coroutines.CoroutineScope,
    advancing: MutableState<Boolean>, phase: MutableState<Phase>,
    answers: MutableState<IntArray>, index: MutableState<Int>, total: Int,
    startedAt: MutableState<Long>, seconds: MutableState<Int>,
    savedOk: MutableState<Boolean>, saveFailed: MutableState<Boolean>,
    answer: Int
) {
    // The tap is ignored outside QUESTIONS and while an advance is pending, so a second tap within
    // the delay cannot overwrite the answer or queue a second step.
    if (getAdvancing(advancing) || getPhase(phase) != Phase.QUESTIONS) return
    // Copies the array instead of writing in place. IntArray equality is by identity, so only a
    // new instance makes the state change visible and recomposes the selected option. It also
    // gives FreshResult's remember a new key.
    setAnswers(answers, getAnswers(answers).copyOf().also { it[getIndex(index)] = answer })
    setAdvancing(advancing, true)
    // The index at the moment of the pick. If Prev moves the page during the delay, the check
    // below sees a different index and skips the advance.
    val at = getIndex(index)
    // Advance after a short delay, unless the phase or question changed in the meantime.
    scope.launch {
        delay(ADVANCE_DELAY_MS)
        // advancing is cleared before the check, so the options and Next unlock even when the
        // advance is skipped.
        setAdvancing(advancing, false)
        if (getPhase(phase) == Phase.QUESTIONS && getIndex(index) == at) {
            next(total, index, startedAt, seconds, savedOk, saveFailed, phase)
        }
    }
}

private fun back(
    forceExit: Boolean,
    view: PsychTestResultView?, onExit: State<() -> Unit>,
    phase: MutableState<Phase>, index: MutableState<Int>, introFlag: MutableState<Boolean>
) {
    // Order matters. forceExit wins first, then stepping back one question, then leaving the first
    // question for the intro (answers stay until start clears them), then returning from a
    // retake's intro to the saved view. Anything else, including RESULT and an intro with no saved
    // view, exits through the current onBack.
    when {
        forceExit -> onRetryOf(onExit)()
        getPhase(phase) == Phase.QUESTIONS && getIndex(index) > 0 ->
            setIndex(index, getIndex(index) - 1)
        getPhase(phase) == Phase.QUESTIONS -> setPhase(phase, Phase.INTRO)
        getPhase(phase) == Phase.INTRO && getIntroFlag(introFlag) && view != null ->
            setIntroFlag(introFlag, false)
        else -> onRetryOf(onExit)()
    }
}

/**
 * These forwarders all pass their arguments on unchanged to back(). Prev uses onBackClick with
 * forceExit false and is only enabled when index is above 0, so there it steps back one question.
 */
private fun onBackPressed(
    forceExit: Boolean,
    view: PsychTestResultView?, onExit: State<() -> Unit>,
    phase: MutableState<Phase>, index: MutableState<Int>, introFlag: MutableState<Boolean>
) = back(forceExit, view, onExit, phase, index, introFlag)

private fun onBackGesture(
    forceExit: Boolean,
    view: PsychTestResultView?, onExit: State<() -> Unit>,
    phase: MutableState<Phase>, index: MutableState<Int>, introFlag: MutableState<Boolean>
) = back(forceExit, view, onExit, phase, index, introFlag)

private fun onRetakeClick(introFlag: MutableState<Boolean>, phase: MutableState<Phase>) = retake(introFlag, phase)

private fun onStartClick(
    total: Int,
    answers: MutableState<IntArray>, index: MutableState<Int>, startedAt: MutableState<Long>,
    savedOk: MutableState<Boolean>, saveFailed: MutableState<Boolean>, phase: MutableState<Phase>
) = start(total, answers, index, startedAt, savedOk, saveFailed, phase)

private fun onPickClick(
    scope: kotlinx.coroutines.CoroutineScope,
    advancing: MutableState<Boolean>, phase: MutableState<Phase>,
    answers: MutableState<IntArray>, index: MutableState<Int>, total: Int,
    startedAt: MutableState<Long>, seconds: MutableState<Int>,
    savedOk: MutableState<Boolean>, saveFailed: MutableState<Boolean>,
    answer: Int
) = pick(scope, advancing, phase, answers, index, total, startedAt, seconds, savedOk, saveFailed, answer)

private fun onBackClick(
    forceExit: Boolean,
    view: PsychTestResultView?, onExit: State<() -> Unit>,
    phase: MutableState<Phase>, index: MutableState<Int>, introFlag: MutableState<Boolean>
) = back(forceExit, view, onExit, phase, index, introFlag)

private fun onNextClick(
    total: Int,
    index: MutableState<Int>, startedAt: MutableState<Long>, seconds: MutableState<Int>,
    savedOk: MutableState<Boolean>, saveFailed: MutableState<Boolean>,
    phase: MutableState<Phase>
) = next(total, index, startedAt, seconds, savedOk, saveFailed, phase)

/**
 * The new value only serves as a changed key for the save effect, restarting it after a failed
 * save.
 */
private fun onIncrementClick(counter: MutableState<Int>) = setCounter(counter, getCounter(counter) + 1)

private fun onRetakeResult(introFlag: MutableState<Boolean>, phase: MutableState<Phase>) = retake(introFlag, phase)

/**
 * Each page scrolls on its own. Questions passes a weight so its button row stays fixed below the
 * scrolling area.
 */
@Composable
private fun ScrollPage(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) { content() }
}

/**
 * Shows the test's badge, title, question count and estimated minutes from kind.info(), followed
 * by its intro text and note. Start calls onStart with no further checks.
 */
@Composable
private fun Intro(kind: PsychTestKind, total: Int, onStart: () -> Unit) {
    val info = kind.info()
    ScrollPage {
        SectionCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                PsychTestBadge(info, 56.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(kind.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Pill(total.toPersianDigits() + " سؤال", info.tint)
                        Pill("حدود ${info.minutes.toPersianDigits()} دقیقه", info.tint)
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            Text(info.intro, style = MaterialTheme.typography.bodyLarge)
        }
        NoteLine(info.note)
        PrimaryButton("شروع", onStart)
    }
}

/**
 * A gold-tinted rounded row with a bulb glyph. The text takes the remaining width through weight,
 * so long notes wrap beside the glyph.
 */
@Composable
fun NoteLine(text: String, modifier: Modifier = Modifier) {
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(starGold.copy(alpha = 0.12f))
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text("💡", style = MaterialTheme.typography.bodyMedium)
        Text(text, Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium)
    }
}

// ── Question pages ───────────────────────────────────────────────────────────

@Composable
private fun Questions(
    kind: PsychTestKind,
    index: Int,
    total: Int,
    picked: Int,
    enabled: Boolean,
    onPick: (Int) -> Unit,
    onPrev: () -> Unit,
    onNext: () -> Unit,
) {
    val info = kind.info()
    // Only changes the Next label; next() decides on its own whether to finish.
    val isLast = index == total - 1
    Column(Modifier.fillMaxSize()) {
        // Keyed by the question index so each question gets a fresh page.
        key(index) {
            ScrollPage(Modifier.weight(1f)) {
                Text(
                    "سؤال ${(index + 1).toPersianDigits()} از ${total.toPersianDigits()}",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge,
                )
                // The fraction of questions reached, counting the current one: index 4 of 10 gives
                // 5 / 10 = 0.5.
                ProgressBar((index + 1f) / total, color = info.tint)
                // Each kind indexes its own item list with the page index. That index runs up to
                // total - 1, so each list needs at least total items.
                when (kind) {
                    PsychTestKind.GARDNER -> GardnerQuestion(gardnerItems[index], picked, enabled, onPick)
                    PsychTestKind.MBTI -> MbtiQuestion(mbtiItems[index], picked, enabled, onPick)
                    PsychTestKind.RAVEN -> RavenQuestion(RavenItems[index], picked, enabled, onPick)
                }
            }
        }
        // Navigation: a previous button, and a next/finish button that's locked
        // until an answer is picked (so skipping is impossible).
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedButton(onClick = onPrev, enabled = index > 0, modifier = Modifier.weight(1f)) {
                Text("قبلی")
            }
            // Also locked while advancing, so Next and the delayed auto-advance cannot both step
            // forward from the same answer.
            OutlinedButton(onClick = onNext, enabled = enabled && picked >= 0, modifier = Modifier.weight(1f)) {
                Text(if (isLast) "پایان ✓" else "بعدی ◀")
            }
        }
    }
}

// Composables that draw the question bodies of the psychology tests:
// the shared button label and the Gardner, MBTI and Raven question layouts.
@Composable
private fun RowScope.questionButtonLabel(isLast: Boolean) {
    Text(if (isLast) "پایان" else "بعدی")
}

/* ------------------------------ headers & questions ----------------------- */

@Composable
private fun GardnerQuestion(item: GardnerItem, picked: Int, enabled: Boolean, onPick: (Int) -> Unit) {
    SectionCard {
        Text("این جمله چقدر درباره‌ی تو درست است؟", color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge)
        Spacer(Modifier.height(10.dp))
        Text(item.text, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium)
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The stored value is the scale position counted from 0, while the shown number counts
        // from 1: picking the third label stores 2.
        gardnerScale.forEachIndexed { i, label ->
            QuizOption(
                index = (i + 1).toPersianDigits(), text = label,
                state = if (picked == i) OptionState.SELECTED else OptionState.NEUTRAL,
                enabled = enabled, onClick = { onPick(i) },
            )
        }
    }
}

@Composable
private fun MbtiQuestion(item: MbtiItem, picked: Int, enabled: Boolean, onPick: (Int) -> Unit) {
    SectionCard {
        Text("کدام تمایل بیشتر به تو نزدیک‌تر است؟",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge)
    }
    // item.first is value 0 and item.second is value 1; firstShownFirst decides which is shown on top
    val pool = if (item.firstShownFirst) listOf(0 to item.first, 1 to item.second)
        else listOf(1 to item.second, 0 to item.first)
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The shown number follows the position in pool, while the stored value stays fixed. With
        // firstShownFirst false, option 1 is item.second and stores 1, and option 2 is item.first
        // and stores 0, so results do not depend on display order.
        pool.forEachIndexed { i, (value, label) ->
            QuizOption(
                index = (i + 1).toPersianDigits(), text = label,
                state = if (picked == value) OptionState.SELECTED else OptionState.NEUTRAL,
                enabled = enabled, onClick = { onPick(value) },
            )
        }
    }
}

@Composable
private fun RavenQuestion(item: RavenItem, picked: Int, enabled: Boolean, onPick: (Int) -> Unit) {
    Text("کدام گزینه جای علامت سؤال را درست پر می‌کند؟",
        color = MaterialTheme.colorScheme.onBackground,
        style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)

    // The matrix and the choices sit in separate cards. Both builders are internal, so other code
    // in the module can use them too.
    SectionCard { RavenQuestionMatrix(item) }

    // "گزینه‌ها" — the answer options.
    SectionCard(title = "گزینه‌ها") { RavenQuestionChoices(item, picked, onPick, enabled) }
}

@Composable
internal fun RavenQuestionMatrix(item: RavenItem) {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Centred at 86% of the card width.
        RavenMatrix(item, Modifier.fillMaxWidth(0.86f))
    }
}

@Composable
internal fun RavenQuestionChoices(
    item: RavenItem,
    selectedChoice: Int,
    onChoice: (Int) -> Unit,
    keyboard: Boolean,
) {
    // The keyboard parameter is passed on as RavenChoices' enabled flag.
    RavenChoices(item, selectedChoice, onChoice, enabled = keyboard)
}

// ── Saved result ─────────────────────────────────────────────────────────────
@Composable
private fun SavedResult(kind: PsychTestKind, view: PsychTestResultView, onRetake: () -> Unit, onBack: () -> Unit) {
    // Shows the stored result: the date pill appears only when takenAt is set, and the test title
    // stands in when the stored summary is blank. Retake leads to the intro of a new run, and the
    // outlined button leaves the screen directly through onBack.
    val meta = kind.info()
    ScrollPage {
        SectionCard {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("نتیجه‌ی قبلی تو", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                if (view.takenAt != null) Pill(formatJalaliDate(view.takenAt), meta.tint)
            }
            Spacer(Modifier.height(8.dp))
            Text(view.summary.ifBlank { kind.title }, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        PsychResultDetails(kind, view.result)
        NoteLine(meta.note)
        PrimaryButton("دوباره بده", onRetake, icon = Icons.Filled.Refresh)
        OutlinedButton(onBack, Modifier.fillMaxWidth()) { Text("برگشت به روانشناسی") }
    }
}

// ── Fresh result ─────────────────────────────────────────────────────────────
@Composable
private fun FreshResult(
    kind: PsychTestKind,
    answers: IntArray,
    seconds: Int,
    saving: Boolean,
    saveFailed: Boolean,
    savedOk: Boolean,
    onRetry: () -> Unit,
    onRetake: () -> Unit,
    onBack: () -> Unit,
) {
    // Rebuilt only when kind, the answers array instance or seconds change. These are the same
    // inputs the save effect passes to onSave.
    val outcome = remember(kind, answers, seconds) { buildResultBody(kind, answers, seconds) }
    ScrollPage {
        SaveStatus(saving, saveFailed, savedOk, onRetry)
        SectionCard { ResultSummary(outcome) }
        PsychResultDetails(kind, outcome.result)
        NoteLine(kind.info().note)
        // Disabled while a save is running.
        PrimaryButton("دوباره بده", onRetake, enabled = !saving, icon = Icons.Filled.Refresh)
        OutlinedButton(onBack, Modifier.fillMaxWidth()) { Text("برگشت به روانشناسی") }
    }
}

// This part of the file holds the summary shown for a finished result, the save
// status line with its retry action, and small helpers that set state or read
// callbacks from state.

@Composable
private fun ResultSummary(body: PsychTestResultBody) {
    Text("نتیجه‌ی تو", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelLarge)
    Spacer(Modifier.height(8.dp))
    val summary = body.summary
    Text(summary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
}

@Composable
private fun SaveStatus(saving: Boolean, failed: Boolean, done: Boolean, onRetry: () -> Unit) {
    // Checked in the order saving, failed, done, so at most one line shows. With all three false
    // nothing is drawn, as before the effect first runs.
    if (saving) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.primary)
            Text("در حال ذخیره‌ی نتیجه…", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onBackground)
        }
    } else if (failed) {
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(wrongRed.copy(alpha = 0.12f)).padding(start = 12.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("ذخیره نشد؛ دوباره تلاش کن", modifier = Modifier.weight(1f), color = wrongRed, style = MaterialTheme.typography.bodyMedium)
            TextButton(onClick = onRetry) { Text("تلاش مجدد") }
        }
    } else if (done) {
        Text("✓ نتیجه ذخیره شد", style = MaterialTheme.typography.bodySmall, color = correctGreen)
    }
}

private inline fun setPhase(state: MutableState<Phase>, phase: Phase) { state.value = phase }

private inline fun setAnswers(state: MutableState<IntArray>, answers: IntArray) { state.value = answers }

private inline fun resultCheckOf(state: State<suspend (PsychTestResultBody) -> Boolean>): suspend (PsychTestResultBody) -> Boolean = state.value

/**
 * Returns the callback the State holds at the moment of the call; back() invokes it to leave the
 * screen with the latest onBack.
 */
private inline fun onRetryOf(state: State<() -> Unit>): () -> Unit = state.value
