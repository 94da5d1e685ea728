/* Stand-in game server (see GameServer): classes, class battles, leagues, campaigns, tournaments and seasons. */
package com.lorvilia.stubserver

import com.lorvilia.game.data.model.AchievementView
import com.lorvilia.game.data.model.AwardsMe
import com.lorvilia.game.data.model.BattleClass
import com.lorvilia.game.data.model.BattleMe
import com.lorvilia.game.data.model.BattlePair
import com.lorvilia.game.data.model.BattlePairSide
import com.lorvilia.game.data.model.BattlePlayer
import com.lorvilia.game.data.model.CampaignMe
import com.lorvilia.game.data.model.CampaignView
import com.lorvilia.game.data.model.ClassBattle
import com.lorvilia.game.data.model.ClassBattleSummary
import com.lorvilia.game.data.model.ClassInfo
import com.lorvilia.game.data.model.SeasonStanding
import com.lorvilia.game.data.model.SeasonView
import com.lorvilia.game.data.model.TournamentEntry
import com.lorvilia.game.util.gregorianToJalali
import com.lorvilia.game.util.toPersianDigits
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

class GameClass(val id: String, var name: String, val code: String, val school: String?, val city: String?, val gradeId: String?,
                var adminId: String, var avatarKey: String?) {
    val chat = mutableListOf<com.lorvilia.game.data.model.ClassMessage>()
    var wins = 0
}

class ClassInvite(val id: String, val classId: String, val inviterId: String, val userId: String, val createdAt: String)

class Battle(val id: String, val challengerClass: String, val opponentClass: String, val courseId: String, val starterId: String,
             val createdAt: Instant, val joinDeadline: Instant) {
    var status = "GATHERING"
    var startedAt: Instant? = null
    var finishedAt: Instant? = null
    var result: String? = null
    var cancelReason: String? = null
    val joined = linkedMapOf<String, MutableList<String>>()
    val pairs = mutableListOf<Triple<String, String, String>>()
}

class Campaign(val seed: SeedCampaign, val startsAt: Instant) {
    val endsAt: Instant = startsAt.plus(seed.lengthDays.toLong(), ChronoUnit.DAYS)
    val resultsAt: Instant = endsAt.plus(1, ChronoUnit.DAYS)
}

class Tournament(val seed: SeedTournament, val startAt: Instant) {
    val entries = linkedMapOf<String, TournamentEntry>()
}

class Social(private val w: World) {
    val duels = Duels(w)
    val classes = linkedMapOf<String, GameClass>()
    val invites = mutableListOf<ClassInvite>()
    val battles = linkedMapOf<String, Battle>()
    val campaigns = mutableListOf<Campaign>()
    val tournaments = mutableListOf<Tournament>()
    private val started = Instant.now()

    fun seedFrom(seed: Seed) {
        seed.players.forEach { sp ->
            w.newPlayer(sp.phone, sp.id).apply {
                displayName = sp.displayName; avatarKey = sp.avatarKey; gradeId = sp.gradeId; city = sp.city; school = sp.school
                classId = sp.classId; xp = sp.xp; weeklyXp = sp.weeklyXp; isBot = sp.isBot; simulated = sp.phone == null
                coins = w.eco.startCoins; gems = w.eco.startGems
                xpLog += started.minus(15, ChronoUnit.DAYS) to sp.xp - sp.weeklyXp
                xpLog += started.minus(1, ChronoUnit.DAYS) to sp.weeklyXp
                awards += sp.awards.orEmpty()
            }
        }
        seed.classes.forEach { classes[it.id] = GameClass(it.id, it.name, it.code, it.school, it.city, it.gradeId, it.adminId, it.avatarKey) }
        seed.campaigns.forEach { campaigns += Campaign(it, started.minus(it.startDaysAgo.toLong(), ChronoUnit.DAYS)) }
        seed.tournaments.forEach { tournaments += Tournament(it, started.plus(it.startInDays.toLong(), ChronoUnit.DAYS)) }
    }

    fun members(classId: String?) = w.players.values.filter { classId != null && it.classId == classId }

