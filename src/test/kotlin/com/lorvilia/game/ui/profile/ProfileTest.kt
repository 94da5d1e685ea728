/*
 * Exercises the Profile tab and its sub-screens (editor, avatars, class, battle messages, season
 * rewards, support) under Robolectric, with each test signing a player in on TestServer and
 * composing one screen around a shared ProfileViewModel. show must run first: it sets me and vm,
 * loads the profile, and composes the screen only once that profile has arrived. Its before hook
 * can change the world (gems, invites, clock) for the new player before the screen is shown. Tests
 * act through the UI and assert on the server's player, class or world records, and resetClock
 * undoes any clock shift after each test.
 */
package com.lorvilia.game.ui.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.MyApp
import com.lorvilia.game.TestServer
import com.lorvilia.game.audio.GameAudio
import com.lorvilia.game.appComposeRule
import com.lorvilia.game.awaitTrue
import com.lorvilia.game.click
import com.lorvilia.game.showSignedIn
import com.lorvilia.game.field
import com.lorvilia.game.settings.AudioPreferences
import com.lorvilia.game.settings.ThemeMode
import com.lorvilia.game.settings.ThemePreferences
import com.lorvilia.game.ui.onboarding.GradePickScreen
import com.lorvilia.game.waitForText
import com.lorvilia.stubserver.ClassInvite
import com.lorvilia.game.data.model.SeasonAwardView
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.time.Instant
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Profile tab and its sub-screens with the app's own ProfileViewModel, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-mdpi")
class ProfileTest {
    /**
     * Every helper here (showSignedIn, click, field, awaitTrue, waitForText) acts through this
     * rule.
     */
    @get:Rule
    val rule = appComposeRule()
    /**
     * Cast to MyApp to reach serviceLocator and its preferences and token manager.
     */
    private val app get() = rule.activity.application as MyApp
    private val world get() = TestServer.use().world
    /**
     * Assigned by the sign-in callback inside show, before the before hook runs.
     */
    private lateinit var me: String
    private lateinit var vm: ProfileViewModel
    /**
     * Looked up on every access, so assertions always see the server's current record for me.
     */
    private val player get() = world.players[me]!!

    /** Signs in and shows [content] with the profile already loaded, as the app's main gate leaves it. */
    private fun show(before: () -> Unit = {}, content: @Composable () -> Unit) {
        // me is set before before() runs, so a hook can already use player.
        rule.showSignedIn("بهار", { me = it; before() }) {
            vm = viewModel(factory = ProfileViewModel.Factory)
            // The content stays out of the composition until profileState holds a profile, so no
            // screen draws with a null profile.
            if (vm.profileState.collectAsState().value.profile != null) content()
        }
        // The load is started on the idle UI thread, and the await below holds the test until the
        // profile has arrived.
        rule.runOnIdle { vm.loadProfile() }
        rule.awaitTrue { vm.profileState.value.profile != null }
    }

