/* Stand-in game server (see GameServer): content, lesson maps, practice, review, reports and insights. */
package com.lorvilia.stubserver

import com.lorvilia.game.data.model.AnswerQuizResult
import com.lorvilia.game.data.model.CanReportResult
import com.lorvilia.game.data.model.ContentRequestView
import com.lorvilia.game.data.model.Course
import com.lorvilia.game.data.model.CourseEnrollment
import com.lorvilia.game.data.model.CourseInsight
import com.lorvilia.game.data.model.CourseProgress
import com.lorvilia.game.data.model.CourseTree
import com.lorvilia.game.data.model.CourseTreeChapter
import com.lorvilia.game.data.model.CourseTreeStep
import com.lorvilia.game.data.model.DifficultyInsight
import com.lorvilia.game.data.model.FinishQuizResult
import com.lorvilia.game.data.model.InsightTotals
import com.lorvilia.game.data.model.InsightsAnalysis
import com.lorvilia.game.data.model.MyReport
import com.lorvilia.game.data.model.MySubmission
import com.lorvilia.game.data.model.NewAchievement
import com.lorvilia.game.data.model.Paginated
import com.lorvilia.game.data.model.PracticeBoosterResult
import com.lorvilia.game.data.model.ProgressGapResult
import com.lorvilia.game.data.model.PsychTestResultView
import com.lorvilia.game.data.model.QuestionFlag
import com.lorvilia.game.data.model.QuizHistoryItem
import com.lorvilia.game.data.model.RateDifficultyResult
import com.lorvilia.game.data.model.ReviewAnswerResult
import com.lorvilia.game.data.model.ReviewCount
import com.lorvilia.game.data.model.ReviewDueResult
import com.lorvilia.game.data.model.StartQuizResult
import com.lorvilia.game.data.model.StepNode
import com.lorvilia.game.data.model.SubmitQuestionResult
import com.lorvilia.game.data.model.UsageBeatResult
import com.lorvilia.game.data.model.UsageDayView
import com.lorvilia.game.data.model.UserQuestionReportResult
import com.lorvilia.game.data.model.WeakTopic
import java.time.temporal.ChronoUnit

class PracticeSession(val id: String, val playerId: String, val stepId: String?, val courseId: String?, val questions: List<SeedQuestion>) {
    val results = mutableMapOf<String, Boolean>()
    val skipped = mutableSetOf<String>()
    val retries = mutableSetOf<String>()
    val extraTime = mutableSetOf<String>()
    val startedAt = java.time.Instant.now().toString()
    var finished = false
    fun nextIndex(): Int? = questions.indexOfFirst { it.id !in results && it.id !in skipped }.takeIf { it >= 0 }
}

class Submission(val id: String, val authorId: String, val stepId: String, val text: String, val createdAt: String) {
    var flags = 0
    val reporters = mutableSetOf<String>()
}

private const val BASE_TIME_SEC = 20