    fun classOf(p: Player) = classes[p.classId] ?: throw ApiError(400, "عضو هیچ کلاسی نیستی")

    fun classInfo(p: Player): ClassInfo {
        val c = classes[p.classId] ?: return ClassInfo(createCost = w.eco.classCreateCost)
        return ClassInfo(members(c.id).size, c.name, c.code, c.school, c.city, c.adminId == p.id, w.eco.classCreateCost,
            w.players[c.adminId]?.displayName, c.id, c.avatarKey)
    }

    fun join(p: Player, c: GameClass) {
        if (p.classId == c.id) throw ApiError(400, "عضو همین کلاس هستی")
        if (p.classId != null) throw ApiError(400, "اول از کلاس فعلی‌ات بیرون بیا")
        p.classId = c.id
        invites.removeIf { it.userId == p.id && it.classId == c.id }
        members(c.id).filter { it !== p }.forEach { w.notify(it, "CLASS", "هم‌کلاسی تازه", "${p.displayName ?: "یک نفر"} به کلاس پیوست") }
    }

    fun leave(p: Player) {
        val c = classOf(p)
        p.classId = null
        val rest = members(c.id)
        if (rest.isEmpty()) classes.remove(c.id)
        else if (c.adminId == p.id) c.adminId = rest.first().id
    }

    // ── class battles ──

    fun battleOf(id: String?) = battles[id] ?: throw ApiError(404, "نبرد کلاسی پیدا نشد")

    /** A battle starts when its join window closes: pairs from both sides duel, or it is cancelled. */
    fun advance(b: Battle) {
        if (b.status != "GATHERING" || w.now().isBefore(b.joinDeadline)) return
        val a = b.joined[b.challengerClass].orEmpty()
        val o = b.joined[b.opponentClass].orEmpty()
        if (minOf(a.size, o.size) < MIN_BATTLE_PLAYERS) {
            b.status = "CANCELLED"
            b.cancelReason = "بازیکن کافی در هر دو کلاس نپیوست"
            return
        }
        b.status = "ACTIVE"
        b.startedAt = w.now()
        // Every pair is listed before any duel starts, so a duel the server's players finish at
        // once cannot end the battle early.
        a.zip(o).forEach { (x, y) -> b.pairs += Triple(duels.create("BATTLE", b.courseId, x, y, isChallenge = false, classBattleId = b.id).id, x, y) }
        b.pairs.forEach { (id, x, y) ->
            duels.start(duels.matches[id]!!)
            listOf(x, y).mapNotNull { w.players[it] }.filter { !it.simulated }.forEach {
                w.notify(it, "CLASS_BATTLE", "نبرد کلاسی شروع شد", "حریفت منتظر است", mapOf("classBattleId" to b.id))
            }
        }
        battleMatchFinished(b.id)
    }

    fun battleMatchFinished(battleId: String) {
        val b = battles[battleId] ?: return
        if (b.status != "ACTIVE" || b.pairs.any { duels.matches[it.first]!!.status != "FINISHED" }) return
        b.status = "FINISHED"
        b.finishedAt = w.now()
        val (a, o) = wins(b)
        val winner = if (a > o) b.challengerClass else if (o > a) b.opponentClass else null
        b.result = winner
        winner?.let { id ->
            classes[id]?.wins = (classes[id]?.wins ?: 0) + 1
            b.joined[id].orEmpty().mapNotNull { w.players[it] }.forEach {
                w.grant(it, coins = w.eco.battleWinCoins, xp = w.eco.battleWinXp, source = "CLASS_BATTLE", refType = "BATTLE", refId = b.id)
            }
        }
    }

    /** Pair wins of the challenger's and the opponent's side. */
    fun wins(b: Battle): Pair<Int, Int> {
        val results = b.pairs.map { (id, x, _) -> duels.matches[id]!!.let { m -> if (m.status != "FINISHED") null else m.winnerId?.let { it == x } } }
        return results.count { it == true } to results.count { it == false }
    }

