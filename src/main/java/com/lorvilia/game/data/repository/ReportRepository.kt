/*
 * Passes question reports, user-question reports, report-eligibility checks, difficulty ratings
 * and the user's own submission and report lists through to ApiService. Each method wraps the
 * request data it needs in a request object and runs the call inside safeApiCall, so the result
 * comes back as an ApiResult. The repository keeps no state beyond its api.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.CanReportResult
import com.lorvilia.game.data.model.MyReport
import com.lorvilia.game.data.model.MySubmission
import com.lorvilia.game.data.model.QuestionFlag
import com.lorvilia.game.data.model.RateDifficultyRequest
import com.lorvilia.game.data.model.RateDifficultyResult
import com.lorvilia.game.data.model.ReportQuestionRequest
import com.lorvilia.game.data.model.UserQuestionReportRequest
import com.lorvilia.game.data.model.UserQuestionReportResult

/** مخزن گزارش سؤال و داده گوشهٔ «ارسال‌های من». */
class ReportRepository(private val api: ApiService) {

    /**
     * The id and reason travel together in one request body, unlike reportUserQuestion, which
     * sends the id as its own argument and only the reason in the body.
     */
    suspend fun report(questionId: String, reason: String): ApiResult<QuestionFlag> =
        safeApiCall { api.reportQuestion(ReportQuestionRequest(questionId, reason)) }

    // ─── گزارش سؤال کانون‌نویسی (UGC) ───
    suspend fun reportUserQuestion(questionId: String, reason: String): ApiResult<UserQuestionReportResult> =
        safeApiCall { api.reportUserQuestion(questionId, UserQuestionReportRequest(reason)) }

    suspend fun canReportUserQuestion(questionId: String): ApiResult<CanReportResult> =
        safeApiCall { api.canReportUserQuestion(questionId) }

    /**
     * No range check happens here, so any Int rating, including zero or a negative value, reaches
     * RateDifficultyRequest as given.
     */
    suspend fun rateDifficulty(questionId: String, rating: Int): ApiResult<RateDifficultyResult> =
        safeApiCall { api.rateQuestionDifficulty(questionId, RateDifficultyRequest(rating)) }

    /**
     * No user id is passed, so which user's submissions come back is not chosen in this method.
     */
    suspend fun mySubmissions(): ApiResult<List<MySubmission>> =
        safeApiCall { api.myQuestionSubmissions() }

    suspend fun myReports(): ApiResult<List<MyReport>> =
        safeApiCall { api.myQuestionReports() }
}
