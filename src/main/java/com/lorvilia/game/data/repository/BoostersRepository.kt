/*
 * Wraps the booster endpoints of ApiService in safeApiCall so each call returns an ApiResult; the
 * class keeps no state of its own, so its calls may come in any order.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.BoosterDef
import com.lorvilia.game.data.model.BoosterInventory
import com.lorvilia.game.data.model.BuyBoosterRequest

class BoostersRepository(private val api: ApiService) {
    suspend fun catalog(): ApiResult<List<BoosterDef>> =
        safeApiCall { api.boostersCatalog() }

    suspend fun inventory(): ApiResult<List<BoosterInventory>> =
        safeApiCall { api.boostersInventory() }

    /**
     * qty defaults to 1, so buy(type) asks for a single booster; type and qty go into
     * BuyBoosterRequest as given.
     */
    suspend fun buy(type: String, qty: Int = 1): ApiResult<BoosterInventory> =
        safeApiCall { api.boostersBuy(BuyBoosterRequest(type, qty)) }
}