    fun battleView(b: Battle, p: Player): ClassBattle {
        advance(b)
        val mySide = if (p.classId == b.opponentClass) b.opponentClass else b.challengerClass
        val theirSide = if (mySide == b.challengerClass) b.opponentClass else b.challengerClass
        fun side(classId: String) = classes[classId]?.let { c ->
            BattleClass(c.id, c.name, c.school, c.city, c.avatarKey, members(c.id).size, c.wins,
                b.joined[c.id].orEmpty().mapNotNull { w.players[it] }.map { BattlePlayer(it.id, it.displayName, it.avatarKey, w.level(it.xp)) })
        } ?: BattleClass(classId)
        val draws = b.pairs.count { duels.matches[it.first]!!.let { m -> m.status == "FINISHED" && m.winnerId == null } }
        val myMatch = b.pairs.firstOrNull { p.id == it.second || p.id == it.third }?.first
        return ClassBattle(
            id = b.id, status = b.status, courseId = b.courseId, courseTitle = w.seed.course(b.courseId)?.title,
            createdAt = b.createdAt.toString(), joinDeadline = b.joinDeadline.toString(), startedAt = b.startedAt?.toString(),
            finishedAt = b.finishedAt?.toString(), serverNow = w.now().toString(),
            mySide = if (mySide == b.challengerClass) "CHALLENGER" else "OPPONENT", isStarter = b.starterId == p.id,
            myClass = side(mySide), opponentClass = side(theirSide),
            me = BattleMe(p.id in b.joined[p.classId].orEmpty(), myMatch, b.status == "GATHERING" && p.classId in listOf(b.challengerClass, b.opponentClass) && p.id !in b.joined[p.classId].orEmpty()),
            pairs = b.pairs.map { (id, x, y) ->
                val m = duels.matches[id]!!
                val (mine, theirs) = if (mySide == b.challengerClass) x to y else y to x
                fun pairSide(uid: String) = w.players[uid]!!.let { BattlePairSide(it.id, it.displayName, it.avatarKey, m.score(uid)) }
                BattlePair(id, m.status, pairSide(mine), pairSide(theirs), duels.result(m, mine), p.id == mine)
            },
            draws = draws,
            result = b.result?.let { if (it == mySide) "WIN" else "LOSS" } ?: if (b.status == "FINISHED") "DRAW" else null,
            cancelReason = b.cancelReason, minPlayers = MIN_BATTLE_PLAYERS, winCoins = w.eco.battleWinCoins, winXp = w.eco.battleWinXp,
        )
    }

    fun battleSummary(b: Battle, p: Player): ClassBattleSummary {
        val v = battleView(b, p)
        val (a, o) = wins(b)
        val mine = if (v.mySide == "CHALLENGER") a to o else o to a
        return ClassBattleSummary(b.id, b.status, v.opponentClass.className, v.opponentClass.avatarKey, mine.first, mine.second,
            v.draws, v.result, v.createdAt, v.finishedAt)
    }

    // ── campaigns ──

    fun campaignState(c: Campaign) = when {
        w.now().isBefore(c.startsAt) -> "UPCOMING"
        w.now().isBefore(c.endsAt) -> "ACTIVE"
        w.now().isBefore(c.resultsAt) -> "ENDED"
        else -> "SETTLED"
    }

    /** Each player's (or class's) xp gained inside the campaign's window, best first. */
    fun campaignScores(c: Campaign, gradeId: String?): List<Pair<String, Int>> {
        fun xpIn(p: Player) = p.xpLog.filter { (t, _) -> !t.isBefore(c.startsAt.minus(1, ChronoUnit.DAYS)) && t.isBefore(c.endsAt) }.sumOf { it.second }
        val players = w.players.values.filter { it.gradeId == gradeId && !it.isBot }
        return if (c.seed.scope == "CLASS") {
            classes.values.filter { it.gradeId == gradeId }.map { k -> k.id to members(k.id).sumOf(::xpIn) }
        } else {
            players.map { it.id to xpIn(it) }
        }.filter { it.second > 0 }.sortedByDescending { it.second }
    }

