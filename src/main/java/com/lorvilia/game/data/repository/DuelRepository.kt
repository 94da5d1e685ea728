/*
 * Wraps each duel-related server endpoint in a suspend function that runs the ApiService call
 * inside safeApiCall. Besides one-to-one duels, it also covers class duels and user-submitted
 * question reports. Callers pass plain values; the repository builds the request bodies and
 * converts some arguments into the forms the service expects. It keeps no state of its own, so
 * calls can be made in any order.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.ChallengeRequest
import com.lorvilia.game.data.model.DuelAnswerRequest
import com.lorvilia.game.data.model.DuelBoosterRequest
import com.lorvilia.game.data.model.MatchmakeRequest
import com.lorvilia.game.data.model.PickCategoryRequest
import com.lorvilia.game.data.model.SendDuelMessageRequest
import com.lorvilia.game.data.model.SubmitQuestionRequest
import com.lorvilia.game.data.model.UserQuestionReportRequest

/**
 * پل به دوئل ۱ به ۱ سمت سرور.
 */
class DuelRepository(private val api: ApiService) {

    /**
     * A false stayQueued is sent as null rather than false. For example, matchmake("c1") builds
     * MatchmakeRequest("c1", null), while matchmake("c1", true) builds MatchmakeRequest("c1",
     * true).
     */
    suspend fun matchmake(courseId: String, stayQueued: Boolean = false) = safeApiCall {
        api.duelMatchmake(MatchmakeRequest(courseId, if (stayQueued) true else null))
    }

    /**
     * The courseId defaults to null and is passed into ChallengeRequest unchanged.
     */
    suspend fun challenge(opponentId: String, courseId: String? = null) = safeApiCall {
        api.duelChallenge(ChallengeRequest(opponentId, courseId))
    }

    suspend fun requests() = safeApiCall { api.duelRequests() }
    suspend fun accept(id: String) = safeApiCall { api.duelAccept(id) }
    suspend fun decline(id: String) = safeApiCall { api.duelDecline(id) }
    suspend fun rematch(id: String) = safeApiCall { api.duelRematch(id) }

    suspend fun cancelMatchmake() = safeApiCall { api.duelCancelMatchmake() }

    /**
     * The course ids travel as one comma-joined parameter, so listOf("a", "b") is sent as "a,b".
     */
    suspend fun waitingCounts(gradeId: String, courseIds: List<String>) = safeApiCall {
        api.duelWaitingCounts(gradeId, courseIds.joinToString(","))
    }

    suspend fun onlineStats() = safeApiCall { api.duelOnlineStats() }

    /** سقف روزانه دوئل. */
    suspend fun dailyLimit() = safeApiCall { api.duelDailyLimit() }

    /**
     * With no arguments, this requests page 1 with 20 entries.
     */
    suspend fun list(page: Int = 1, limit: Int = 20) = safeApiCall { api.duelList(page, limit) }

    suspend fun get(id: String) = safeApiCall { api.duelGet(id) }

    /**
     * Both stepId and subjectId default to null and are forwarded as given.
     */
    suspend fun pick(id: String, stepId: String? = null, subjectId: String? = null) = safeApiCall {
        api.duelPick(id, PickCategoryRequest(stepId, subjectId))
    }

    /**
     * [timedOut] فقط وقتی true است فرستاده می‌شود؛ در غیر این صورت null.
     */
    suspend fun answer(
        id: String,
        questionId: String,
        chosen: String?,
        clientTimeMs: Int? = null,
        timedOut: Boolean = false,
    ) = safeApiCall {
        // A null chosen is passed through unchanged, and clientTimeMs stays null unless the caller
        // supplies it.
        api.duelAnswer(
            id,
            DuelAnswerRequest(questionId, chosen, clientTimeMs, if (timedOut) true else null),
        )
    }

    /** استفاده از بوستر در دوئل. */
    suspend fun useBooster(id: String, type: String) = safeApiCall {
        api.duelBooster(id, DuelBoosterRequest(type))
    }

    suspend fun forfeit(id: String) = safeApiCall { api.duelForfeit(id) }

    /** ارسال پیام — فقط messageId. */
    suspend fun sendMessage(id: String, messageId: String) = safeApiCall {
        // This shares the duelSendMessage endpoint with sendText and fills messageId positionally.
        api.duelSendMessage(id, SendDuelMessageRequest(messageId))
    }

    /**
     * ارسال پیام آزاد: فقط text فرستاده می‌شود، بدون messageId.
     */
    suspend fun sendText(id: String, text: String) = safeApiCall {
        // The named argument leaves the request's other fields at their defaults.
        api.duelSendMessage(id, SendDuelMessageRequest(text = text))
    }

    /** اطلاعات دوئل کلاسی. */
    suspend fun classDuelInfo() = safeApiCall { api.classDuelInfo() }

    suspend fun classDuelMatchmake(courseId: String) = safeApiCall {
        // Unlike matchmake, this never sets the queue flag.
        api.classDuelMatchmake(MatchmakeRequest(courseId))
    }

    /** ثبت سوال کاربر. */
    suspend fun submitQuestion(request: SubmitQuestionRequest) = safeApiCall {
        api.submitQuestion(request)
    }

    suspend fun reportUserQuestion(id: String, reason: String) = safeApiCall {
        api.reportUserQuestion(id, UserQuestionReportRequest(reason))
    }

    /**
     * Nothing in this class ties this check to reportUserQuestion; any ordering between them is up
     * to the caller.
     */
    suspend fun canReportUserQuestion(id: String) = safeApiCall {
        api.canReportUserQuestion(id)
    }
}
