/*
 * Wraps the wallet balance and ledger history endpoints in suspend calls that return ApiResult
 * through safeApiCall.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.LedgerEntry
import com.lorvilia.game.data.model.WalletBalances

class WalletRepository(private val api: ApiService) {
    suspend fun balances(): ApiResult<WalletBalances> = safeApiCall { api.walletBalances() }
    /**
     * The defaults of a null currency and a take of 50 are passed to walletHistory unchanged.
     */
    suspend fun history(currency: String? = null, take: Int = 50): ApiResult<List<LedgerEntry>> =
        safeApiCall { api.walletHistory(currency, take) }
}
