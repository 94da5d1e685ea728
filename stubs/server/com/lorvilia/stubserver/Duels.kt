/* Stand-in game server (see GameServer): the duel engine. Seeded players and bots play their own turns. */
package com.lorvilia.stubserver

import com.lorvilia.game.data.model.DuelCategory
import com.lorvilia.game.data.model.DuelMessage
import com.lorvilia.game.data.model.DuelMyAnswer
import com.lorvilia.game.data.model.DuelRoundQuestion
import com.lorvilia.game.data.model.DuelRoundView
import com.lorvilia.game.data.model.MatchMe
import com.lorvilia.game.data.model.MatchOpponent
import com.lorvilia.game.data.model.MatchSummary
import com.lorvilia.game.data.model.MatchTurn
import com.lorvilia.game.data.model.MatchView
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlin.random.Random

const val ROUNDS = 5
const val QUESTIONS_PER_ROUND = 3
const val DUEL_TIME_SEC = 20

class DuelRound(val no: Int, val pickerId: String, val options: List<String>) {
    var stepId: String? = null
    var questions: List<SeedQuestion> = emptyList()
}

class DuelAnswer(val chosen: String?, val correct: Boolean, val timedOut: Boolean, val skipped: Boolean, val points: Int)

class Match(val id: String, val mode: String, val courseId: String, var p1: String, var p2: String?, val isChallenge: Boolean,
            val classBattleId: String? = null, val createdAt: Instant) {
    var status = "MATCHING"
    var finishedAt: Instant? = null
    var winnerId: String? = null
    var turnUserId: String? = null
    var turnSince: Instant = createdAt
    val rounds = mutableListOf<DuelRound>()
    /** userId → "round:order" → answer. */
    val answers = mutableMapOf<String, MutableMap<String, DuelAnswer>>()
    val shownAt = mutableMapOf<String, Instant>()
    val eliminated = mutableMapOf<String, List<String>>()
    val extraTime = mutableSetOf<String>()
    val retried = mutableSetOf<String>()
    val messages = mutableListOf<Triple<String, DuelMessage, Instant>>()
    val rewards = mutableMapOf<String, Pair<Int, Int>>()

    fun other(userId: String) = if (userId == p1) p2 else p1
    fun score(userId: String) = answers[userId]?.values?.sumOf { it.points } ?: 0
    fun answered(userId: String, round: DuelRound) = (0 until round.questions.size).count { "${round.no}:$it" in answers[userId].orEmpty() }
    val round: DuelRound? get() = rounds.lastOrNull()
}

/** The duel engine over the world's players. */
class Duels(private val w: World) {
    val matches = linkedMapOf<String, Match>()
    /** Players waiting for a real opponent: match id → course. */
    val queue = linkedMapOf<String, String>()

    fun create(mode: String, courseId: String, p1: String, p2: String?, isChallenge: Boolean, classBattleId: String? = null): Match =
        Match(w.newId("m"), mode, courseId, p1, p2, isChallenge, classBattleId, w.now()).also { matches[it.id] = it }

    fun start(m: Match) {
        m.status = "ACTIVE"
        newRound(m, m.p1)
        play(m)
    }

    private fun newRound(m: Match, picker: String) {
        val steps = w.seed.stepsOf(w.seed.course(m.courseId)!!).map { it.id }
        // A player picks among the book's lessons it has practised; the server's own players among all of them.
        val player = w.players[picker]?.takeIf { !it.simulated }
        val topics = if (player == null) steps else steps.filter { it in player.progress }.ifEmpty { steps }
        m.rounds += DuelRound(m.rounds.size + 1, picker, topics.shuffled().take(3))
        turn(m, picker)
    }

    private fun turn(m: Match, userId: String?) {
        m.turnUserId = userId
        m.turnSince = w.now()
    }

    fun phase(m: Match) = when {
        m.status != "ACTIVE" -> "waiting"
        m.round?.stepId == null -> "pick"
        else -> "answer"
    }

    fun pick(m: Match, userId: String, stepId: String?) {
        val round = m.round
        if (m.status != "ACTIVE" || m.turnUserId != userId || round == null || round.stepId != null) throw ApiError(400, "الان نوبت انتخاب موضوع تو نیست")
        val chosen = stepId ?: round.options.random()
        if (chosen !in round.options) throw ApiError(400, "این موضوع در این دور نیست")
        val step = w.seed.step(chosen)!!
        val course = w.seed.course(m.courseId)!!
        val pool = step.questions.shuffled() + w.seed.stepsOf(course).flatMap { it.questions }.filter { it !in step.questions }.shuffled()
        round.stepId = chosen
        round.questions = pool.take(QUESTIONS_PER_ROUND)
    }