    fun campaignView(c: Campaign, p: Player): CampaignView {
        val scores = campaignScores(c, p.gradeId)
        val myKey = if (c.seed.scope == "CLASS") p.classId else p.id
        val rank = scores.indexOfFirst { it.first == myKey }.takeIf { it >= 0 }?.plus(1)
        val score = scores.firstOrNull { it.first == myKey }?.second ?: 0
        val s = c.seed
        return CampaignView(s.id, s.code, s.metric, s.title, s.description, s.tagline, s.prizeText, s.scope, s.metric, s.cupCode,
            s.cupTitle, s.cupIcon, c.startsAt.toString(), c.endsAt.toString(), c.resultsAt.toString(), campaignState(c),
            CampaignMe(rank, score.toDouble(), "$score دانش", myKey != null,
                if (myKey == null) "برای این کمپین باید عضو یک کلاس باشی" else null))
    }

    fun cupsOf(p: Player): List<AchievementView> = campaigns.filter { campaignState(it) == "SETTLED" && it.seed.cupCode != null }.mapNotNull { c ->
        val scores = campaignScores(c, p.gradeId)
        val myKey = if (c.seed.scope == "CLASS") p.classId else p.id
        if (scores.firstOrNull()?.first != myKey || myKey == null) return@mapNotNull null
        AchievementView("cup-${c.seed.id}", c.seed.cupCode, "CAMPAIGN", c.seed.cupTitle ?: c.seed.title, c.seed.description,
            c.seed.cupIcon, 100, true, c.resultsAt.toString(), 1, c.resultsAt.toString(), c.seed.title, 1, 1)
    }

    // ── seasons (the Persian calendar's: Farvardin to Khordad, Tir to Shahrivar, Mehr to Azar, Dey to Esfand) ──

    private fun jalali(day: LocalDate) = gregorianToJalali(day.year, day.monthValue, day.dayOfMonth)

    /** The season's first day on or before [day]: the 1st of Farvardin, Tir, Mehr or Dey. */
    private fun seasonStart(day: LocalDate): LocalDate =
        generateSequence(day) { it.minusDays(1) }.first { d -> jalali(d).let { (_, month, dayOfMonth) -> dayOfMonth == 1 && month % 3 == 1 } }

    private fun season(offset: Long): SeasonView {
        var first = seasonStart(LocalDate.ofInstant(w.now(), ZoneId.systemDefault()))
        repeat(-offset.toInt()) { first = seasonStart(first.minusDays(1)) }
        // A season has at most 93 days, so 95 days on stands in the next one.
        val next = seasonStart(first.plusDays(95))
        val (year, month, _) = jalali(first)
        val titles = listOf("بهار", "تابستان", "پاییز", "زمستان")
        return SeasonView("$year-Q${month / 3 + 1}", "فصل ${titles[month / 3]} ${year.toPersianDigits()}",
            first.atStartOfDay(ZoneId.systemDefault()).toInstant().toString(),
            next.atStartOfDay(ZoneId.systemDefault()).toInstant().toString())
    }

    fun awards(p: Player): AwardsMe {
        val current = season(0)
        val start = Instant.parse(current.start)
        val ranked = w.players.values.filter { it.gradeId == p.gradeId && !it.isBot }
            .map { it to it.xpLog.filter { (t, _) -> !t.isBefore(start) }.sumOf { x -> x.second } }.sortedByDescending { it.second }
        val rank = ranked.indexOfFirst { it.first === p }.takeIf { it >= 0 }?.plus(1)
        val classRank = classes.values.filter { it.gradeId == p.gradeId }
            .sortedByDescending { k -> members(k.id).sumOf { it.xp } }.indexOfFirst { it.id == p.classId }.takeIf { it >= 0 }?.plus(1)
        val last = p.awards.firstOrNull()?.let { a -> SeasonStanding(season(-1), a.rank, 0) }
        return AwardsMe(10, 3, SeasonStanding(current, rank, ranked.firstOrNull { it.first === p }?.second ?: 0, classRank), last, p.awards.toList())
    }

    fun tournamentStatus(t: Tournament) = when {
        w.now().isBefore(t.startAt) -> "REGISTERING"
        w.now().isBefore(t.startAt.plus(7, ChronoUnit.DAYS)) -> "ACTIVE"
        else -> "FINISHED"
    }

    companion object {
        const val MIN_BATTLE_PLAYERS = 2
    }
}
