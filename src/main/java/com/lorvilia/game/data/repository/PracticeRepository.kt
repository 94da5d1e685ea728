/*
 * Wraps the practice-quiz endpoints of ApiService, passing each call through safeApiCall so
 * callers get an ApiResult rather than a raw response. A quiz follows an order: one of the start
 * methods opens a session, then answer and useBooster name that session and a question by id, and
 * finish is sent with the same session id. The repository keeps no state, so the caller must carry
 * the session id between calls.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.AnswerQuizRequest
import com.lorvilia.game.data.model.AnswerQuizResult
import com.lorvilia.game.data.model.FinishQuizRequest
import com.lorvilia.game.data.model.FinishQuizResult
import com.lorvilia.game.data.model.Paginated
import com.lorvilia.game.data.model.PracticeBoosterRequest
import com.lorvilia.game.data.model.PracticeBoosterResult
import com.lorvilia.game.data.model.QuizHistoryItem
import com.lorvilia.game.data.model.StartQuizRequest
import com.lorvilia.game.data.model.StartQuizResult

/**
 * Practice quizzes: start (by step, course or mixed), answer, finish, history and boosters.
 */
class PracticeRepository(private val api: ApiService) {

    /**
     * Sets only stepId in the request and leaves the other fields to their defaults. The three
     * start methods differ only in which field they fill.
     */
    suspend fun start(stepId: String): ApiResult<StartQuizResult> =
        safeApiCall { api.practiceStart(StartQuizRequest(stepId = stepId)) }

    /**
     * Sets only courseId, so a course-wide quiz uses the same practiceStart endpoint as a step
     * quiz.
     */
    suspend fun startCourse(courseId: String): ApiResult<StartQuizResult> =
        safeApiCall { api.practiceStart(StartQuizRequest(courseId = courseId)) }

    /** Mixed quiz: started with the special course "MIXED". */
    suspend fun startMixed(): ApiResult<StartQuizResult> =
        safeApiCall { api.practiceStart(StartQuizRequest(courseId = "MIXED")) }

    /**
     * clientTimeMs is an Int, so a caller holding a Long millisecond count must narrow it before
     * calling.
     */
    suspend fun answer(
        sessionId: String,
        questionId: String,
        chosen: String,
        clientTimeMs: Int,
    ): ApiResult<AnswerQuizResult> =
        safeApiCall {
            api.practiceAnswer(
                AnswerQuizRequest(
                    sessionId = sessionId,
                    questionId = questionId,
                    chosen = chosen,
                    clientTimeMs = clientTimeMs,
                ),
            )
        }

    suspend fun finish(sessionId: String): ApiResult<FinishQuizResult> =
        safeApiCall { api.practiceFinish(FinishQuizRequest(sessionId)) }

    /**
     * With the defaults, it asks for page 1 with 20 items and no filter. A null q is passed on
     * unchanged.
     */
    suspend fun history(page: Int = 1, limit: Int = 20, q: String? = null): ApiResult<Paginated<QuizHistoryItem>> =
        safeApiCall { api.practiceHistory(page, limit, q) }

    /**
     * type is a free string, and nothing here checks it against a set of booster kinds.
     */
    suspend fun useBooster(sessionId: String, questionId: String, type: String): ApiResult<PracticeBoosterResult> =
        safeApiCall {
            api.practiceBooster(
                PracticeBoosterRequest(sessionId, questionId, type),
            )
        }
}
