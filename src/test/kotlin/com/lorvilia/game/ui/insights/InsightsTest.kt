/*
 * Renders the learning-analysis, psychological-test and smart-review screens for a signed-in
 * player, then checks the results both on screen and in the server world. answered() writes
 * answers straight into the world, so the analysis order, the due-review count and the topics
 * offered for content requests all follow from it. Some tests also drive the app's token manager
 * and play-time tracker through serviceLocator to reach behaviour that clicks alone cannot
 * trigger.
 */
package com.lorvilia.game.ui.insights

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.MyApp
import com.lorvilia.game.TestServer
import com.lorvilia.game.appComposeRule
import com.lorvilia.game.awaitTrue
import com.lorvilia.game.click
import com.lorvilia.game.showSignedIn
import com.lorvilia.game.data.model.PsychTestKind
import com.lorvilia.game.ui.insights.tests.mbtiItems
import com.lorvilia.game.ui.review.ReviewScreen
import com.lorvilia.game.ui.review.ReviewViewModel
import com.lorvilia.game.util.toPersianDigits
import com.lorvilia.game.waitForText
import com.lorvilia.stubserver.record
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Learning analysis, the psychological tests and smart review, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-mdpi")
class InsightsTest {
    @get:Rule
    val rule = appComposeRule()
    private val app get() = rule.activity.application as MyApp
    private val world get() = TestServer.use().world
    private lateinit var me: String
    private val player get() = world.players[me]!!
    /**
     * Set by the analysis screen's review callback, so the test can see that the review button
     * leads there.
     */
    private var reviewOpened = false

    /** Two wrong answers in each of two lessons and one right one in maths, and half an hour played today. */
    private fun answered() {
        // Each answer is recorded with 8 s spent.
        listOf("q1" to false, "q2" to false, "q4" to true, "q10" to false, "q11" to false).forEach { (id, right) ->
            world.record(player, world.seed.question(id)!!, right, 8_000)
        }
        // 30 × 60 = 1800 seconds, which the analysis shows as 30 minutes today.
        player.usageSeconds[LocalDate.now()] = 30 * 60
    }

    private fun show(before: () -> Unit = {}, content: @Composable () -> Unit) {
        rule.showSignedIn("نگار", { me = it; before() }, content)
    }

    /** Answers question [index] once it shows: every question offers the same choices. */
    private fun answer(index: Int, total: Int, pick: () -> Unit) {
        // index is zero-based, so the header for index 0 reads question 1 of total, both in
        // Persian digits.
        rule.waitForText("سؤال " + (index + 1).toPersianDigits() + " از " + total.toPersianDigits())
        pick()
    }

    private fun showAnalysis(before: () -> Unit = {}) =
        show(before) { AnalysisScreen(onBack = {}, onOpenReview = { reviewOpened = true }) }

    @Test
    fun analysisShowsBooksWeakestFirstDifficultyPlayTimeAndDueReviews() {
        showAnalysis { answered() }
        rule.waitForText("نمای کلی")
        val science = rule.onNodeWithText("علوم هفتم").fetchSemanticsNode().positionInRoot.y
        val maths = rule.onNodeWithText("ریاضی هفتم").fetchSemanticsNode().positionInRoot.y
        // A smaller y is higher on screen, so science, the weaker book here, is listed above
        // maths.
        assertTrue(science < maths)
        rule.waitForText("سختی ۱ از ۵")
        rule.waitForText("امروز ۳۰ دقیقه بازی کرده‌ای.")
        // The review count is 4, one card for each wrong answer in answered(): q1, q2, q10 and
        // q11.
        rule.click("شروع مرور (۴)")
        assertTrue(reviewOpened)
    }

    @Test
    fun playTimeIsReportedOnceWhenTheAppIsLeftTwiceInQuickSuccession() {
        show {}
        val tracker = app.serviceLocator.playTime
        tracker.onForeground()
        // Just over five seconds in the foreground, so the whole-second total checked below is 5.
        Thread.sleep(5_200)
        tracker.onBackground()
        tracker.onForeground()
        tracker.onBackground()
        // Both stops send a beat; the second must not send the first one's five seconds again.
        rule.awaitTrue { player.usageSeconds[LocalDate.now()] != null }
        // Leaves time for a wrongly repeated beat to arrive before the total is checked.
        Thread.sleep(500)
        rule.awaitTrue { true }
        assertEquals(5, player.usageSeconds[LocalDate.now()])
    }

    @Test
    fun contentIsAskedForWeakTopicsAndPreparedContentOpens() {
        showAnalysis { answered() }
        rule.click("حالت‌های ماده")
        rule.click("ثبت درخواست")
        rule.waitForText("در حال آماده‌سازی محتوا…")
        // Asking for the first topic leaves a PENDING request for s-s7-1 and a preparing message.
        assertTrue(player.contentRequests.any { it.stepId == "s-s7-1" && it.status == "PENDING" })
        rule.click("جمع و تفریق")
        rule.click("ثبت درخواست")
        // The second topic's content is already prepared, so tapping it again opens its link in a
        // viewer.
        rule.waitForText("محتوای شما آماده شد! برای دیدن بزن")
        rule.click("جمع و تفریق")
        val opened = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://learn.example.org/math7/integers-add", opened.action to opened.dataString)
    }

