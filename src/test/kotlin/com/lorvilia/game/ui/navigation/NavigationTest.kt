/*
 * Runs the whole app from MainActivity under Robolectric: one test signs in by phone and code and
 * goes through to home, and the other signs in directly and then walks every tab and the
 * sub-screens it offers. Navigation is detected by whether any node shows the home tab's label.
 * visit opens an entry and waits for that label to vanish, then checks the sub-screen's title,
 * presses system back and waits for the label to return. Each visit therefore assumes it starts
 * and ends on a tab.
 */
package com.lorvilia.game.ui.navigation

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTextInput
import com.lorvilia.game.MainActivity
import com.lorvilia.game.TestServer
import com.lorvilia.game.awaitTrue
import com.lorvilia.game.click
import com.lorvilia.game.field
import com.lorvilia.game.waitForText
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The whole app from MainActivity: sign-in, the profile gate, the five tabs and their sub-screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-mdpi")
class NavigationTest {
    /**
     * The rule launches MainActivity itself, so each test starts on the app's first screen.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val world get() = TestServer.use().world

    /**
     * Goes through the activity's OnBackPressedDispatcher, as a system back press would, and runs
     * it on the UI thread.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    /**
     * True while any node carries the home tab's label; visit uses it to tell a tab from a
     * sub-screen that covers it.
     */
    private fun tabShown() = rule.onAllNodes(hasText("خانه")).fetchSemanticsNodes().isNotEmpty()

    /** Opens a sub-screen from [entry], checks its [title] and comes back with system back. */
    private fun visit(entry: String, title: String) {
        rule.click(entry, substring = true)
        // Waiting for the tab to disappear first ensures that the title found next belongs to the
        // sub-screen and not to tab text with the same words.
        rule.awaitTrue { !tabShown() }
        rule.waitForText(title)
        back()
        rule.awaitTrue { tabShown() }
    }

    @Test
    fun signInLeadsThroughTheProfileGateToHome() {
        rule.field("شماره موبایل").performTextInput("09127770001")
        rule.click("دریافت کد")
        rule.waitForText("کد تست")
        // The verification code is read from the server's record for this number instead of from
        // the screen.
        rule.field("کد تایید").performTextInput(world.otpCodes["09127770001"]!!)
        rule.click("ورود")
        rule.click("بزن بریم")
        rule.waitForText("نام نمایشی")
        rule.field("نام نمایشی").performTextInput("سینا")
        rule.click("ذخیره")
        rule.click("پایه‌ی هفتم")
        rule.click("رد کردن راهنما")
        rule.waitForText("سلام سینا")
        // single fails if zero or several players have this phone; the grade picked on screen must
        // be the one stored for that player.
        assertEquals("g7", world.players.values.single { it.phone == "09127770001" }.gradeId)
    }

    @Test
    fun everyTabAndSubScreenIsReachedAndSystemBackReturns() {
        // Signs in directly through TestServer, skipping the phone flow that the first test
        // already covers.
        TestServer.signIn(rule.activity.application as com.lorvilia.game.MyApp, gradeId = "g7", name = "مهسا")
        rule.click("بزن بریم")
        rule.waitForText("سلام مهسا")
        visit("مرور هوشمند", "شروع مرور")
        visit("تحلیل یادگیری", "تحلیل هوشمند")
        visit("ماموریت‌ها", "بیشترین رکورد")
        visit("کمپین‌ها", "قوانین کمپین‌ها")
        visit("دستاوردها", "دستاوردها")
        visit("دعوت دوستان", "دعوت دوستان")
        rule.click("یادگیری")
        rule.waitForText("ریاضی هفتم")
        rule.click("نبرد")
        visit("نبرد کلاس‌ها", "نبرد کلاس‌ها")
        rule.click("رتبه‌ها")
        rule.waitForText("هفته")
        rule.click("پروفایل")
        // Each pair is an entry label and the title expected on the screen it opens; some titles
        // differ from their entries.
        listOf(
            "کیف پول" to "کیف پول", "فرصت‌ها" to "فرصت‌ها", "فروشگاه" to "فروشگاه", "اعلان‌ها" to "اعلان‌ها",
            "کلاس من" to "پیوستن به کلاس", "دعوت از دوستان" to "دعوت دوستان", "جوایز فصل" to "جوایز",
            "پیام‌های نبرد" to "پیام‌های نبرد", "پشتیبانی" to "پشتیبانی",
        ).forEach { (entry, title) -> visit(entry, title) }
        // The editor's own pickers step back to the editor, and the editor back to the tab.
        rule.click("ویرایش")
        rule.waitForText("ویرایش پروفایل")
        rule.click("😊")
        rule.waitForText("انتخاب آواتار")
        // Back from the avatar picker returns to the editor, whose next button opens the grade
        // picker.
        back()
        rule.click("تغییر پایه‌ی تحصیلی")
        rule.waitForText("پایه‌ی تحصیلی‌ات را انتخاب کن")
        back()
        rule.waitForText("ویرایش پروفایل")
        // After both pickers, back from the editor itself must bring the tab back.
        back()
        rule.awaitTrue { tabShown() }
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            TestServer.use()
        }
    }
}
