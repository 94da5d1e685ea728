/*
 * Drives DuelScreen with the real DuelViewModel against the shared server's world. Its
 * social.duels holds the matches and the matchmaking queue, so tests both click the UI and read or
 * seed server state directly. showDuels signs a player in, counts one practice and runs an
 * optional setUp before the screen appears. vm is captured inside the composition, so tests can
 * call it and poll its state. answer consults world.seed to pick a right or wrong option, and
 * botMatch creates an already started match against p-sara.
 */
package com.lorvilia.game.ui.duel

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.TestServer
import com.lorvilia.game.appComposeRule
import com.lorvilia.game.awaitTrue
import com.lorvilia.game.click
import com.lorvilia.game.showSignedIn
import com.lorvilia.game.field
import com.lorvilia.game.util.optionLabel
import com.lorvilia.game.waitForText
import com.lorvilia.stubserver.Match
import com.lorvilia.stubserver.StepProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Duel tab with the app's own view models, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-mdpi")
class DuelTest {
    @get:Rule
    val rule = appComposeRule()
    /**
     * Getters rather than stored fields, so every access goes through TestServer.use() and sees
     * the current world.
     */
    private val world get() = TestServer.use().world
    private val duels get() = world.social.duels
    /**
     * Assigned during composition, so it is only usable after showDuels or showSignedIn has set
     * content.
     */
    private lateinit var vm: DuelViewModel
    private lateinit var me: String

    /** Signs in a player of grade 7 who has practised once, and shows the Duel tab. */
    private fun showDuels(setUp: () -> Unit = {}) {
        // me is set before world.count and setUp run, so seeding code can refer to the signed-in
        // player.
        rule.showSignedIn("کاوه", { me = it; world.count(world.players[it]!!, "PRACTICES"); setUp() }) {
            vm = viewModel(factory = DuelViewModel.Factory)
            DuelScreen(onOpenClassBattle = {})
        }
    }

    /**
     * Looks up the match the view model currently has open; the !! fails the test if none is open.
     */
    private fun match(): Match = duels.matches[vm.state.value.currentMatchId]!!

    /** Answers the question on screen, right or wrong, and waits for the verdict. */
    private fun answer(right: Boolean) {
        // Waits for a settled question (not loading, no verdict pending, a question present), so
        // the click cannot land on the previous question.
        rule.awaitTrue { vm.state.value.let { !it.loading && it.lastFeedback == null && it.currentQuestion != null } }
        val q = world.seed.question(vm.state.value.currentQuestion!!.id)!!
        rule.waitForText(q.text)
        // For a wrong answer, picks the first option key that is neither correct nor eliminated,
        // so the click hits a visible option. For example, with correct B and C and D eliminated,
        // the pick is A.
        val letter = if (right) q.correct else q.options.keys.first { it != q.correct && it !in vm.state.value.currentQuestion!!.eliminatedOptions.orEmpty() }
        // Matches the option text and its letter label together, because the text alone could
        // match other nodes.
        rule.onNode(hasText(q.options[letter]!!) and hasText(optionLabel(letter))).performScrollTo().performClick()
        rule.awaitTrue { vm.state.value.lastFeedback != null }
    }

    /** A running match against Sara, whom the server plays. */
    private fun botMatch(): String = synchronized(world) {
        // me is the first player and p-sara the second; start moves the new match straight to a
        // running state before its id is returned.
        duels.create("RANKED", "c-math7", me, "p-sara", false).also { duels.start(it) }.id
    }

    @Test
    fun myDuelsAndPendingChallengesAreListed() {
        showDuels {
            // One challenge arrives from Sara, and one goes out from me to Ali in a different
            // book, giving one row in each list.
            duels.create("CHALLENGE", "c-math7", "p-sara", me, true)
            duels.create("CHALLENGE", "c-sci7", me, "p-ali", true)
        }
        rule.waitForText("از سارا")
        rule.onNodeWithText("به علی").assertExists()
        rule.onNodeWithText("علوم هفتم").assertExists()
    }

