/*
 * Decides what the app shows from the session state and runs in-app navigation without a
 * navigation graph. AppRoot reads the login and biometric flows and picks one of four things: the
 * OTP auth flow, a one-time welcome, the biometric lock, or MainGate. MainGate loads the profile
 * and asks for a username and then a grade before it lets MainScreen open. MainScreen keeps the
 * selected tab and an optional full-screen sub-screen in saved state, follows the onboarding tour
 * and sends shop messages out as toasts. MainContent receives that state as values plus setter
 * lambdas and draws either the sub-screen or the adaptive tab shell.
 */
package com.lorvilia.game.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteDefaults
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteScaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.local.TokenManager
import com.lorvilia.game.settings.AudioPreferences
import com.lorvilia.game.settings.BiometricPreferences
import com.lorvilia.game.settings.ThemePreferences
import com.lorvilia.game.ui.auth.AuthViewModel
import com.lorvilia.game.ui.auth.BiometricLockScreen
import com.lorvilia.game.ui.auth.SendOtpScreen
import com.lorvilia.game.ui.auth.SetupUsernameScreen
import com.lorvilia.game.ui.auth.VerifyOtpScreen
import com.lorvilia.game.ui.auth.WelcomeFeaturesScreen
import com.lorvilia.game.ui.classbattle.ClassBattleViewModel
import com.lorvilia.game.ui.components.ArtIcon
import com.lorvilia.game.ui.components.GameAlertDialog
import com.lorvilia.game.ui.components.ErrorBox
import com.lorvilia.game.ui.components.LoadingBox
import com.lorvilia.game.ui.components.ScreenBackdrop
import com.lorvilia.game.ui.duel.DuelScreen
import com.lorvilia.game.ui.duel.DuelViewModel
import com.lorvilia.game.ui.home.HomeScreen
import com.lorvilia.game.ui.learn.LearnScreen
import com.lorvilia.game.ui.onboarding.GradePickScreen
import com.lorvilia.game.ui.onboarding.OnboardingCoach
import com.lorvilia.game.ui.onboarding.OnboardingPreferences
import com.lorvilia.game.ui.onboarding.OnboardingStep
import com.lorvilia.game.ui.profile.ProfileScreen
import com.lorvilia.game.ui.profile.ProfileViewModel
import com.lorvilia.game.ui.ranks.RanksScreen
import com.lorvilia.game.ui.shop.ShopViewModel
import com.lorvilia.game.ui.theme.XpViolet
import com.lorvilia.game.util.toPersianDigits

/**
 * Picks the top-level experience from the current session:
 *  - not logged in  -> auth flow (handled by AuthViewModel)
 *  - just logged in -> features welcome
 *  - logged in + biometric on and not yet unlocked -> lock screen
 *  - otherwise the profile gate and then the tab shell
 */
@Composable
fun AppRoot(
    tokenManager: TokenManager,
    biometricPreferences: BiometricPreferences,
    themePreferences: ThemePreferences,
    audioPreferences: AudioPreferences,
    onboardingPreferences: OnboardingPreferences,
) {
    // collectAsState() with no initial value only exists for StateFlow, so both values start at
    // the flows' current state rather than a placeholder.
    val isLoggedIn by tokenManager.isLoggedIn().collectAsState()
    val biometricEnabled by biometricPreferences.isEnabled().collectAsState()

    // False until the user unlocks; survives configuration changes via rememberSaveable.
    var unlocked by rememberSaveable { mutableStateOf(false) }
    // Set while logged out, so the next login in this session can be recognised.
    var skipAuthLogin by rememberSaveable { mutableStateOf(false) }
    // Right after a login, show the features welcome before anything else.
    var welcomePending by rememberSaveable { mutableStateOf(false) }

    // Logged out: re-lock for the next session and remember that a login is pending.
    LaunchedEffect(isLoggedIn) {
        // Trace: the app starts logged out, so skipAuthLogin becomes true; after a login the
        // effect runs again and sets welcomePending. If the app starts already logged in,
        // skipAuthLogin is still false and no welcome is shown. Because the flags are saveable, a
        // rotation does not run this sequence again.
        if (!isLoggedIn) {
            unlocked = false
            skipAuthLogin = true
        } else if (skipAuthLogin) {
            // First true after a logged-out stretch: greet the user first.
            skipAuthLogin = false
            // The welcome branch comes before the biometric branch in the when below, so a fresh
            // login shows the welcome before the lock screen.
            welcomePending = true
        }
    }

    // Every top-level screen, including auth, is drawn inside the shared backdrop.
    ScreenBackdrop {
        // The order of the branches is the priority: logged-out wins over everything, then the
        // pending welcome, then the lock, then the main gate.
        when {
            !isLoggedIn -> AuthScreen()

            // Right after sign-in, teach the app before anything else asks.
            welcomePending -> WelcomeFeaturesScreen(onDone = { welcomePending = false })

            // The lock only applies while biometrics are enabled. Choosing to disable it also
            // unlocks this session, so the user is not stuck on the lock screen.
            !unlocked && biometricEnabled -> BiometricLockScreen(
                onUnlock = { unlocked = true },
                onDisable = {
                    biometricPreferences.setEnabled(false)
                    unlocked = true
                },
            )

            else -> MainGate(biometricPreferences, themePreferences, audioPreferences, onboardingPreferences)
        }
    }
}

