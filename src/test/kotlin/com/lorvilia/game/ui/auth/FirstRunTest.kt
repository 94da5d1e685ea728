/*
 * Renders the sign-in, welcome, biometric-lock, display-name, grade-pick and onboarding-tour
 * composables inside appComposeRule. They are driven by their visible labels through the click,
 * field and waitForText helpers. The shared TestServer is brought up once per class in
 * startServer, and tests that need an account call TestServer.signIn before rendering. Outcomes
 * are read either from the app's ServiceLocator (token manager and preferences) or from the
 * server's world. Callbacks handed to a screen flip local flags, so the test can assert that the
 * screen fired them.
 */
package com.lorvilia.game.ui.auth

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.MyApp
import com.lorvilia.game.TestServer
import com.lorvilia.game.appComposeRule
import com.lorvilia.game.awaitTrue
import com.lorvilia.game.click
import com.lorvilia.game.field
import com.lorvilia.game.waitForText
import com.lorvilia.game.ui.onboarding.GradePickScreen
import com.lorvilia.game.ui.onboarding.OnboardingCoach
import com.lorvilia.game.ui.onboarding.OnboardingStep
import com.lorvilia.game.ui.profile.ProfileViewModel
import com.lorvilia.game.ui.theme.LorviliaTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Sign-in and first-run screens with the app's own view models, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-mdpi")
class FirstRunTest {
    @get:Rule
    val rule = appComposeRule()
    /**
     * Cast to MyApp to reach the same serviceLocator that the view models built by their factories
     * use.
     */
    private val app get() = rule.activity.application as MyApp

    @Test
    fun signInWithThePhoneAndTheCodeTheServerSends() {
        // The awaitingOtp switch swaps between the two screens, so the whole phone-then-code flow
        // runs in one composition.
        rule.setContent {
            LorviliaTheme(true) {
                // As the app's auth flow joins them (AppNavigation's AuthScreen).
                val vm: AuthViewModel = viewModel(factory = AuthViewModel.Factory)
                val state by vm.uiState.collectAsState()
                if (state.awaitingOtp) VerifyOtpScreen(state, vm::verifyOtp, vm::resendOtp, vm::goBackToSendOtp, vm::clearError)
                else SendOtpScreen(state, vm::updatePhone, vm::sendOtp)
            }
        }
        // Tapping with an empty phone field must produce a validation message before any code is
        // requested.
        rule.click("دریافت کد")
        rule.waitForText("شماره موبایل را وارد کنید")

        rule.field("شماره موبایل").performTextInput("09121110001")
        rule.click("دریافت کد")
        rule.waitForText("کد تست")
        // A wrong code comes first: the error text must appear and isLoggedIn must stay false.
        rule.field("کد تایید").performTextInput("00000")
        rule.click("ورود")
        rule.waitForText("کد تایید نادرست است")
        assertFalse(app.serviceLocator.tokenManager.isLoggedIn.value)

        // The real code is read from the server world, keyed by phone number, so the test never
        // depends on a fixed code.
        val code = TestServer.use().world.otpCodes["09121110001"]!!
        rule.field("کد تایید").performTextReplacement(code)
        rule.click("ورود")
        // Polled with awaitTrue, because sign-in finishes some time after the click rather than
        // within it.
        rule.awaitTrue { app.serviceLocator.tokenManager.isLoggedIn.value }
    }

    @Test
    fun welcomeIsLeftWithItsButton() {
        var done = false
        rule.setContent { LorviliaTheme(true) { WelcomeFeaturesScreen(onDone = { done = true }) } }
        rule.click("بزن بریم")
        assertTrue(done)
    }

    @Test
    fun lockWithoutBiometricHardwareSaysSoAndTurnsOff() {
        val prefs = app.serviceLocator.biometricPreferences
        // The lock is enabled first, so turning it off shows up as a change from true to false.
        prefs.setEnabled(true)
        var unlocked = false
        rule.setContent {
            LorviliaTheme(true) { BiometricLockScreen(onUnlock = { unlocked = true }, onDisable = { prefs.setEnabled(false); unlocked = true }) }
        }
        // Substring match, because the message only needs to mention the sensor somewhere in its
        // text.
        rule.onNodeWithText("حسگر", substring = true).assertExists()
        rule.click("خاموش کردن قفل")
        assertFalse(prefs.isEnabled().value)
        assertTrue(unlocked)
    }

    @Test
    fun chooseADisplayNameOrSkip() {
        TestServer.signIn(app)
        lateinit var vm: ProfileViewModel
        rule.setContent {
            LorviliaTheme(true) {
                vm = viewModel(factory = ProfileViewModel.Factory)
                val state by vm.profileState.collectAsState()
                SetupUsernameScreen(vm::updateAndSaveDisplayName, vm::skipUsernameSetup, state.isLoading, state.error)
            }
        }
        // A one-letter name must be rejected with a minimum-length message. After that the test
        // skips instead of retrying.
        rule.field("نام نمایشی").performTextInput("ا")
        rule.click("ذخیره")
        rule.waitForText("دست‌کم دو حرف")
        rule.click("بعداً")
        // Skipping still ends with a profile whose displayName is the value checked here, so
        // awaitTrue waits for the reload.
        rule.awaitTrue { vm.profileState.value.profile?.displayName == "بازیکن" }
    }

    @Test
    fun pickTheFirstGradeStartsTheTour() {
        TestServer.signIn(app)
        var continued = false
        rule.setContent {
            LorviliaTheme(true) { GradePickScreen(vm = viewModel(factory = ProfileViewModel.Factory), onContinue = { continued = true }) }
        }
        rule.waitForText("پایه‌ی هفتم")
        rule.click("پایه‌ی هفتم")
        rule.awaitTrue { continued }
        // Choosing the first grade moves the onboarding preference to GRADE_LOCKED, which is where
        // the tour begins.
        assertEquals(OnboardingStep.GRADE_LOCKED, app.serviceLocator.onboardingPreferences.step.value)
    }

    @Test
    fun followOrSkipTheTour() {
        val prefs = app.serviceLocator.onboardingPreferences
        // start() gives step a non-null value. The composition collects step, so the coach
        // re-renders as it advances, and it disappears when step becomes null.
        prefs.start()
        rule.setContent {
            LorviliaTheme(true) {
                val step by prefs.step.collectAsState()
                step?.let { OnboardingCoach(it, onAdvance = { prefs.advance(it) }, onSkip = { prefs.skip() }) }
            }
        }
        // Pressing the GRADE_LOCKED step's call-to-action must advance the tour to the PRACTICE
        // step.
        rule.click(OnboardingStep.GRADE_LOCKED.cta)
        rule.onNodeWithText(OnboardingStep.PRACTICE.title).assertExists()
        rule.click("رد کردن راهنما")
        assertNull(prefs.step.value)
        // Calling start() again after a skip keeps step null, so a skipped tour stays skipped.
        prefs.start()
        assertNull(prefs.step.value)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Called once before any test, so the shared server is running before the first rule
            // creates the app.
            TestServer.use()
        }
    }
}