fun learningRoutes() = Routes().apply {
    val flags = mutableListOf<QuestionFlag>()
    val submissions = mutableListOf<Submission>()

    // ── content ──
    get("v1/content/grades") { seed.grades }
    get("v1/content/subjects") { seed.subjects }
    get("v1/content/courses") { c ->
        seed.courses.filter { it.gradeId == c.query["gradeId"] }.sortedBy { it.order }.map {
            Course(it.id, it.subjectId, it.gradeId, it.title, null, it.iconKey, it.color, it.order)
        }
    }
    get("v1/content/course/{id}/tree") { c ->
        val course = seed.course(c.params["id"]) ?: throw ApiError(404, "کتاب پیدا نشد")
        CourseTree(course.id, course.title, null, course.subjectId, course.gradeId, course.iconKey, course.color, true,
            course.chapters.sortedBy { it.order }.map { ch ->
                CourseTreeChapter(ch.id, ch.title, ch.order, ch.steps.map {
                    CourseTreeStep(it.id, it.title, it.order, "NORMAL", it.questions.size, 60, it.xpReward, it.coinReward)
                })
            })
    }

    // ── progression ──
    post("v1/progression/enroll") { c ->
        val course = seed.course(c.required("courseId")) ?: throw ApiError(404, "کتاب پیدا نشد")
        c.player.enrolled.getOrPut(course.id) { CourseEnrollment(newId("e"), c.player.id, course.id, now().toString()) }
    }
    get("v1/progression/map") { c ->
        val course = seed.course(c.query["courseId"]) ?: throw ApiError(404, "کتاب پیدا نشد")
        stepNodes(c.player, course)
    }
    get("v1/progression/progress-gap") { c ->
        val courses = seed.courses.filter { it.gradeId == c.player.gradeId }.map { course ->
            val nodes = stepNodes(c.player, course)
            CourseProgress(course.id, course.title, nodes.size, nodes.count { it.isUnlocked })
        }
        val lagging = courses.minByOrNull { it.unlockedCount }
        val gap = (courses.maxOfOrNull { it.unlockedCount } ?: 0) - (lagging?.unlockedCount ?: 0)
        val warning = gap >= 2
        ProgressGapResult(courses, gap, warning, lagging?.courseId?.takeIf { warning }, lagging?.title?.takeIf { warning },
            if (warning) "از ${lagging!!.title} عقب مانده‌ای؛ کمی هم آن را تمرین کن" else null)
    }

    // ── practice ──
    post("v1/practice/start") { c ->
        val p = c.player
        val stepId = c.str("stepId")
        val courseId = c.str("courseId")
        sessions.values.firstOrNull { it.playerId == p.id && !it.finished && stepId != null && it.stepId == stepId }?.let { s ->
            return@post startResult(s, resumed = true)
        }
        val questions = when {
            stepId != null -> {
                val course = seed.courseOfStep(stepId) ?: throw ApiError(404, "درس پیدا نشد")
                if (stepNodes(p, course).none { it.stepId == stepId && it.isUnlocked }) throw ApiError(403, "این درس هنوز قفل است")
                seed.step(stepId)!!.questions
            }
            courseId == "MIXED" -> seed.courses.filter { it.gradeId == p.gradeId }.flatMap { unlockedQuestions(p, it) }.shuffled().take(10)
            courseId != null -> unlockedQuestions(p, seed.course(courseId) ?: throw ApiError(404, "کتاب پیدا نشد")).shuffled().take(10)
            else -> throw ApiError(400, "stepId یا courseId لازم است")
        }
        if (questions.isEmpty()) throw ApiError(400, "سوالی برای تمرین نیست")
        val s = PracticeSession(newId("qs"), p.id, stepId, courseId ?: seed.courseOfStep(stepId)?.id, questions)
        sessions[s.id] = s
        startResult(s, resumed = false)
    }
    post("v1/practice/answer") { c ->
        val s = session(sessions, c)
        val q = s.questions.firstOrNull { it.id == c.required("questionId") } ?: throw ApiError(404, "سوال در این آزمون نیست")
        if ((q.id in s.results && q.id !in s.retries) || q.id in s.skipped) throw ApiError(400, "به این سوال جواب داده‌ای")
        s.retries -= q.id
        val correct = c.str("chosen") == q.correct
        s.results[q.id] = correct
        record(c.player, q, correct, c.int("clientTimeMs") ?: 0)
        AnswerQuizResult(correct, q.correct, q.explanation, s.nextIndex())
    }
    post("v1/practice/booster") { c ->
        val p = c.player
        val s = session(sessions, c)
        val q = s.questions.firstOrNull { it.id == c.required("questionId") } ?: throw ApiError(404, "سوال در این آزمون نیست")
        val type = c.required("type")
        if (type == "SECOND_CHANCE" && (s.results[q.id] != false || q.id in s.retries))
            return@post PracticeBoosterResult(type, q.id, retryAllowed = false)
        if ((p.boosters[type] ?: 0) <= 0) throw ApiError(400, "این فرصت را نداری")
        if (type != "SECOND_CHANCE" && (q.id in s.results || q.id in s.skipped)) throw ApiError(400, "به این سوال جواب داده‌ای")
        p.boosters.merge(type, -1, Int::plus)
        when (type) {
            "FIFTY_FIFTY" -> PracticeBoosterResult(type, q.id, eliminatedOptions = q.options.keys.filter { it != q.correct }.shuffled().take(2).sorted())
            "EXTRA_TIME" -> { s.extraTime += q.id; PracticeBoosterResult(type, q.id, timeLimitSec = BASE_TIME_SEC + 15) }
            "SKIP" -> { s.skipped += q.id; PracticeBoosterResult(type, q.id, skipped = true, nextIndex = s.nextIndex()) }
            "SECOND_CHANCE" -> { s.retries += q.id; PracticeBoosterResult(type, q.id, retryAllowed = true) }
            else -> throw ApiError(400, "این فرصت در تمرین کاربرد ندارد")
        }
    }
    post("v1/practice/finish") { c ->
        val p = c.player
        val s = session(sessions, c)
        if (s.finished) throw ApiError(400, "این آزمون تمام شده است")
        s.finished = true
        val counted = s.questions.filter { it.id !in s.skipped }
        val correct = counted.count { s.results[it.id] == true }
        val score = if (counted.isEmpty()) 100 else correct * 100 / counted.size
        val stars = when { score >= 90 -> 3; score >= 75 -> 2; score >= 60 -> 1; else -> 0 }
        val achievementsBefore = unlockedAchievements(p)
        val step = seed.step(s.stepId)
        var newlyUnlocked = emptyList<String>()
        var chapterCleared = false
        var xp = correct * eco.correctXp
        var coins = correct * eco.correctCoins
        if (step != null) {
            val course = seed.courseOfStep(step.id)!!
            val before = stepNodes(p, course)
            val prog = p.progress.getOrPut(step.id) { StepProgress() }
            val firstPass = prog.stars == 0 && stars > 0
            prog.attempts++
            prog.bestScore = maxOf(prog.bestScore, score)
            prog.stars = maxOf(prog.stars, stars)
            if (firstPass) {
                prog.completedAt = now().toString()
                xp += step.xpReward
                coins += step.coinReward
                val after = stepNodes(p, course)
                newlyUnlocked = after.filter { n -> n.isUnlocked && before.none { it.stepId == n.stepId && it.isUnlocked } }.map { it.stepId }
                chapterCleared = seed.chapterOfStep(step.id)!!.steps.all { (p.progress[it.id]?.stars ?: 0) > 0 }
            }
        }
        val leveledUp = grant(p, coins = coins, xp = xp, source = "PRACTICE", refType = "QUIZ", refId = s.id)
        count(p, "PRACTICES")
        activity(p)
        val reviewAdded = counted.count { s.results[it.id] == false }
        p.history.add(0, QuizHistoryItem(s.id, if (step != null) "PRACTICE" else "COURSE", s.stepId, "FINISHED", counted.size,
            correct, score, stars, xp, s.startedAt, now().toString()))
        val newAchievements = seed.achievements.filter { it.id in unlockedAchievements(p) - achievementsBefore }.map { NewAchievement(it.code, it.title) }
        FinishQuizResult(score, stars, xp, coins, newlyUnlocked, reviewAdded, leveledUp, level(p.xp), chapterCleared, newAchievements)
    }
    get("v1/practice/history") { c ->
        val page = c.query["page"]?.toIntOrNull() ?: 1
        val limit = c.query["limit"]?.toIntOrNull() ?: 20
        val all = c.player.history.filter { h -> c.query["q"].isNullOrBlank() || seed.step(h.stepId)?.title?.contains(c.query["q"]!!) == true }
        Paginated(all.drop((page - 1) * limit).take(limit), all.size, page, limit, maxOf(1, (all.size + limit - 1) / limit))
    }

    // ── review (wrong answers come back until learnt) ──
    get("v1/review/due") { c ->
        val due = dueCards(c.player)
        ReviewDueResult(due.size, due.take(c.query["limit"]?.toIntOrNull() ?: 20).mapNotNull { seed.question(it)?.let(::clientQuestion) })
    }
    get("v1/review/count") { c -> ReviewCount(dueCards(c.player).size, c.player.reviews.size) }
    post("v1/review/answer") { c ->
        val p = c.player
        val q = seed.question(c.required("questionId")) ?: throw ApiError(404, "سوال پیدا نشد")
        val card = p.reviews[q.id] ?: throw ApiError(404, "این سوال در جعبهٔ مرور نیست")
        val correct = c.str("chosen") == q.correct
        card.stage = if (correct) card.stage + 1 else 0
        card.due = now().plus(if (correct) 1L shl (card.stage - 1) else 1L, ChronoUnit.DAYS)
        if (correct) grant(p, coins = 1, source = "REVIEW")
        count(p, "REVIEWS")
        activity(p)
        ReviewAnswerResult(correct, q.correct, q.explanation, card.due.toString(), card.stage, if (correct) 1 else 0)
    }

    // ── reports and player-made questions ──
    post("v1/report") { c ->
        val q = seed.question(c.required("questionId")) ?: throw ApiError(404, "سوال پیدا نشد")
        val reason = c.required("reason")
        if (flags.any { it.questionId == q.id && it.userId == c.player.id }) throw ApiError(400, "این سوال را قبلاً گزارش کرده‌ای")
        QuestionFlag(newId("f"), q.id, c.player.id, reason, "OPEN", now().toString()).also { flags += it }
    }
    post("v1/user-questions/{id}/difficulty") { c ->
        val id = c.params["id"]!!
        val rating = c.int("rating")?.takeIf { it in 1..5 } ?: throw ApiError(400, "امتیاز باید بین ۱ تا ۵ باشد")
        val votes = difficultyVotes.getOrPut(id) { mutableMapOf() }
        votes[c.player.id] = rating
        val avg = votes.values.average()
        RateDifficultyResult(id, rating, Math.round(avg).toInt(), avg, votes.size)
    }
    post("v1/user-questions/submit") { c ->
        val stepId = c.required("stepId")
        if (seed.step(stepId) == null) throw ApiError(404, "درس پیدا نشد")
        listOf("text", "optionA", "optionB", "optionC", "optionD", "correct").forEach { c.required(it) }
        val s = Submission(newId("uq"), c.player.id, stepId, c.required("text"), now().toString())
        submissions += s
        SubmitQuestionResult(s.id, "UQ-${submissions.size}", "PENDING")
    }
    get("v1/user-questions/mine/submissions") { c ->
        submissions.filter { it.authorId == c.player.id }.map { MySubmission(it.id, null, it.text, "PENDING", it.createdAt) }
    }
    get("v1/user-questions/mine/reports") { c ->
        flags.filter { it.userId == c.player.id }.map { MyReport(it.id, it.reason, it.status, it.questionId.uppercase(), it.createdAt) }
    }
    get("v1/user-questions/{id}/can-report") { c ->
        val s = submissions.firstOrNull { it.id == c.params["id"] } ?: return@get CanReportResult(false, "سوال بازیکن نیست")
        when {
            s.authorId == c.player.id -> CanReportResult(false, "سوال خودت است")
            c.player.id in s.reporters -> CanReportResult(false, "قبلاً گزارش داده‌ای")
            else -> CanReportResult(true)
        }
    }
    post("v1/user-questions/{id}/report") { c ->
        val s = submissions.firstOrNull { it.id == c.params["id"] } ?: throw ApiError(404, "سوال پیدا نشد")
        c.required("reason")
        val added = s.reporters.add(c.player.id)
        if (added) s.flags++
        UserQuestionReportResult(added, s.flags)
    }

    // ── insights ──
    get("v1/insights/analysis") { c -> analysis(c.player) }
    post("v1/insights/usage") { c ->
        val p = c.player
        p.usageSeconds.merge(today(), (c.int("seconds") ?: 0).coerceIn(0, 600), Int::plus)
        val minutes = (p.usageSeconds[today()] ?: 0) / 60
        UsageBeatResult(minutes, eco.dailyLimitMinutes, minutes >= eco.dailyLimitMinutes)
    }
    get("v1/insights/content-requests") { c -> c.player.contentRequests.toList() }
    post("v1/insights/content-requests") { c ->
        val p = c.player
        val step = seed.step(c.required("stepId")) ?: throw ApiError(404, "درس پیدا نشد")
        p.contentRequests.firstOrNull { it.stepId == step.id }?.let { return@post it }
        // Content the team has prepared for the lesson is handed out at once; else the request waits.
        val ready = step.content != null
        ContentRequestView(newId("cr"), step.id, if (ready) "READY" else "PENDING", step.content, null, now().toString(),
            if (ready) now().toString() else null, step.title, seed.courseOfStep(step.id)?.title).also { p.contentRequests += it }
    }
    get("v1/insights/tests") { c -> c.player.psychTests.values.toList() }
    put("v1/insights/tests/{kind}") { c ->
        val kind = c.params["kind"]!!
        if (kind !in listOf("GARDNER", "RAVEN", "MBTI")) throw ApiError(404, "آزمون پیدا نشد")
        val result = c.body.get("result")?.takeIf { it.isJsonObject }?.asJsonObject ?: throw ApiError(400, "نتیجه لازم است")
        PsychTestResultView(kind, c.required("summary"), result, now().toString()).also { c.player.psychTests[kind] = it }
    }
}