/**
 * Reminds the player to take a break once the play-time tracker reports
 * too much play today. Shown on whichever screen the user is on.
 */
@Composable
private fun PlayTimeWarning() {
    // This cast requires the application class to be MyApp; the play-time tracker comes from its
    // service locator.
    val app = LocalContext.current.applicationContext as MyApp
    val tracker = app.serviceLocator.playTime
    val over by tracker.overLimitWarning.collectAsState()
    // The minute count is split for display with integer division and remainder; for example, 135
    // minutes shows as 2 hours and 15 minutes, each converted to Persian digits.
    val todayMinutes by tracker.todayMinutes.collectAsState()

    // The dialog stays up for as long as overLimitWarning is true. Both dismissing and confirming
    // only call warningShown(), so the tracker decides when the flag clears.
    if (over) {
        GameAlertDialog(
            onDismissRequest = { tracker.warningShown() },
            title = "وقت استراحت است",
            text = {
                Text(
                    "امروز " + (todayMinutes / 60).toPersianDigits() + " ساعت و " +
                        (todayMinutes % 60).toPersianDigits() + " دقیقه بازی کرده\u200cای؛ " +
                        "بیشتر از ۲ ساعت. کمی استراحت کن، به چشم\u200cهایت فرصت بده و بعداً برگرد.",
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            confirmButton = {
                TextButton(onClick = { tracker.warningShown() }) { Text("باشه") }
            },
        )
    }
}

/**
 * Runs the phone-plus-OTP sign-in flow from AuthViewModel state and shows its messages as
 * snackbars.
 */
@Composable
private fun AuthScreen() {
    // The factory-built view model keeps the same instance across recompositions, so the typed
    // phone number and the OTP step survive them.
    val authVm: AuthViewModel = viewModel(factory = AuthViewModel.Factory)
    val state by authVm.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Reset any state left from a previous login when the auth flow opens.
    androidx.compose.runtime.LaunchedEffect(Unit) { authVm.resetState() }
    // Show the view model's messages as snackbars.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // collect suspends for as long as this effect stays in composition; it stops when
        // AuthScreen leaves after login succeeds.
        authVm.userMessages.collect(SnackbarMessageCollector<String>(snackbarHostState))
    }

    // The container is transparent so the ScreenBackdrop behind it stays visible.
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = androidx.compose.ui.graphics.Color.Transparent,
    ) { innerPadding ->
        if (state.awaitingOtp) {
            // While awaitingOtp is true, the code-entry screen replaces the phone screen, and its
            // back action returns to sending the OTP.
            VerifyOtpScreen(
                state = state,
                onVerify = { authVm.verifyOtp(it) },
                onResend = { authVm.resendOtp() },
                onBack = { authVm.goBackToSendOtp() },
                onClearError = { authVm.clearError() },
            )
        } else {
            // SendOtpScreen is the one that gets the Scaffold's inner padding.
            SendOtpScreen(
                state = state,
                onPhoneChange = { authVm.updatePhone(it) },
                onSend = { authVm.sendOtp() },
                modifier = Modifier.fillMaxSize().padding(innerPadding),
            )
        }
    }
}

