/*
 * Drives the Learn tab's screen from repository calls, keeping everything in one immutable
 * LearnUiState exposed as a StateFlow. Each public action launches a coroutine in viewModelScope
 * that marks loading, submitting or usingBooster, then awaits an ApiResult from the content,
 * progression, practice, profile or boosters repository. The result is copied into the state with
 * update. Sessions started from a step, a whole course or mixed practice all fill the same play
 * fields, which doSubmit, useBooster and advanceOrFinish read and reset. Answer and booster
 * actions return early while another such request is marked as pending.
 */
package com.lorvilia.game.ui.learn

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorvilia.game.MyApp
import com.lorvilia.game.audio.GameAudio
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.model.BoosterType
import com.lorvilia.game.data.repository.BoostersRepository
import com.lorvilia.game.data.repository.ContentRepository
import com.lorvilia.game.data.repository.PracticeRepository
import com.lorvilia.game.data.repository.ProfileRepository
import com.lorvilia.game.data.repository.ProgressionRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The Learn tab as a single nested state machine with no navigation:
 *  COURSES -> (open course) MAP -> (start node) PLAY -> (finish) RESULT -> (continue) MAP -> COURSES
 *
 * Answer UX: a tap auto-submits immediately and the backend verdict is applied when it returns,
 * so the server stays authoritative.
 */
