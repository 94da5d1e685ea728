package com.lorvilia.game.ui.insights.tests

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorvilia.game.data.model.PsychTestResultView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.ranges.coerceAtLeast

internal fun phaseState(): MutableState<Phase> = mutableStateOf(Phase.INTRO)

internal fun introFlagState(): MutableState<Boolean> = mutableStateOf(false)

/**
 * One slot per question, each -1 until answered.
 */
internal fun answersState(total: Int): MutableState<IntArray> = mutableStateOf(IntArray(total) { -1 })

internal fun indexState(): MutableState<Int> = mutableStateOf(0)

internal fun startedAtState(): MutableState<Long> = mutableStateOf(0L)

internal fun secondsState(): MutableState<Int> = mutableStateOf(0)

internal fun savedOkState(): MutableState<Boolean> = mutableStateOf(false)

internal fun counterState(): MutableState<Int> = mutableStateOf(0)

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

private fun start(
    total: Int,
    answers: MutableState<IntArray>, index: MutableState<Int>, startedAt: MutableState<Long>,
    savedOk: MutableState<Boolean>, saveFailed: MutableState<Boolean>, phase: MutableState<Phase>
) {
    // Every slot starts at -1, meaning unanswered, so answers from an earlier attempt never carry
    // over.
    setAnswers(answers, IntArray(total) { -1 })
    setIndex(index, 0)
    // The timer starts only here, so time spent on the intro is not counted.
    setStartedAt(startedAt, System.currentTimeMillis())
    setSavedOk(savedOk, false); setSaveFailed(saveFailed, false)
    setPhase(phase, Phase.QUESTIONS)
}

private fun retake(introFlag: MutableState<Boolean>, phase: MutableState<Phase>) {
    // The flag marks the intro as a retake, which lets back return from it without exiting.
    setIntroFlag(introFlag, true)
    setPhase(phase, Phase.INTRO)
}

private fun finish(
    startedAt: MutableState<Long>, seconds: MutableState<Int>,
    savedOk: MutableState<Boolean>, saveFailed: MutableState<Boolean>,
    phase: MutableState<Phase>
) {
    // Elapsed time is floored to whole seconds, e.g. 95 400 ms gives 95; a negative difference, as
    // after a clock change, is clamped to 0.
    setSeconds(seconds,
        ((System.currentTimeMillis() - getStartedAt(startedAt)) / 1000L).toInt().coerceAtLeast(0))
    // Save flags are reset on every finish, so a result screen never shows the outcome of an
    // earlier save.
    setSavedOk(savedOk, false); setSaveFailed(saveFailed, false)
    setPhase(phase, Phase.RESULT)
}

private fun next(
    total: Int, index: MutableState<Int>, startedAt: MutableState<Long>,
    seconds: MutableState<Int>, savedOk: MutableState<Boolean>,
    saveFailed: MutableState<Boolean>, phase: MutableState<Phase>
) {
    // On the last question (index total - 1) this finishes instead of incrementing, so the index
    // never reaches total.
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
    // Taps are ignored while an advance is pending or outside the question phase, so double taps
    // cannot record a second answer or skip a question.
    if (getAdvancing(advancing) || getPhase(phase) != Phase.QUESTIONS) return
    // The array is copied rather than written in place, so the state gets a new reference and
    // Compose sees the change; writing into the old array would not trigger recomposition.
    setAnswers(answers, getAnswers(answers).copyOf().also { it[getIndex(index)] = answer })
    setAdvancing(advancing, true)
    // The index is captured before the delay so the coroutine can tell whether the user moved to
    // another question meanwhile.
    val at = getIndex(index)
    // Advance after a short delay, unless the phase or question changed in the meantime.
    scope.launch {
        delay(220)
        // The flag is cleared whether or not the advance happens, so picking works again after a
        // cancelled advance.
        setAdvancing(advancing, false)
        // If back was pressed or the phase changed during the 220 ms wait, the stale advance is
        // dropped instead of moving from the wrong question.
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
    // Branch order matters: a forced exit wins, then stepping back a question, then leaving the
    // questions for the intro.
    when {
        forceExit -> getOnExit(onExit)()
        getPhase(phase) == Phase.QUESTIONS && getIndex(index) > 0 ->
            setIndex(index, getIndex(index) - 1)
        getPhase(phase) == Phase.QUESTIONS -> setPhase(phase, Phase.INTRO)
        // On the intro after a retake with an existing result, back clears the retake flag instead
        // of exiting.
        getPhase(phase) == Phase.INTRO && getIntroFlag(introFlag) && view != null ->
            setIntroFlag(introFlag, false)
        else -> getOnExit(onExit)()
    }
}

/**
 * The back button, the back gesture and the on-screen back share one path, so they always behave
 * the same.
 */
internal fun onBackPressed(
    forceExit: Boolean,
    view: PsychTestResultView?, onExit: State<() -> Unit>,
    phase: MutableState<Phase>, index: MutableState<Int>, introFlag: MutableState<Boolean>
) = back(forceExit, view, onExit, phase, index, introFlag)

internal fun onBackGesture(
    forceExit: Boolean,
    view: PsychTestResultView?, onExit: State<() -> Unit>,
    phase: MutableState<Phase>, index: MutableState<Int>, introFlag: MutableState<Boolean>
) = back(forceExit, view, onExit, phase, index, introFlag)

internal fun onRetakeClick(introFlag: MutableState<Boolean>, phase: MutableState<Phase>) = retake(introFlag, phase)

internal fun onStartClick(
    total: Int,
    answers: MutableState<IntArray>, index: MutableState<Int>, startedAt: MutableState<Long>,
    savedOk: MutableState<Boolean>, saveFailed: MutableState<Boolean>, phase: MutableState<Phase>
) = start(total, answers, index, startedAt, savedOk, saveFailed, phase)

internal fun onPickClick(
    scope: kotlinx.coroutines.CoroutineScope,
    advancing: MutableState<Boolean>, phase: MutableState<Phase>,
    answers: MutableState<IntArray>, index: MutableState<Int>, total: Int,
    startedAt: MutableState<Long>, seconds: MutableState<Int>,
    savedOk: MutableState<Boolean>, saveFailed: MutableState<Boolean>,
    answer: Int
) = pick(scope, advancing, phase, answers, index, total, startedAt, seconds, savedOk, saveFailed, answer)

internal fun onBackClick(
    forceExit: Boolean,
    view: PsychTestResultView?, onExit: State<() -> Unit>,
    phase: MutableState<Phase>, index: MutableState<Int>, introFlag: MutableState<Boolean>
) = back(forceExit, view, onExit, phase, index, introFlag)

internal fun onNextClick(
    total: Int,
    index: MutableState<Int>, startedAt: MutableState<Long>, seconds: MutableState<Int>,
    savedOk: MutableState<Boolean>, saveFailed: MutableState<Boolean>,
    phase: MutableState<Phase>
) = next(total, index, startedAt, seconds, savedOk, saveFailed, phase)

internal fun onIncrementClick(counter: MutableState<Int>) = setCounter(counter, getCounter(counter) + 1)

internal fun onRetakeResult(introFlag: MutableState<Boolean>, phase: MutableState<Phase>) = retake(introFlag, phase)

@Composable
private fun ScrollPage(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Padding is applied after verticalScroll, so it scrolls with the content.
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) { content() }
}