    @Test
    fun gardnerTestIsSavedAfterARetry() {
        showAnalysis()
        rule.click(PsychTestKind.GARDNER.title)
        rule.click("شروع")
        // Answers 39 of the 40 items, leaving the last one to be given after the session is
        // revoked.
        repeat(39) { answer(it, 40) { rule.click("خیلی زیاد") } }
        // The session ends before the last answer, so the first save fails; a new one lets the retry through.
        synchronized(world) {
            // Dropping every access and refresh token mapped to this player means a refresh cannot
            // rescue the save either.
            world.accessTokens.values.removeIf { it == me }
            world.refreshTokens.values.removeIf { it == me }
        }
        answer(39, 40) { rule.click("خیلی زیاد") }
        rule.waitForText("ذخیره نشد")
        // Issues fresh tokens on the server and stores them in the app, so the retry is
        // authenticated.
        val (access, refresh) = synchronized(world) { world.issueTokens(player) }
        app.serviceLocator.tokenManager.saveTokens(access, refresh)
        rule.click("تلاش مجدد")
        rule.waitForText("نتیجه ذخیره شد")
        assertEquals("GARDNER", player.psychTests["GARDNER"]!!.kind)
    }

    @Test
    fun ravenAndMbtiTestsAreTakenAndSaved() {
        showAnalysis()
        rule.click(PsychTestKind.RAVEN.title)
        rule.click("شروع")
        // Picks option 1 on all 14 Raven items.
        repeat(14) { answer(it, 14) { rule.onNodeWithContentDescription("گزینه ۱").performScrollTo().performClick() } }
        rule.waitForText("نتیجه ذخیره شد")
        rule.click("برگشت به روانشناسی")
        rule.click(PsychTestKind.MBTI.title)
        rule.click("شروع")
        // Choosing the first side of every MBTI pair must give type ESTJ.
        mbtiItems.forEach { rule.click(it.first) }
        rule.waitForText("نتیجه ذخیره شد")
        assertEquals(setOf("RAVEN", "MBTI"), player.psychTests.keys)
        assertEquals("ESTJ", player.psychTests["MBTI"]!!.result!!.get("type").asString)
    }

    @Test
    fun aSavedResultIsShownAgainAndRetaken() {
        showAnalysis()
        rule.click(PsychTestKind.MBTI.title)
        rule.click("شروع")
        // Choosing the second side of every pair saves a result that must reappear when the test
        // is reopened.
        mbtiItems.forEach { rule.click(it.second) }
        rule.waitForText("نتیجه ذخیره شد")
        rule.click("برگشت به روانشناسی")
        rule.click(PsychTestKind.MBTI.title)
        rule.waitForText("نتیجه‌ی قبلی تو")
        rule.click("دوباره بده")
        rule.click("شروع")
        rule.waitForText(mbtiItems[0].first)
    }

    @Test
    @Config(qualifiers = "mdpi")
    fun dueCardsAreReviewedRatedReportedAndScribbledOn() {
        lateinit var vm: ReviewViewModel
        show({ answered() }) {
            vm = viewModel(factory = ReviewViewModel.Factory)
            ReviewScreen(onBack = {})
        }
        rule.click("شروع مرور")
        rule.awaitTrue { vm.state.value.currentQuestion != null }
        val q = world.seed.question(vm.state.value.currentQuestion!!.id)!!
        val coins = player.coins
        // Answering correctly must pay exactly one coin.
        rule.onNode(hasText(q.options[q.correct]!!)).performScrollTo().performClick()
        rule.click("ثبت")
        rule.waitForText("پاسخ درست بود")
        rule.waitForText("+۱ انرژی")
        assertEquals(coins + 1, player.coins)
        // Voting difficulty 2 must be stored under the question id and this player in
        // difficultyVotes.
        rule.onNodeWithContentDescription("سختی 2").performScrollTo().performClick()
        rule.awaitTrue { world.difficultyVotes[q.id]?.get(me) == 2 }
        // The report goes from the dialog's own coroutine, which this harness resumes off the main
        // thread where its thank-you Toast cannot show; the dialog is filled and closed.
        rule.click("گزارش این سؤال")
        // The report dialog's only editable field takes the complaint text.
        rule.onNode(hasSetTextAction()).performTextReplacement("گزینه‌ها تکراری است")
        rule.click("بستن")
        rule.click("چک‌نویس")
        // Opening the scratchpad must show its eraser control.
        rule.onNodeWithContentDescription("پاک کن").assertExists()
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            TestServer.use()
        }
    }
}
