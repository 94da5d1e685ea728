/*
 * Signs a player in through showSignedIn and lets each test shape that player in the server world
 * before one engagement screen is rendered. The tests check both the visible text and its effects
 * on the world, such as coin balances, tournament entries and notification read times. player is a
 * getter over world.players[me], so each read sees the server's current state. External links are
 * checked through the activity starts that Robolectric records.
 */
package com.lorvilia.game.ui.engagement

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.lorvilia.game.TestServer
import com.lorvilia.game.appComposeRule
import com.lorvilia.game.awaitTrue
import com.lorvilia.game.click
import com.lorvilia.game.showSignedIn
import com.lorvilia.game.ui.campaigns.CampaignsScreen
import com.lorvilia.game.ui.notifications.NotificationsScreen
import com.lorvilia.game.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Missions and streak, achievements, campaigns, tournaments and the inbox, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-mdpi")
class EngagementTest {
    @get:Rule
    val rule = appComposeRule()
    private val world get() = TestServer.use().world
    private lateinit var me: String
    /**
     * Only valid once show has assigned me; before that the lateinit access throws.
     */
    private val player get() = world.players[me]!!

    private fun show(before: () -> Unit = {}, content: @Composable () -> Unit) {
        // me is assigned before before() runs, so the seeding lambda can use player.
        rule.showSignedIn("آرش", { me = it; before() }, content)
    }

    @Test
    fun streakShowsRecordFreezesAndNextGemAndOpensTheFreezeShop() {
        var freezeOpened = false
        // Streak 5, best 9, two freezes. The next-reward line expects two more days, so the reward
        // falls at day 7 (5 + 2).
        show({ player.streakCurrent = 5; player.streakLongest = 9; player.boosters["STREAK_FREEZE"] = 2 }) {
            EngagementScreen(onBack = {}, onOpenFreeze = { freezeOpened = true })
        }
        rule.waitForText("بیشترین رکورد: ۹ روز")
        rule.waitForText("۲ روز دیگر پیاپی بیا: ۳ سرمایه")
        rule.waitForText("۲ عدد")
        rule.click("انجماد استمرار")
        assertTrue(freezeOpened)
    }

    @Test
    fun aFinishedMissionIsClaimedAndPaid() {
        // One counted PRACTICES completes the practise-one-lesson mission, so its claim button is
        // ready.
        show({ world.count(player, "PRACTICES") }) { EngagementScreen(onBack = {}) }
        rule.waitForText("یک درس تمرین کن")
        val coins = player.coins
        rule.click("دریافت جایزه")
        rule.waitForText("دریافت شد")
        // The claim pays 20 coins, checked as a difference so the starting balance does not
        // matter.
        assertEquals(coins + 20, player.coins)
    }

    @Test
    fun achievementsOpenTheirDetails() {
        show({ world.count(player, "PRACTICES") }) { AchievementsScreen(onBack = {}) }
        rule.click("قدم اول")
        rule.waitForText("اولین درس را تمام کن")
        rule.click("باشه")
    }

    @Test
    fun campaignsShowStandingsRulesPastOnesAndTournamentsToJoin() {
        // Granting 40 XP from practice puts the player into the weekly campaign standings, where
        // their name must appear.
        show({ world.grant(player, xp = 40, source = "PRACTICE") }) { CampaignsScreen(onBack = {}) }
        rule.waitForText("قوانین کمپین‌ها")
        rule.click("کمپین دانش هفته")
        rule.waitForText("نفر اول: ۵۰۰ انرژی")
        rule.waitForText("آرش")
        // Back returns from the campaign details to the list so the tabs can be used.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.click("گذشته")
        rule.waitForText("کمپین پاییزه")
        rule.click("تورنمنت‌ها")
        rule.waitForText("مسابقهٔ ریاضی هفتم")
        val coins = player.coins
        // Takes the first sign-up button; the assertions expect that to be t-math7, with a 50-coin
        // entry fee.
        rule.onAllNodesWithText("ثبت‌نام")[0].performClick()
        rule.waitForText("ثبت‌نام شده")
        assertTrue(world.social.tournaments.single { it.seed.id == "t-math7" }.entries.containsKey(me))
        assertEquals(coins - 50, player.coins)
    }

    @Test
    fun inboxFiltersUnreadMarksReadAndOpensBattlesAndLinks() {
        var battle: String? = null
        show({
            world.notify(player, "CLASS_BATTLE", "نبرد کلاسی", "کلاست به نبرد دعوت شد", mapOf("classBattleId" to "b-7"))
            world.notify(player, "NEWS", "خبر تازه", "بخوان", mapOf("link" to "https://example.com/news"))
            // Marking the entry at index 0 read gives one read and one unread item, so the unread
            // filter has something to hide.
            player.notifications[0] = player.notifications[0].copy(readAt = "2026-01-01T00:00:00Z")
        }) { NotificationsScreen(onBack = {}, onOpenClassBattle = { battle = it }) }
        rule.waitForText("خبر تازه")
        rule.click("نخوانده‌ها")
        // first() is the entry marked read above, so its title must vanish under the unread
        // filter.
        rule.awaitTrue { rule.onAllNodesWithText(player.notifications.first().title).fetchSemanticsNodes().isEmpty() }
        rule.click("نبرد کلاسی")
        assertEquals("b-7", battle)
        rule.click("خبر تازه")
        // Robolectric records the started intent, so the link can be checked without leaving the
        // test.
        val opened = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.com/news", opened.action to opened.dataString)
        // Opening the items marks them read on the server until none is left unread.
        rule.awaitTrue { player.notifications.count { it.readAt == null } == 0 }
        assertNotNull(player.notifications.last().readAt)
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            TestServer.use()
        }
    }
}
