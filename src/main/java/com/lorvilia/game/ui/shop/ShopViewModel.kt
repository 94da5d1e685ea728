/*
 * Runs the shop screen. Every action writes to one ShopUiState flow by copying it. Loading
 * products fetches the server list and keeps only what the current store billing can sell. A
 * purchase goes through store billing, then server verification with retries, then consume. A
 * rewarded ad reports its start to the server before it plays, then claims the reward with the
 * same transaction id. The busySku and adLoading fields gate new purchases and ads. The message
 * field holds one-shot text until the UI calls consumeMessage.
 */
package com.lorvilia.game.ui.shop

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.ads.AdUnavailableException
import com.lorvilia.game.data.ads.RewardedAdService
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.billing.BillingCancelledException
import com.lorvilia.game.data.billing.BillingPendingException
import com.lorvilia.game.data.billing.DynamicPriceUnsupportedException
import com.lorvilia.game.data.billing.StoreBilling
import com.lorvilia.game.data.billing.StorePurchase
import com.lorvilia.game.data.model.Product
import com.lorvilia.game.data.repository.PaymentsRepository
import com.lorvilia.game.util.toPersianAmount
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Factory supplies all three dependencies from the application's service locator.
 */
class ShopViewModel(
    private val paymentsRepository: PaymentsRepository,
    private val billing: StoreBilling,
    private val rewardedAds: RewardedAdService
) : ViewModel() {

    /**
     * Changes go through update with copy, so each coroutine changes only its own fields and keeps
     * the rest.
     */
    private val _state = MutableStateFlow(ShopUiState())
    val state: StateFlow<ShopUiState> = _state.asStateFlow()

    /** نام فروشگاه برای پیام‌های رابط کاربری */
    val storeName: String get() = billing.storeName

    /**
     * Sets loading and clears any old error before the request. On success it replaces products
     * with the filtered list. On error it keeps the previous products and stores the error
     * message.
     */
    fun loadProducts() {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            // The billing provider is sent to the server, and the result is still filtered locally
            // by sellableHere.
            when (val r = paymentsRepository.products(billing.provider)) {
                is ApiResult.Success -> _state.update {
                    it.copy(
                        loading = false,
                        products = r.data.filter { product -> sellableHere(product) }
                    )
                }
                is ApiResult.Error -> _state.update {
                    it.copy(loading = false, error = r.message)
                }
            }
        }
    }

    /**
     * پاداش انرژی با نمایش یک تبلیغ جایزه‌دار
     */
    fun watchAd(activity: ComponentActivity) {
        // Ignores the call while an ad flow is already marked as loading.
        if (_state.value.adLoading) return
        viewModelScope.launch {
            _state.update { it.copy(adLoading = true) }
            val ad = try {
                rewardedAds.load(activity)
            } catch (e: AdUnavailableException) {
                _state.update { it.copy(adLoading = false, message = NO_AD_MESSAGE) }
                return@launch
            }
            // چرخهٔ start/complete با یک شناسهٔ یکتا نگه‌داشته می‌شود.
            val transactionId = "${ad.adapter.provider.id}:${ad.adId}"
            // شروع نمایش با چند تلاش به سرور گزارش می‌شود.
            if (!reportAdStart(transactionId, ad.adapter.provider.id)) {
                _state.update { it.copy(adLoading = false, message = "ارتباط با سرور برقرار نشد؛ دوباره تلاش کنید") }
                return@launch
            }
            val shown = try {
                ad.adapter.play(activity, ad.adId)
            } catch (e: AdUnavailableException) {
                _state.update { it.copy(adLoading = false, message = NO_AD_MESSAGE) }
                return@launch
            }
            // A false result from play means the ad was not watched to the end, and no reward is
            // claimed.
            if (!shown) {
                _state.update { it.copy(adLoading = false, message = "برای دریافت انرژی باید تبلیغ را تا آخر ببینید") }
                return@launch
            }

            val r = paymentsRepository.rewardedAd(transactionId, ad.adapter.provider.id)
            val msg = when (r) {
                is ApiResult.Success -> {
                    val reward = r.data
                    when {
                        reward.granted -> "پاداش دریافت شد: ${reward.reward.coins.toPersianAmount()} انرژی"
                        // Pending means the server accepted the claim but has not yet credited it.
                        reward.pending -> "پاداش تا چند لحظه دیگر به حسابت اضافه می‌شود"
                        else -> "پاداش اعطا نشد"
                    }
                }
                is ApiResult.Error -> r.message
            }
            _state.update { it.copy(adLoading = false, message = msg) }
        }
    }

    /**
     * Makes at most 3 requests, with a 700 ms pause after each of the first two failures and none
     * after the last. Any Success counts as reported, and so does a 404 error. Other errors retry,
     * and the method returns false after the third failure.
     */
    private suspend fun reportAdStart(transactionId: String, placement: String): Boolean {
        repeat(3) { attempt ->
            when (val res = paymentsRepository.rewardedAdStart(transactionId, placement)) {
                is ApiResult.Success -> return true
                is ApiResult.Error -> {
                    if (res.statusCode == 404) return true
                }
            }
            if (attempt < 2) delay(700)
        }
        return false
    }

    /** خرید کامل یک دور: تراکنش → تأیید سرور → مصرف */
    fun buy(sku: String, activity: ComponentActivity) {
        // Only one purchase runs at a time, and buyCustom checks the same busySku field.
        if (_state.value.busySku != null) return
        // A sold-out product is refused with a message before any billing UI opens, and the return
        // leaves buy itself because let is inline. An sku missing from the list is not blocked
        // here.
        _state.value.products
            .find { it.sku == sku }
            ?.takeIf { it.soldOut }
            ?.let { product ->
                _state.update { it.copy(message = "این بسته فقط یک بار قابل خرید است") }
                return
            }
        viewModelScope.launch {
            // busySku is set before billing starts and cleared on every exit path below.
            _state.update { it.copy(busySku = sku) }
            val purchase = try {
                billing.purchase(activity, sku)
            } catch (e: BillingCancelledException) {
                _state.update {
                    it.copy(
                        busySku = null,
                        message = if (billing.isWebGateway) "پرداخت انجام نشد" else "خرید لغو شد"
                    )
                }
                return@launch
            } catch (e: BillingPendingException) {
                _state.update {
                    it.copy(
                        busySku = null,
                        message = PENDING_MESSAGE
                    )
                }
                return@launch
            } catch (error: Exception) {
                val message = if (billing.isWebGateway) {
                    // Shows the exception's own message unless it is blank or exactly "no
                    // browser". In those cases it falls back to a generic gateway connection
                    // message.
                    error.message?.takeIf { it.isNotBlank() && it != "no browser" }
                        ?: "اتصال به درگاه پرداخت برقرار نشد"
                } else {
                    storeUnavailable()
                }
                _state.update { it.copy(busySku = null, message = message) }
                return@launch
            }
            // busySku stays set while redeem retries, which can wait up to 17 seconds in total.
            val message = redeem(purchase)
            _state.update { it.copy(busySku = null, message = message) }
        }
    }

    /** خرید مقدار دلخواه: ابتدا از سرور قیمت گرفته می‌شود */
    fun buyCustom(sku: String, quantity: Int, activity: ComponentActivity) {
        // Does nothing when the store lacks dynamic pricing. sellableHere already hides custom
        // products in that case.
        if (_state.value.busySku != null || !billing.supportsDynamicPrice) return
        viewModelScope.launch {
            _state.update { it.copy(busySku = sku) }
            // The quote provides the quoteId and price token for billing. The quoteId is also used
            // later as the external transaction id for verification.
            val quote = when (val q = paymentsRepository.quoteIab(billing.provider, sku, quantity)) {
                is ApiResult.Success -> q.data
                is ApiResult.Error -> {
                    _state.update { it.copy(busySku = null, message = q.message) }
                    return@launch
                }
            }
            val purchase = try {
                billing.purchase(
                    activity,
                    sku,
                    quote.quoteId,
                    quote.dynamicPriceToken
                )
            } catch (e: BillingCancelledException) {
                _state.update { it.copy(busySku = null, message = "خرید لغو شد") }
                return@launch
            } catch (e: DynamicPriceUnsupportedException) {
                _state.update {
                    it.copy(
                        busySku = null,
                        message = "برای خرید با مقدار دلخواه، برنامه ${billing.storeName} را به‌روز کن"
                    )
                }
                return@launch
            } catch (e: BillingPendingException) {
                _state.update { it.copy(busySku = null, message = PENDING_MESSAGE) }
                return@launch
            } catch (e: Exception) {
                _state.update { it.copy(busySku = null, message = storeUnavailable()) }
                return@launch
            }
            val message = redeem(purchase, quote.quoteId)
            _state.update { it.copy(busySku = null, message = message) }
        }
    }

    /** خریدهای مصرف‌نشدهٔ قبلی را تأیید و اعمال می‌کند */
    fun restorePurchases() {
        // Does not touch busySku or loading. If listing purchases throws, it returns without
        // changing state.
        viewModelScope.launch {
            val purchases = try {
                billing.unconsumedPurchases()
            } catch (e: Exception) {
                return@launch
            }
            var granted = 0
            purchases.forEach { purchase ->
                val outcome = try {
                    verifyAndConsume(purchase)
                } catch (e: Exception) {
                    // An exception from one purchase is treated as retry-later, so the remaining
                    // purchases are still processed.
                    Outcome.RETRY_LATER
                }
                if (outcome == Outcome.GRANTED) granted++
            }
            // Announces only newly granted purchases. Already-granted ones are consumed but get no
            // message.
            if (granted > 0) {
                _state.update { it.copy(message = "خرید قبلی شما اعمال شد") }
            }
        }
    }

    /**
     * The UI calls this after showing a message so it is not shown again.
     */
    fun consumeMessage() {
        _state.update { it.copy(message = null) }
    }

    /**
     * پیش از اعلام شکست، چند تلاش دیگر برای همان خرید و شناسهٔ سفارش انجام می‌شود.
     */
    private suspend fun redeem(
        purchase: StorePurchase,
        quoteId: String? = null
    ): String {
        // Makes one attempt plus up to three retries after 2, 5 and 10 seconds, and stops as soon
        // as the outcome is not RETRY_LATER. For example, fail, fail, granted waits 2 s plus 5 s
        // and returns GRANTED.
        var outcome = verifyAndConsume(purchase, quoteId)
        for (delayMs in RETRY_DELAYS_MS) {
            if (outcome != Outcome.RETRY_LATER) break
            delay(delayMs)
            outcome = verifyAndConsume(purchase, quoteId)
        }
        return when (outcome) {
            Outcome.GRANTED -> grantedMessage(purchase.productId)
            // For the web gateway, an already-granted result is reported as a normal success.
            Outcome.ALREADY_GRANTED -> if (billing.isWebGateway) {
                grantedMessage(purchase.productId)
            } else {
                "این خرید قبلاً اعمال شده بود"
            }
            Outcome.REJECTED -> if (billing.isWebGateway) {
                "پرداخت انجام نشد"
            } else {
                "${billing.storeName} این خرید را تایید نکرد"
            }
            // verifyAndConsume never consumes on this outcome, so the purchase is still unconsumed
            // for a later restorePurchases pass.
            Outcome.RETRY_LATER -> "پرداخت ثبت شد ولی ارتباط برقرار نشد. خرید شما محفوظ است و با باز کردن دوباره برنامه اعمال می‌شود."
        }
    }

    private fun grantedMessage(sku: String): String {
        // The grant comes from the currently loaded products. If the sku is absent, or both
        // amounts are zero, the generic success text is used.
        val grant = _state.value.products.find { it.sku == sku }?.grant
        val parts = mutableListOf<String>()
        // For example, 500 coins and 0 gems produce only the energy part.
        if ((grant?.coins ?: 0) > 0) parts += "${grant!!.coins.toPersianAmount()} انرژی"
        if ((grant?.gems ?: 0) > 0) parts += "${grant!!.gems.toPersianAmount()} سرمایه"
        return if (parts.isEmpty()) "خرید با موفقیت اعمال شد"
        else "خرید انجام شد: ${parts.joinToString(" و ")} به حسابت اضافه شد"
    }

    private suspend fun verifyAndConsume(
        purchase: StorePurchase,
        quoteId: String? = null
    ): Outcome {
        // quoteId takes priority. Otherwise the purchase payload is used, and a blank payload
        // becomes null.
        val externalTransactionId = quoteId ?: purchase.payload.takeIf { it.isNotBlank() }
        val verified = when (
            val result = paymentsRepository.verifyIab(
                billing.provider,
                purchase.productId,
                purchase.purchaseToken,
                externalTransactionId
            )
        ) {
            is ApiResult.Success -> result.data
            is ApiResult.Error -> {
                // A 4xx status other than 429 is a definite rejection. A 429, a 5xx or any other
                // code is retried. For example, 409 gives REJECTED and 503 gives RETRY_LATER.
                return if (result.statusCode in 400..499 && result.statusCode != 429) {
                    Outcome.REJECTED
                } else {
                    Outcome.RETRY_LATER
                }
            }
        }
        // A response with neither flag set is rejected, and the purchase is left unconsumed.
        if (!verified.granted && !verified.alreadyGranted) return Outcome.REJECTED

        // محصول پیش‌تر اعطا شده است؛ شکست در مصرف نتیجه را تغییر نمی‌دهد.
        runCatching { billing.consume(purchase) }
        // If both flags are set, granted wins.
        return if (verified.granted) Outcome.GRANTED else Outcome.ALREADY_GRANTED
    }

    /**
     * A product is sellable if it is active, its provider list is empty or includes this provider,
     * and, if it is custom, the store supports dynamic pricing.
     */
    private fun sellableHere(product: Product): Boolean =
        product.isActive &&
            (product.providers.isEmpty() || billing.provider in product.providers) &&
            (product.custom == null || billing.supportsDynamicPrice)

    private fun storeUnavailable(): String = "برای خرید باید برنامه ${billing.storeName} نصب و به‌روز باشد"

    override fun onCleared() {
        // Releases the billing connection when the view model is destroyed.
        billing.disconnect()
    }

    /** نتیجهٔ تأیید و مصرف یک خرید */
    private enum class Outcome { GRANTED, ALREADY_GRANTED, REJECTED, RETRY_LATER }

    companion object {
        private const val NO_AD_MESSAGE =
            "فعلاً تبلیغی موجود نیست، کمی بعد دوباره امتحان کنید"
        private const val PENDING_MESSAGE =
            "پرداخت هنوز تایید نشده است. اگر پرداخت کرده‌ای، به‌زودی به حسابت اضافه می‌شود."

        /**
         * The three waits add up to at most 17 seconds across redeem's retries.
         */
        private val RETRY_DELAYS_MS = listOf(2_000L, 5_000L, 10_000L)

        val Factory = viewModelFactory {
            initializer {
                // The application is read from the creation extras and cast to MyApp, and this
                // cast throws for any other Application class.
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp
                ShopViewModel(
                    app.serviceLocator.paymentsRepository,
                    app.serviceLocator.storeBilling,
                    app.serviceLocator.rewardedAds
                )
            }
        }
    }
}
