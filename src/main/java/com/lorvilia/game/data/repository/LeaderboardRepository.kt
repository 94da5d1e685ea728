/*
 * Fetches leaderboard data through ApiService, with each call wrapped in safeApiCall so that
 * callers get an ApiResult.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.CohortView
import com.lorvilia.game.data.model.GlobalBoard

class LeaderboardRepository(private val api: ApiService) {

    /**
     * limit defaults to 50 and is passed unchanged to globalBoard.
     */
    suspend fun global(limit: Int = 50): ApiResult<GlobalBoard> = safeApiCall { api.globalBoard(limit) }

    suspend fun league(): ApiResult<CohortView> = safeApiCall { api.league() }
}
