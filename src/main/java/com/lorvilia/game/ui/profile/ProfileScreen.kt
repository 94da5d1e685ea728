/*
 * Builds the profile tab from ProfileViewModel's profileState, which it loads once on entry and
 * shows as a loading box, an error box with retry, or the full page once a profile exists. Every
 * navigation goes out through the callbacks passed in; the screen itself only calls loadProfile
 * and logout on the view model. The settings section bypasses the view model and reads and writes
 * the three preference objects directly. The music toggle and track chips also call GameAudio.
 */
package com.lorvilia.game.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorvilia.game.audio.GameAudio
import com.lorvilia.game.settings.AudioPreferences
import com.lorvilia.game.settings.BiometricPreferences
import com.lorvilia.game.settings.ThemeMode
import com.lorvilia.game.settings.ThemePreferences
import com.lorvilia.game.ui.components.ArtIcon
import com.lorvilia.game.ui.components.ErrorBox
import com.lorvilia.game.ui.components.LaurelAvatar
import com.lorvilia.game.ui.components.LoadingBox
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.components.StatTile
import com.lorvilia.game.ui.theme.CoinGold
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.theme.GemCyan
import com.lorvilia.game.ui.theme.StreakOrange
import com.lorvilia.game.ui.theme.XpViolet
import com.lorvilia.game.util.toPersianAmount
import com.lorvilia.game.util.toPersianDigits

/**
 * The profile tab: who I am (level, grade, class), my balances and stats, the ways into the
 * profile's sub-screens, the app settings and logging out.
 */
@Composable
fun ProfileScreen(
    viewModel: ProfileViewModel,
    biometricPreferences: BiometricPreferences,
    themePreferences: ThemePreferences,
    audioPreferences: AudioPreferences,
    onEditProfile: () -> Unit,
    onOpenWallet: () -> Unit,
    onOpenBoosters: () -> Unit,
    onOpenShop: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenClass: () -> Unit,
    onOpenReferral: () -> Unit,
    onOpenRewards: () -> Unit,
    onOpenBattleMessages: () -> Unit,
    onOpenSupport: () -> Unit,
) {
    // Each emission of profileState recomposes the screen with the new snapshot.
    val state by viewModel.profileState.collectAsState()
    // Keyed on Unit, so loadProfile runs once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadProfile() }
    val profile = state.profile
    // Errors matter only while no profile exists; once a profile is loaded, a later error leaves
    // the old profile on screen.
    if (profile == null) {
        // The error is read again after its null check, and a property read gets no smart cast,
        // hence the non-null assertion. Retry calls the same loadProfile as the first load.
        if (state.error != null) ErrorBox(state.error!!, onRetry = { viewModel.loadProfile() }) else LoadingBox()
        return
    }

    // The padding comes after verticalScroll, so it sits inside the scrolled content and scrolls
    // with it.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null displayName becomes an empty string, both here and in the title text below.
            LaurelAvatar(name = profile.displayName ?: "", url = profile.avatarKey, width = 96.dp)
            // weight(1f) gives this column the width left over, which pushes the edit button to
            // the row's end.
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                Text(profile.displayName ?: "", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text("سطح " + profile.level.toPersianDigits(), color = XpViolet)
                // The grade and class lines are omitted entirely when those fields are null.
                profile.grade?.let { Text(it.title, style = MaterialTheme.typography.bodySmall) }
                profile.className?.let { Text("کلاس: $it", style = MaterialTheme.typography.bodySmall) }
            }
            OutlinedButton(onClick = onEditProfile) { Text("ویرایش") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // All four tiles have weight 1f, so they split the row into equal quarters. Coins,
            // gems and xp are formatted with toPersianAmount, the streak with toPersianDigits
            // only.
            StatTile(profile.coins.toPersianAmount(), "سکه", CoinGold, Modifier.weight(1f), GameArt.coin)
            StatTile(profile.gems.toPersianAmount(), "سرمایه", GemCyan, Modifier.weight(1f), GameArt.gem)
            StatTile(profile.xp.toPersianAmount(), "امتیاز", XpViolet, Modifier.weight(1f), GameArt.xp)
            StatTile(profile.streakCurrent.toPersianDigits(), "روز پیاپی", StreakOrange, Modifier.weight(1f), GameArt.flame)
        }

        // Each row only invokes its callback; the order of the calls here is the order of the rows
        // on screen.
        SectionCard {
            MenuRow(GameArt.coin, "کیف پول", onOpenWallet)
            MenuRow(GameArt.rocket, "فرصت‌ها", onOpenBoosters)
            MenuRow(GameArt.gem, "فروشگاه", onOpenShop)
            MenuRow(GameArt.calendar, "اعلان‌ها", onOpenNotifications)
            MenuRow(GameArt.school, "کلاس من", onOpenClass)
            MenuRow(GameArt.backpack, "دعوت از دوستان", onOpenReferral)
            MenuRow(GameArt.trophyGold, "جوایز فصل", onOpenRewards)
            MenuRow(GameArt.duelBadge, "پیام‌های نبرد", onOpenBattleMessages)
            MenuRow(GameArt.bookOpen, "پشتیبانی", onOpenSupport)
        }

        // Settings gets the preference objects rather than view model state, so settings changes
        // never pass through ProfileViewModel.
        Settings(biometricPreferences, themePreferences, audioPreferences)

        // The button is disabled while isLoggingOut is true, so a second tap cannot call logout
        // again mid-request.
        OutlinedButton(
            onClick = { viewModel.logout() },
            enabled = !state.isLoggingOut,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("خروج از حساب", color = MaterialTheme.colorScheme.error) }
    }
}