    @Test
    fun acceptDeclineAndCancelChallenges() {
        lateinit var incoming: Match
        lateinit var declined: Match
        lateinit var mine: Match
        showDuels {
            incoming = duels.create("CHALLENGE", "c-math7", "p-sara", me, true)
            declined = duels.create("CHALLENGE", "c-math7", "p-nima", me, true)
            mine = duels.create("CHALLENGE", "c-sci7", me, "p-ali", true)
        }
        rule.waitForText("از نیما")
        rule.click("لغو درخواست")
        // Cancelling the outgoing challenge must mark it EXPIRED on the server and empty the
        // outgoing list in the view model.
        rule.awaitTrue { mine.status == "EXPIRED" && vm.state.value.requests.outgoing.isEmpty() }
        rule.onNodeWithText("به علی").assertDoesNotExist()
        // the first incoming row is Sara's: decline Nima's through its own row
        vm.declineRequest(declined.id)
        rule.awaitTrue { vm.state.value.requests.incoming.size == 1 }
        // With only Sara's request left, the single accept button belongs to her row, and
        // accepting makes her match ACTIVE.
        rule.click("قبول")
        rule.awaitTrue { vm.state.value.mode == DuelMode.MATCH }
        assertEquals("ACTIVE", incoming.status)
    }

    @Test
    fun matchmakeABookAndPlayItToTheResult() {
        // Progress on s-m7-1 makes it the only practised lesson, which the round-topic assertion
        // below relies on.
        showDuels { world.players[me]!!.progress["s-m7-1"] = StepProgress(attempts = 1) }
        rule.waitForText("نبرد تازه")
        rule.click("نبرد تازه")
        // The daily counter, in Persian digits, must start at zero of six before the book is
        // chosen.
        rule.waitForText("نبردهای امروز: ۰ از ۶")
        rule.click("ریاضی هفتم")
        rule.awaitTrue { vm.state.value.mode == DuelMode.MATCH }
        var questions = 0
        // Loops until the server reports the match over, alternating answers: even indices right,
        // odd indices wrong.
        while (match().status == "ACTIVE") {
            answer(right = questions % 2 == 0)
            questions++
            rule.click("ادامه")
            // Waits until the verdict is cleared and either the next question is shown or the
            // match has ended; otherwise the while check could race the server.
            rule.awaitTrue { vm.state.value.lastFeedback == null && (vm.state.value.currentQuestion != null || match().status != "ACTIVE") }
        }
        // A full match runs to fifteen questions, counted across all rounds.
        assertEquals(15, questions)
        assertEquals("FINISHED", match().status)
        // My rounds' topics are the lessons of the book I have practised.
        assertEquals(setOf(listOf("s-m7-1")), match().rounds.filter { it.pickerId == me }.map { it.options }.toSet())
        assertTrue(vm.state.value.matchView!!.myResult in listOf("WIN", "LOSS", "DRAW"))
    }

    @Test
    fun waitingForARealOpponentShowsWhoIsOnlineAndCanBeCancelled() {
        showDuels()
        rule.click("نبرد تازه")
        rule.waitForText("منتظر حریف واقعی بمان")
        // An exact match, leading spaces included, on the full label of the stay-queued option.
        rule.onNode(hasText("  منتظر حریف واقعی بمان")).assertExists()
        // Staying queued makes choosing a book wait for a human opponent instead of being paired
        // at once.
        vm.setStayQueued(true)
        rule.click("علوم هفتم")
        rule.waitForText("در جست‌وجوی حریف")
        rule.waitForText("بازیکن آنلاین")
        // Exactly one queue entry, this player's, exists while searching.
        assertEquals(1, duels.queue.size)
        rule.click("لغو")
        rule.awaitTrue { duels.queue.isEmpty() && vm.state.value.mode == DuelMode.LIST }
    }

    @Test
    fun aBoosterRemovesTwoOptionsInADuel() {
        // A single FIFTY_FIFTY booster: using it must remove two options and leave the count at 0.
        showDuels { world.players[me]!!.boosters["FIFTY_FIFTY"] = 1 }
        val id = botMatch()
        vm.openMatch(id)
        rule.awaitTrue { vm.state.value.currentQuestion != null }
        rule.click("پنجاه‌پنجاه ×۱")
        rule.awaitTrue { vm.state.value.currentQuestion?.eliminatedOptions?.size == 2 }
        assertEquals(0, world.players[me]!!.boosters["FIFTY_FIFTY"])
    }

