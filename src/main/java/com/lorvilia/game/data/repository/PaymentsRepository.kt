/*
 * Exposes the payment endpoints of ApiService (product lists, in-app purchase quotes and
 * verification, Zibal requests and status checks, rewarded-ad start and completion) as suspend
 * functions. Each function builds its request model from its arguments, makes exactly one api call
 * inside safeApiCall, and returns that call's ApiResult. The class keeps no state of its own
 * besides the api reference.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.IabQuoteRequest
import com.lorvilia.game.data.model.IabQuoteResult
import com.lorvilia.game.data.model.Product
import com.lorvilia.game.data.model.RewardedAdRequest
import com.lorvilia.game.data.model.RewardedAdResult
import com.lorvilia.game.data.model.RewardedAdStartResult
import com.lorvilia.game.data.model.VerifyIabRequest
import com.lorvilia.game.data.model.VerifyIabResult
import com.lorvilia.game.data.model.ZibalRequest
import com.lorvilia.game.data.model.ZibalRequestResult
import com.lorvilia.game.data.model.ZibalStatus

class PaymentsRepository(private val api: ApiService) {

    /**
     * A null provider is forwarded unchanged to api.products.
     */
    suspend fun products(provider: String? = null): ApiResult<List<Product>> =
        safeApiCall { api.products(provider) }

    /**
     * The quoteId defaults to null, so verification can be sent without a quote from quoteIab.
     */
    suspend fun verifyIab(
        provider: String,
        sku: String,
        purchaseToken: String,
        quoteId: String? = null,
    ): ApiResult<VerifyIabResult> = safeApiCall {
        api.verifyIab(VerifyIabRequest(provider, sku, purchaseToken, quoteId))
    }

    suspend fun zibalRequest(sku: String): ApiResult<ZibalRequestResult> =
        safeApiCall { api.zibalRequest(ZibalRequest(sku)) }

    suspend fun zibalStatus(trackId: String): ApiResult<ZibalStatus> =
        safeApiCall { api.zibalStatus(trackId) }

    /**
     * The quantity goes into the request without any range check here.
     */
    suspend fun quoteIab(provider: String, sku: String, quantity: Int): ApiResult<IabQuoteResult> =
        safeApiCall { api.quoteIab(IabQuoteRequest(provider, sku, quantity)) }

    // The signature keeps the request's own default value here.
    suspend fun rewardedAdStart(transactionId: String, placement: String? = null): ApiResult<RewardedAdStartResult> =
        safeApiCall { api.rewardedAdStart(RewardedAdRequest(transactionId, placement)) }

    /**
     * Builds the same RewardedAdRequest type as rewardedAdStart, with an added signature; both
     * optional values default to null.
     */
    suspend fun rewardedAd(
        transactionId: String,
        placement: String? = null,
        signature: String? = null,
    ): ApiResult<RewardedAdResult> = safeApiCall { api.rewardedAd(RewardedAdRequest(transactionId, placement, signature)) }
}