/**
 * The whole row is one tap target. clickable comes before padding, so the vertical padding also
 * responds to taps.
 */
@Composable
private fun MenuRow(art: Int, title: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ArtIcon(art, size = 28.dp)
        // weight(1f) stretches the title so the trailing chevron sits at the row's end.
        Text(title, Modifier.padding(start = 12.dp).weight(1f), style = MaterialTheme.typography.bodyLarge)
        Text("‹")
    }
}

/** Theme, biometric lock and audio; each choice is kept by its preferences class. */
@Composable
private fun Settings(
    biometricPreferences: BiometricPreferences,
    themePreferences: ThemePreferences,
    audioPreferences: AudioPreferences,
) {
    // Each collected flow is the single source for its control. A chip or switch changes only when
    // the preference flow emits the stored value.
    val theme by themePreferences.themeMode.collectAsState()
    val biometric by biometricPreferences.isEnabled().collectAsState()
    val sound by audioPreferences.soundEnabled.collectAsState()
    val music by audioPreferences.musicEnabled.collectAsState()
    val track by audioPreferences.musicTrack.collectAsState()
    SectionCard(title = "تنظیمات") {
        Text("پوسته")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Three mode and label pairs. A chip is selected when it equals the collected
            // themeMode, and tapping it only writes to ThemePreferences.
            listOf(ThemeMode.LIGHT to "روشن", ThemeMode.DARK to "تیره", ThemeMode.SYSTEM to "سیستم").forEach { (mode, label) ->
                FilterChip(selected = theme == mode, onClick = { themePreferences.setThemeMode(mode) }, label = { Text(label) })
            }
        }
        // The switch is controlled: checked comes from the collected flow, and the change is
        // passed straight to the preference setter.
        SwitchRow("قفل اثر انگشت", biometric) { biometricPreferences.setEnabled(it) }
        SwitchRow("صدا", sound) { audioPreferences.setSoundEnabled(it) }
        // Unlike the sound switch, this one both stores the setting and notifies GameAudio with
        // the same value.
        SwitchRow("موسیقی", music) {
            audioPreferences.setMusicEnabled(it)
            GameAudio.onMusicSettingChanged(it)
        }
        // The track chooser exists only while music is on. Turning music off removes it from
        // composition.
        if (music) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip is highlighted when its position in GameAudio.TRACKS equals the collected
                // musicTrack. A tap goes through GameAudio.onTrackChanged rather than through
                // AudioPreferences.
                GameAudio.TRACKS.forEachIndexed { index, t ->
                    FilterChip(selected = track == index, onClick = { GameAudio.onTrackChanged(index) }, label = { Text(t.title) })
                }
            }
        }
    }
}

/**
 * Stateless: the caller owns both the checked value and what happens on change. The title's weight
 * pushes the switch to the end.
 */
@Composable
private fun SwitchRow(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
