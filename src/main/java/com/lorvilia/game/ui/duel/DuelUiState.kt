/*
 * Holds one immutable snapshot of what the duel screen shows: the match list and pending requests,
 * matchmaking, an active match's question and answer, boosters, and reactions.
 */
package com.lorvilia.game.ui.duel

import com.lorvilia.game.data.model.BoosterDef
import com.lorvilia.game.data.model.BoosterInventory
import com.lorvilia.game.data.model.ClassDuelInfo
import com.lorvilia.game.data.model.Course
import com.lorvilia.game.data.model.DailyDuelLimit
import com.lorvilia.game.data.model.DuelMessage
import com.lorvilia.game.data.model.DuelMyAnswer
import com.lorvilia.game.data.model.DuelRequests
import com.lorvilia.game.data.model.MatchSummary
import com.lorvilia.game.data.model.MatchView
import com.lorvilia.game.data.model.OnlineStats
import com.lorvilia.game.data.model.ProgressGapResult

/**
 * Every property has a default, so DuelUiState() starts in LIST mode with nothing loading, every
 * collection empty, the optional models null, and both millisecond timestamps at 0. As a data
 * class, copy() replaces only the named fields and keeps the rest, and two states with equal
 * fields compare equal. actingOnRequest and seenMessageIds are sets, so adding an id that is
 * already present leaves them unchanged. waitingCounts holds one count per string key.
 */
data class DuelUiState(
  val mode: DuelMode = DuelMode.LIST,
  val loading: Boolean = false,
  val errorMessage: String? = null,
  val matches: List<MatchSummary> = emptyList(),
  val requests: DuelRequests = DuelRequests(),
  val actingOnRequest: Set<String> = emptySet(),
  val requestNotice: String? = null,
  val courses: List<Course> = emptyList(),
  val matchmaking: Boolean = false,
  val waitingCounts: Map<String, Int> = emptyMap(),
  val onlineStats: OnlineStats? = null,
  val matchmakeStartMs: Long = 0L,
  val dailyLimit: DailyDuelLimit? = null,
  val progressGap: ProgressGapResult? = null,
  val stayQueued: Boolean = false,
  val classDuelInfo: ClassDuelInfo? = null,
  val currentMatchId: String? = null,
  val matchView: MatchView? = null,
  val selectedLetter: String? = null,
  val questionStartMs: Long = 0L,
  val submitting: Boolean = false,
  val lastFeedback: DuelMyAnswer? = null,
  val pendingMatch: MatchView? = null,
  val boosterInventory: List<BoosterInventory> = emptyList(),
  val boosterCatalog: List<BoosterDef> = emptyList(),
  val usingBooster: String? = null,
  val secondChanceDenied: Boolean = false,
  val notice: String? = null,      // quick message notice
  // duel reactions
  val unlockedReactions: List<String> = emptyList(),  // unlocked reaction ids
  val incomingMessage: DuelMessage? = null,           // the opponent's reaction
  val seenMessageIds: Set<String> = emptySet(),       // seen messages, for dedupe
  val awaitingBotResult: Boolean = false              // waiting for a bot match's result
)
