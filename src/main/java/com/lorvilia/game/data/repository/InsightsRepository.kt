/*
 * Gives suspend access to insights, usage beats, content requests, psych test results and awards;
 * every method forwards one ApiService call through safeApiCall and returns its ApiResult.
 * usageBeat and requestContent wrap plain arguments into request bodies here, and no state is kept
 * beyond api.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.AwardsMe
import com.lorvilia.game.data.model.ContentRequestBody
import com.lorvilia.game.data.model.ContentRequestView
import com.lorvilia.game.data.model.InsightsAnalysis
import com.lorvilia.game.data.model.PsychTestResultBody
import com.lorvilia.game.data.model.PsychTestResultView
import com.lorvilia.game.data.model.UsageBeatBody
import com.lorvilia.game.data.model.UsageBeatResult

class InsightsRepository(private val api: ApiService) {

    suspend fun analysis(): ApiResult<InsightsAnalysis> = safeApiCall { api.insightsAnalysis() }
    /**
     * seconds goes into UsageBeatBody as given; zero or negative values are not checked here.
     */
    suspend fun usageBeat(seconds: Int): ApiResult<UsageBeatResult> = safeApiCall { api.usageBeat(UsageBeatBody(seconds)) }
    suspend fun contentRequests(): ApiResult<List<ContentRequestView>> = safeApiCall { api.contentRequests() }
    suspend fun requestContent(stepId: String): ApiResult<ContentRequestView> =
        safeApiCall { api.requestContent(ContentRequestBody(stepId)) }

    suspend fun psychTests(): ApiResult<List<PsychTestResultView>> = safeApiCall { api.psychTests() }
    /**
     * kind is passed as its own argument next to the caller-built body, which is forwarded
     * unchanged.
     */
    suspend fun savePsychTest(kind: String, body: PsychTestResultBody): ApiResult<PsychTestResultView> =
        safeApiCall { api.savePsychTest(kind, body) }

    suspend fun myAwards(): ApiResult<AwardsMe> = safeApiCall { api.myAwards() }
}
