package com.lorvilia.game.ui.classbattle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.model.ClassBattle
import com.lorvilia.game.data.repository.ClassBattleRepository
import com.lorvilia.game.data.repository.ContentRepository
import com.lorvilia.game.data.repository.ProfileRepository
import com.lorvilia.game.util.isoToMillis
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ClassBattleViewModel(
    private val repo: ClassBattleRepository,
    private val contentRepository: ContentRepository,
    private val profileRepository: ProfileRepository,
) : ViewModel() {

    /** The id of the battle opened on the battle screen. */
    private var selected: String? = null

    private val _state = MutableStateFlow(ClassBattleUiState())
    val state: StateFlow<ClassBattleUiState> = _state.asStateFlow()

    /**
     * On return to the list, updates only the running battle and the history, not the battle opened
     * before.
     */
    fun loadCurrent() {
        viewModelScope.launch {
            when (val resp = repo.current()) {
                is ApiResult.Success -> _state.update {
                    // Only current and history change here; the displayed battle and loading flag
                    // stay as they are.
                    withSkew(it.copy(current = resp.data.battle, history = resp.data.history), resp.data.battle)
                }
                is ApiResult.Error -> Unit   // a failure is ignored
            }
        }
    }

    /** Opens the latest state of the given battle, whether or not a battle is running. */
    fun open(id: String) {
        selected = id
        load(id)
    }

    /** Reloads the selected, running or shown battle, in that order; else opens the running one. */
    fun showScreen() {
        // Order matters: an explicit open() wins, then the running battle, then whatever is
        // displayed. selected is consumed once so a later return does not reopen a stale id.
        val id = selected
            ?: _state.value.current?.id
            ?: _state.value.battle?.id
        selected = null
        if (id != null) load(id) else openCurrent()
    }

    /** Takes the old battle off the screen at once, only when switching to another battle. */
    private fun load(id: String) {
        // Clearing only on a different id keeps the same battle on screen during its own reload
        // instead of flashing empty.
        if (_state.value.battle?.id != id) _state.update { it.copy(battle = null) }
        refresh(id, showLoading = true)
    }

    fun openCurrent() {
        // The displayed battle is dropped before the request, so a failure shows the error with no
        // old battle behind it.
        _state.update { it.copy(loading = true, battle = null, error = null) }
        viewModelScope.launch {
            when (val resp = repo.current()) {
                is ApiResult.Success -> _state.update {
                    withSkew(
                        it.copy(
                            loading = false,
                            current = resp.data.battle,
                            battle = resp.data.battle,
                            history = resp.data.history,
                        ),
                        resp.data.battle,
                    )
                }
                is ApiResult.Error -> _state.update { it.copy(loading = false, error = resp.message) }
            }
        }
    }

    /**
     * Fetches the battle with the given id again; without an id, the shown battle.
     * A failed fetch goes to error.
     */
    fun refresh(id: String? = _state.value.battle?.id, showLoading: Boolean = false) {
        // With no id given and no battle displayed, nothing is fetched.
        if (id == null) return
        if (showLoading) _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val resp = repo.get(id)) {
                is ApiResult.Success -> applyBattle(resp.data)
                is ApiResult.Error -> _state.update { it.copy(loading = false, error = resp.message) }
            }
        }
    }

    /**
     * The courses listed in the sheet where the opposing class is picked.
     * Fetched for the profile's grade.
     */
    fun loadCourses() {
        // Courses are fetched once per ViewModel; an empty result or a failure leaves the list
        // empty, so the next call retries.
        if (_state.value.courses.isNotEmpty()) return
        viewModelScope.launch {
            val profile = (profileRepository.getProfile() as? ApiResult.Success)?.data
                ?: return@launch
            // Without a grade id there is no grade to query, so nothing is loaded.
            val gradeId = profile.gradeId ?: return@launch
            when (val resp = contentRepository.courses(gradeId)) {
                is ApiResult.Success -> _state.update { it.copy(courses = resp.data) }
                is ApiResult.Error -> Unit
            }
        }
    }

    /** Challenges the chosen class on the chosen course; success calls onCreated with the new id. */
    fun create(opponentClassId: String, courseId: String?, onCreated: (String) -> Unit) {
        // create shares the acting flag with act, so a create and an action never run at the same
        // time.
        if (_state.value.acting) return
        _state.update { it.copy(acting = true, error = null) }
        viewModelScope.launch {
            when (val resp = repo.create(opponentClassId, courseId)) {
                is ApiResult.Success -> {
                    // applyBattle runs before onCreated, so the new battle is already in state
                    // when the caller navigates with its id.
                    applyBattle(resp.data)
                    _state.update { it.copy(acting = false) }
                    onCreated(resp.data.id)
                }
                is ApiResult.Error -> _state.update { it.copy(acting = false, error = resp.message) }
            }
        }
    }

    fun join() = act { repo.join(it) }
    fun leave() = act { repo.leave(it) }
    fun cancel() = act { repo.cancel(it) }

    fun clearError() = _state.update { it.copy(error = null) }

    private fun act(call: suspend (String) -> ApiResult<ClassBattle>) {
        val id = _state.value.battle?.id ?: return
        // acting guards against double taps; a second join, leave or cancel while one is in flight
        // is dropped.
        if (_state.value.acting) return
        _state.update { it.copy(acting = true, error = null) }
        viewModelScope.launch {
            when (val resp = call(id)) {
                is ApiResult.Success -> {
                    applyBattle(resp.data)
                    _state.update { it.copy(acting = false) }
                }
                is ApiResult.Error -> {
                    _state.update { it.copy(acting = false, error = resp.message) }
                    // On failure too, catch up with the server's latest state
                    refresh(id)
                }
            }
        }
    }

    private fun applyBattle(b: ClassBattle) {
        _state.update { prev ->
            val viewingOther = prev.current != null && prev.current.id != b.id
            // A running battle becomes the current one; a finished one that was current is dropped
            val current = when {
                // A battle still gathering or active becomes the current one. Otherwise the
                // previous current is kept only when it is a different battle; if the finished
                // battle was itself current, current is cleared.
                b.status == "GATHERING" || b.status == "ACTIVE" -> b
                viewingOther -> prev.current
                else -> null
            }
            withSkew(prev.copy(loading = false, battle = b, current = current), b)
        }
    }

    private fun withSkew(state: ClassBattleUiState, b: ClassBattle?): ClassBattleUiState {
        // Skew is server time minus device time, for example server 10:00:05 against device
        // 10:00:00 gives +5000 ms. With no parsable serverNow the previous skew is kept unchanged.
        val serverMs = isoToMillis(b?.serverNow) ?: return state
        return state.copy(clockSkewMs = serverMs - System.currentTimeMillis())
    }

    companion object {
        val Factory = viewModelFactory {
            initializer {
                // Assumes the Application is MyApp; any other Application type throws
                // ClassCastException here.
                val app = this[APPLICATION_KEY] as MyApp
                ClassBattleViewModel(
                    app.serviceLocator.classBattleRepository,
                    app.serviceLocator.contentRepository,
                    app.serviceLocator.profileRepository,
                )
            }
        }
    }
}