class LearnViewModel(
    private val contentRepository: ContentRepository,
    private val progressionRepository: ProgressionRepository,
    private val practiceRepository: PracticeRepository,
    private val profileRepository: ProfileRepository,
    private val boostersRepository: BoostersRepository,
) : ViewModel() {
    /**
     * The single source of truth for the screen. Every change goes through update, so each
     * coroutine applies its copy to the latest value rather than to a snapshot taken before its
     * network call.
     */
    private val _state = MutableStateFlow(LearnUiState())
    val state: StateFlow<LearnUiState> = _state.asStateFlow()

    /**
     * The profile is read first because courses are fetched for its grade. A profile error stops
     * the load. A null gradeId ends with profileLoaded = true, so the UI can tell "no grade set"
     * apart from "not loaded yet".
     */
    fun loadCourses() {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            val profileResult = profileRepository.getProfile()
            if (profileResult is ApiResult.Error) {
                _state.update { it.copy(loading = false, error = profileResult.message) }
                return@launch
            }
            // Anything other than Error is treated as Success here, so the cast assumes ApiResult
            // has just those two cases.
            val gradeId = (profileResult as ApiResult.Success).data.gradeId
            if (gradeId == null) {
                _state.update { it.copy(loading = false, profileLoaded = true, gradeId = null) }
                return@launch
            }
            // A failed grades call is not reported. The title falls back to null and the order to
            // 0, and loading continues.
            val grade = (contentRepository.grades() as? ApiResult.Success)?.data?.firstOrNull { it.id == gradeId }
            val gradeTitle = grade?.title
            val gradeOrder = grade?.order ?: 0
            val subjectsResult = contentRepository.subjects()
            if (subjectsResult is ApiResult.Error) {
                _state.update { it.copy(loading = false, error = subjectsResult.message, profileLoaded = true, gradeId = gradeId) }
                return@launch
            }

            val subjects = (subjectsResult as ApiResult.Success).data
            // On a courses error, the grade info and subjects are still stored next to the
            // message, and courses keeps its previous value. After either branch, the progress gap
            // is fetched, and it is stored only when that call succeeds.
            when (val coursesResult = contentRepository.courses(gradeId)) {
                is ApiResult.Success -> _state.update {
                    it.copy(
                        loading = false,
                        profileLoaded = true,
                        gradeId = gradeId,
                        gradeTitle = gradeTitle,
                        gradeOrder = gradeOrder,
                        subjects = subjects,
                        courses = coursesResult.data,
                    )
                }
                is ApiResult.Error -> _state.update {
                    it.copy(
                        loading = false,
                        error = coursesResult.message,
                        profileLoaded = true,
                        gradeId = gradeId,
                        gradeTitle = gradeTitle,
                        gradeOrder = gradeOrder,
                        subjects = subjects,
                    )
                }
            }

            (progressionRepository.progressGap() as? ApiResult.Success)?.let { gap ->
                _state.update { it.copy(progressGap = gap.data) }
            }
        }
    }

    /**
     * selectedCourseId is set before enrolling, so reloadMap and back know the course even if
     * enrollment fails. The map is fetched only after enroll succeeds.
     */
    fun openCourse(courseId: String) {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null, selectedCourseId = courseId) }
            when (val e = progressionRepository.enroll(courseId)) {
                is ApiResult.Success -> fetchMap(courseId)
                is ApiResult.Error -> _state.update { it.copy(loading = false, error = e.message) }
            }
        }
    }

    /**
     * Both outcomes switch to MAP mode. A failed fetch therefore still shows the map screen, with
     * the error and the previously loaded steps.
     */
    private suspend fun fetchMap(courseId: String) {
        when (val m = progressionRepository.map(courseId)) {
            is ApiResult.Success -> {
                _state.update { it.copy(loading = false, steps = m.data, mode = LearnMode.MAP, error = null) }
            }
            is ApiResult.Error -> {
                _state.update { it.copy(loading = false, error = m.message, mode = LearnMode.MAP) }
            }
        }
    }

    /**
     * With no selected course, for example after mixed practice, there is no map to reload. It
     * falls back to COURSES synchronously without launching anything.
     */
    fun reloadMap() {
        val courseId = _state.value.selectedCourseId
        if (courseId == null) { _state.update { it.copy(mode = LearnMode.COURSES) }; return }
        viewModelScope.launch {
            _state.update {
                // The play session is cleared before fetching, so no stale session can be answered
                // or finished while the map loads.
                it.copy(mode = LearnMode.MAP, loading = true, error = null, sessionId = null,
                    questions = emptyList(), index = 0, lastAnswer = null, answered = false,
                    selected = null, finishResult = null)
            }
            fetchMap(courseId)
        }
    }

    fun startStep(stepId: String) {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            when (val s = practiceRepository.start(stepId)) {
                is ApiResult.Success -> {
                    // Clamps the server's resume position into the question range. With 5
                    // questions and resumeIndex 7 this gives 4. With an empty list,
                    // coerceAtLeast(0) turns the upper bound -1 into 0, since coerceIn rejects a
                    // max below its min.
                    val resume = s.data.resumeIndex.coerceIn(0, (s.data.questions.size - 1).coerceAtLeast(0))
                    // Every per-question and booster field is reset. questionStartMs is stamped
                    // here because doSubmit measures answer time from it.
                    _state.update {
                        it.copy(loading = false, currentStepId = stepId, sessionId = s.data.sessionId,
                            questions = s.data.questions, index = resume, answered = false, lastAnswer = null,
                            selected = null, submitting = false, secondChanceDenied = false,
                            eliminatedOptions = null, extraTimeLimitSec = null,
                            questionStartMs = System.currentTimeMillis(), mode = LearnMode.PLAY)
                    }
                    // Booster counts load in their own coroutine, so play begins without waiting
                    // for them.
                    loadBoosterInventory()
                }
                is ApiResult.Error -> _state.update { it.copy(loading = false, error = s.message) }
            }
        }
    }

    /**
     * Resets the same fields as startStep, but always starts at index 0. currentStepId is cleared
     * because the session is not tied to a map step.
     */
    fun startCourseQuiz(courseId: String) {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            when (val s = practiceRepository.startCourse(courseId)) {
                is ApiResult.Success -> {
                    _state.update {
                        it.copy(loading = false, currentStepId = null, sessionId = s.data.sessionId,
                            questions = s.data.questions, index = 0, answered = false, lastAnswer = null,
                            selected = null, submitting = false, secondChanceDenied = false,
                            eliminatedOptions = null, extraTimeLimitSec = null,
                            questionStartMs = System.currentTimeMillis(), mode = LearnMode.PLAY)
                    }
                    loadBoosterInventory()
                }
                is ApiResult.Error -> _state.update { it.copy(loading = false, error = s.message) }
            }
        }
    }

    /** Starts a mixed practice session. */
    fun startMixedPractice() {
        // selectedCourseId is also cleared. As a result, back from PLAY and the RESULT screen's
        // reloadMap both lead to COURSES instead of a course map.
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            when (val s = practiceRepository.startMixed()) {
                is ApiResult.Success -> {
                    _state.update {
                        it.copy(loading = false, currentStepId = null, selectedCourseId = null, sessionId = s.data.sessionId,
                            questions = s.data.questions, index = 0, answered = false, lastAnswer = null,
                            selected = null, submitting = false, secondChanceDenied = false,
                            eliminatedOptions = null, extraTimeLimitSec = null,
                            questionStartMs = System.currentTimeMillis(), mode = LearnMode.PLAY)
                    }
                    loadBoosterInventory()
                }
                is ApiResult.Error -> _state.update { it.copy(loading = false, error = s.message) }
            }
        }
    }

    /** Selects an answer and immediately submits it. */
    fun selectOption(letter: String) {
        val s = _state.value
        // Taps are ignored after an answer, during a submit, or while a booster request is
        // pending. selected is written before submitting so the tapped option shows at once.
        if (s.answered || s.submitting || s.usingBooster != null) return
        _state.update { it.copy(selected = letter) }
        doSubmit(letter)
    }

    /** Submits the current selection. */
    fun submit() {
        // Re-sends the stored selection, and does nothing until an option has been chosen.
        val letter = _state.value.selected ?: return
        doSubmit(letter)
    }

    private fun doSubmit(chosen: String) {
        val s = _state.value
        // The guards are repeated because submit reaches this point without selectOption's checks.
        // A missing session, or an index outside the question list, also returns silently.
        if (s.answered || s.submitting || s.usingBooster != null) return
        val sessionId = s.sessionId ?: return
        val q = s.questions.getOrNull(s.index) ?: return
        // Milliseconds since the question was shown, truncated to Int. A negative value, as from a
        // clock change, becomes 0. For example, a start of 1000 and a now of 4500 give 3500.
        val timeSpentMs = (System.currentTimeMillis() - s.questionStartMs).toInt().coerceAtLeast(0)
        viewModelScope.launch {
            // On an error, submitting is cleared and answered stays false, so the same option can
            // be sent again.
            _state.update { it.copy(submitting = true, error = null, selected = chosen) }
            when (val r = practiceRepository.answer(sessionId, q.id, chosen, clientTimeMs = timeSpentMs)) {
                is ApiResult.Success -> {
                    // The sound follows the server's verdict in isCorrect; no local check of the
                    // option is made.
                    if (r.data.isCorrect) GameAudio.playCorrect() else GameAudio.playWrong()
                    _state.update { it.copy(submitting = false, lastAnswer = r.data, answered = true, selected = chosen) }
                }
                is ApiResult.Error -> _state.update { it.copy(submitting = false, error = r.message) }
            }
        }
    }

    /**
     * The last answer's nextIndex decides the path. Before any answer, lastAnswer is null, so next
     * goes straight to finishing the session.
     */
    fun next() {
        if (_state.value.usingBooster != null) return
        advanceOrFinish(_state.value.lastAnswer?.nextIndex)
    }

    /**
     * A non-null index is used exactly as the server gave it, not incremented locally, with fresh
     * per-question fields and timer. A null index calls finish, which shows RESULT on success and
     * stays in PLAY on error.
     */
    private fun advanceOrFinish(nextIndex: Int?) {
        if (nextIndex != null) {
            _state.update {
                it.copy(index = nextIndex, answered = false, lastAnswer = null, selected = null, error = null,
                    eliminatedOptions = null, extraTimeLimitSec = null,
                    questionStartMs = System.currentTimeMillis())
            }
        } else {
            // Without a session there is nothing to finish, so it returns quietly.
            val sessionId = _state.value.sessionId ?: return
            viewModelScope.launch {
                _state.update { it.copy(loading = true, error = null) }
                when (val f = practiceRepository.finish(sessionId)) {
                    is ApiResult.Success -> _state.update { it.copy(loading = false, finishResult = f.data, mode = LearnMode.RESULT) }
                    is ApiResult.Error -> _state.update { it.copy(loading = false, error = f.message) }
                }
            }
        }
    }

    /** Activates a booster on the current question of the running session. */
    fun useBooster(type: String) {
        // The request targets the question on screen at call time. While usingBooster is set,
        // answers, next and further boosters are blocked.
        val s = _state.value
        val sessionId = s.sessionId ?: return
        val q = s.questions.getOrNull(s.index) ?: return
        if (s.usingBooster != null) return
        viewModelScope.launch {
            _state.update { it.copy(usingBooster = type, error = null) }
            // If the call fails, a second-chance attempt also sets secondChanceDenied, which is
            // never cleared by the error path.
            when (val r = practiceRepository.useBooster(sessionId, q.id, type)) {
                is ApiResult.Success -> {
                    val data = r.data
                    val currentQuestion = _state.value.questions.getOrNull(_state.value.index)
                    // The user may have moved on while the request was out. Eliminated options and
                    // extra time apply only if the response's questionId matches the current
                    // question. A null field in the response keeps the current value.
                    val responseForCurrentQuestion = data.questionId == currentQuestion?.id
                    _state.update { cur ->
                        cur.copy(
                            usingBooster = null,
                            eliminatedOptions = if (responseForCurrentQuestion) data.eliminatedOptions ?: cur.eliminatedOptions else cur.eliminatedOptions,
                            extraTimeLimitSec = if (responseForCurrentQuestion) data.timeLimitSec ?: cur.extraTimeLimitSec else cur.extraTimeLimitSec,
                        )
                    }
                    // retryAllowed true reopens the question as unanswered and restarts its timer.
                    // false sets secondChanceDenied and a fixed error message. null changes
                    // neither.
                    if (data.retryAllowed == true) _state.update { it.copy(answered = false, selected = null, lastAnswer = null, secondChanceDenied = false, questionStartMs = System.currentTimeMillis()) }
                    else if (data.retryAllowed == false) _state.update { it.copy(secondChanceDenied = true, error = "فرصت دوباره برای این سوال امکان‌پذیر نیست.") }
                    // A skip response advances with the server's nextIndex, and finishes the
                    // session when that index is null.
                    if (data.skipped == true) advanceOrFinish(data.nextIndex)
                    // Counts are refetched after each successful use, so the consumed booster is
                    // reflected.
                    loadBoosterInventory()
                }
                is ApiResult.Error -> _state.update { it.copy(usingBooster = null, error = r.message, secondChanceDenied = it.secondChanceDenied || type == BoosterType.SECOND_CHANCE.wire) }
            }
        }
    }

    /**
     * Buys one second chance, then uses it. usingBooster is set during the purchase to block other
     * actions. It is cleared before calling useBooster because that method returns early while
     * usingBooster is non-null.
     */
    fun buyAndUseSecondChance() {
        if (_state.value.usingBooster != null) return
        viewModelScope.launch {
            _state.update { it.copy(usingBooster = BoosterType.SECOND_CHANCE.wire, error = null) }
            when (val r = boostersRepository.buy(BoosterType.SECOND_CHANCE.wire, 1)) {
                is ApiResult.Success -> {
                    _state.update { it.copy(usingBooster = null) }
                    useBooster(BoosterType.SECOND_CHANCE.wire)
                }
                is ApiResult.Error -> _state.update { it.copy(usingBooster = null, error = r.message) }
            }
        }
    }

    /**
     * The inventory and catalog calls run one after the other. Each field is replaced only when
     * its own call succeeds, so a failure keeps the earlier list.
     */
    fun loadBoosterInventory() {
        viewModelScope.launch {
            val inventory = boostersRepository.inventory()
            val catalog = boostersRepository.catalog()
            _state.update { it.copy(
                boosterInventory = (inventory as? ApiResult.Success)?.data ?: it.boosterInventory,
                boosterCatalog = (catalog as? ApiResult.Success)?.data ?: it.boosterCatalog,
            ) }
        }
    }

    /**
     * Drops session and result data. selectedCourseId, courses and steps are kept.
     */
    fun goToCourses() {
        _state.update {
            it.copy(mode = LearnMode.COURSES, error = null, sessionId = null, questions = emptyList(), index = 0,
                answered = false, lastAnswer = null, selected = null, finishResult = null)
        }
    }

    /**
     * From PLAY, back returns to the map only when a course is selected. The session is discarded
     * locally, and finish is never called. From RESULT, back goes through reloadMap, so the map is
     * refetched.
     */
    fun back() = when (_state.value.mode) {
        LearnMode.MAP -> _state.update { it.copy(mode = LearnMode.COURSES, error = null) }
        LearnMode.PLAY -> _state.update {
            it.copy(mode = if (it.selectedCourseId == null) LearnMode.COURSES else LearnMode.MAP,
                error = null, answered = false, lastAnswer = null, selected = null, sessionId = null, questions = emptyList(), index = 0)
        }
        LearnMode.RESULT -> reloadMap()
        LearnMode.COURSES -> Unit
    }

    companion object {
        /**
         * Builds the ViewModel from the application's serviceLocator. The cast requires the
         * Application instance to be MyApp.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val sl = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp).serviceLocator
                LearnViewModel(sl.contentRepository, sl.progressionRepository, sl.practiceRepository, sl.profileRepository, sl.boostersRepository)
            }
        }
    }
}