    /** The question [userId] answers next in the current round, with its position. */
    fun answerable(m: Match, userId: String): Int? {
        val round = m.round ?: return null
        if (m.status != "ACTIVE" || m.turnUserId != userId || round.stepId == null) return null
        return (0 until round.questions.size).firstOrNull { "${round.no}:$it" !in m.answers[userId].orEmpty() }
    }

    fun timeLimit(m: Match, userId: String, key: String) = DUEL_TIME_SEC + if ("$userId:$key" in m.extraTime) 15 else 0

    fun answer(m: Match, userId: String, questionId: String, chosen: String?, timedOut: Boolean, skipped: Boolean = false): DuelAnswer {
        val round = m.round!!
        val index = answerable(m, userId) ?: throw ApiError(400, "الان نوبت جواب دادن تو نیست")
        val q = round.questions[index]
        if (q.id != questionId) throw ApiError(400, "این سوال الان پرسیده نشده است")
        val key = "${round.no}:$index"
        val shown = m.shownAt["$userId:$key"] ?: w.now()
        val seconds = ChronoUnit.SECONDS.between(shown, w.now()).toInt()
        // An answer well after the question's time is a timeout, whatever the client says.
        val late = timedOut || seconds > timeLimit(m, userId, key) + 5
        val correct = !late && !skipped && chosen == q.correct
        // Faster right answers score more: 10 points, plus up to 10 for time left.
        val points = if (correct) 10 + ((DUEL_TIME_SEC - seconds).coerceIn(0, DUEL_TIME_SEC) / 2) else 0
        val a = DuelAnswer(chosen, correct, late && !skipped, skipped, points)
        m.answers.getOrPut(userId) { mutableMapOf() }[key] = a
        // Only answers from players who are not simulated are passed to record.
        if (!skipped) w.players[userId]?.takeIf { !it.simulated }?.let { w.record(it, q, correct, seconds * 1000) }
        if (m.answered(userId, round) == round.questions.size) endTurn(m, userId)
        return a
    }

    private fun endTurn(m: Match, userId: String) {
        val round = m.round!!
        val other = m.other(userId)!!
        when {
            m.answered(other, round) < round.questions.size -> turn(m, other)
            round.no < ROUNDS -> newRound(m, userId)
            else -> {
                val (a, b) = m.score(m.p1) to m.score(m.p2!!)
                finish(m, winner = if (a > b) m.p1 else if (b > a) m.p2 else null)
            }
        }
    }

    fun finish(m: Match, winner: String?) {
        m.status = "FINISHED"
        m.finishedAt = w.now()
        m.winnerId = winner
        turn(m, null)
        listOfNotNull(m.p1, m.p2).forEach { id ->
            val p = w.players[id] ?: return@forEach
            val (coins, xp) = when (winner) {
                id -> w.eco.duelWinCoins to w.eco.duelWinXp
                null -> w.eco.duelWinCoins / 2 to w.eco.duelWinXp / 2
                else -> 0 to 5
            }
            m.rewards[id] = coins to xp
            w.grant(p, coins = coins, xp = xp, source = "DUEL", refType = "MATCH", refId = m.id)
            w.count(p, "DUELS")
            if (winner == id) w.count(p, "DUEL_WINS")
            if (!p.simulated) w.activity(p)
        }
        m.classBattleId?.let { w.social.battleMatchFinished(it) }
    }

    /** Lets the server's own players take their turns until a person must move. */
    fun play(m: Match) {
        while (m.status == "ACTIVE") {
            val id = m.turnUserId ?: return
            if (w.players[id]?.simulated != true) return
            if (m.round?.stepId == null) pick(m, id, null)
            val round = m.round!!
            val q = round.questions[answerable(m, id)!!]
            val chosen = if (Random.nextDouble() < 0.6) q.correct else q.options.keys.filter { it != q.correct }.random()
            // Backdating shownAt by 3 to 11 seconds fakes a reply time, since the upper bound of
            // nextLong is exclusive. A right answer at 3 seconds scores 10 + 17 / 2 = 18, and at
            // 11 seconds it scores 10 + 9 / 2 = 14.
            m.shownAt["$id:${round.no}:${answerable(m, id)}"] = w.now().minusSeconds(Random.nextLong(3, 12))
            answer(m, id, q.id, chosen, timedOut = false)
        }
    }

