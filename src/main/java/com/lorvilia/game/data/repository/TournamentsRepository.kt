/*
 * Wraps the tournament endpoints of ApiService in suspend calls that return ApiResult through
 * safeApiCall; it keeps no state, so each call takes the tournament id it acts on.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.OkResponse
import com.lorvilia.game.data.model.SubmitScoreRequest
import com.lorvilia.game.data.model.Tournament
import com.lorvilia.game.data.model.TournamentEntry

class TournamentsRepository(private val api: ApiService) {
    suspend fun list(): ApiResult<List<Tournament>> = safeApiCall { api.tournaments() }
    suspend fun join(id: String): ApiResult<TournamentEntry> = safeApiCall { api.joinTournament(id) }
    /**
     * A score is submitted by session id, wrapped in SubmitScoreRequest, not as a score value sent
     * from the client.
     */
    suspend fun submitScore(id: String, sessionId: String): ApiResult<OkResponse> =
        safeApiCall { api.submitTournamentScore(id, SubmitScoreRequest(sessionId)) }
}
