/*
 * Sets up the single screen of the app: edge-to-edge drawing, a notification-permission request on
 * Android 13 and later, and a Compose tree whose dark/light choice follows the theme preference.
 * All services come from the application's serviceLocator, which MyApp builds in its own onCreate
 * before any activity is created. The lifecycle callbacks tie background music and play-time
 * counting to visibility: onStart resumes both, and onStop pauses both, so each start is paired
 * with a stop.
 */
package com.lorvilia.game

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentActivity
import com.lorvilia.game.audio.GameAudio
import com.lorvilia.game.notifications.PhoneNotifier
import com.lorvilia.game.settings.ThemeMode
import com.lorvilia.game.ui.navigation.AppRoot
import com.lorvilia.game.ui.theme.LorviliaTheme

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val app = application as MyApp

        // اعلان‌های گوشی — Android 13+ نیاز به مجوز دارد
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registration happens in onCreate because an activity-result launcher must be
            // registered before the activity reaches STARTED. The callback ignores the answer.
            val launcher = registerForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { /* پاسخ هرچه باشد اپ کار می‌کند */ }
            // The prompt is launched only when PhoneNotifier reports that posting is not yet
            // possible, so it is not shown again once the permission has been granted.
            if (!PhoneNotifier.canPost(this)) {
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        setContent {
            // حالت تم از تنظیمات تم خوانده می‌شود و با هر تغییر به‌روز می‌شود.
            val mode by app.serviceLocator.themePreferences.themeMode.collectAsState()
            val darkTheme = when (mode) {
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
                // «سیستم» روی تیره می‌ماند
                ThemeMode.SYSTEM -> true
            }

            // آیکن‌های نوار وضعیت را با تم هم‌خوان نگه دار (تیره ⇒ آیکن روشن، روشن ⇒ تیره)
            val view = LocalView.current
            // SideEffect runs after every successful composition, so a change in themeMode
            // recomposes and flips the bar icons. For example, DARK gives darkTheme = true, so
            // both flags become false and the icons are light.
            SideEffect {
                WindowCompat.getInsetsController(window, view).apply {
                    isAppearanceLightStatusBars = !darkTheme
                    isAppearanceLightNavigationBars = !darkTheme
                }
            }

            LorviliaTheme(darkTheme) {
                // کل UI راست‌به‌چپ است
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    AppRoot(
                        app.serviceLocator.tokenManager,
                        app.serviceLocator.biometricPreferences,
                        app.serviceLocator.themePreferences,
                        app.serviceLocator.audioPreferences,
                        app.serviceLocator.onboardingPreferences,
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // startMusic returns without playing when the music setting is off or a duel is active, so
        // calling it on every start is harmless.
        GameAudio.startMusic()
        // شروع شمارش زمان حضور در اپ
        (application as MyApp).serviceLocator.playTime.onForeground()
    }

    override fun onStop() {
        super.onStop()
        // Pausing keeps the MediaPlayer, so the next onStart resumes the same track rather than
        // rebuilding it, unless the chosen track index has changed.
        GameAudio.pauseMusic()
        // پایان شمارش زمان حضور در اپ
        (application as MyApp).serviceLocator.playTime.onBackground()
    }
}