/**
 * Blocks the main shell until a profile exists with a display name and a grade, asking for
 * whichever is missing.
 */
@Composable
private fun MainGate(
    biometricPreferences: BiometricPreferences,
    themePreferences: ThemePreferences,
    audioPreferences: AudioPreferences,
    onboardingPreferences: OnboardingPreferences,
) {
    // ProfileViewModel is created here and passed down, so the gate, the editor and the profile
    // tab all share one instance.
    val profileVm: ProfileViewModel = viewModel(factory = ProfileViewModel.Factory)
    val state by profileVm.profileState.collectAsState()

    // The profile is requested each time MainGate enters composition, for example after an unlock
    // or a login.
    LaunchedEffect(Unit) { profileVm.loadProfile() }

    val profile = state.profile
    // play-time reminder can show on ANY screen (username / grade / main)
    PlayTimeWarning()
    when {
        // The spinner only shows when no profile has been loaded yet; a reload that starts with a
        // profile already present keeps the normal screens up.
        state.isLoading && profile == null -> LoadingBox()
        // With no profile and no loading in progress, the view model's error is shown, or a
        // generic fallback if it is null. Retry repeats the same load.
        profile == null -> ErrorBox(state.error ?: "خطا", onRetry = { profileVm.loadProfile() })
        // A null or blank name leads to setup. Saving or skipping has to change the profile state
        // for the gate to move on to the next check.
        profile.displayName.isNullOrBlank() -> SetupUsernameScreen(
            onNameChange = { profileVm.updateAndSaveDisplayName(it) },
            onSkip = { profileVm.skipUsernameSetup() },
            isSaving = state.isLoading,
            error = state.error,
        )
        // onContinue is empty here: leaving this branch depends on gradeId becoming non-null in
        // the view model's state.
        profile.gradeId == null -> GradePickScreen(vm = profileVm, onContinue = { })
        else -> MainScreen(profileVm, biometricPreferences, themePreferences, audioPreferences, onboardingPreferences)
    }
}

/**
 * Holds the shell's navigation state, the back handling, purchase restore, shop toasts and the
 * onboarding tour overlay.
 */
