/*
 * Wraps engagement endpoints as suspend functions: each method forwards one ApiService request
 * through safeApiCall and hands back its ApiResult. Only the injected api is held, so calls need
 * no fixed order.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.AchievementView
import com.lorvilia.game.data.model.MissionProgress
import com.lorvilia.game.data.model.OkResponse
import com.lorvilia.game.data.model.RewardBundle
import com.lorvilia.game.data.model.StreakInfo

class EngagementRepository(private val api: ApiService) {

    suspend fun streak(): ApiResult<StreakInfo> = safeApiCall { api.streak() }
    suspend fun missions(): ApiResult<List<MissionProgress>> = safeApiCall { api.missions() }
    /**
     * missionId goes to claimMission unchanged; nothing here checks it.
     */
    suspend fun claim(missionId: String): ApiResult<RewardBundle> = safeApiCall { api.claimMission(missionId) }
    suspend fun achievements(): ApiResult<List<AchievementView>> = safeApiCall { api.achievements() }
    suspend fun baleJoined(): ApiResult<OkResponse> = safeApiCall { api.missionBaleJoined() }
}
