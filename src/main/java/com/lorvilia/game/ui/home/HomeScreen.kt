package com.lorvilia.game.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.MyApp
import com.lorvilia.game.ui.components.ArtBadge
import com.lorvilia.game.ui.components.ArtChip
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.profile.ProfileViewModel
import com.lorvilia.game.ui.theme.CoinGold
import com.lorvilia.game.ui.theme.CorrectGreen
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.theme.GemCyan
import com.lorvilia.game.ui.theme.StreakOrange
import com.lorvilia.game.ui.theme.XpViolet
import com.lorvilia.game.util.toPersianAmount
import com.lorvilia.game.util.toPersianDigits
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The game's channel in the Bale messenger. */
private const val BALE_CHANNEL_URL = "https://ble.ir/lorvilia"

/** Opens the Bale channel and reports the join, which completes the "join the channel" mission. */
fun openBaleChannel(context: Context) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(BALE_CHANNEL_URL)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
    val engagement = (context.applicationContext as MyApp).serviceLocator.engagementRepository
    CoroutineScope(SupervisorJob() + Dispatchers.IO).launch { engagement.baleJoined() }
}

/** The Home tab: the economy summary, the update notice and the ways into the rest of the game. */
@Composable
fun HomeScreen(
    onOpenLearn: () -> Unit,
    onOpenDuel: () -> Unit,
    onOpenReview: () -> Unit,
    onOpenAnalysis: () -> Unit,
    onOpenEngagement: () -> Unit,
    onOpenShop: () -> Unit,
    onOpenCampaigns: () -> Unit,
    onOpenAchievements: () -> Unit,
    onOpenClass: () -> Unit,
    onOpenReferral: () -> Unit,
) {
    val profileVm: ProfileViewModel = viewModel(factory = ProfileViewModel.Factory)
    val state by profileVm.profileState.collectAsState()
    // Each visit refreshes the counters, so play elsewhere shows here.
    LaunchedEffect(Unit) { profileVm.loadProfile() }
    val profile = state.profile
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            SectionCard(Modifier.clickable(onClick = onOpenShop)) {
                Text("سلام ${profile?.displayName ?: ""}", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    ArtChip(GameArt.levelPen, "سطح ${(profile?.level ?: 1).toPersianDigits()}", XpViolet)
                    ArtChip(GameArt.xp, "${(profile?.xp ?: 0).toPersianAmount()} دانش", XpViolet)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    ArtChip(GameArt.coin, "${(profile?.coins ?: 0).toPersianAmount()} انرژی", CoinGold)
                    ArtChip(GameArt.gem, "${(profile?.gems ?: 0).toPersianAmount()} سرمایه", GemCyan)
                    ArtChip(GameArt.flame, "${(profile?.streakCurrent ?: 0).toPersianDigits()} روز", StreakOrange)
                }
            }
        }
        item(content = HomeScreenSingletons.updateBannerItem)
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                HomeCard(GameArt.bookGlow, XpViolet, "تمرین", "درس بعدی را بخوان", onOpenLearn)
                HomeCard(GameArt.duelBadge, StreakOrange, "نبرد", "حریف پیدا کن", onOpenDuel)
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                HomeCard(GameArt.reviewHero, CorrectGreen, "مرور هوشمند", "اشتباه‌ها را مرور کن", onOpenReview)
                HomeCard(GameArt.brainGear, GemCyan, "تحلیل یادگیری", "نقاط ضعفت را ببین", onOpenAnalysis)
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Shortcut(onOpenEngagement, HomeScreenSingletons.missionsButtonContent)
                    Shortcut(onOpenLearn, HomeScreenSingletons.questAnswerButtonContent)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Shortcut(onOpenCampaigns, HomeScreenSingletons.trophyGoldButtonContent)
                    Shortcut(onOpenAchievements, HomeScreenSingletons.trophyUnlockedButtonContent)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Shortcut(onOpenClass, HomeScreenSingletons.groupsButtonContent)
                    Shortcut(onOpenReferral, HomeScreenSingletons.inviteButtonContent)
                }
            }
        }
        item(content = HomeScreenSingletons.channelItem)
    }
}

@Composable
private fun RowScope.HomeCard(art: Int, tint: androidx.compose.ui.graphics.Color, title: String, hint: String, onClick: () -> Unit) {
    SectionCard(Modifier.weight(1f).clickable(onClick = onClick)) {
        ArtBadge(art, tint, size = 48.dp)
        Text(title, fontWeight = FontWeight.Bold)
        Text(hint, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun RowScope.Shortcut(onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.weight(1f).fillMaxWidth(), content = content)
}

