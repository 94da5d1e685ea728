/*
 * Drives the ranks screen and the class battle screen in Robolectric Compose tests, then checks
 * both what is shown and what changed in the test server's world. Each test first calls signIn,
 * which can seed more data through its setUp block. It then shows one screen with showRanks or
 * showBattle. Those screens' callbacks record navigation in battleOpened and duelOpened, which the
 * tests assert on. Every world change is made under synchronized(world). After each test,
 * endBattles puts the clock back and cancels every battle still gathering or active, so no test
 * inherits another's battle.
 */
package com.lorvilia.game.ui.ranks

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.lorvilia.game.MyApp
import com.lorvilia.game.TestServer
import com.lorvilia.game.appComposeRule
import com.lorvilia.game.awaitTrue
import com.lorvilia.game.click
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.ui.classbattle.ClassBattleScreen
import com.lorvilia.game.ui.classbattle.ClassBattleViewModel
import com.lorvilia.game.ui.theme.LorviliaTheme
import com.lorvilia.game.waitForText
import com.lorvilia.stubserver.Battle
import java.time.Duration
import java.time.temporal.ChronoUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Ranks tab and class battles with the app's own view models, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-mdpi")
class RanksTest {
    @get:Rule
    val rule = appComposeRule()
    /**
     * Cast to MyApp to reach serviceLocator, which the challenge test uses to call the duel
     * repository directly.
     */
    private val app get() = rule.activity.application as MyApp
    /**
     * Looked up through TestServer.use() on every read rather than stored in a field.
     */
    private val world get() = TestServer.use().world
    /**
     * Set by signIn; being lateinit, reading it in a test that never signed in throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var me: String
    /**
     * Flipped only by RanksScreen's onOpenClassBattle callback; the class league test waits on it.
     */
    private var battleOpened = false
    /**
     * Receives whatever ClassBattleScreen passes to onOpenDuel, and stays null until that callback
     * fires.
     */
    private var duelOpened: String? = null

    /**
     * setUp runs inside the same lock, after the default XP and practice count, so it can override
     * them, as the class tests do with classId.
     */
    private fun signIn(setUp: () -> Unit = {}) {
        me = TestServer.signIn(app, gradeId = "g7", name = "ترانه")
        synchronized(world) {
            world.players[me]!!.apply { weeklyXp = 5; xp = 5 }
            // The server's dailyLimit blocks every duel start while the PRACTICES counter is zero,
            // so without this count the challenge tests would be refused.
            world.count(world.players[me]!!, "PRACTICES")
            setUp()
        }
    }

    private fun showRanks() {
        rule.setContent { LorviliaTheme(true) { RanksScreen(onOpenClassBattle = { battleOpened = true }) } }
    }

    /**
     * Runs after every test, including failed ones.
     */
    @After
    fun endBattles() = synchronized(world) {
        // Undoes the 11-minute shift set by aStartedBattlePairsDuelsAndOpensMine.
        world.clockShift = Duration.ZERO
        world.social.battles.values.forEach { if (it.status in listOf("GATHERING", "ACTIVE")) it.status = "CANCELLED" }
    }

    @Test
    fun weeklyLeagueGroupShowsItsZones() {
        signIn()
        showRanks()
        rule.waitForText("نیما")
        assertTrue(rule.onAllNodesWithText("صعود").fetchSemanticsNodes().isNotEmpty())
        // If no node matches, the scroll fails the test, so this line is the check that the
        // signed-in player's own row is in the group.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("ترانه (تو)"))
    }

    @Test
    fun gradeRankingShowsThePodiumAndMyPlace() {
        signIn()
        showRanks()
        rule.click("پایه")
        rule.waitForText("سکوی قهرمانان")
        rule.click("جایگاه شما")
        rule.onAllNodesWithText("ترانه").fetchSemanticsNodes().isNotEmpty().let(::assertTrue)
    }

    @Test
    fun challengeARankedPlayerOnABook() {
        signIn()
        showRanks()
        rule.click("پایه")
        rule.waitForText("سارا")
        // Several rows have a battle button, so the first one is taken. The next click picks the
        // course, which the world check below expects as c-math7.
        rule.onAllNodesWithText("نبرد")[0].performClick()
        rule.click("ریاضی هفتم")
        rule.awaitTrue { world.social.duels.matches.values.any { it.isChallenge && it.p1 == me && it.courseId == "c-math7" } }
        // Asks the app's own repository rather than the world. The cast fails with
        // ClassCastException if the call did not succeed, and exactly one outgoing challenge is
        // expected.
        val outgoing = kotlinx.coroutines.runBlocking { app.serviceLocator.duelRepository.requests() }
        assertEquals(1, (outgoing as com.lorvilia.game.data.api.ApiResult.Success).data.outgoing.size)
    }

