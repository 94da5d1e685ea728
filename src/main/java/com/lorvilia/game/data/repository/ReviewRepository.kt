package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.ReviewAnswerRequest
import com.lorvilia.game.data.model.ReviewAnswerResult
import com.lorvilia.game.data.model.ReviewCount
import com.lorvilia.game.data.model.ReviewDueResult

/** مخزن مرور: سؤال‌های موعددار + ثبت پاسخ. */
class ReviewRepository(private val api: ApiService) {

    /** سؤال‌های موعددار مرور، حداکثر به تعداد limit. */
    suspend fun due(limit: Int = 20): ApiResult<ReviewDueResult> =
        safeApiCall { api.reviewDue(limit) }

    /** ثبت پاسخ مرور. */
    suspend fun answer(questionId: String, chosen: String): ApiResult<ReviewAnswerResult> =
        safeApiCall { api.reviewAnswer(ReviewAnswerRequest(questionId, chosen)) }

    /** شمار مرورِ موعددار. */
    suspend fun count(): ApiResult<ReviewCount> =
        safeApiCall { api.reviewCount() }
}