@Composable
private fun MainScreen(
    profileVm: ProfileViewModel,
    biometricPreferences: BiometricPreferences,
    themePreferences: ThemePreferences,
    audioPreferences: AudioPreferences,
    onboardingPreferences: OnboardingPreferences,
) {
    // Tab and sub-screen are saveable enum values, so they survive rotation; a new MainScreen
    // starts on HOME with no sub-screen.
    var destination by rememberSaveable { mutableStateOf(AppDestination.HOME) }
    var subScreen by rememberSaveable { mutableStateOf(SubScreen.NONE) }
    // System back steps out of sub-screens one level at a time
    // (avatar / grade picker -> editor, editor -> main shell).
    androidx.activity.compose.BackHandler(enabled = subScreen != SubScreen.NONE) {
        // Avatar and grade pickers return to the editor, the editor clears its edit state before
        // closing, and every other sub-screen returns straight to the tab shell.
        when (subScreen) {
            SubScreen.AVATAR, SubScreen.GRADE -> subScreen = SubScreen.EDIT
            // The edit reset here matches the editor's own back button, so unsaved edits are
            // dropped whichever way the user leaves.
            SubScreen.EDIT -> { profileVm.resetEditState(); subScreen = SubScreen.NONE }
            else -> subScreen = SubScreen.NONE
        }
    }

    // Restore purchases once when the main shell opens.
    val shopVm: ShopViewModel = viewModel(factory = ShopViewModel.Factory)
    // Purchase restore runs once each time MainScreen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { shopVm.restorePurchases() }
    val shopState by shopVm.state.collectAsState()

    // Show shop messages as a toast whenever the shop screen isn't open.
    val context = androidx.compose.ui.platform.LocalContext.current
    // Keying on subScreen as well as the message means a message that arrives while the shop is
    // open gets shown as a toast once the user leaves the shop.
    androidx.compose.runtime.LaunchedEffect(shopState.message, subScreen) {
        val msg = shopState.message
        // consumeMessage() clears the message after the toast, so the same text is not shown again
        // when the effect re-runs.
        if (msg != null && subScreen != SubScreen.SHOP) {
            android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_LONG).show()
            shopVm.consumeMessage()
        }
    }

    // --- guided onboarding tour: switch to the screen the current step points at ---
    val tourStep by onboardingPreferences.step.collectAsState()
    // Each tour step forces the navigation state to the screen the coach is describing. Every step
    // except OPPORTUNITIES also closes any open sub-screen.
    androidx.compose.runtime.LaunchedEffect(tourStep) {
        when (tourStep) {
            OnboardingStep.GRADE_LOCKED, OnboardingStep.ECONOMY -> {
                subScreen = SubScreen.NONE
                destination = AppDestination.HOME
            }
            OnboardingStep.PRACTICE -> {
                subScreen = SubScreen.NONE
                destination = AppDestination.LEARN
            }
            OnboardingStep.DUEL -> {
                subScreen = SubScreen.NONE
                destination = AppDestination.DUEL
            }
            // OPPORTUNITIES opens the boosters sub-screen on top of whatever tab was selected.
            OnboardingStep.OPPORTUNITIES -> subScreen = SubScreen.BOOSTERS
            OnboardingStep.RANKS -> {
                subScreen = SubScreen.NONE
                destination = AppDestination.RANKS
            }
            // A null step means no tour is running, so navigation is left unchanged.
            null -> {}
        }
    }

    // The coach is drawn on top of the shell.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // MainContent is drawn first so the coach drawn after it in the same Box sits on top.
        MainContent(
            destination = destination,
            onDestination = { destination = it },
            screen = subScreen,
            onSubScreen = { subScreen = it },
            profileVm = profileVm,
            biometricPreferences = biometricPreferences,
            themePreferences = themePreferences,
            audioPreferences = audioPreferences,
        )
        // The coach only appears while a step exists; advancing passes the current step back to
        // the preferences.
        tourStep?.let { step ->
            OnboardingCoach(
                step = step,
                onAdvance = { onboardingPreferences.advance(step) },
                onSkip = { onboardingPreferences.skip() },
            )
        }
    }
}

/**
 * Draws either the open sub-screen on its own or the tab shell. It is stateless, with all
 * navigation changes going out through onDestination and onSubScreen.
 */