    @Test
    fun quickMessagesTextAndAnUnlockedReactionReachTheMatch() {
        showDuels()
        val id = botMatch()
        vm.openMatch(id)
        rule.awaitTrue { vm.state.value.mode == DuelMode.MATCH }
        rule.click("پیام")
        // The preset quick message has messageId "go", and typed text has none, which is why the
        // expected ids are go then null.
        rule.click("بزن بریم! 🔥")
        rule.field("پیام خودت").performTextReplacement("سلام حریف")
        rule.click("ارسال پیام")
        val gems = world.players[me]!!.gems
        // Unlocking a reaction costs world.eco.reactionCost gems and adds no message, so the
        // message count stays at two.
        vm.unlockReaction("king")
        rule.awaitTrue { "king" in vm.state.value.unlockedReactions }
        assertEquals(gems - world.eco.reactionCost, world.players[me]!!.gems)
        rule.awaitTrue { duels.matches[id]!!.messages.size == 2 }
        assertEquals(listOf("go", null), duels.matches[id]!!.messages.map { it.second.messageId })
    }

    @Test
    fun forfeitEndsTheDuelAndARematchStartsAnother() {
        showDuels()
        val id = botMatch()
        vm.openMatch(id)
        rule.awaitTrue { vm.state.value.mode == DuelMode.MATCH }
        rule.click("انصراف")
        // Confirming the forfeit ends the match with the opponent, p-sara, as winner.
        rule.click("انصراف از نبرد (-۱۰۰ انرژی)")
        rule.awaitTrue { duels.matches[id]!!.status == "FINISHED" }
        assertEquals("p-sara", duels.matches[id]!!.winnerId)
        rule.click("نبرد دوباره")
        // A rematch must open a new match id, not reopen the forfeited one.
        rule.awaitTrue { vm.state.value.currentMatchId != id && vm.state.value.mode == DuelMode.MATCH }
        assertEquals("ACTIVE", match().status)
    }

    @Test
    fun duelAClassmate() {
        // Putting the player in cls-a lets the class duel find an opponent from the same class.
        showDuels { world.players[me]!!.classId = "cls-a" }
        rule.click("نبرد کلاسی")
        rule.waitForText("هفتم الف")
        rule.click("ریاضی هفتم")
        rule.awaitTrue { vm.state.value.mode == DuelMode.MATCH }
        assertEquals("CLASS", match().mode)
        assertEquals("cls-a", world.players[match().other(me)]!!.classId)
    }

    @Test
    fun aMatchHandedOverFromAClassBattleOpens() {
        lateinit var battleMatch: Match
        // The class battle screen hands the match over before the Duel tab shows.
        rule.showSignedIn("کاوه", {
            me = it
            battleMatch = duels.create("BATTLE", "c-math7", me, "p-ali", false, classBattleId = "cb-x").also { m -> duels.start(m) }
        }) {
            vm = viewModel(factory = DuelViewModel.Factory)
            // The match is queued on the view model during composition, before DuelScreen is
            // shown, as a class battle hand-over does. The view model must then open it by itself.
            vm.queueOpenMatch(battleMatch.id)
            DuelScreen(onOpenClassBattle = {})
        }
        rule.awaitTrue { vm.state.value.currentMatchId == battleMatch.id && vm.state.value.mode == DuelMode.MATCH }
    }

    @Test
    fun anAnswerIsTakenOnceAndATimeoutIsSentAsUnanswered() {
        showDuels()
        val id = botMatch()
        vm.openMatch(id)
        answer(right = false)
        val first = vm.state.value.currentQuestion!!.id
        val verdict = vm.state.value.lastFeedback
        // A second selection after the verdict must change nothing: the verdict stays the same,
        // and the server holds one answer for this player.
        vm.selectOption("A")
        rule.waitForIdle()
        assertEquals(verdict, vm.state.value.lastFeedback)
        assertEquals(1, duels.matches[id]!!.answers[me]!!.size)
        vm.continueAfterFeedback()
        // Waits for a question with a different id, so the timeout is sent for the next question
        // and not the one already answered.
        rule.awaitTrue { vm.state.value.let { !it.loading && it.lastFeedback == null && it.currentQuestion?.id.let { q -> q != null && q != first } } }
        val q = vm.state.value.currentQuestion!!
        // A null option flagged as timed out after 21 s must come back as a timed-out verdict
        // worth 0 points.
        vm.submitAnswer(q.id, null, elapsedMs = 21_000, timedOut = true)
        rule.awaitTrue { vm.state.value.lastFeedback != null }
        assertTrue(vm.state.value.lastFeedback!!.timedOut)
        assertEquals(0, duels.matches[id]!!.answers[me]!!.values.last().points)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            TestServer.use()
        }
    }
}