private fun World.session(sessions: Map<String, PracticeSession>, c: Call): PracticeSession {
    val s = sessions[c.required("sessionId")] ?: throw ApiError(404, "آزمون پیدا نشد")
    if (s.playerId != c.player.id) throw ApiError(403, "این آزمون مال تو نیست")
    return s
}

private fun World.startResult(s: PracticeSession, resumed: Boolean) = StartQuizResult(
    s.id,
    s.questions.mapIndexed { i, q -> clientQuestion(q, i, if (q.id in s.extraTime) BASE_TIME_SEC + 15 else BASE_TIME_SEC) },
    s.questions.associate { it.id to BASE_TIME_SEC },
    s.nextIndex() ?: s.questions.lastIndex,
    resumed,
)

/** Records one answer: the log, the counters, and a review card for a wrong one. */
fun World.record(p: Player, q: SeedQuestion, correct: Boolean, timeMs: Int) {
    val step = seed.stepOfQuestion(q.id)!!
    p.answers += AnswerLog(q.id, step.id, seed.courseOfStep(step.id)!!.id, correct, timeMs, q.difficulty, today())
    if (correct) count(p, "CORRECT_ANSWERS")
    else p.reviews.getOrPut(q.id) { ReviewCard(0, now()) }.apply { stage = 0; due = now() }
}

