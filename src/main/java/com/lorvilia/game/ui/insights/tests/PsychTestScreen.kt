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

/** 답한 뒤 다음 문항으로 넘어가기 전의 대기 시간. */
private const val ADVANCE_DELAY_MS = 220L

/** 한 검사를 인트로 → 문항 → 결과 순으로 진행하고, 결과를 onSave 로 저장한다. */
@Composable
fun PsychTestScreen(
    kind: PsychTestKind,
    view: PsychTestResultView?,
    onSave: suspend (PsychTestResultBody) -> Boolean,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val questionCount = remember(kind) { questionCount(kind) }

    // 진행 상태는 rememberSaveable 로 구성 변경·프로세스 재생성에도 보존한다.
    var phase by rememberSaveable(kind) { mutableStateOf(Phase.INTRO) }
    var introDone by rememberSaveable(kind) { mutableStateOf(false) }
    // The array length is fixed at questionCount for this kind, and the kind key resets it
    // whenever kind changes.
    var answers by rememberSaveable(kind) { mutableStateOf(IntArray(questionCount)) }
    var index by rememberSaveable(kind) { mutableStateOf(0) }
    // 문항을 시작한 시각 — 결과로 넘어갈 때 걸린 초를 계산한다.
    var startedAt by rememberSaveable(kind) { mutableStateOf(0L) }
    var seconds by rememberSaveable(kind) { mutableStateOf(0) }
    var savedOk by rememberSaveable(kind) { mutableStateOf(false) }
    // 저장 재시도 때마다 바뀌어 LaunchedEffect 를 다시 돌린다.
    var retryKey by rememberSaveable(kind) { mutableStateOf<Int?>(null) }
    // This is plain remember, so it resets after recreation. The effect then reruns and sets it
    // again while savedOk is still false.
    var saving by remember { mutableStateOf(false) }
    var saveFailed by remember { mutableStateOf(false) }
    // 답하고 ADVANCE_DELAY_MS 동안 답변을 잠근다.
    var advancing by remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()
    // 최신 콜백을 참조해 LaunchedEffect 가 콜백 변경으로 재시작되지 않게 한다.
    val currentOnSave by rememberUpdatedState(onSave)
    val currentOnBack by rememberUpdatedState(onBack)

    // 이번에 막 끝낸 결과(view=null)엔 '저장됨 화면'이 없다 — 결과로 직행.
    val showSaved = phase == Phase.INTRO && view != null && !introDone

    // The system back button must match BackBar and the question back button branch for branch.
    // showSaved is checked first so that the saved screen exits rather than changing the phase.
    BackHandler {
        when {
            showSaved -> currentOnBack()
            phase == Phase.QUESTIONS && index > 0 -> index -= 1
            phase == Phase.QUESTIONS -> phase = Phase.INTRO
            // On the intro of a test that already has a saved view, back returns to the saved
            // screen instead of leaving.
            phase == Phase.INTRO && view != null -> introDone = false
            else -> currentOnBack()
        }
    }

    // 결과 단계에 들어오면 저장한다. retryKey 가 바뀌면 다시 시도한다.
    LaunchedEffect(kind, phase, retryKey) {
        // savedOk is saveable, so a relaunch after recreation or a retry never saves the same
        // result twice. It only runs again when the last attempt failed.
        if (phase != Phase.RESULT || savedOk) return@LaunchedEffect
        saving = true
        saveFailed = false
        // Cancellation is rethrown so that leaving the result phase or the composition stops the
        // save instead of recording it as failed. Any other exception counts as a failed save.
        val ok = try { currentOnSave(buildResultBody(kind, answers, seconds)) } catch (e: CancellationException) { throw e } catch (e: Exception) { false }
        saving = false
        savedOk = ok
        saveFailed = !ok
    }

    Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BackBar(kind.title, {
            when {
                showSaved -> currentOnBack()
                phase == Phase.QUESTIONS && index > 0 -> index -= 1
                phase == Phase.QUESTIONS -> phase = Phase.INTRO
                phase == Phase.INTRO && view != null -> introDone = false
                else -> currentOnBack()
            }
        })

        if (showSaved && view != null) {
            SavedResult(kind, view, onStart = {
                introDone = true
                phase = Phase.INTRO
            }, onBack = onBack)
        } else when (phase) {
            Phase.INTRO -> Intro(kind, questionCount) {
                // Each start replaces the answers with a fresh array of questionCount entries,
                // discarding the previous run.
                answers = IntArray(questionCount)
                index = 0
                startedAt = System.currentTimeMillis()
                // savedOk carries over from the previous run, so it is cleared here so that a
                // retake is saved as a new result.
                savedOk = false
                saveFailed = false
                phase = Phase.QUESTIONS
            }

            Phase.QUESTIONS -> {
                // answers has questionCount entries and index stays within 0 until questionCount −
                // 1, because it only advances while below questionCount − 1.
                val given = answers[index]
                val advanceEnabled = !advancing
                Questions(
                    kind = kind,
                    index = index,
                    total = questionCount,
                    choice = given,
                    enabled = advanceEnabled,
                    // 고른 선택지를 그 문항에 새기고, 잠깐 보인 뒤 다음으로 넘어간다. 마지막 문항이면 결과로 간다.
                    onChoose = { given0 ->
                        if (!advancing && phase == Phase.QUESTIONS) {
                            // A new array is assigned rather than written in place, because
                            // mutating the existing IntArray would not change the state value and
                            // no recomposition would follow.
                            answers = answers.copyOf().also { it[index] = given0 }
                            advancing = true
                            // Index and phase are read when the delay ends, not when the choice
                            // was made. If the screen leaves composition, the scope is cancelled
                            // and no advance happens.
                            scope.launch {
                                delay(ADVANCE_DELAY_MS)
                                advancing = false
                                if (index < questionCount - 1) {
                                    index += 1
                                } else {
                                    // The result is whole seconds, truncated. For example, 61,900
                                    // ms gives 61. startedAt is saveable, so time before a process
                                    // recreation is still counted.
                                    seconds = ((System.currentTimeMillis() - startedAt) / 1000L).toInt()
                                    savedOk = false
                                    saveFailed = false
                                    phase = Phase.RESULT
                                }
                            }
                        }
                    },
                    onBack = {
                        when {
                            showSaved -> currentOnBack()
                            phase == Phase.QUESTIONS && index > 0 -> index -= 1
                            phase == Phase.QUESTIONS -> phase = Phase.INTRO
                            phase == Phase.INTRO && view != null -> introDone = false
                            else -> currentOnBack()
                        }
                    },
                    onNext = {
                        if (index < questionCount - 1) {
                            index += 1
                        } else {
                            // This is the same finish step as the delayed advance, so skipping
                            // forward past the last question also records the time and triggers
                            // the save.
                            seconds = ((System.currentTimeMillis() - startedAt) / 1000L).toInt()
                            savedOk = false
                            saveFailed = false
                            phase = Phase.RESULT
                        }
                    },
                )
            }

            Phase.RESULT -> {
                val result = answers
                val durationMs = seconds
                FreshResult(
                    kind = kind,
                    result = result,
                    durationMs = durationMs,
                    saving = saving,
                    saved = savedOk,
                    saveFailed = saveFailed,
                    onAgain = {
                        introDone = true
                        phase = Phase.INTRO
                    },
                    onRetry = { retryKey = (retryKey ?: 0) + 1 },
                    onBack = onBack,
                )
            }
        }
    }
}