    // ── views ──

    fun view(m: Match, viewerId: String): MatchView {
        val other = m.other(viewerId)?.let { w.players[it] }
        val viewer = w.players[viewerId]!!
        val round = m.round
        val questions = round?.questions?.mapIndexed { i, q ->
            val key = "${round.no}:$i"
            val mine = m.answers[viewerId]?.get(key)
            val open = answerable(m, viewerId) == i
            if (open) m.shownAt.putIfAbsent("$viewerId:$key", w.now())
            val elapsed = m.shownAt["$viewerId:$key"]?.let { ChronoUnit.SECONDS.between(it, w.now()).toInt() }
            DuelRoundQuestion(i, mine != null, open,
                if (mine != null || open) w.clientQuestion(q, i, timeLimit(m, viewerId, key)).copy(
                    eliminatedOptions = m.eliminated["$viewerId:$key"], elapsedSec = if (open) elapsed else null) else null,
                mine?.let { DuelMyAnswer(it.chosen, it.correct, it.timedOut, q.correct, q.explanation, it.skipped) })
        }.orEmpty()
        val step = w.seed.step(round?.stepId)
        val myTurn = m.turnUserId == viewerId
        return MatchView(
            id = m.id, status = m.status, mode = m.mode, courseId = m.courseId, courseTitle = w.seed.course(m.courseId)?.title,
            gradeId = w.seed.course(m.courseId)?.gradeId, currentRound = round?.no ?: 1, totalRounds = ROUNDS,
            questionsPerRound = QUESTIONS_PER_ROUND, isBotOpponent = other?.isBot == true, isChallenge = m.isChallenge,
            classBattleId = m.classBattleId,
            me = MatchMe(viewerId, if (viewerId == m.p1) "player1" else "player2", m.score(viewerId), w.level(viewer.xp), viewer.avatarKey),
            opponent = other?.let { MatchOpponent(it.id, it.displayName, it.avatarKey, it.isBot, m.score(it.id), w.level(it.xp), it.city, w.social.classes[it.classId]?.name) },
            turn = MatchTurn(m.turnUserId, myTurn, if (myTurn) phase(m) else "waiting", m.turnSince.plus(1, ChronoUnit.DAYS).toString()),
            round = round?.let {
                DuelRoundView(it.no, step?.let { s -> w.seed.courseOfStep(s.id)?.subjectId }, it.stepId, step?.title, it.pickerId,
                    myTurn && it.stepId == null,
                    it.options.mapNotNull { id -> w.seed.step(id)?.let { s -> DuelCategory(s.id, s.order, "NORMAL", s.title, viewer.progress[s.id]?.stars ?: 0) } },
                    questions)
            },
            winnerId = m.winnerId, myResult = result(m, viewerId), finishedAt = m.finishedAt?.toString(),
            coinReward = m.rewards[viewerId]?.first ?: 0, xpReward = m.rewards[viewerId]?.second ?: 0,
            messages = m.messages.map { (sender, msg, _) -> msg.copy(mine = sender == viewerId) },
        )
    }

    fun result(m: Match, userId: String) = when {
        m.status != "FINISHED" -> null
        m.winnerId == null -> "DRAW"
        m.winnerId == userId -> "WIN"
        else -> "LOSS"
    }

    fun summary(m: Match, viewerId: String): MatchSummary {
        val other = m.other(viewerId)?.let { w.players[it] }
        return MatchSummary(m.id, m.status, m.mode, m.courseId, m.round?.no ?: 0, ROUNDS, other?.isBot == true, m.isChallenge,
            m.score(viewerId), other?.let { m.score(it.id) } ?: 0,
            other?.let { MatchOpponent(it.id, it.displayName, it.avatarKey, it.isBot, m.score(it.id), w.level(it.xp), it.city) },
            m.turnUserId == viewerId, m.winnerId, result(m, viewerId), m.createdAt.toString(),
            m.turnSince.plus(1, ChronoUnit.DAYS).toString(), m.finishedAt?.toString())
    }
}