fun World.stepNodes(p: Player, course: SeedCourse): List<StepNode> {
    var previousPassed = true
    return course.chapters.sortedBy { it.order }.flatMap { ch -> ch.steps.sortedBy { it.order }.map { ch to it } }.map { (ch, step) ->
        val prog = p.progress[step.id]
        StepNode(step.id, step.order, "NORMAL", step.title, ch.id, ch.title, prog?.stars ?: 0, prog?.bestScore ?: 0,
            prog?.attempts ?: 0, previousPassed, prog?.completedAt).also { previousPassed = (prog?.stars ?: 0) > 0 }
    }
}

private fun World.unlockedQuestions(p: Player, course: SeedCourse): List<SeedQuestion> {
    val open = stepNodes(p, course).filter { it.isUnlocked }.map { it.stepId }
    return seed.stepsOf(course).filter { it.id in open }.flatMap { it.questions }
}

private fun World.dueCards(p: Player) = p.reviews.filter { !it.value.due.isAfter(now()) }.keys.toList()

private fun World.analysis(p: Player): InsightsAnalysis {
    fun acc(list: List<AnswerLog>) = if (list.isEmpty()) null else list.count { it.correct }.toDouble() / list.size
    fun avg(list: List<AnswerLog>) = if (list.isEmpty()) null else list.map { it.timeMs }.average().toInt()
    val all = p.answers
    val weighted = if (all.isEmpty()) null else all.filter { it.correct }.sumOf { it.difficulty }.toDouble() / all.sumOf { it.difficulty }
    val byCourse = all.groupBy { it.courseId }.map { (id, l) ->
        val course = seed.course(id)!!
        CourseInsight(id, course.title, course.color, l.size, l.count { it.correct }, acc(l), avg(l))
    }
    val weak = all.groupBy { it.stepId }.filter { (_, l) -> l.size >= 2 && acc(l)!! < 0.6 }.map { (id, l) ->
        val course = seed.courseOfStep(id)!!
        WeakTopic(id, seed.step(id)!!.title, seed.chapterOfStep(id)!!.title, course.id, course.title, l.size, l.count { it.correct },
            acc(l), avg(l), p.contentRequests.firstOrNull { it.stepId == id })
    }.sortedBy { it.accuracy }
    val byDifficulty = all.groupBy { it.difficulty }.toSortedMap().map { (d, l) -> DifficultyInsight(d, l.size, l.count { it.correct }, acc(l), avg(l)) }
    val usage = (6 downTo 0).map { today().minusDays(it.toLong()) }.map { UsageDayView(it.toString(), (p.usageSeconds[it] ?: 0) / 60) }
    return InsightsAnalysis(InsightTotals(all.size, all.count { it.correct }, acc(all), avg(all), weighted), byCourse, weak,
        byDifficulty, usage, (p.usageSeconds[today()] ?: 0) / 60, eco.dailyLimitMinutes)
}