    @Test
    fun inviteAPlayerToMyClass() {
        // Inviting to "my class" is tried with the player already in class cls-a.
        signIn { world.players[me]!!.classId = "cls-a" }
        showRanks()
        rule.click("پایه")
        rule.waitForText("رتبه")
        // The name appears on more than one node, so the last one is clicked. If none appears, the
        // index is -1 and the lookup fails.
        rule.onAllNodesWithText("نیما").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        rule.click("دعوت به کلاسم")
        rule.awaitTrue { world.social.invites.any { it.inviterId == me && it.userId == "p-nima" } }
        rule.waitForText("دعوت فرستاده شد")
    }

    @Test
    fun classLeagueChallengesAnotherClassToABattle() {
        signIn { world.players[me]!!.classId = "cls-a" }
        showRanks()
        rule.click("کلاس‌ها")
        rule.waitForText("هفتم ب")
        // Combined with hasClickAction, so that label text which cannot be clicked is skipped.
        rule.onAllNodes(hasText("نبرد") and hasClickAction())[0].performClick()
        rule.click("ریاضی هفتم")
        rule.awaitTrue { battleOpened }
        // Relies on the battle just created being the last value in world.social.battles.
        val battle = world.social.battles.values.last()
        assertEquals("cls-a" to "cls-b", battle.challengerClass to battle.opponentClass)
    }

    /** A battle my class started against class B; its server-played members have signed up. */
    private fun battle(): Battle = synchronized(world) {
        // Puts the signed-in player in the challenger class. The battle's window runs from now to
        // ten minutes later, which is why the started-battle test shifts the clock by 11 minutes.
        world.players[me]!!.classId = "cls-a"
        Battle(world.newId("cb"), "cls-a", "cls-b", "c-math7", me, world.now(), world.now().plus(10, ChronoUnit.MINUTES)).also { b ->
            world.social.battles[b.id] = b
            // Each class gets two signed-up members, so a started battle has members on both sides
            // to pair.
            b.joined["cls-a"] = mutableListOf(me, "p-sara")
            b.joined["cls-b"] = mutableListOf("p-nima", "p-mina")
        }
    }

    /**
     * Assigned during composition in showBattle, so it can only be read after setContent has
     * composed once.
     */
    private lateinit var battleVm: ClassBattleViewModel

    private fun showBattle() {
        rule.setContent {
            LorviliaTheme(true) {
                // Takes the instance that the view-model store gives for this class and factory.
                // The test reads that instance's state and calls loadCurrent on it.
                battleVm = viewModel(factory = ClassBattleViewModel.Factory)
                ClassBattleScreen(onBack = {}, onOpenDuel = { duelOpened = it })
            }
        }
    }

    @Test
    fun aGatheringBattleCanBeLeftJoinedAndCancelledAndThenIsPast() {
        signIn()
        val b = battle()
        showBattle()
        rule.waitForText("شروع تا")
        rule.click("بیرون آمدن")
        // Waiting for acting to turn false as well keeps the next click from landing while the
        // leave request is still running.
        rule.awaitTrue { me !in b.joined["cls-a"]!! && !battleVm.state.value.acting }
        rule.click("پیوستن به نبرد")
        rule.awaitTrue { me in b.joined["cls-a"]!! && !battleVm.state.value.acting }
        rule.onAllNodesWithText("لغو نبرد")[0].performClick()
        // The confirm button has the same label as the one just clicked;
        // hasAnyAncestor(isDialog()) picks the copy inside the dialog.
        rule.onNode(hasText("لغو نبرد") and hasAnyAncestor(isDialog())).performClick()
        rule.awaitTrue { b.status == "CANCELLED" }
        // As the class league does when it shows, the battle list is reloaded.
        battleVm.loadCurrent()
        rule.waitForText("نبردهای گذشته")
    }

    @Test
    fun aStartedBattlePairsDuelsAndOpensMine() {
        signIn()
        val b = battle()
        // Eleven minutes is one past the ten-minute window set in battle(), so the screen should
        // find the battle ACTIVE.
        synchronized(world) { world.clockShift = Duration.ofMinutes(11) }
        showBattle()
        rule.awaitTrue { b.status == "ACTIVE" }
        rule.click("نبرد من را باز کن")
        // The value passed to onOpenDuel must be the first element of the pair whose second
        // element is the signed-in player. first throws NoSuchElementException if that player was
        // never paired.
        assertEquals(b.pairs.first { it.second == me }.first, duelOpened)
        rule.onNode(hasText("جفت‌ها")).assertExists()
    }

    companion object {
        /**
         * Runs once before any test in the class, ahead of the rule and signIn.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            TestServer.use()
        }
    }
}
