/* Stand-in game server (see GameServer): duels, challenges and matchmaking. */
package com.lorvilia.stubserver

import com.lorvilia.game.data.model.ChallengeOpponent
import com.lorvilia.game.data.model.ChallengeView
import com.lorvilia.game.data.model.CityCount
import com.lorvilia.game.data.model.ClassDuelInfo
import com.lorvilia.game.data.model.DailyDuelLimit
import com.lorvilia.game.data.model.DuelAnswerResult
import com.lorvilia.game.data.model.DuelMessage
import com.lorvilia.game.data.model.DuelMyAnswer
import com.lorvilia.game.data.model.DuelRequests
import com.lorvilia.game.data.model.OkResponse
import com.lorvilia.game.data.model.OnlineStats
import com.lorvilia.game.data.model.RequestMatchResult
import java.time.temporal.ChronoUnit

fun duelRoutes() = Routes().apply {
    post("v1/duel/matchmake") { c ->
        val p = c.player
        val course = gradeCourse(p, c.required("courseId"))
        val d = social.duels
        startDuel(p)
        // A player already waiting for this book is paired first; else a bot, unless asked to wait.
        val waiting = d.queue.entries.firstOrNull { (id, courseId) -> courseId == course.id && d.matches[id]!!.p1 != p.id }
        val m = when {
            waiting != null -> d.matches[waiting.key]!!.also { m ->
                d.queue.remove(m.id)
                m.p2 = p.id
                d.start(m)
                w(m.p1)?.let { notify(it, "DUEL", "حریف پیدا شد", "${p.displayName ?: "یک بازیکن"} به نبردت آمد", mapOf("matchId" to m.id)) }
            }
            c.bool("stayQueued") == true -> d.create("RANKED", course.id, p.id, null, false).also { d.queue[it.id] = course.id }
            else -> d.create("RANKED", course.id, p.id, bot(p).id, false).also { d.start(it) }
        }
        RequestMatchResult(m.id, m.status)
    }
    delete("v1/duel/matchmake") { c ->
        val d = social.duels
        d.queue.keys.filter { d.matches[it]!!.p1 == c.player.id }.forEach { id ->
            d.queue.remove(id)
            d.matches[id]!!.status = "EXPIRED"
        }
        OkResponse()
    }
    get("v1/duel/matchmake/waiting") { c ->
        val ids = c.query["courseIds"].orEmpty().split(',').filter { it.isNotBlank() }
        ids.associateWith { id -> social.duels.queue.count { (m, course) -> course == id && social.duels.matches[m]!!.p1 != c.player.id } }
    }
    get("v1/duel/matchmake/online-stats") {
        val since = now().minus(10, ChronoUnit.MINUTES)
        val online = players.values.filter { it.simulated && !it.isBot || it.lastSeen?.isAfter(since) == true }
        OnlineStats(online.size, online.groupBy { it.city ?: "نامشخص" }.map { (city, l) -> CityCount(city, l.size) }.sortedByDescending { it.count })
    }
    get("v1/duel/matchmake/daily-limit") { c -> dailyLimit(c.player) }
    get("v1/duel/requests") { c ->
        val d = social.duels
        val pending = d.matches.values.filter { it.isChallenge && it.status == "MATCHING" }
        DuelRequests(
            pending.filter { it.p2 == c.player.id }.map { challengeView(it, it.p1, outgoing = false) },
            pending.filter { it.p1 == c.player.id }.map { challengeView(it, it.p2!!, outgoing = true) },
        )
    }
    get("v1/duel/class-duel/info") { c ->
        val p = c.player
        val k = social.classes[p.classId]
        val count = social.members(p.classId).size
        ClassDuelInfo(k != null && count >= 2,
            when { k == null -> "عضو هیچ کلاسی نیستی"; count < 2 -> "کلاست هنوز هم‌کلاسی دیگری ندارد"; else -> null },
            k?.code, count, k?.name, k?.school)
    }
    post("v1/duel/class-duel/matchmake") { c ->
        val p = c.player
        val course = gradeCourse(p, c.required("courseId"))
        val mate = social.members(p.classId).filter { it !== p }.randomOrNull() ?: throw ApiError(400, "کلاست هنوز هم‌کلاسی دیگری ندارد")
        startDuel(p)
        val m = social.duels.create("CLASS", course.id, p.id, mate.id, false).also { social.duels.start(it) }
        if (!mate.simulated) notify(mate, "DUEL", "نبرد کلاسی", "${p.displayName ?: "هم‌کلاسی‌ات"} تو را به نبرد خواند", mapOf("matchId" to m.id))
        RequestMatchResult(m.id, m.status)
    }
    post("v1/duel/challenge") { c ->
        val p = c.player
        val opponent = players[c.required("opponentId")] ?: throw ApiError(404, "بازیکن پیدا نشد")
        if (opponent === p) throw ApiError(400, "نمی‌توانی خودت را به نبرد بخوانی")
        val courseId = c.str("courseId") ?: seed.courses.firstOrNull { it.gradeId == p.gradeId }?.id ?: throw ApiError(400, "کتابی برای نبرد نیست")
        gradeCourse(p, courseId)
        if (social.duels.matches.values.any { it.isChallenge && it.status == "MATCHING" && it.p1 == p.id && it.p2 == opponent.id })
            throw ApiError(400, "این بازیکن را قبلاً به نبرد خوانده‌ای")
        startDuel(p)
        val m = social.duels.create("CHALLENGE", courseId, p.id, opponent.id, true)
        notify(opponent, "CHALLENGE", "دعوت به نبرد", "${p.displayName ?: "یک بازیکن"} تو را به نبرد خواند", mapOf("matchId" to m.id))
        RequestMatchResult(m.id, m.status)
    }
    get("v1/duel") { c ->
        val page = c.query["page"]?.toIntOrNull() ?: 1
        val limit = c.query["limit"]?.toIntOrNull() ?: 20
        social.duels.matches.values.filter { (it.p1 == c.player.id || it.p2 == c.player.id) && it.status != "EXPIRED" && it.p2 != null }
            .sortedByDescending { it.createdAt }.drop((page - 1) * limit).take(limit).map { social.duels.summary(it, c.player.id) }
    }
    get("v1/duel/{id}") { c -> social.duels.view(match(c), c.player.id) }
    post("v1/duel/{id}/accept") { c ->
        val m = match(c)
        if (!m.isChallenge || m.status != "MATCHING" || m.p2 != c.player.id) throw ApiError(400, "این دعوت دیگر باز نیست")
        // The one who accepts plays first.
        m.p2 = m.p1
        m.p1 = c.player.id
        social.duels.start(m)
        RequestMatchResult(m.id, m.status)
    }
    post("v1/duel/{id}/decline") { c ->
        val m = match(c)
        if (!m.isChallenge || m.status != "MATCHING") throw ApiError(400, "این دعوت دیگر باز نیست")
        m.status = "EXPIRED"
        w(m.other(c.player.id))?.takeIf { m.p1 == it.id }?.let { notify(it, "CHALLENGE", "دعوت رد شد", "${c.player.displayName ?: "حریف"} دعوتت را نپذیرفت") }
        OkResponse()
    }
    post("v1/duel/{id}/pick") { c ->
        val m = match(c)
        social.duels.pick(m, c.player.id, c.str("stepId") ?: c.str("subjectId")?.let { s -> m.round?.options?.firstOrNull { seed.courseOfStep(it)?.subjectId == s } })
        social.duels.view(m, c.player.id)
    }
    post("v1/duel/{id}/answer") { c ->
        val m = match(c)
        val d = social.duels
        val a = d.answer(m, c.player.id, c.required("questionId"), c.str("chosen"), c.bool("timedOut") == true)
        val q = seed.question(c.required("questionId"))!!
        d.play(m)
        DuelAnswerResult(DuelMyAnswer(a.chosen, a.correct, a.timedOut, q.correct, q.explanation), d.view(m, c.player.id))
    }
    post("v1/duel/{id}/forfeit") { c ->
        val m = match(c)
        if (m.status != "ACTIVE") throw ApiError(400, "این نبرد در جریان نیست")
        // Leaving a running duel costs up to 100 energy, as the app's button says.
        charge(c.player, "COIN", minOf(FORFEIT_COINS, c.player.coins), "FORFEIT", "MATCH", m.id)
        social.duels.finish(m, winner = m.other(c.player.id))
        social.duels.view(m, c.player.id)
    }
    post("v1/duel/{id}/rematch") { c ->
        val old = match(c)
        val p = c.player
        val opponent = w(old.other(p.id) ?: throw ApiError(400, "حریفی برای نبرد دوباره نیست"))!!
        startDuel(p)
        val m = if (opponent.simulated) social.duels.create("RANKED", old.courseId, p.id, opponent.id, false).also { social.duels.start(it) }
        else social.duels.create("CHALLENGE", old.courseId, p.id, opponent.id, true).also {
            notify(opponent, "CHALLENGE", "نبرد دوباره", "${p.displayName ?: "حریفت"} نبرد دوباره می‌خواهد", mapOf("matchId" to it.id))
        }
        RequestMatchResult(m.id, m.status)
    }
    post("v1/duel/{id}/booster") { c ->
        val m = match(c)
        val p = c.player
        val d = social.duels
        val type = c.required("type")
        val round = m.round
        val open = d.answerable(m, p.id)
        val key = "${round?.no}:$open"
        when (type) {
            "SECOND_CHANCE" -> {
                // Only a wrong answer in the round still being played can be taken back.
                val last = round?.let { r -> (r.questions.indices).lastOrNull { "${r.no}:$it" in m.answers[p.id].orEmpty() } }
                val k = "${round?.no}:$last"
                val prev = m.answers[p.id]?.get(k)
                if (m.turnUserId != p.id || last == null || prev == null || prev.correct || prev.skipped || "${p.id}:$k" in m.retried)
                    throw ApiError(400, "فرصت دوباره برای این سوال ممکن نیست")
                use(p, type)
                m.answers[p.id]!!.remove(k)
                m.retried += "${p.id}:$k"
                m.shownAt["${p.id}:$k"] = now()
            }
            else -> {
                if (open == null) throw ApiError(400, "الان سوالی برای این فرصت نیست")
                use(p, type)
                when (type) {
                    "FIFTY_FIFTY" -> m.eliminated["${p.id}:$key"] = round!!.questions[open].let { q -> q.options.keys.filter { it != q.correct }.shuffled().take(2).sorted() }
                    "EXTRA_TIME" -> m.extraTime += "${p.id}:$key"
                    "SKIP" -> { d.answer(m, p.id, round!!.questions[open].id, null, timedOut = false, skipped = true); d.play(m) }
                    else -> throw ApiError(400, "این فرصت در نبرد کاربرد ندارد")
                }
            }
        }
        d.view(m, p.id)
    }
    post("v1/duel/{id}/message") { c ->
        val m = match(c)
        val text = c.str("text")?.trim()
        val messageId = c.str("messageId")
        if (text.isNullOrEmpty() && messageId.isNullOrEmpty()) throw ApiError(400, "پیام خالی است")
        if (text != null && text.length > 200) throw ApiError(400, "پیام خیلی بلند است")
        m.messages += Triple(c.player.id, DuelMessage(newId("dm"), c.player.id, false, messageId, text.orEmpty(), now().toString()), now())
        OkResponse()
    }
}