@Composable
private fun MainContent(
    destination: AppDestination,
    onDestination: (AppDestination) -> Unit,
    screen: SubScreen,
    onSubScreen: (SubScreen) -> Unit,
    profileVm: ProfileViewModel,
    biometricPreferences: BiometricPreferences,
    themePreferences: ThemePreferences,
    audioPreferences: AudioPreferences,
) {
    // obtained here so the class-battle screen can hand a match id to the Duel tab
    val duelVm: DuelViewModel = viewModel(factory = DuelViewModel.Factory)
    // Both view models are fetched before the branch below, so one instance lives across switches
    // between sub-screens and tabs.
    val classBattleVm: ClassBattleViewModel = viewModel(factory = ClassBattleViewModel.Factory)
    // One lambda is shared by Class, Duel and Ranks so that all three open the class battle the
    // same way.
    val openClassBattle: () -> Unit = { onSubScreen(SubScreen.CLASS_BATTLE) }
    // Sub-screens replace the tab shell and take the whole screen.
    if (screen != SubScreen.NONE) {
        // Closing a sub-screen leaves destination unchanged, so the user returns to the tab they
        // left.
        val back = { onSubScreen(SubScreen.NONE) }
        when (screen) {
            SubScreen.WALLET -> com.lorvilia.game.ui.wallet.WalletScreen(onBack = back)
            SubScreen.BOOSTERS -> com.lorvilia.game.ui.boosters.BoostersScreen(onBack = back)
            SubScreen.SHOP -> com.lorvilia.game.ui.shop.ShopScreen(onBack = back)
            // review is opened from the analysis screen, so back returns there
            SubScreen.REVIEW -> com.lorvilia.game.ui.review.ReviewScreen(onBack = { onSubScreen(SubScreen.ANALYSIS) })
            SubScreen.ANALYSIS -> com.lorvilia.game.ui.insights.AnalysisScreen(
                onBack = back,
                onOpenReview = { onSubScreen(SubScreen.REVIEW) },
            )
            SubScreen.ENGAGEMENT -> com.lorvilia.game.ui.engagement.EngagementScreen(
                onBack = back,
                onOpenFreeze = { onSubScreen(SubScreen.BOOSTERS) },
            )
            // A tapped notification first loads the match into the class-battle view model and
            // then shows that screen, so it opens on that match.
            SubScreen.NOTIFICATIONS -> com.lorvilia.game.ui.notifications.NotificationsScreen(
                onBack = back,
                onOpenClassBattle = { matchId ->
                    classBattleVm.open(matchId)
                    onSubScreen(SubScreen.CLASS_BATTLE)
                },
            )
            SubScreen.REFERRAL -> com.lorvilia.game.ui.referral.ReferralScreen(onBack = back)
            SubScreen.CLASS -> com.lorvilia.game.ui.profile.ClassScreen(
                onBack = back,
                viewModel = profileVm,
                onOpenBattle = openClassBattle,
            )
            // Handoff order: queue the match on the duel view model, close the sub-screen, then
            // switch to the Duel tab, where the queued id is waiting.
            SubScreen.CLASS_BATTLE -> com.lorvilia.game.ui.classbattle.ClassBattleScreen(
                onBack = back,
                onOpenDuel = { matchId ->
                    // hand the real match off to the Duel tab
                    duelVm.queueOpenMatch(matchId)
                    onSubScreen(SubScreen.NONE)
                    onDestination(AppDestination.DUEL)
                },
            )
            SubScreen.CAMPAIGNS -> com.lorvilia.game.ui.campaigns.CampaignsScreen(onBack = back)
            SubScreen.ACHIEVEMENTS -> com.lorvilia.game.ui.engagement.AchievementsScreen(onBack = back)
            SubScreen.REWARDS -> com.lorvilia.game.ui.profile.SeasonRewardsScreen(onBack = back)
            SubScreen.BATTLE_MESSAGES -> com.lorvilia.game.ui.profile.BattleMessagesScreen(onBack = back, viewModel = profileVm)
            SubScreen.SUPPORT -> com.lorvilia.game.ui.profile.SupportScreen(onBack = back)
            // The editor's own back button resets the edit state, in the same way the system back
            // handler does.
            SubScreen.EDIT -> com.lorvilia.game.ui.profile.EditProfileScreen(
                onBack = { profileVm.resetEditState(); back() },
                onAvatarClick = { onSubScreen(SubScreen.AVATAR) },
                onChangeGradeClick = { onSubScreen(SubScreen.GRADE) },
                viewModel = profileVm,
            )
            // Choosing an avatar stores the key in the shared view model and returns to the editor
            // rather than the shell.
            SubScreen.AVATAR -> com.lorvilia.game.ui.profile.AvatarSelectionScreen(
                onBack = { onSubScreen(SubScreen.EDIT) },
                onAvatarSelected = { key ->
                    profileVm.updateAvatarKey(key)
                    onSubScreen(SubScreen.EDIT)
                },
                viewModel = profileVm,
            )
            // The grade picker is reused here with a back action. Continuing reloads the profile
            // before returning to the editor.
            SubScreen.GRADE -> com.lorvilia.game.ui.onboarding.GradePickScreen(
                vm = profileVm,
                onContinue = { profileVm.loadProfile(); onSubScreen(SubScreen.EDIT) },
                onBack = { onSubScreen(SubScreen.EDIT) },
                currentGradeId = profileVm.profileState.value.profile?.gradeId,
            )
            // NONE cannot be reached inside this if block; it is listed so the when covers every
            // case.
            SubScreen.NONE -> Unit
        }
        // The early return keeps the tab shell from being drawn underneath the sub-screen.
        return
    }

    // Selected tabs use the XpViolet accent with a faint indicator, and unselected ones use the
    // theme's onSurfaceVariant.
    val itemColors = NavigationSuiteDefaults.itemColors(
        navigationBarItemColors = NavigationBarItemDefaults.colors(
            selectedIconColor = XpViolet,
            selectedTextColor = XpViolet,
            indicatorColor = XpViolet.copy(alpha = 0.16f),
            unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
            unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ),
    )

    // NavigationSuiteScaffold picks a bar or a rail to suit the window size. Tabs appear in
    // AppDestination declaration order.
    NavigationSuiteScaffold(
        navigationSuiteItems = {
            AppDestination.entries.forEach { dest ->
                val selected = dest == destination
                // The selected tab gets a bigger, fully opaque icon (30 dp) and the others a 26 dp
                // icon at 55% opacity. The label doubles as the content description.
                item(
                    selected = selected,
                    onClick = { onDestination(dest) },
                    icon = {
                        ArtIcon(
                            art = dest.art,
                            contentDescription = dest.label,
                            size = if (selected) 30.dp else 26.dp,
                            modifier = Modifier.alpha(if (selected) 1f else 0.55f),
                        )
                    },
                    label = { Text(dest.label, fontWeight = FontWeight.Bold) },
                    colors = itemColors,
                )
            }
        },
        containerColor = Color.Transparent,
        navigationSuiteColors = NavigationSuiteDefaults.colors(
            navigationBarContainerColor = MaterialTheme.colorScheme.surface,
        ),
    ) {
        // Tab content sits below the status bar.
        Box(
            Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Tabs that lead to other tabs or sub-screens receive callbacks only and never change
            // navigation state themselves.
            when (destination) {
                AppDestination.HOME -> HomeScreen(
                        onOpenLearn = { onDestination(AppDestination.LEARN) },
                        onOpenDuel = { onDestination(AppDestination.DUEL) },
                        onOpenReview = { onSubScreen(SubScreen.REVIEW) },
                        onOpenAnalysis = { onSubScreen(SubScreen.ANALYSIS) },
                        onOpenEngagement = { onSubScreen(SubScreen.ENGAGEMENT) },
                        onOpenShop = { onSubScreen(SubScreen.SHOP) },
                        onOpenCampaigns = { onSubScreen(SubScreen.CAMPAIGNS) },
                        onOpenAchievements = { onSubScreen(SubScreen.ACHIEVEMENTS) },
                        onOpenClass = { onSubScreen(SubScreen.CLASS) },
                        onOpenReferral = { onSubScreen(SubScreen.REFERRAL) },
                    )
                    // Learn can only open Analysis; Review is reached from Analysis in turn.
                    AppDestination.LEARN -> LearnScreen(onOpenAnalysis = { onSubScreen(SubScreen.ANALYSIS) })
                    // Duel and Ranks both open the class battle through the shared lambda.
                    AppDestination.DUEL -> DuelScreen(onOpenClassBattle = openClassBattle)
                    AppDestination.RANKS -> RanksScreen(onOpenClassBattle = openClassBattle)
                    // The profile tab gets the shared view model and the settings preferences, and
                    // it is the entry point for most sub-screens.
                    AppDestination.PROFILE -> ProfileScreen(
                        viewModel = profileVm,
                        biometricPreferences = biometricPreferences,
                        themePreferences = themePreferences,
                        audioPreferences = audioPreferences,
                        onEditProfile = { onSubScreen(SubScreen.EDIT) },
                        onOpenWallet = { onSubScreen(SubScreen.WALLET) },
                        onOpenBoosters = { onSubScreen(SubScreen.BOOSTERS) },
                        onOpenShop = { onSubScreen(SubScreen.SHOP) },
                        onOpenNotifications = { onSubScreen(SubScreen.NOTIFICATIONS) },
                        onOpenClass = { onSubScreen(SubScreen.CLASS) },
                        onOpenReferral = { onSubScreen(SubScreen.REFERRAL) },
                        onOpenRewards = { onSubScreen(SubScreen.REWARDS) },
                        onOpenBattleMessages = { onSubScreen(SubScreen.BATTLE_MESSAGES) },
                        onOpenSupport = { onSubScreen(SubScreen.SUPPORT) },
                    )
            }
        }
    }
}
