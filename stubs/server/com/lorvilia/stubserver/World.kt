/* Stand-in game server (see GameServer): the in-memory state of one run and the rules shared by its routes. */
package com.lorvilia.stubserver

import com.lorvilia.game.data.model.ClientQuestion
import com.lorvilia.game.data.model.ContentRequestView
import com.lorvilia.game.data.model.CourseEnrollment
import com.lorvilia.game.data.model.GradeRef
import com.lorvilia.game.data.model.LedgerEntry
import com.lorvilia.game.data.model.Notification
import com.lorvilia.game.data.model.Profile
import com.lorvilia.game.data.model.PsychTestResultView
import com.lorvilia.game.data.model.QuizHistoryItem
import com.lorvilia.game.data.model.ReferralInvite
import com.lorvilia.game.data.model.SupportMessage
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import kotlin.random.Random

class StepProgress(var stars: Int = 0, var bestScore: Int = 0, var attempts: Int = 0, var completedAt: String? = null)
class AnswerLog(val questionId: String, val stepId: String, val courseId: String, val correct: Boolean, val timeMs: Int,
                val difficulty: Int, val day: LocalDate)
class ReviewCard(var stage: Int, var due: Instant)

class Player(val id: String, var phone: String?) {
    var displayName: String? = null
    var avatarKey: String? = null
    var email: String? = null
    var gradeId: String? = null
    var gradeChangedAt: Instant? = null
    var coins = 0
    var gems = 0
    var xp = 0
    var weeklyXp = 0
    var city: String? = null
    var school: String? = null
    var className: String? = null
    var classId: String? = null
    val ownedAvatars = mutableListOf<String>()
    val unlockedReactions = mutableListOf<String>()
    var avatarSlots = 0
    var nameChangeCount = 0
    var streakCurrent = 0
    var streakLongest = 0
    var lastActiveDay: LocalDate? = null
    var freezesUsed = 0
    val streakGemsByDay = mutableMapOf<LocalDate, Int>()
    val boosters = mutableMapOf<String, Int>()
    val ledger = mutableListOf<LedgerEntry>()
    val progress = mutableMapOf<String, StepProgress>()
    val enrolled = mutableMapOf<String, CourseEnrollment>()
    val answers = mutableListOf<AnswerLog>()
    val reviews = mutableMapOf<String, ReviewCard>()
    /** "TYPE" → all-time count, "TYPE@day" → that day's count. */
    val counters = mutableMapOf<String, Int>()
    val claimedMissions = mutableSetOf<String>()
    val achievementsUnlockedAt = mutableMapOf<String, String>()
    val supportMessages = mutableListOf<SupportMessage>()
    var supportSeen = 0
    val notifications = mutableListOf<Notification>()
    val referralCode = "R" + id.takeLast(6).uppercase()
    var referredBy: String? = null
    val invitees = mutableListOf<ReferralInvite>()
    val psychTests = mutableMapOf<String, PsychTestResultView>()
    val contentRequests = mutableListOf<ContentRequestView>()
    val usageSeconds = mutableMapOf<LocalDate, Int>()
    val history = mutableListOf<QuizHistoryItem>()
    val purchasedSkus = mutableSetOf<String>()
    /** Played by the server itself: the seeded players and bots. */
    var simulated = false
    var isBot = false
    var lastSeen: Instant? = null
    /** When each xp gain happened, for seasons and campaigns. */
    val xpLog = mutableListOf<Pair<Instant, Int>>()
    val awards = mutableListOf<com.lorvilia.game.data.model.SeasonAwardView>()
    var createdAt: String = Instant.now().toString()
}

class World(val seed: Seed) {
    var baseUrl = ""
    val eco = seed.economy
    /** The newest app version the server announces. */
    var appVersion = seed.appVersion
    val players = linkedMapOf<String, Player>()
    val otpCodes = mutableMapOf<String, String>()
    val accessTokens = mutableMapOf<String, String>()
    val refreshTokens = mutableMapOf<String, String>()
    val media = mutableMapOf<String, Media>()
    val seenPurchaseTokens = mutableSetOf<String>()
    val difficultyVotes = mutableMapOf<String, MutableMap<String, Int>>()
    val sessions = mutableMapOf<String, PracticeSession>()
    private var ids = 0

    /** The shared social state: classes, matches, battles, campaigns, tournaments. */
    val social = Social(this)

    init {
        social.seedFrom(seed)
    }

    fun newId(prefix: String) = "$prefix-${++ids}-${UUID.randomUUID().toString().take(6)}"
    /** How far this run's clock is ahead of the machine's (tests move it forward). */
    var clockShift: Duration = Duration.ZERO
    fun now(): Instant = Instant.now().plus(clockShift)
    fun today(): LocalDate = LocalDate.ofInstant(now(), ZoneId.systemDefault())

    // ── players and tokens ─────────────────────────────────────────────────────────────────

    fun newPlayer(phone: String?, id: String = newId("u")): Player = Player(id, phone).also { p ->
        p.avatarSlots = eco.avatarSlots
        players[p.id] = p
    }

    fun playerForToken(header: String?): Player? =
        header?.removePrefix("Bearer ")?.let { accessTokens[it] }?.let { players[it] }?.also { it.lastSeen = now() }