private const val FORFEIT_COINS = 100

private fun World.w(id: String?) = players[id]

private fun World.match(c: Call): Match {
    val m = social.duels.matches[c.params["id"]] ?: throw ApiError(404, "نبرد پیدا نشد")
    if (c.player.id != m.p1 && c.player.id != m.p2) throw ApiError(403, "این نبرد مال تو نیست")
    return m
}

private fun World.gradeCourse(p: Player, courseId: String): SeedCourse {
    val course = seed.course(courseId) ?: throw ApiError(404, "کتاب پیدا نشد")
    if (course.gradeId != p.gradeId) throw ApiError(400, "این کتاب برای پایهٔ تو نیست")
    return course
}

private fun World.use(p: Player, type: String) {
    if ((p.boosters[type] ?: 0) <= 0) throw ApiError(400, "این فرصت را نداری")
    p.boosters.merge(type, -1, Int::plus)
}

/** A bot of the player's grade to duel when no one waits. */
private fun World.bot(p: Player): Player =
    players.values.filter { it.isBot && it.gradeId == p.gradeId }.randomOrNull()
        ?: newPlayer(null).apply { displayName = "ربات دانا"; gradeId = p.gradeId; isBot = true; simulated = true; avatarKey = "free_3" }

fun World.dailyLimit(p: Player): DailyDuelLimit {
    val count = counter(p, "DUEL_STARTS", daily = true)
    val practiced = counter(p, "PRACTICES", daily = false) > 0
    val needsPayment = count >= eco.duelsPerDay
    return DailyDuelLimit(count, eco.duelsPerDay, needsPayment, practiced && (!needsPayment || p.gems >= eco.extraDuelGems), practiced,
        if (!practiced) "اول یک درس را تمرین کن، بعد نبرد کن" else null, eco.extraDuelGems, "GEM")
}

/** Counts a duel the player starts; past the daily limit it costs gems. */
private fun World.startDuel(p: Player) {
    val limit = dailyLimit(p)
    limit.blockedReason?.let { throw ApiError(403, it) }
    if (limit.needsPayment) charge(p, "GEM", eco.extraDuelGems, "EXTRA_DUEL")
    count(p, "DUEL_STARTS")
}

private fun World.challengeView(m: Match, otherId: String, outgoing: Boolean): ChallengeView {
    val o = players[otherId]!!
    return ChallengeView(m.id, outgoing, ChallengeOpponent(o.id, o.displayName, o.avatarKey, level(o.xp), o.city, o.isBot),
        m.courseId, seed.course(m.courseId)?.title, m.createdAt.toString(), m.createdAt.plus(1, ChronoUnit.DAYS).toString())
}
