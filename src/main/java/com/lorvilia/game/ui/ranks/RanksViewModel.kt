/*
 * Drives two ranking screens from repository calls, each with its own state flow: the global board
 * (with course list, duel challenges and class invites) and the weekly league cohort. Each action
 * launches a coroutine in viewModelScope, marks progress in state, awaits an ApiResult and folds
 * success or error back with update. Challenges and invites keep per-user pending and done sets
 * and share one challengeNotice. The ensure methods load only when nothing is loaded or loading.
 */
package com.lorvilia.game.ui.ranks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.repository.ContentRepository
import com.lorvilia.game.data.repository.DuelRepository
import com.lorvilia.game.data.repository.LeaderboardRepository
import com.lorvilia.game.data.repository.ProfileRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The leaderboard/league ViewModel: the global board and the weekly league,
 * plus the duel-challenge and class-invite actions reachable from the global
 * board.
 */
class RanksViewModel(
    private val leaderboardRepository: LeaderboardRepository,
    private val duelRepository: DuelRepository,
    private val profileRepository: ProfileRepository,
    private val contentRepository: ContentRepository,
) : ViewModel() {

    private val _globalState = MutableStateFlow(GlobalUiState())
    val globalState: StateFlow<GlobalUiState> = _globalState.asStateFlow()
    private val _leagueState = MutableStateFlow(LeagueUiState())
    val leagueState: StateFlow<LeagueUiState> = _leagueState.asStateFlow()

    fun loadGlobal() {
        viewModelScope.launch {
            // Clearing error lets a retry hide the old message; copy keeps the previous board
            // visible while reloading.
            _globalState.update { it.copy(isLoading = true, error = null) }
            // Asks for the top 50 entries; an error keeps any existing board and only sets error.
            when (val r = leaderboardRepository.global(50)) {
                is ApiResult.Success -> _globalState.update { it.copy(isLoading = false, board = r.data) }
                is ApiResult.Error -> _globalState.update { it.copy(isLoading = false, error = r.message) }
            }
        }
    }

    fun loadCourses() {
        // An empty list counts as not loaded, so a failed or empty fetch is retried on the next
        // call.
        if (_globalState.value.courses.isNotEmpty()) return
        viewModelScope.launch {
            // If the profile call fails or has no gradeId, the coroutine ends without touching
            // state.
            val grade = (profileRepository.getProfile() as? ApiResult.Success)?.data?.gradeId
                ?: return@launch
            // A course-list error is dropped silently, leaving courses empty.
            when (val courses = contentRepository.courses(grade)) {
                is ApiResult.Success -> _globalState.update { it.copy(courses = courses.data) }
                is ApiResult.Error -> Unit
            }
        }
    }

    /**
     * Challenges [opponentId] to a duel, optionally on [courseId].
     * Failures are surfaced as a notice, never a crash.
     */
    fun requestDuel(opponentId: String, courseId: String? = null) {
        // An opponent already in challenging is skipped, so repeated taps send one request per
        // pending opponent.
        if (opponentId in _globalState.value.challenging) return
        viewModelScope.launch {
            _globalState.update {
                it.copy(challenging = it.challenging + opponentId, challengeNotice = null)
            }
            when (val result = duelRepository.challenge(opponentId, courseId)) {
                is ApiResult.Success -> _globalState.update {
                    // On success the id moves from challenging to challenged, letting the UI mark
                    // that opponent, with a fixed confirmation notice.
                    it.copy(
                        challenging = it.challenging - opponentId,
                        challenged = it.challenged + opponentId,
                        challengeNotice = "درخواست نبرد فرستاده شد. نتیجه را در زبانه «نبرد» ببین.",
                    )
                }
                is ApiResult.Error -> _globalState.update {
                    // On failure the id only leaves challenging, so the user can try again, and
                    // the error message becomes the notice.
                    it.copy(
                        challenging = it.challenging - opponentId,
                        challengeNotice = result.message,
                    )
                }
            }
        }
    }

    /**
     * Called by the UI after showing a notice, so the next action starts from no notice.
     */
    fun clearChallengeNotice() =
        _globalState.update { it.copy(challengeNotice = null) }

    /** Invites [userId] to join the student's class. */
    fun inviteToClass(userId: String) {
        // Mirrors requestDuel with inviting and invited; the shared notice field means an invite
        // result replaces any duel notice.
        if (userId in _globalState.value.inviting) return
        viewModelScope.launch {
            _globalState.update { it.copy(inviting = it.inviting + userId, challengeNotice = null) }
            when (val result = profileRepository.inviteToClass(userId)) {
                is ApiResult.Success -> _globalState.update {
                    // alreadySent only picks between two fixed notices; either way the user is
                    // added to invited.
                    it.copy(
                        inviting = it.inviting - userId,
                        invited = it.invited + userId,
                        challengeNotice = if (result.data.alreadySent)
                            "قبلاً دعوتش کرده‌ای؛ منتظر جوابش باش."
                        else
                            "دعوت به کلاس فرستاده شد. اگر بپذیرد عضو کلاست می‌شود.",
                    )
                }
                is ApiResult.Error -> _globalState.update {
                    it.copy(
                        inviting = it.inviting - userId,
                        challengeNotice = result.message,
                    )
                }
            }
        }
    }

    /**
     * Loads only when idle with no board: after an error board is still null, so the next call
     * retries; after success it does nothing.
     */
    fun ensureGlobal() = _globalState.value.let { if (!it.isLoading && it.board == null) loadGlobal() }

    fun loadLeague() {
        viewModelScope.launch {
            _leagueState.update { it.copy(isLoading = true, error = null) }
            // Same pattern as loadGlobal, with no size argument and cohort in place of board.
            when (val r = leaderboardRepository.league()) {
                is ApiResult.Success -> _leagueState.update { it.copy(isLoading = false, cohort = r.data) }
                is ApiResult.Error -> _leagueState.update { it.copy(isLoading = false, error = r.message) }
            }
        }
    }

    fun ensureLeague() = _leagueState.value.let { if (!it.isLoading && it.cohort == null) loadLeague() }

    companion object {
        val Factory = viewModelFactory {
            initializer {
                // The application from the creation extras must be MyApp; its serviceLocator
                // supplies the four repositories in constructor order.
                val app = get(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY) as MyApp
                RanksViewModel(
                    app.serviceLocator.leaderboardRepository,
                    app.serviceLocator.duelRepository,
                    app.serviceLocator.profileRepository,
                    app.serviceLocator.contentRepository,
                )
            }
        }
    }
}
