package com.lorvilia.game.ui.duel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorvilia.game.MyApp
import com.lorvilia.game.audio.GameAudio
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.model.BoosterType
import com.lorvilia.game.data.model.ClientQuestion
import com.lorvilia.game.data.model.MatchView
import com.lorvilia.game.data.repository.BoostersRepository
import com.lorvilia.game.data.repository.ContentRepository
import com.lorvilia.game.data.repository.DuelRepository
import com.lorvilia.game.data.repository.ProfileRepository
import com.lorvilia.game.data.repository.ProgressionRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Seconds gone on the current question (0 when there is no question or no elapsed time). */
fun MatchView.currentQuestionElapsedSec(): Int =
    round?.questions?.firstOrNull { it.answerable && it.question != null }?.question?.elapsedSec ?: 0

/** The current question (the first answerable one that has a question). */
val DuelUiState.currentQuestion: ClientQuestion?
    get() = matchView?.round?.questions?.firstOrNull { it.answerable && it.question != null }?.question

class DuelViewModel(
  private val duelRepository: DuelRepository,
  private val contentRepository: ContentRepository,
  private val profileRepository: ProfileRepository,
  private val boostersRepository: BoostersRepository,
  private val progressionRepository: ProgressionRepository,
) : ViewModel() {

  private val _state = MutableStateFlow(DuelUiState())
  val state: StateFlow<DuelUiState> = _state.asStateFlow()

  // Match to open the next time the tab is shown.
  private var pendingOpenMatchId: String? = null
  fun queueOpenMatch(id: String) {
    pendingOpenMatchId = id
  }

  fun onTabShown() {
    val id = pendingOpenMatchId
    pendingOpenMatchId = null
    if (id != null) openMatch(id) else loadList()
  }

  fun loadList() {
    // The spinner shows only when there is no list yet; a refresh keeps existing rows visible.
    _state.update { it.copy(mode = DuelMode.LIST, loading = it.matches.isEmpty(), errorMessage = null) }
    viewModelScope.launch {
      when (val all = duelRepository.list()) {
        is ApiResult.Success ->
          _state.update {
            it.copy(
              loading = false,
              // Challenges still waiting for an opponent are left out of the list.
              matches =
                all.data.filterNot { m -> m.isChallenge && m.status == "MATCHING" },
            )
          }
        is ApiResult.Error ->
          _state.update { it.copy(loading = false, errorMessage = all.message) }
      }
    }
    // Requests load in parallel with the list and do not wait for it.
    loadRequests()
  }

  /** Outstanding challenge invites — both directions. */
  fun loadRequests() {
    viewModelScope.launch {
      when (val r = duelRepository.requests()) {
        is ApiResult.Success -> _state.update { it.copy(requests = r.data) }
        is ApiResult.Error -> {} // non-fatal
      }
    }
  }

  /**
   * Accept an incoming challenge and open the new match; a failure is shown
   * as a request notice.
   */
  fun acceptRequest(matchId: String) {
    // actingOnRequest blocks a second tap on the same invite while its call is running.
    if (matchId in _state.value.actingOnRequest) return
    viewModelScope.launch {
      _state.update { it.copy(errorMessage = null, actingOnRequest = it.actingOnRequest + matchId) }
      when (val r = duelRepository.accept(matchId)) {
        is ApiResult.Success -> {
          _state.update { it.copy(actingOnRequest = it.actingOnRequest - matchId) }
          // The id is removed before openMatch so the row is usable again if the open fails.
          openMatch(r.data.matchId)
        }
        is ApiResult.Error ->
          _state.update {
            it.copy(actingOnRequest = it.actingOnRequest - matchId, requestNotice = r.message)
          }
      }
      // The invite rows are reloaded after both success and failure.
      loadRequests() // refresh the invite rows
    }
  }

  fun declineRequest(matchId: String) {
    if (matchId in _state.value.actingOnRequest) return
    viewModelScope.launch {
      _state.update { it.copy(actingOnRequest = it.actingOnRequest + matchId) }
      when (val r = duelRepository.decline(matchId)) {
        is ApiResult.Success -> {
          _state.update { s ->
            val incoming = s.requests.incoming.filterNot { inv -> inv.matchId == matchId }
            val outgoing = s.requests.outgoing.filterNot { inv -> inv.matchId == matchId }
            s.copy(
              requests = s.requests.copy(incoming = incoming, outgoing = outgoing),
              actingOnRequest = s.actingOnRequest - matchId,
            )
          }
        }
        is ApiResult.Error ->
          _state.update {
            it.copy(actingOnRequest = it.actingOnRequest - matchId, requestNotice = r.message)
          }
      }
    }
  }

  fun rematch() {
    val matchId = _state.value.currentMatchId ?: return
    viewModelScope.launch {
      _state.update { it.copy(loading = true, errorMessage = null) }
      when (val r = duelRepository.rematch(matchId)) {
        is ApiResult.Success -> openMatch(r.data.matchId)
        is ApiResult.Error -> _state.update { it.copy(loading = false, errorMessage = r.message) }
      }
    }
  }

  fun clearRequestNotice() {
    _state.update { it.copy(requestNotice = null) }
  }

  fun backToList() {
    _state.update {
      it.copy(
        mode = DuelMode.LIST,
        errorMessage = null,
        matchmaking = false,
        currentMatchId = null,
        matchView = null,
        selectedLetter = null,
        submitting = false,
        lastFeedback = null,
        pendingMatch = null,
        incomingMessage = null,
        seenMessageIds = emptySet(),
      )
    }
    loadList()
  }

  fun openNew() {
    _state.update {
      it.copy(
        mode = DuelMode.NEW,
        errorMessage = null,
        courses = emptyList(),
        matchmaking = false,
        currentMatchId = null,
        matchView = null,
      )
    }
    loadCourses()
    loadDailyLimit()
  }

  fun openClassDuel() {
    _state.update {
      it.copy(
        mode = DuelMode.CLASS_NEW,
        errorMessage = null,
        courses = emptyList(),
        matchmaking = false,
        classDuelInfo = null,
        currentMatchId = null,
        matchView = null,
      )
    }
    loadClassDuelInfo()
  }

  fun loadClassDuelInfo() {
    viewModelScope.launch {
      _state.update { it.copy(loading = true, errorMessage = null) }
      when (val r = duelRepository.classDuelInfo()) {
        is ApiResult.Error -> _state.update { it.copy(loading = false, errorMessage = r.message) }
        is ApiResult.Success -> {
          _state.update { it.copy(loading = false, classDuelInfo = r.data) }
          // Only prefetch courses if eligible
          if (r.data.eligible) {
            when (val profile = profileRepository.getProfile()) {
              is ApiResult.Error -> {}
              is ApiResult.Success -> {
                val gradeId = profile.data.gradeId
                if (gradeId != null) {
                  when (val courses = contentRepository.courses(gradeId)) {
                    is ApiResult.Success -> _state.update { it.copy(courses = courses.data) }
                    else -> {}
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  fun classDuelMatchmake(courseId: String) {
    viewModelScope.launch {
      _state.update { it.copy(loading = true, errorMessage = null) }
      when (val r = duelRepository.classDuelMatchmake(courseId)) {
        is ApiResult.Error -> _state.update { it.copy(loading = false, errorMessage = r.message, matchmaking = false) }
        is ApiResult.Success -> {
          val match = r.data
          if (match.status == "MATCHING") {
            // This mirrors startMatchmake's waiting path; the start time drives the waiting
            // screen.
            _state.update { it.copy(loading = false, matchmaking = true, matchmakeStartMs = System.currentTimeMillis(), currentMatchId = match.matchId) }
            loadOnlineStats()
          } else {
            _state.update { it.copy(loading = false, matchmaking = false, currentMatchId = match.matchId) }
            openMatch(match.matchId)
          }
        }
      }
    }
  }

  fun loadCourses() {
    viewModelScope.launch {
      _state.update { it.copy(loading = true, errorMessage = null) }
      val gradeId =
        when (val profile = profileRepository.getProfile()) {
          is ApiResult.Error -> {
            _state.update { it.copy(loading = false, errorMessage = profile.message) }
            return@launch
          }
          is ApiResult.Success -> profile.data.gradeId
        }
      // A blank grade stops the load because courses are fetched per grade.
      if (gradeId.isNullOrBlank()) {
        _state.update {
          it.copy(loading = false, errorMessage = "ابتدا پایه تحصیلی خود را انتخاب کنید")
        }
        return@launch
      }
      when (val courses = contentRepository.courses(gradeId)) {
        is ApiResult.Error ->
          _state.update { it.copy(loading = false, errorMessage = courses.message) }
        is ApiResult.Success -> {
          _state.update { it.copy(loading = false, courses = courses.data) }
          // The progress gap and waiting counts load only after courses succeed; their failures
          // leave earlier values.
          when (val gap = progressionRepository.progressGap()) {
            is ApiResult.Error -> {}
            is ApiResult.Success -> _state.update { it.copy(progressGap = gap.data) }
          }
          // Non-fatal: the waiting counts are simply left unset if this fails.
          when (val counts = duelRepository.waitingCounts(gradeId, courses.data.map { it.id })) {
            is ApiResult.Error -> {}
            is ApiResult.Success -> _state.update { it.copy(waitingCounts = counts.data) }
          }
        }
      }
    }
  }

  /** Loads the daily duel limit. */
  fun loadDailyLimit() {
    viewModelScope.launch {
      when (val r = duelRepository.dailyLimit()) {
        is ApiResult.Success -> _state.update { it.copy(dailyLimit = r.data) }
        is ApiResult.Error -> {} // non-fatal
      }
    }
  }

  fun setStayQueued(enabled: Boolean) {
    _state.update { it.copy(stayQueued = enabled) }
  }

  /**
   * Leave the waiting screen without cancelling the queued search, and go
   * back to the list.
   */
  fun leaveMatchmakingQueued() {
    _state.update { it.copy(matchmaking = false) }
    backToList()
  }

  fun startMatchmake(courseId: String) {
    viewModelScope.launch {
      _state.update { it.copy(loading = true, errorMessage = null) }
      // stayQueued is read when the request is made; toggling later does not change a search
      // already sent.
      when (val r = duelRepository.matchmake(courseId, _state.value.stayQueued)) {
        is ApiResult.Error ->
          _state.update { it.copy(loading = false, errorMessage = r.message) }
        is ApiResult.Success -> {
          val match = r.data
          if (match.status == "MATCHING") {
            // No partner yet — show the waiting screen.
            val start = System.currentTimeMillis()
            _state.update {
              it.copy(
                loading = false,
                matchmaking = true,
                matchmakeStartMs = start,
                currentMatchId = match.matchId,
              )
            }
            loadOnlineStats()
          } else {
            _state.update { it.copy(loading = false, matchmaking = false, currentMatchId = match.matchId) }
            openMatch(match.matchId)
          }
        }
      }
    }
  }

  /** Fetch online-player stats; failures are ignored. */
  private fun loadOnlineStats() {
    viewModelScope.launch {
      when (val r = duelRepository.onlineStats()) {
        is ApiResult.Success -> _state.update { it.copy(onlineStats = r.data) }
        is ApiResult.Error -> {} // non-fatal
      }
    }
  }

  /** Challenge a specific opponent and show the waiting screen. */
  fun challengeOpponent(courseId: String, opponentId: String) {
    viewModelScope.launch {
      _state.update { it.copy(loading = true, errorMessage = null) }
      when (val r = duelRepository.challenge(opponentId, courseId)) {
        is ApiResult.Error -> _state.update { it.copy(loading = false, errorMessage = r.message) }
        is ApiResult.Success -> {
          // Same waiting state as startMatchmake's "no partner yet" path.
          _state.update {
            // Unlike startMatchmake, no matchmakeStartMs or online stats are set here.
            it.copy(loading = false, matchmaking = true, currentMatchId = r.data.matchId)
          }
        }
      }
    }
  }

  /** Pull the queued match; open the duel straight away if an opponent arrived. */
  fun refreshMatchmake() {
    val matchId = _state.value.currentMatchId ?: return
    viewModelScope.launch {
      when (val r = duelRepository.get(matchId)) {
        is ApiResult.Success -> {
          val match = r.data
          // While still matching only the view changes; any other status enters the match.
          if (match.status == "MATCHING") _state.update { it.copy(matchView = match) }
          else enterMatch(match)
        }
        is ApiResult.Error -> {} // ignored
      }
    }
  }

  fun cancelMatchmake() {
    viewModelScope.launch {
      // The waiting screen is hidden before the cancel call; its result is ignored and the list
      // reloads anyway.
      _state.update { it.copy(matchmaking = false) }
      duelRepository.cancelMatchmake()
      backToList()
    }
  }

  fun openMatch(id: String) {
    viewModelScope.launch {
      _state.update { it.copy(loading = true, errorMessage = null, currentMatchId = id) }
      when (val r = duelRepository.get(id)) {
        is ApiResult.Error -> {
          // Only the latest target may write state — a slow earlier load must not
          // overwrite the match that was opened after it.
          if (_state.value.currentMatchId != id) return@launch
          _state.update { it.copy(loading = false, errorMessage = r.message) }
        }
        is ApiResult.Success -> {
          if (_state.value.currentMatchId != id) return@launch
          enterMatch(r.data)
        }
      }
    }
  }

  // Re-fetch the current match; enter it fully only on our turn, otherwise just
  // refresh the match view.
  fun refreshMatch() {
    val matchId = _state.value.currentMatchId ?: return
    viewModelScope.launch {
      when (val r = duelRepository.get(matchId)) {
        is ApiResult.Success -> {
          // Only the latest target may write state — a slow earlier load must not
          // overwrite the match that was opened after it.
          if (_state.value.currentMatchId != matchId) return@launch
          val match = r.data
          // On the opponent's turn only matchView changes, so timer, selection and feedback are
          // kept.
          if (match.turn?.isMine == true) {
            enterMatch(match)
          } else {
            _state.update { it.copy(matchView = match) }
          }
          // Pick up new opponent messages.
          noteIncomingMessages(match)
        }
        is ApiResult.Error -> {
          // ignored
        }
      }
    }
  }

  // Between turns, keep the opponent's chat live without cutting a question short.
  fun refreshMessages() {
    val matchId = _state.value.currentMatchId ?: return
    viewModelScope.launch {
      when (val r = duelRepository.get(matchId)) {
        is ApiResult.Success -> {
          // Only the latest target may write state — see refreshMatch().
          if (_state.value.currentMatchId != matchId) return@launch
          val fresh = r.data
          _state.update { s ->
            val current = s.matchView
            // Only the messages are replaced, so a poll between turns cannot reset the round or
            // question on screen.
            if (current != null && current.id == fresh.id) {
              // This keeps the rest of the view as loaded; a different match id leaves state
              // alone.
              s.copy(matchView = current.copy(messages = fresh.messages))
            } else s
          }
          noteIncomingMessages(fresh)
        }
        is ApiResult.Error -> {
          // ignored
        }
      }
    }
  }

  // Surface opponent messages we haven't seen yet.
  // With silent=true the match is being (re)loaded as the current view — those
  // messages are marked seen but never pop (this is also how `seenMessageIds`
  // gets its initial snapshot, so nothing replays when a match is opened mid-duel).
  private fun noteIncomingMessages(match: MatchView, silent: Boolean = false) {
    val opponentMessages = match.messages.orEmpty().filterNot { it.mine }
    // With no opponent messages the seen set is left untouched, so it is not reset on an empty
    // chat.
    if (opponentMessages.isEmpty()) return
    // pop is set inside the update lambda and read after it; update may rerun the lambda on
    // contention, but the last run decides.
    var pop = false
    _state.update { s ->
      val fresh = opponentMessages.filterNot { it.id in s.seenMessageIds }
      val seen = s.seenMessageIds + opponentMessages.map { it.id }
      if (fresh.isNotEmpty() && !silent) {
        pop = true
        s.copy(incomingMessage = fresh.last(), seenMessageIds = seen)
      } else {
        s.copy(seenMessageIds = seen)
      }
    }
    if (pop) GameAudio.playMessage()
  }

  fun clearIncomingMessage() {
    _state.update { it.copy(incomingMessage = null) }
  }

  fun selectOption(letter: String) {
    // Input is ignored while feedback is shown, an answer is in flight or a booster is running, so
    // one question gets one submission.
    if (_state.value.lastFeedback != null || _state.value.submitting ||
      _state.value.usingBooster != null) return
    _state.update { it.copy(selectedLetter = letter) }
    // Auto-submit: answering completes the move, so one tap advances to the result.
    val stable = _state.value
    val question = stable.currentQuestion ?: return
    // Elapsed time is measured from questionStartMs, which enterMatch keeps across polls of the
    // same question; the Int cast assumes a span well under about 24 days.
    val elapsedMs = (System.currentTimeMillis() - stable.questionStartMs).toInt()
    submitAnswer(question.id, letter, elapsedMs = elapsedMs)
  }

  fun pickCategory(stepId: String) {
    val matchId = _state.value.currentMatchId ?: return
    viewModelScope.launch {
      _state.update { it.copy(loading = true, errorMessage = null) }
      when (val r = duelRepository.pick(matchId, stepId)) {
        is ApiResult.Error -> {
          // Latest-target guard — see refreshMatch().
          if (_state.value.currentMatchId != matchId) return@launch
          _state.update { it.copy(loading = false, errorMessage = r.message) }
        }
        is ApiResult.Success -> {
          if (_state.value.currentMatchId != matchId) return@launch
          enterMatch(r.data)
        }
      }
    }
  }

  /** Let the server pick the category for our move. */
  fun autoPickCategory() {
    val matchId = _state.value.currentMatchId ?: return
    viewModelScope.launch {
      _state.update { it.copy(loading = true, errorMessage = null) }
      when (val r = duelRepository.pick(matchId)) {
        is ApiResult.Error -> {
          // Latest-target guard — see refreshMatch().
          if (_state.value.currentMatchId != matchId) return@launch
          _state.update { it.copy(loading = false, errorMessage = r.message) }
        }
        is ApiResult.Success -> {
          if (_state.value.currentMatchId != matchId) return@launch
          enterMatch(r.data)
        }
      }
    }
  }

  fun submitAnswer(questionId: String, chosen: String?, elapsedMs: Int, timedOut: Boolean = false) {
    val matchId = _state.value.currentMatchId ?: return
    // The same guards as selectOption are repeated here because timeouts may call submitAnswer
    // directly.
    if (_state.value.submitting || _state.value.lastFeedback != null || _state.value.usingBooster != null) return
    viewModelScope.launch {
      _state.update { it.copy(submitting = true, errorMessage = null) }
      when (val r = duelRepository.answer(matchId, questionId, chosen, elapsedMs, timedOut)) {
        is ApiResult.Error -> {
          // Latest-target guard — see refreshMatch().
          if (_state.value.currentMatchId != matchId) return@launch
          _state.update { it.copy(submitting = false, errorMessage = r.message) }
        }
        is ApiResult.Success -> {
          if (_state.value.currentMatchId != matchId) return@launch
          val fb = r.data.feedback
          // A missing feedback plays the wrong-answer sound.
          if (fb?.isCorrect == true) GameAudio.playCorrect() else GameAudio.playWrong()
          _state.update {
            it.copy(submitting = false, lastFeedback = r.data.feedback, pendingMatch = r.data.match)
          }
        }
      }
    }
  }

  // After the answer feedback: if the returned state is still active and it is
  // our move, reload the match; otherwise show the returned state, or re-fetch
  // the match when there is none.
  fun continueAfterFeedback() {
    val pending = _state.value.pendingMatch
    _state.update { it.copy(selectedLetter = null, lastFeedback = null, pendingMatch = null) }
    // pendingMatch and feedback are cleared first so selectOption and submitAnswer accept input
    // again before the next match state arrives.
    val matchId = _state.value.currentMatchId
    // An active match that is still our turn is reloaded through openMatch rather than entered
    // from the answer response.
    if (pending != null && pending.status == "ACTIVE" &&
        pending.turn?.isMine == true && matchId != null) {
      openMatch(matchId)
    } else if (pending != null) {
      enterMatch(pending)
    } else {
      refreshMatch()
    }
  }

  fun forfeit() {
    val matchId = _state.value.currentMatchId ?: return
    viewModelScope.launch {
      _state.update { it.copy(loading = true, errorMessage = null) }
      when (val r = duelRepository.forfeit(matchId)) {
        is ApiResult.Error -> _state.update { it.copy(loading = false, errorMessage = r.message) }
        is ApiResult.Success -> enterMatch(r.data)
      }
    }
  }

  // ─── Quick-chat messages ──────────────────────────────────────────────────
  fun sendQuickMessage(messageId: String) {
    val matchId = _state.value.currentMatchId ?: return
    // An unknown quick-message id is dropped before any network call.
    val msg = QuickMessages.getMessage(messageId) ?: return
    viewModelScope.launch {
      when (val r = duelRepository.sendMessage(matchId, messageId)) {
        is ApiResult.Error -> _state.update { it.copy(errorMessage = r.message) }
        is ApiResult.Success -> {
          _state.update { it.copy(notice = msg.text) }
          // Refresh so our own message shows right away.
          refreshMessages()
        }
      }
    }
  }

  /** Send free text; the messages refresh to show it. */
  fun sendTextMessage(text: String) {
    val matchId = _state.value.currentMatchId ?: return
    // Text is trimmed; a blank message is never sent.
    val body = text.trim()
    if (body.isEmpty()) return
    viewModelScope.launch {
      when (val r = duelRepository.sendText(matchId, body)) {
        is ApiResult.Error -> _state.update { it.copy(errorMessage = r.message) }
        // Refresh so the message shows immediately as a chat bubble.
        is ApiResult.Success -> refreshMessages()
      }
    }
  }

  /** Unlock a reaction, then take the unlocked set from the returned profile. */
  fun unlockReaction(messageId: String) {
    viewModelScope.launch {
      when (val r = profileRepository.unlockReaction(messageId)) {
        is ApiResult.Error -> _state.update { it.copy(errorMessage = r.message) }
        is ApiResult.Success ->
          _state.update {
            it.copy(notice = "واکنش باز شد", unlockedReactions = r.data.unlockedReactions)
          }
      }
    }
  }

  /** Fill the unlocked-reaction set from the profile. */
  fun loadUnlockedReactions() {
    viewModelScope.launch {
      when (val r = profileRepository.getProfile()) {
        is ApiResult.Success ->
          _state.update { it.copy(unlockedReactions = r.data.unlockedReactions) }
        is ApiResult.Error -> {} // non-fatal
      }
    }
  }

  fun clearQuickMessageNotice() {
    _state.update { it.copy(notice = null) }
  }

  // ─── Boosters ─────────────────────────────────────────────────────────────
  /** Load both the user's inventory and the catalog. Non-fatal — a failed call
   *  keeps the previous value. */
  fun loadBoosterInventory() {
    viewModelScope.launch {
      // Inventory and catalog are fetched one after the other; each keeps its old value on
      // failure.
      val inv = boostersRepository.inventory()
      val cat = boostersRepository.catalog()
      _state.update {
        it.copy(
          boosterInventory = if (inv is ApiResult.Success) inv.data else it.boosterInventory,
          boosterCatalog = if (cat is ApiResult.Success) cat.data else it.boosterCatalog,
        )
      }
    }
  }

  fun useBooster(type: String) {
    val matchId = _state.value.currentMatchId ?: return
    // Only one booster use runs at a time; usingBooster also blocks answering until the call
    // returns.
    if (_state.value.usingBooster != null) return
    viewModelScope.launch {
      _state.update { it.copy(usingBooster = type, errorMessage = null) }
      when (val r = duelRepository.useBooster(matchId, type)) {
        is ApiResult.Error -> {
          // Latest-target guard — see refreshMatch().
          if (_state.value.currentMatchId != matchId) return@launch
          _state.update {
            it.copy(
              usingBooster = null,
              errorMessage = r.message,
              // A failed Second Chance is not offered again for this question.
              secondChanceDenied = it.secondChanceDenied || type == BoosterType.SECOND_CHANCE.wire,
            )
          }
        }
        is ApiResult.Success -> {
          if (_state.value.currentMatchId != matchId) return@launch
          // The server returns the updated match with the effect applied.
          enterMatch(r.data)
          // usingBooster is cleared after enterMatch because enterMatch does not touch it.
          _state.update { it.copy(usingBooster = null) }
          loadBoosterInventory() // refresh the booster counts
        }
      }
    }
  }

  /**
   * The answerable question is the first one marked answerable that has a question body.
   */
  private fun answerableQuestionId(mv: MatchView?): String? =
    mv?.round?.questions?.firstOrNull { q -> q.answerable && q.question != null }?.question?.id

  private fun enterMatch(match: MatchView) {
    // sameMatch is read before the state update below; afterwards matchView is always the new
    // match and the comparison would always be true.
    val sameMatch = _state.value.matchView?.id == match.id
    // Play the result sound once, when a match we were watching moves from
    // ACTIVE to FINISHED or EXPIRED.
    val justFinished =
      sameMatch &&
        _state.value.matchView?.takeIf { it.id == match.id }?.status == "ACTIVE" &&
        (match.status == "FINISHED" || match.status == "EXPIRED")
    // A finished duel against the bot delays its win/loss sound; it plays
    // ~20s later, below.
    val botDuelFinished = justFinished && match.isBotOpponent
    if (justFinished && !botDuelFinished) {
      if (match.myResult == "WIN") GameAudio.playWin() else GameAudio.playLoss()
    }
    // sameQuestion needs both ids non-null and equal; two matches with no answerable question are
    // never treated as the same question, so the timer restarts.
    _state.update { current ->
      // Still on the same answerable question: keep its Second Chance state
      // and its timer. A different question clears them.
      val sameQuestion =
        current.currentMatchId == match.id &&
          answerableQuestionId(current.matchView) != null &&
          answerableQuestionId(current.matchView) == answerableQuestionId(match)
      current.copy(
        mode = DuelMode.MATCH,
        loading = false,
        errorMessage = null,
        matchmaking = false,
        currentMatchId = match.id,
        matchView = match,
        selectedLetter = null,
        // Keep the timer only when the SAME question is still being answered, so
        // silent polls don't reset it; a NEW question starts fresh.
        questionStartMs =
          if (sameQuestion) current.questionStartMs
          else System.currentTimeMillis() - match.currentQuestionElapsedSec() * 1000L,
        submitting = false,
        lastFeedback = null,
        pendingMatch = null,
        secondChanceDenied = if (sameQuestion) current.secondChanceDenied else false,
        incomingMessage = if (sameMatch) current.incomingMessage else null,
        seenMessageIds = if (sameMatch) current.seenMessageIds else emptySet(),
        // Waiting to reveal the result of a finished bot duel.
        awaitingBotResult = sameMatch && (botDuelFinished || current.awaitingBotResult),
      )
    }
    // The delayed reveal captures the match id, so switching matches within the 20 seconds cancels
    // the sound and leaves awaitingBotResult to the next enterMatch.
    if (botDuelFinished) {
      // After 20s, reveal the result — only if this match is still the current one.
      val finishedMatchId = match.id
      viewModelScope.launch {
        delay(20_000)
        if (_state.value.currentMatchId != finishedMatchId) return@launch
        // The result sound is played from the captured match, not from current state, so it
        // matches the duel that finished even if a later poll replaced the view.
        if (match.myResult == "WIN") GameAudio.playWin() else GameAudio.playLoss()
        _state.update { it.copy(awaitingBotResult = false) }
      }
    }
    // Opening a new match marks all its opponent messages seen without a popup, so old chat does
    // not replay.
    noteIncomingMessages(match, silent = !sameMatch)
    // Our move is a category pick → let the server pick it right away.
    if (
      !_state.value.loading && match.turn?.isMine == true &&
      (match.round?.needsCategoryPick ?: false || match.turn?.phase == "pick")
    ) {
      autoPickCategory()
    }
  }

  companion object {
    val Factory: ViewModelProvider.Factory = viewModelFactory {
      initializer {
        // The application must be MyApp, otherwise this cast throws.
        val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp
        DuelViewModel(
          app.serviceLocator.duelRepository,
          app.serviceLocator.contentRepository,
          app.serviceLocator.profileRepository,
          app.serviceLocator.boostersRepository,
          app.serviceLocator.progressionRepository,
        )
      }
    }
  }
}
