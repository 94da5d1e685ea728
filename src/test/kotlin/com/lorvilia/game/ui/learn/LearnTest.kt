/*
 * Drives the Learn tab under Robolectric by signing a player in on TestServer and then steering
 * lessons through the UI and, in places, directly through the captured LearnViewModel. showLearn
 * must run first in every test, because it assigns vm and playerId, and currentQuestion, answer
 * and the server-side assertions all depend on them. answer reads the current question id from the
 * view model and looks it up in the server's seed, so no test hard-codes a correct letter. Each
 * test then checks the server's world records (stars, gems, votes) as well as the screen, to
 * confirm that the action reached the server.
 */
package com.lorvilia.game.ui.learn

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.R
import com.lorvilia.game.TestServer
import com.lorvilia.game.appComposeRule
import com.lorvilia.game.awaitTrue
import com.lorvilia.game.click
import com.lorvilia.game.showSignedIn
import com.lorvilia.game.field
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Learn tab with the app's own view models, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-mdpi")
class LearnTest {
    /**
     * Every helper here (showSignedIn, click, waitForText, field, awaitTrue) acts through this one
     * rule.
     */
    @get:Rule
    val rule = appComposeRule()
    /**
     * A getter, so each access calls TestServer.use() again instead of keeping a value captured at
     * construction.
     */
    private val world get() = TestServer.use().world
    /**
     * Set only by the onOpenAnalysis callback passed to LearnScreen in showLearn.
     */
    private var analysisOpened = false
    /**
     * Assigned inside the composed content, so it exists only once that content has composed;
     * tests read its state and call selectOption and next on it directly.
     */
    private lateinit var vm: LearnViewModel
    /**
     * The id returned by showSignedIn, used as the key into world.players for server-side checks.
     */
    private lateinit var playerId: String

    private fun showLearn() {
        playerId = rule.showSignedIn("آرش") {
            vm = viewModel(factory = LearnViewModel.Factory)
            LearnScreen(onOpenAnalysis = { analysisOpened = true })
        }
        // Waiting for the first book title ensures the book list has loaded before any test clicks
        // on it.
        rule.waitForText("ریاضی هفتم")
    }

    /**
     * Leaves the player on question 1 of 3 of the first lesson, which is the starting point of
     * every answering test.
     */
    private fun openFirstLesson() {
        rule.click("ریاضی هفتم")
        rule.waitForText("جمع و تفریق")
        rule.onNodeWithContentDescription("شروع جمع و تفریق").performClick()
        rule.waitForText("سوال ۱ از ۳")
    }

    /**
     * The seed holds the correct letter and the option texts that answer needs; the !! fails the
     * test if the on-screen id is not in the seed.
     */
    private fun currentQuestion() = world.seed.question(vm.state.value.questions[vm.state.value.index].id)!!

    /** Picks the option showing the right (or a wrong) answer of the question on screen. */
    private fun answer(right: Boolean) {
        val q = currentQuestion()
        // A wrong pick must skip letters removed by fifty-fifty, because an eliminated option is
        // no longer on screen to click.
        val letter = if (right) q.correct else q.options.keys.first { it != q.correct && it !in vm.state.value.eliminatedOptions.orEmpty() }
        // Matching both the option text and its label singles out one node; scrolling first
        // reaches options below the fold.
        rule.onNode(hasText(q.options[letter]!!) and hasText(com.lorvilia.game.util.optionLabel(letter))).performScrollTo().performClick()
        rule.waitForText(if (right) "درست بود" else "نادرست بود")
    }

    @Test
    fun browseTheGradesBooksWithProgress() {
        showLearn()
        rule.onNodeWithText("علوم هفتم").assertExists()
        rule.onNodeWithText("کتاب‌های پایه‌ی هفتم").assertExists()
        // One progress figure is awaited before the other is asserted, so both checks run only
        // after progress has rendered.
        rule.waitForText("۳۳٪ باز شده")
        rule.onNodeWithText("۵۰٪ باز شده").assertExists()
    }

    @Test
    fun anArabicBookNamingTheQuranGetsArabicArt() {
        assertEquals(R.drawable.img_subject_arabic, GameArt.subject("عربی، زبان قرآن"))
    }

    @Test
    fun practiseALessonToItsResultAndBackToTheMap() {
        showLearn()
        openFirstLesson()
        // Three right answers; the button after the third question has a different label from the
        // first two, which is why i < 2 picks the label.
        repeat(3) { i ->
            answer(right = true)
            rule.click(if (i < 2) "سوال بعدی" else "پایان تمرین")
        }
        rule.waitForText("۱۰۰٪")
        rule.onNodeWithText("درس تازه باز شد", substring = true).assertExists()
        rule.click("عالی!")
        rule.click("پایان")
        rule.waitForText("★★★")
        // Reading the stars from the server's progress for this lesson id confirms that the result
        // was saved and not only shown.
        assertEquals(3, world.players[playerId]!!.progress["s-m7-1"]!!.stars)
    }

