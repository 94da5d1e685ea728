package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.CampaignDetail
import com.lorvilia.game.data.model.CampaignView

/**
 * There is no caching: each call makes a new request.
 */
class CampaignsRepository(private val api: ApiService) {
    // Past campaigns are asked for with the flag 1; otherwise the parameter is not sent.
    suspend fun list(past: Boolean = false): ApiResult<List<CampaignView>> =
        safeApiCall { api.campaigns(if (past) 1 else null) }

    /**
     * id goes to the server unchanged. An empty id is not rejected here.
     */
    suspend fun detail(id: String): ApiResult<CampaignDetail> =
        safeApiCall { api.campaign(id) }
}
