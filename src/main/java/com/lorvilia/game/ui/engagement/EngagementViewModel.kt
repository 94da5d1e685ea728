/*
 * Holds the engagement screen's state (streak, missions, achievements and streak-freeze count) in
 * one StateFlow, and each result is merged in with copy. load() starts the streak and mission
 * fetches as separate coroutines, and the freeze count is fetched after the streak call returns.
 * Streak, mission and claim failures share the single error field, while achievements keep their
 * own. Claimed rewards leave through a channel as one-time events rather than as state.
 */
package com.lorvilia.game.ui.engagement

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.model.BoosterType
import com.lorvilia.game.data.model.RewardBundle
import com.lorvilia.game.data.repository.BoostersRepository
import com.lorvilia.game.data.repository.EngagementRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class EngagementViewModel(
    private val engagementRepository: EngagementRepository,
    private val boostersRepository: BoostersRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(EngagementUiState())
    val state: StateFlow<EngagementUiState> = _state.asStateFlow()

    /**
     * The buffered channel lets send return without waiting for a collector, and receiveAsFlow
     * hands each reward to one collector once, so a reward is not replayed after a configuration
     * change the way StateFlow would replay it.
     */
    private val _claimRewardEvents = Channel<RewardBundle>(Channel.BUFFERED)
    val claimRewardEvents: Flow<RewardBundle> = _claimRewardEvents.receiveAsFlow()

    fun load() {
        loadStreak()
        loadMissions()
    }

    private fun loadFreezeCount() {
        viewModelScope.launch {
            when (val result = boostersRepository.inventory()) {
                is ApiResult.Success -> {
                    // Takes the first inventory entry whose type equals the wire value of
                    // STREAK_FREEZE; if no entry matches, the count is 0.
                    val count = result.data.firstOrNull { it.type == BoosterType.STREAK_FREEZE.wire }?.quantity ?: 0
                    _state.update { it.copy(freezeCount = count) }
                }
                is ApiResult.Error -> {
                    // Non-fatal — freeze count just won't show.
                }
            }
        }
    }

    private fun loadStreak() {
        viewModelScope.launch {
            when (val result = engagementRepository.streak()) {
                is ApiResult.Success -> _state.update { it.copy(streak = result.data, streakLoaded = true) }
                is ApiResult.Error -> _state.update { it.copy(error = result.message) }
            }
            // This runs after either branch, so a failed streak fetch still tries the freeze
            // count, in its own coroutine.
            loadFreezeCount()
        }
    }

    fun loadMissions() {
        viewModelScope.launch {
            when (val result = engagementRepository.missions()) {
                is ApiResult.Success -> _state.update { it.copy(missions = result.data, missionsLoaded = true) }
                is ApiResult.Error -> _state.update { it.copy(error = result.message) }
            }
        }
    }

    private fun loadAchievements() {
        viewModelScope.launch {
            when (val result = engagementRepository.achievements()) {
                is ApiResult.Success -> _state.update {
                    it.copy(achievements = result.data, achievementsLoaded = true, achievementsError = null)
                }
                is ApiResult.Error -> _state.update {
                    // Loaded is set even on failure, so the UI can stop loading and show
                    // achievementsError alongside a retry.
                    it.copy(achievementsLoaded = true, achievementsError = result.message)
                }
            }
        }
    }

    /**
     * loadAchievements is reached only through this call, so achievements are not part of load().
     */
    fun retryAchievements() {
        loadAchievements()
    }

    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    fun claim(missionId: String) {
        viewModelScope.launch {
            // Marks which mission is in flight and clears any old error before the request.
            _state.update { it.copy(claimingMissionId = missionId, error = null) }
            when (val result = engagementRepository.claim(missionId)) {
                is ApiResult.Success -> {
                    _state.update { it.copy(claimingMissionId = null) }
                    // The reward is sent before the missions are refetched, so the reward event
                    // comes before the updated claimed state.
                    _claimRewardEvents.send(result.data)
                    // Reload missions to reflect the new claimed state
                    loadMissions()
                }
                is ApiResult.Error -> _state.update { it.copy(claimingMissionId = null, error = result.message) }
            }
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Throws ClassCastException if the Application is not MyApp.
                val app = this[APPLICATION_KEY] as MyApp
                EngagementViewModel(
                    app.serviceLocator.engagementRepository,
                    app.serviceLocator.boostersRepository,
                )
            }
        }
    }
}