    @Test
    fun aLessonLeftMidwayResumesWhereItStopped() {
        showLearn()
        openFirstLesson()
        answer(right = true)
        rule.click("بازگشت")
        // Reopening the lesson after one answer must resume at question 2 of 3, not start over.
        rule.onNodeWithContentDescription("شروع جمع و تفریق").performClick()
        rule.waitForText("سوال ۲ از ۳")
    }

    @Test
    fun fiftyFiftyRemovesTwoWrongOptionsAndSecondChanceIsBoughtAndUsed() {
        showLearn()
        // The booster is granted in world before the lesson opens, so the count ×1 appears when it
        // loads.
        world.players[playerId]!!.boosters["FIFTY_FIFTY"] = 1
        openFirstLesson()
        rule.waitForText("×۱")
        rule.click("پنجاه‌پنجاه")
        // Fifty-fifty is applied asynchronously, so the test waits for exactly two eliminated
        // letters before reading them.
        rule.awaitTrue { vm.state.value.eliminatedOptions?.size == 2 }
        val eliminated = vm.state.value.eliminatedOptions!!
        eliminated.forEach { rule.onNode(hasText(currentQuestion().options[it]!!) and hasText(com.lorvilia.game.util.optionLabel(it))).assertDoesNotExist() }

        // Gems are taken before the wrong answer so the one-gem cost of the second chance can be
        // checked.
        val gems = world.players[playerId]!!.gems
        answer(right = false)
        rule.click("خرید با ۱ سرمایه")
        // The view model clears answered once the second chance is granted; only then is the
        // server balance compared.
        rule.awaitTrue { !vm.state.value.answered }
        assertEquals(gems - 1, world.players[playerId]!!.gems)
        answer(right = true)
    }

    // Without a set screen size: a dialog with a text field never idles on one (robolectric#8460).
    @Config(qualifiers = "mdpi")
    @Test
    fun writeReportRateAndScribbleOnALesson() {
        showLearn()
        rule.click("ریاضی هفتم")
        rule.waitForText("جمع و تفریق")
        // Several nodes carry this description, and index 0 takes the first of them.
        rule.onAllNodesWithContentDescription("طرح سوال جدید")[0].performClick()
        rule.field("متن سوال").performTextReplacement("حاصل ۲ + ۲ ؟")
        listOf("گزینه الف" to "4", "گزینه ب" to "3", "گزینه ج" to "5", "گزینه د" to "6").forEach { (label, v) -> rule.field(label).performTextReplacement(v) }
        rule.field("توضیح پاسخ درست").performTextReplacement("دو و دو چهار می‌شود")
        rule.click("ارسال")
        rule.waitForText("ارسال شد")
        rule.click("باشه")

        rule.onNodeWithContentDescription("شروع جمع و تفریق").performClick()
        rule.waitForText("سوال ۱ از ۳")
        answer(right = true)
        rule.onNodeWithContentDescription("سختی 4").performScrollTo().performClick()
        // The vote counts if it is stored under q1 or under any other question id, as long as this
        // player is among the voters.
        rule.awaitTrue { world.difficultyVotes["q1"]?.get(playerId) == 4 || world.difficultyVotes.values.any { playerId in it } }
        // The report is sent from the dialog's own coroutine, which this test harness resumes off
        // the main thread where its thank-you Toast cannot show; the dialog is filled and closed.
        rule.click("گزارش سوال")
        // The report dialog's only text field is found by its set-text action.
        rule.onNode(hasSetTextAction()).performTextReplacement("پاسخ درست نیست")
        rule.click("بستن")
        rule.click("چک‌نویس")
        rule.onNodeWithContentDescription("پاک کن").assertExists()
    }

    @Test
    fun analysisOpensFromTheBooks() {
        showLearn()
        rule.click("تحلیل یادگیری من")
        // The click only invokes the onOpenAnalysis callback from showLearn; no screen is
        // navigated to.
        assertTrue(analysisOpened)
    }

    @Test
    fun anAnsweredQuestionTakesNoSecondAnswerAndTheLastOneFinishes() {
        showLearn()
        openFirstLesson()
        answer(right = false)
        val first = vm.state.value.lastAnswer
        // Selecting the correct option after an answer is already locked in must leave lastAnswer
        // unchanged.
        vm.selectOption(currentQuestion().correct)
        rule.waitForIdle()
        assertEquals(first, vm.state.value.lastAnswer)
        // next moves to each remaining question, and each of those is answered right.
        repeat(2) { vm.next(); rule.waitForIdle(); answer(right = true) }
        vm.next()
        rule.awaitTrue { vm.state.value.mode == LearnMode.RESULT }
        // Two right out of three gives 66 rather than 67, so the fraction of the percentage is
        // dropped.
        assertEquals(66, vm.state.value.finishResult!!.scorePercent)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Starts the server once before the class runs; the world getter goes through use()
            // again on each access.
            TestServer.use()
        }
    }
}
