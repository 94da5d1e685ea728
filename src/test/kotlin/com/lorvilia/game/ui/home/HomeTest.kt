/*
 * Renders HomeScreen with every navigation callback appending a tag to opened, so a test reads
 * which destination each tap chose from the list order. Tests sign in with grade g7 through
 * TestServer.signIn and may change the player or world.appVersion before showing home.
 * forgetUpdateCheck resets UpdateCheck's global latest and dismissed values and restores the
 * seeded appVersion after each test. Without that reset, a banner or blocking dialog from one test
 * would carry into the next within the same process.
 */
package com.lorvilia.game.ui.home

import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.lorvilia.game.MyApp
import com.lorvilia.game.TestServer
import com.lorvilia.game.appComposeRule
import com.lorvilia.game.awaitTrue
import com.lorvilia.game.click
import com.lorvilia.game.ui.theme.LorviliaTheme
import com.lorvilia.game.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Home tab with the app's own view models, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-mdpi")
class HomeTest {
    @get:Rule
    val rule = appComposeRule()
    private val app get() = rule.activity.application as MyApp
    /**
     * List order is tap order, which the shortcut test compares against.
     */
    private val opened = mutableListOf<String>()

    private fun showHome() {
        rule.setContent {
            LorviliaTheme(true) {
                HomeScreen(
                    onOpenLearn = { opened += "learn" }, onOpenDuel = { opened += "duel" },
                    onOpenReview = { opened += "review" }, onOpenAnalysis = { opened += "analysis" },
                    onOpenEngagement = { opened += "missions" }, onOpenShop = { opened += "shop" },
                    onOpenCampaigns = { opened += "campaigns" }, onOpenAchievements = { opened += "achievements" },
                    onOpenClass = { opened += "class" }, onOpenReferral = { opened += "referral" },
                )
            }
        }
    }

    @After
    fun forgetUpdateCheck() {
        UpdateCheck.latest = null
        UpdateCheck.dismissed = false
        TestServer.use().world.appVersion = TestServer.use().world.seed.appVersion
    }

    @Test
    fun economySummaryComesFromTheProfile() {
        val id = TestServer.signIn(app, gradeId = "g7", name = "مهسا")
        // 250 XP shows as level 3, and 1234 coins must be formatted with Persian digits and a
        // grouping separator.
        TestServer.use().world.players[id]!!.apply { xp = 250; coins = 1234 }
        showHome()
        rule.waitForText("سلام مهسا")
        rule.onNodeWithText("سطح ۳").assertExists()
        rule.onNodeWithText("۲۵۰ دانش").assertExists()
        rule.onNodeWithText("۱٬۲۳۴ انرژی").assertExists()
        rule.onNodeWithText("۱۰ سرمایه").assertExists()
    }

    @Test
    fun newerVersionShowsADismissibleBannerThatOpensTheStore() {
        TestServer.signIn(app, gradeId = "g7")
        showHome()
        rule.waitForText("نسخه جدید")
        rule.click("به‌روزرسانی")
        // Read from shadowOf(app), since that is where the intent is recorded. The expected data
        // is the store URL held in world.appVersion.urls.melderel.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(TestServer.use().world.appVersion.urls!!.melderel, intent.dataString)
        // After closing, the banner must be gone, and UpdateCheck.dismissed is what
        // forgetUpdateCheck resets.
        rule.onNodeWithContentDescription("بستن").performClick()
        rule.onNodeWithText("🚀 نسخه جدید").assertDoesNotExist()
    }

    @Test
    fun versionBelowTheMinimumBlocksWithADialog() {
        // Raising minVersionCode to 14 must block the app with a dialog, and the plain update
        // banner must not show alongside it.
        TestServer.use().world.appVersion = TestServer.use().world.appVersion.copy(minVersionCode = 14)
        TestServer.signIn(app, gradeId = "g7")
        showHome()
        rule.waitForText("به‌روزرسانی لازم است")
        rule.onNodeWithText("🚀 نسخه جدید").assertDoesNotExist()
    }

    @Test
    fun joiningTheBaleChannelCompletesItsMission() {
        val id = TestServer.signIn(app, gradeId = "g7")
        showHome()
        rule.click("کانال بله", substring = true)
        // Opening the channel must start a view of the channel link and record the one-off
        // BALE_JOINED counter on the server.
        assertEquals("https://ble.ir/lorvilia", shadowOf(app).nextStartedActivity.dataString)
        val world = TestServer.use().world
        // Read under the world lock, because the server thread writes the counter.
        rule.awaitTrue { synchronized(world) { world.counter(world.players[id]!!, "BALE_JOINED", daily = false) } == 1 }
    }

    @Test
    fun everyShortcutOpensItsPlace() {
        TestServer.signIn(app, gradeId = "g7")
        showHome()
        // Labels with two leading spaces are matched exactly as rendered. The question-design
        // shortcut maps to learn, and the greeting tap at the end maps to shop.
        listOf("تمرین", "نبرد", "مرور هوشمند", "تحلیل یادگیری", "ماموریت‌ها", "  طرح سوال", "  کمپین‌ها", "  دستاوردها",
            "  کلاس من", "  دعوت دوستان").forEach { rule.click(it) }
        rule.click("سلام", substring = true)
        assertEquals(listOf("learn", "duel", "review", "analysis", "missions", "learn", "campaigns", "achievements", "class", "referral", "shop"), opened)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            TestServer.use()
        }
    }
}
