/*
 * Tests the shop, wallet, boosters and referral screens against the test server and the billing
 * library stub, comparing a player's coins, gems and boosters in the world before and after each
 * action. show signs a player in and composes the given screen. PayingStore decides whether a
 * billing purchase is paid, and storeRefusesAgain puts it back to refusing after every test.
 * onMain runs billing calls on the main dispatcher and polls for the result, so the test thread's
 * looper keeps turning.
 */
package com.lorvilia.game.ui.shop

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.MyApp
import com.lorvilia.game.TestServer
import com.lorvilia.game.appComposeRule
import com.lorvilia.game.awaitTrue
import com.lorvilia.game.click
import com.lorvilia.game.showSignedIn
import com.lorvilia.game.field
import com.lorvilia.game.ui.boosters.BoostersScreen
import com.lorvilia.game.ui.referral.ReferralScreen
import com.lorvilia.game.ui.referral.ReferralViewModel
import com.lorvilia.game.ui.wallet.WalletScreen
import com.lorvilia.game.waitForText
import ir.melderel.billingclient.PayingStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Shop, wallet, boosters and referral with the app's own view models, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-mdpi")
class ShopTest {
    @get:Rule
    val rule = appComposeRule()
    /**
     * Cast to MyApp to reach serviceLocator.storeBilling in the purchase tests.
     */
    private val app get() = rule.activity.application as MyApp
    private val world get() = TestServer.use().world
    /**
     * The player id returned by showSignedIn; it is set only once show has been called.
     */
    private lateinit var me: String

    private fun show(content: @androidx.compose.runtime.Composable () -> Unit) {
        me = rule.showSignedIn("یاسمن", content = content)
    }

    @After
    fun storeRefusesAgain() = PayingStore.refuse()

    /** Runs a billing call, which works on the main thread, while the main looper turns. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    private fun <T> onMain(call: suspend () -> T): T {
        // Polled rather than awaited with runBlocking, since blocking this thread would stop the
        // looper that Dispatchers.Main needs to run call.
        val result = kotlinx.coroutines.GlobalScope.async(Dispatchers.Main) { call() }
        rule.awaitTrue { result.isCompleted }
        @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
        return result.getCompleted()
    }

    @Test
    fun theShopOffersThisStoresProducts() {
        show { ShopScreen(onBack = {}) }
        rule.waitForText("کیسهٔ انرژی")
        rule.waitForText("بستهٔ شروع")
        rule.onNodeWithText("VIP یک‌ماهه").assertDoesNotExist()
    }

    @Test
    fun anUnpaidPurchaseIsCancelledAndGrantsNothing() {
        show { ShopScreen(onBack = {}) }
        rule.waitForText("کیسهٔ انرژی")
        // Read after the products have loaded. The store refuses by default, so IabHelper reports
        // the flow as user-cancelled and the balance must not move.
        val coins = world.players[me]!!.coins
        rule.onAllNodesWithText("خرید از مایکت", substring = true)[0].performClick()
        rule.waitForText("خرید لغو شد")
        assertEquals(coins, world.players[me]!!.coins)
    }

    @Test
    fun aPaidPurchaseIsVerifiedConsumedAndGranted() {
        PayingStore.pay()
        show { ShopScreen(onBack = {}) }
        rule.waitForText("کیسهٔ انرژی")
        val coins = world.players[me]!!.coins
        rule.onAllNodesWithText("خرید از مایکت", substring = true)[0].performClick()
        rule.waitForText("خرید انجام شد")
        // The first listed product is expected to add exactly 500 coins. The empty unconsumed list
        // then shows the purchase was consumed, not merely granted.
        assertEquals(coins + 500, world.players[me]!!.coins)
        assertTrue(onMain { app.serviceLocator.storeBilling.unconsumedPurchases() }.isEmpty())
    }

    @Test
    fun anUnconsumedPurchaseIsRestoredWhenTheShopOpens() {
        PayingStore.pay()
        // Paid at the store, but the app stopped before redeeming it.
        val activity = rule.activity
        // Buying outside the shop leaves the purchase owned but unconsumed in IabHelper's shared
        // list. Opening the shop is then expected to find it and grant 20 gems.
        onMain { app.serviceLocator.storeBilling.purchase(activity, "gems_small") }
        show { ShopScreen(onBack = {}) }
        rule.waitForText("خرید قبلی شما اعمال شد")
        assertEquals(world.eco.startGems + 20, world.players[me]!!.gems)
    }

    @Test
    fun aWatchedAdGrantsEnergy() {
        show { ShopScreen(onBack = {}) }
        rule.waitForText("کیسهٔ انرژی")
        val coins = world.players[me]!!.coins
        rule.click("تماشای تبلیغ")
        rule.waitForText("پاداش دریافت شد: ۵۰ انرژی")
        // Ad energy is stored in the coins field, so a 50-energy reward raises coins by 50.
        assertEquals(coins + 50, world.players[me]!!.coins)
    }

    @Test
    fun walletShowsBalancesAndHistory() {
        show { WalletScreen(onBack = {}) }
        rule.waitForText("موجودی")
        rule.waitForText("+۲۰۰", )
        // Each ASCII digit is mapped to a Persian digit by its offset from '0'; for example 35
        // becomes "۳۵". A negative value would give '-' an out-of-range index.
        rule.onAllNodesWithText(world.eco.startGems.toString().map { "۰۱۲۳۴۵۶۷۸۹"[it - '0'] }.joinToString(""), substring = true).fetchSemanticsNodes().isNotEmpty().let(::assertTrue)
    }

    @Test
    fun buyABoosterOrBeRefusedWithoutEnoughEnergy() {
        show { BoostersScreen(onBack = {}) }
        rule.waitForText("پنجاه‌پنجاه")
        rule.onAllNodesWithText("خرید")[0].performClick()
        rule.waitForText("خریداری شد")
        // Expects exactly one FIFTY_FIFTY after one purchase. Setting coins to zero under the
        // world lock then makes the second buy fail.
        assertEquals(1, world.players[me]!!.boosters["FIFTY_FIFTY"])
        synchronized(world) { world.players[me]!!.coins = 0 }
        rule.onAllNodesWithText("خرید")[0].performClick()
        rule.waitForText("انرژی کافی نداری")
    }

    @Test
    fun referralCodeIsSharedAndAFriendsCodeApplied() {
        // Captured from the composition so that later codes can be fed straight into the view
        // model, bypassing the text field.
        lateinit var vm: ReferralViewModel
        show {
            vm = viewModel(factory = ReferralViewModel.Factory)
            ReferralScreen(onBack = {})
        }
        rule.waitForText(world.players[me]!!.referralCode)
        rule.field("کد دوست خود را وارد کنید").performTextReplacement("NOPE")
        rule.click("اعمال کد")
        rule.waitForText("کد معرف پیدا نشد")
        // A blank code is expected to be refused with a prompt to enter one, not looked up.
        vm.onCodeChange(" ")
        vm.applyCode()
        rule.waitForText("کد معرف را وارد کن")
        // A real code belonging to player p-parya must set referredBy on the signed-in player.
        vm.onCodeChange(world.players["p-parya"]!!.referralCode)
        vm.applyCode()
        rule.awaitTrue { world.players[me]!!.referredBy == "p-parya" }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            TestServer.use()
        }
    }
}
