package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.ApplyReferralRequest
import com.lorvilia.game.data.model.OkResponse
import com.lorvilia.game.data.model.ReferralInfo

/**
 * Every call goes through safeApiCall, so callers get an ApiResult rather than a thrown exception
 * from the api.
 */
class ReferralRepository(private val api: ApiService) {

    suspend fun apply(code: String): ApiResult<OkResponse> =
        safeApiCall { api.applyReferral(ApplyReferralRequest(code)) }

    /**
     * The store name "MELDEREL" is always sent as a fixed argument; callers cannot choose it.
     */
    suspend fun info(): ApiResult<ReferralInfo> =
        safeApiCall { api.referralInfo("MELDEREL") }
}