    private fun showProfile() = show {
        val locator = app.serviceLocator
        // Preferences come from the app's serviceLocator, and the ten navigation callbacks do
        // nothing, so entries opened from here lead nowhere.
        ProfileScreen(
            vm, locator.biometricPreferences, locator.themePreferences, locator.audioPreferences,
            {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
        )
    }

    /**
     * Clicks the Switch-role node at the given position in screen order, scrolling to it first.
     */
    private fun switch(index: Int) =
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch))[index].performScrollTo().performClick()

    @Test
    fun profileShowsMyStatsAndKeepsTheSettings() {
        // GameAudio is a process singleton that Robolectric keeps with an earlier test's app: bind
        // it to this app's preferences, as MyApp.onCreate does in a fresh process.
        GameAudio::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(null, app.serviceLocator.audioPreferences)
        showProfile()
        rule.waitForText("بهار")
        rule.waitForText("۲۰۰")
        rule.click("روشن")
        switch(0)
        switch(1)
        rule.click("باران")
        switch(2)
        // The clicks above must leave the light theme, biometrics on, sound off, track 5 and music
        // off; waiting on the live music flag first lets the last write land before fresh
        // instances read them.
        rule.awaitTrue { !app.serviceLocator.audioPreferences.musicEnabled.value }
        // A fresh set of preferences, as after a restart, reads what was chosen.
        assertEquals(ThemeMode.LIGHT, ThemePreferences(app).themeMode.value)
        assertTrue(com.lorvilia.game.settings.BiometricPreferences(app).isEnabled().value)
        val audio = AudioPreferences(app)
        assertFalse(audio.soundEnabled.value)
        assertEquals(5, audio.musicTrack.value)
        assertFalse(audio.musicEnabled.value)
    }

    @Test
    fun logOutEndsTheSession() {
        showProfile()
        rule.click("خروج از حساب")
        rule.awaitTrue { !app.serviceLocator.tokenManager.isLoggedIn.value }
        assertTrue(world.accessTokens.values.none { it == me })
    }

    @Test
    @Config(qualifiers = "mdpi")
    fun editorSavesNameSchoolAndEmailAndChangesTheGrade() {
        // Held in Compose state, so reassigning screen recomposes show's content between the
        // editor and the grade picker.
        var screen by mutableStateOf("edit")
        show {
            when (screen) {
                "edit" -> EditProfileScreen(onBack = { screen = "done" }, onAvatarClick = {}, onChangeGradeClick = { screen = "grade" }, viewModel = vm)
                "grade" -> GradePickScreen(vm, onContinue = { screen = "edit" }, currentGradeId = "g7")
            }
        }
        rule.field("نام نمایشی").performTextReplacement("بهار نو")
        rule.click("شهر")
        rule.click("تهران")
        rule.click("مدرسه")
        rule.click("مدرسهٔ علامه")
        rule.click("کلاس")
        // The class search field is matched by its set-text action plus placeholder text; the
        // click after it registers the typed name as a new class, which the check below finds as
        // className.
        rule.onNode(hasSetTextAction() and androidx.compose.ui.test.hasText("جستجو", substring = true)).performTextInput("هفتم ب")
        rule.click("ثبت کلاس جدید", substring = true)
        rule.field("ایمیل").performTextInput("bahar@example.com")
        rule.click("ذخیره")
        // onBack sets screen to done, so this waits until saving has finished and the editor has
        // left.
        rule.awaitTrue { screen == "done" }
        assertEquals(listOf("بهار نو", "تهران", "مدرسهٔ علامه", "هفتم ب", "bahar@example.com"),
            listOf(player.displayName, player.city, player.school, player.className, player.email))

        // Back in the editor, the grade picker's onContinue returns here, and the server player
        // must then hold g8.
        screen = "edit"
        rule.click("تغییر پایه‌ی تحصیلی")
        rule.click("هشتم", substring = true)
        rule.awaitTrue { screen == "edit" }
        assertEquals("g8", player.gradeId)
    }

    @Test
    fun avatarsCanBeWornBoughtGivenSlotsAndUploaded() {
        var chosen: String? = null
        // Gems are set before the screen loads, so the purchase is affordable and its cost is
        // measured from 100.
        show({ player.gems = 100 }) { AvatarSelectionScreen(onBack = {}, onAvatarSelected = { chosen = it }, viewModel = vm) }
        rule.click("😎")
        rule.click("تغییر")
        // The wait needs both the local callback and the server record to show the free avatar.
        rule.awaitTrue { chosen == "free_2" && player.avatarKey == "free_2" }

        rule.click("▼")
        rule.click("ویژه")
        rule.click(AvatarCollection.getAvatar("prem_1")!!.emoji)
        rule.click("خرید")
        // The purchase is done once prem_1 is owned on the server and the view model has stopped
        // saving; gems must fall by exactly the seed's cost.
        rule.awaitTrue { "prem_1" in player.ownedAvatars && !vm.editState.value.isSaving }
        assertEquals(100 - world.seed.avatarCosts["prem_1"]!!, player.gems)

        // The slot count is read before adding, so the reloaded profile must show exactly one
        // more.
        val slots = player.avatarSlots
        rule.click("+")
        rule.awaitTrue { vm.profileState.value.profile?.avatarSlots == slots + 1 && !vm.editState.value.isSaving }

        rule.click("▼")
        rule.click("تصویر دلخواه")
        rule.click("انتخاب عکس")
        // A real 600×400 PNG is written to a temp file so the upload has an image to decode.
        val photo = File.createTempFile("photo", ".png").apply {
            ImageIO.write(BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", this)
        }
        val shadow = shadowOf(rule.activity)
        rule.runOnIdle {
            // No picker runs, so the test answers the started activity-for-result with RESULT_OK
            // and the file's Uri, as a picker would.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        rule.click("تایید")
        // An uploaded avatar's key is an http address, unlike the built-in ids, so this marks the
        // upload as done; the server must store the same key.
        rule.awaitTrue { chosen.orEmpty().startsWith("http") }
        assertEquals(chosen, player.avatarKey)
    }

    @Test
    @Config(qualifiers = "mdpi")
    fun classAdminCreatesRenamesChatsRemovesAndDeletes() {
        show { ClassScreen(onBack = {}, viewModel = vm, onOpenBattle = {}) }
        rule.waitForText("پیوستن به کلاس")
        // Several nodes show this text, and the last one is clicked.
        rule.onAllNodesWithText("ساخت کلاس").onLast().performClick()
        rule.click("بساز")
        rule.awaitTrue { vm.classInfoState.value.classCode != null }
        // single fails unless exactly one class lists this player as admin.
        val klass = world.social.classes.values.single { it.adminId == me }
        rule.waitForText(klass.code)
        // Coins must be the starting balance less the class creation cost.
        assertEquals(world.eco.startCoins - world.eco.classCreateCost, player.coins)

        rule.click("تغییر نام کلاس")
        rule.onNode(hasSetTextAction() and androidx.compose.ui.test.hasText("نام کلاس")).performTextReplacement("کلاس ستاره")
        rule.click("ذخیره")
        rule.click("باشه")
        rule.click("تصویر کلاس")
        // The second free avatar becomes the class picture, and its id must end up as the class's
        // avatarKey.
        val face = AvatarCollection.getAvatarsByCategory(AvatarCollection.AvatarCategory.FREE)[1]
        rule.click(face.emoji)
        rule.click("باشه")
        assertEquals("کلاس ستاره" to face.id, klass.name to klass.avatarKey)
        rule.click("تصویر کلاس")
        rule.click("حذف تصویر")
        rule.click("باشه")
        assertNull(klass.avatarKey)

        // The mate is added to world under the world's lock, which resetClock also takes, and the
        // members are then reloaded so the mate appears.
        val mate = synchronized(world) {
            world.newPlayer(null).apply { displayName = "کیان"; classId = klass.id }.id
        }
        rule.runOnIdle { vm.loadClassMembers() }
        rule.waitForText("کیان")
        rule.onNode(androidx.compose.ui.test.hasContentDescription("حذف")).performClick()
        rule.click("حذف")
        rule.click("باشه")
        // Confirming the removal must clear the mate's classId on the server.
        assertNull(world.players[mate]!!.classId)

        rule.onNode(hasSetTextAction()).performTextInput("سلام بچه‌ها")
        rule.onNode(androidx.compose.ui.test.hasContentDescription("ارسال")).performClick()
        rule.waitForText("سلام بچه‌ها")
        // The message must be the class chat's only entry on the server.
        assertEquals("سلام بچه‌ها", klass.chat.single().text)

        rule.click("حذف کلاس")
        // The confirm dialog's button shares the text of the button that opened it, so the last
        // match is clicked.
        rule.onAllNodesWithText("حذف کلاس").onLast().performClick()
        rule.click("باشه")
        rule.waitForText("پیوستن به کلاس")
        assertFalse(klass.id in world.social.classes)
    }

    @Test
    fun aPlayerJoinsByCodeAndLeaves() {
        show { ClassScreen(onBack = {}, viewModel = vm, onOpenBattle = {}) }
        rule.waitForText("پیوستن به کلاس")
        // Joining with this code must place the player in cls-a, and a member's name shown on
        // screen confirms the join.
        rule.field("کد کلاس").performTextInput("111111")
        rule.click("پیوستن")
        rule.waitForText("سارا")
        assertEquals("cls-a", player.classId)
        rule.click("خروج از کلاس")
        rule.waitForText("پیوستن به کلاس")
        assertNull(player.classId)
    }

    @Test
    fun invitesAreDeclinedOrAccepted() {
        show({
            // Two invites for this player: the first decline button rejects one and the first
            // accept button takes the other, after which the player must be in cls-a.
            world.social.invites += ClassInvite("inv-b-$me", "cls-b", "p-nima", me, "2026-01-01T00:00:00Z")
            world.social.invites += ClassInvite("inv-a-$me", "cls-a", "p-sara", me, "2026-01-01T00:00:00Z")
        }) { ClassScreen(onBack = {}, viewModel = vm, onOpenBattle = {}) }
        rule.waitForText("نیما")
        rule.onAllNodesWithText("رد کردن")[0].performClick()
        rule.click("باشه")
        rule.onAllNodesWithText("پذیرفتن")[0].performClick()
        rule.click("باشه")
        // The joined class's code appears once the invite has been accepted.
        rule.waitForText("111111")
        assertEquals("cls-a", player.classId)
    }

    @Test
    fun premiumBattleMessagesAreBought() {
        show({ player.gems = 20 }) { BattleMessagesScreen(onBack = {}, viewModel = vm) }
        // click waits until the profile reload the screen starts as it opens has landed; a buy made before it would be overwritten.
        rule.click(hasText("خرید (", substring = true), first = true)
        rule.waitForText("خریداری‌شده")
        // Exactly one reaction, king, must be unlocked, with gems lowered by reactionCost.
        assertEquals(listOf("king"), player.unlockedReactions)
        assertEquals(20 - world.eco.reactionCost, player.gems)
    }

    @Test
    fun seasonAwardCodeIsCopied() {
        // On the 1st of Farvardin 1405 (2026-03-21) spring begins, and the season that ended was the winter of 1404.
        show({
            // Shifts the server clock so that now falls on this instant, which decides the current
            // and the finished season the screen names.
            world.clockShift = Duration.between(Instant.now(), Instant.parse("2026-03-21T12:00:00Z"))
            // An award carrying a code gives the copy button something to copy.
            player.awards += SeasonAwardView("aw-$me", "s-1", "فصل پاییز", rank = 2, code = "GIFT-42")
        }) {
            SeasonRewardsScreen(onBack = {})
        }
        rule.waitForText("فصل بهار ۱۴۰۵ (فصل جاری)")
        rule.waitForText("نتیجه‌ی فصل زمستان ۱۴۰۴")
        rule.waitForText("GIFT-42")
        rule.click("کپی")
        val clipboard = app.getSystemService(android.content.ClipboardManager::class.java)!!
        // The copied code is read back from the system clipboard's primary clip.
        assertEquals("GIFT-42", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun supportAnswersAndKeepsMyMessage() {
        show { SupportScreen(onBack = {}) }
        // Matching the first ten characters of the seed's welcome text is enough to find it on
        // screen.
        rule.waitForText(world.seed.supportWelcome.take(10))
        rule.onNode(hasSetTextAction()).performTextInput("سوال دارم")
        rule.onNode(androidx.compose.ui.test.hasContentDescription("ارسال")).performClick()
        rule.waitForText("سوال دارم")
        // The sent message must be the last of the player's support messages on the server.
        assertEquals("سوال دارم", player.supportMessages.last().text)
    }

    @After
    fun resetClock() = synchronized(world) { world.clockShift = Duration.ZERO }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Starts the server once before the class runs; the world getter goes through use()
            // again on each access.
            TestServer.use()
        }
    }
}
