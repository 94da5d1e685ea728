/*
 * Exposes class-battle server operations as suspend functions, each forwarding one ApiService call
 * through safeApiCall and returning its ApiResult; no state is kept besides the injected api.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.ClassBattle
import com.lorvilia.game.data.model.CreateClassBattleRequest
import com.lorvilia.game.data.model.CurrentClassBattle

class ClassBattleRepository(private val api: ApiService) {

    suspend fun current(): ApiResult<CurrentClassBattle> =
        safeApiCall { api.currentClassBattle() }

    /**
     * The opponent class id and the optional course id are packed into a CreateClassBattleRequest
     * as given; a null courseId is passed through unchanged.
     */
    suspend fun create(opponentClassId: String, courseId: String?): ApiResult<ClassBattle> =
        safeApiCall { api.createClassBattle(CreateClassBattleRequest(opponentClassId, courseId)) }

    suspend fun get(id: String): ApiResult<ClassBattle> =
        safeApiCall { api.getClassBattle(id) }

    suspend fun join(id: String): ApiResult<ClassBattle> =
        safeApiCall { api.joinClassBattle(id) }

    suspend fun leave(id: String): ApiResult<ClassBattle> =
        safeApiCall { api.leaveClassBattle(id) }

    suspend fun cancel(id: String): ApiResult<ClassBattle> =
        safeApiCall { api.cancelClassBattle(id) }
}
