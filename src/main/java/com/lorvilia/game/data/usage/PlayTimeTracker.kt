package com.lorvilia.game.data.usage

import android.content.Context
import android.content.SharedPreferences
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.local.TokenManager
import com.lorvilia.game.data.model.UsageBeatResult
import com.lorvilia.game.data.repository.InsightsRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Tracks how long the app is in the foreground and reports it to the
 * server in periodic beats.
 */
class PlayTimeTracker(
    context: Context,
    private val tokenManager: TokenManager,
    private val insights: InsightsRepository,
) {

    /**
     * Private to this app; stores only the day on which the over-limit warning was last
     * acknowledged.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * SupervisorJob keeps one failed beat from cancelling the scope, so later beats and background
     * flushes still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _todayMinutes = MutableStateFlow(0)

    /** Minutes played today as last reported by the server. */
    val todayMinutes: StateFlow<Int> = _todayMinutes.asStateFlow()

    private val _overLimitWarning = MutableStateFlow(false)

    /**
     * Raised at most once per day when the server reports that the player
     * is over the limit.
     */
    val overLimitWarning: StateFlow<Boolean> = _overLimitWarning.asStateFlow()

    /**
     * Zero means "not in the foreground"; collect() then adds nothing.
     */
    private var resumedAt = 0L
    private var pendingSeconds = 0
    private var ticker: Job? = null
    /** Lets one beat run at a time, so two beats never send the same pending seconds. */
    private val beatLock = Mutex()

    /** Call when the app comes to the foreground. */
    @Synchronized
    fun onForeground() {
        resumedAt = System.currentTimeMillis()
        // Cancelling first leaves a single ticker even when onForeground is called twice without
        // onBackground.
        ticker?.cancel()
        ticker = scope.launch {
            while (isActive) {
                // Waits before the first beat, so a stay shorter than a minute is reported only by
                // onBackground.
                delay(BEAT_INTERVAL_MS)
                collect()
                beat()
            }
        }
    }

    @Synchronized
    fun onBackground() {
        ticker?.cancel()
        ticker = null
        // Collects before resetting resumedAt, otherwise the last partial stretch would be lost.
        collect()
        resumedAt = 0L
        // Sent on the scope rather than inline because beat suspends on a network call.
        scope.launch { beat() }
    }

    /** Acknowledge the warning so it does not fire again today. */
    fun warningShown() {
        _overLimitWarning.value = false
        prefs.edit().putString(KEY_WARNED_DAY, today()).apply()
    }

    /** Folds the foreground stretch recorded so far into the pending amount. */
    @Synchronized
    private fun collect() {
        if (resumedAt == 0L) return
        val now = System.currentTimeMillis()
        // Whole seconds only; the remainder is dropped because resumedAt jumps to now. Example:
        // 61.9 s adds 61.
        pendingSeconds += ((now - resumedAt) / 1000L).toInt()
        resumedAt = now
    }

    private suspend fun beat(): Unit = beatLock.withLock {
        // Time accrued while logged out is discarded rather than carried into the next account's
        // session.
        if (!tokenManager.isLoggedIn.value) {
            synchronized(this) { pendingSeconds = 0 }
            return
        }
        // A backlog goes out at most 120 s per beat. Example: 300 pending sends 120, leaving 180
        // for later beats.
        val toSend = synchronized(this) { pendingSeconds }.coerceAtMost(MAX_BEAT_SECONDS)
        // Under 5 s stays pending and is added to the next stretch.
        if (toSend < MIN_BEAT_SECONDS) return

        when (val result = insights.usageBeat(toSend)) {
            is ApiResult.Success -> {
                // Subtracts only what was sent, so seconds collected during the request survive.
                synchronized(this) { pendingSeconds = (pendingSeconds - toSend).coerceAtLeast(0) }
                _todayMinutes.value = result.data.todayMinutes
                // Compares against today's date string, so the warning can return on a new day.
                val warnedToday = prefs.getString(KEY_WARNED_DAY, null) == today()
                if (result.data.overLimit && !warnedToday) {
                    _overLimitWarning.value = true
                }
            }

            is ApiResult.Error -> {
                // Keep the pending amount for the next beat.
            }
        }
    }

    /**
     * Locale.US keeps the digits ASCII, so stored and fresh strings compare equal in any device
     * locale; the date follows the device time zone.
     */
    private fun today(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    companion object {
        private const val PREFS_NAME = "play_time"
        private const val KEY_WARNED_DAY = "warned_day"

        /** Beat cadence. */
        private const val BEAT_INTERVAL_MS = 60_000L

        /** Smallest amount worth sending in a beat. */
        private const val MIN_BEAT_SECONDS = 5

        /** Upper bound on the seconds sent in one beat. */
        private const val MAX_BEAT_SECONDS = 120
    }
}