    fun issueTokens(p: Player): Pair<String, String> {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val payload = """{"sub":"${p.id}","jti":"${UUID.randomUUID()}"}"""
        val access = enc.encodeToString("""{"alg":"none"}""".toByteArray()) + "." +
            enc.encodeToString(payload.toByteArray()) + ".stand-in"
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = p.id
        refreshTokens[refresh] = p.id
        return access to refresh
    }

    fun player(id: String): Player = players[id] ?: throw ApiError(404, "بازیکن پیدا نشد")

    // ── economy ───────────────────────────────────────────────────────────────────────────

    fun level(xp: Int) = 1 + xp / eco.xpPerLevel

    private fun ledger(p: Player, currency: String, amount: Int, source: String, refType: String?, refId: String?) {
        if (amount == 0) return
        val after = if (currency == "COIN") p.coins else p.gems
        p.ledger += LedgerEntry(newId("l"), p.id, currency, amount, source, refType, refId, after, now().toString())
    }

    /** Adds a reward; returns true when the player reached a new level. */
    fun grant(p: Player, coins: Int = 0, gems: Int = 0, xp: Int = 0, source: String, refType: String? = null, refId: String? = null): Boolean {
        val before = level(p.xp)
        p.coins += coins; ledger(p, "COIN", coins, source, refType, refId)
        p.gems += gems; ledger(p, "GEM", gems, source, refType, refId)
        p.xp += xp
        p.weeklyXp += xp
        if (xp > 0) p.xpLog += now() to xp
        return level(p.xp) > before
    }

    /** Takes coins or gems, or refuses when the balance is short. */
    fun charge(p: Player, currency: String, amount: Int, source: String, refType: String? = null, refId: String? = null) {
        if (amount <= 0) return
        if (currency == "COIN") {
            if (p.coins < amount) throw ApiError(400, "انرژی کافی نداری")
            p.coins -= amount
        } else {
            if (p.gems < amount) throw ApiError(400, "سرمایه کافی نداری")
            p.gems -= amount
        }
        ledger(p, currency, -amount, source, refType, refId)
    }

    // ── activity: counters, streak, notifications ─────────────────────────────────────────

    fun count(p: Player, type: String, n: Int = 1) {
        p.counters.merge(type, n, Int::plus)
        p.counters.merge("$type@${today()}", n, Int::plus)
    }

    fun counter(p: Player, type: String, daily: Boolean) = p.counters[if (daily) "$type@${today()}" else type] ?: 0

    /** Play today keeps the streak going; a missed day is bridged by a streak freeze, else the streak restarts. */
    fun activity(p: Player) {
        val today = today()
        val last = p.lastActiveDay
        if (last == today) return
        val gap = if (last == null) Long.MAX_VALUE else ChronoUnit.DAYS.between(last, today)
        p.streakCurrent = when {
            gap == 1L -> p.streakCurrent + 1
            gap == 2L && (p.boosters["STREAK_FREEZE"] ?: 0) > 0 -> {
                p.boosters.merge("STREAK_FREEZE", -1, Int::plus)
                p.freezesUsed++
                p.streakCurrent + 1
            }
            else -> 1
        }
        p.lastActiveDay = today
        p.streakLongest = maxOf(p.streakLongest, p.streakCurrent)
        seed.streakGems.firstOrNull { it.day == p.streakCurrent }?.let {
            grant(p, gems = it.gems, source = "STREAK")
            p.streakGemsByDay[today] = it.gems
        }
    }

    fun notify(p: Player, type: String, title: String, body: String, data: Map<String, Any>? = null) {
        p.notifications += Notification(newId("n"), p.id, type, title, body, data, null, now().toString())
    }

    // ── views ─────────────────────────────────────────────────────────────────────────────

    fun profile(p: Player): Profile {
        val grade = seed.grades.firstOrNull { it.id == p.gradeId }
        val cls = social.classes[p.classId]
        return Profile(
            id = p.id, phone = p.phone, displayName = p.displayName, avatarKey = p.avatarKey, email = p.email,
            isClassAdmin = cls?.adminId == p.id, gradeId = p.gradeId, grade = grade?.let { GradeRef(it.id, it.code, it.title) },
            coins = p.coins, gems = p.gems, xp = p.xp, level = level(p.xp),
            streakCurrent = p.streakCurrent, streakLongest = p.streakLongest, createdAt = p.createdAt,
            city = p.city, school = p.school, className = cls?.name ?: p.className, classCode = cls?.takeIf { it.adminId == p.id }?.code,
            ownedAvatars = p.ownedAvatars.toList(), nameChangeCount = p.nameChangeCount,
            gradeChangedAt = p.gradeChangedAt?.toString(),
            canChangeGradeAt = p.gradeChangedAt?.plus(365, ChronoUnit.DAYS)?.toString(),
            unlockedReactions = p.unlockedReactions.toList(), avatarSlots = p.avatarSlots,
        )
    }

    /** A question as the app sees it: no correct answer. */
    fun clientQuestion(q: SeedQuestion, order: Int? = null, timeLimitSec: Int = 20) = ClientQuestion(
        id = q.id, code = q.id.uppercase(), text = q.text, options = q.options, timeLimitSec = timeLimitSec,
        difficulty = q.difficulty, order = order,
    )

    fun randomCode(length: Int) = (1..length).map { Random.nextInt(10) }.joinToString("")
}
