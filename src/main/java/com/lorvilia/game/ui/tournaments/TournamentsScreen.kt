/*
 * Renders the tournament list screen: it loads tournaments through TournamentsViewModel on entry,
 * observes its state, and lets the player join one tournament at a time. The screen chooses
 * between the loading, error, empty and list views from that state. A refresh or an error that
 * arrives while a list is already shown keeps the list on screen. Each card takes its colour,
 * Persian status label, entry fee, capacity, start time and first-place prize from a Tournament.
 * Its button state comes from the joined set and the id of the join in flight. One-off messages
 * appear in a snackbar and are then cleared.
 */
package com.lorvilia.game.ui.tournaments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.lorvilia.game.data.model.Tournament
import com.lorvilia.game.ui.components.ArtIcon
import com.lorvilia.game.ui.components.CoinChip
import com.lorvilia.game.ui.components.EmptyBox
import com.lorvilia.game.ui.components.ErrorBox
import com.lorvilia.game.ui.components.GameTopBar
import com.lorvilia.game.ui.components.GemChip
import com.lorvilia.game.ui.components.GradientBanner
import com.lorvilia.game.ui.components.LoadingBox
import com.lorvilia.game.ui.components.Pill
import com.lorvilia.game.ui.components.PrimaryButton
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.theme.correctGreen
import com.lorvilia.game.ui.theme.gemCyan
import com.lorvilia.game.ui.theme.starGold
import com.lorvilia.game.ui.theme.streakOrange
import com.lorvilia.game.ui.theme.tonalBrush
import com.lorvilia.game.ui.theme.wrongRed
import com.lorvilia.game.util.formatJalaliDateTime
import com.lorvilia.game.util.toPersianDigits

/** ثبت‌نام تنها در تورنمنت‌های باز/زمان‌بندی‌شده مجاز است. */
private val JOINABLE = listOf("REGISTERING", "SCHEDULED")

// ---- صفحهٔ تورنمنت‌ها (لیست + ثبت‌نام با نشان‌ها و جایزه) ----

@Composable
fun TournamentsScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    val vm: TournamentsViewModel = viewModel(factory = TournamentsViewModel.Factory)
    val state by vm.state.collectAsState()
    val snackbarHost = remember { SnackbarHostState() }

    // Keyed on Unit, so the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }
    LaunchedEffect(state.message) {
        // showSnackbar suspends until the snackbar is dismissed, so consumeMessage runs only
        // afterwards. If a new message replaces this one first, this effect is cancelled and the
        // effect for the new message shows it instead.
        state.message?.let { snackbarHost.showSnackbar(it); vm.consumeMessage() }
    }

    Scaffold(
        modifier = modifier,
        topBar = { GameTopBar(title = "تورنمنت‌ها", onBack = onBack) },
        snackbarHost = { SnackbarHost(snackbarHost) },
        containerColor = Color.Transparent,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Branch order matters. The full-screen loading and error views appear only while the
            // list is empty, so reloading or a failed retry over existing data leaves the cards
            // visible.
            when {
                state.isLoading && state.tournaments.isEmpty() -> LoadingBox()
                state.error != null && state.tournaments.isEmpty() ->
                    ErrorBox(state.error!!, onRetry = { vm.load() })
                // Reached only when the list is empty and the state is neither loading nor in
                // error.
                state.tournaments.isEmpty() -> EmptyBox("تورنمنتی موجود نیست")
                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    item { TournamentsHeader() }
                    // Tournament ids are used as LazyColumn keys, so rows keep their state when
                    // the list reorders. Compose requires these keys to be unique, so duplicate
                    // ids in the list would fail.
                    items(state.tournaments, key = { it.id }) { t ->
                        val joined = t.id in state.joinedIds
                        // joiningId names the single tournament whose join request is in progress,
                        // or is null when none is.
                        val joining = state.joiningId == t.id
                        // The button is enabled only for joinable statuses the player has not
                        // joined, while no other join is running. For example, with joiningId = 5,
                        // card 7 is disabled and card 5 stays enabled while it shows its loading
                        // state.
                        TournamentCard(
                            tournament = t,
                            joining = joining,
                            joined = joined,
                            enabled = t.status in JOINABLE && !joined && (state.joiningId == null || state.joiningId == t.id),
                            onJoin = { vm.join(t.id) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Static banner placed as the first list item, above all the tournament cards.
 */
@Composable
private fun TournamentsHeader() {
    GradientBanner {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("مسابقات افلاین", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text("رقابت را شروع کنید و جایزه ببرید", style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun TournamentCard(
    tournament: Tournament,
    joining: Boolean,
    joined: Boolean,
    enabled: Boolean,
    onJoin: () -> Unit,
) {
    // FINISHED and any unrecognised status fall back to the theme outline colour.
    val statusColor = when (tournament.status) {
        "REGISTERING" -> correctGreen
        "ACTIVE" -> streakOrange
        "SCHEDULED" -> gemCyan
        "CANCELLED" -> wrongRed
        else -> MaterialTheme.colorScheme.outline
    }
    SectionCard {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(tournament.title, Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                // The pill shows the Persian label for the status and is tinted with the colour
                // chosen above.
                Pill(text = statusFa(tournament.status), color = statusColor)
            }
            // نشان ورودی
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("ورودی", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                CoinChip(tournament.entryFeeCoins)
            }
            // جزئیات
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Capacity is shown with the number converted to Persian digits.
                InfoRow(Icons.Filled.Group, "ظرفیت ${tournament.maxPlayers.toPersianDigits()}")
                // The start row is left out entirely when startAt is null.
                tournament.startAt?.let { InfoRow(Icons.Filled.Schedule, "شروع: ${formatStartAt(it)}") }
            }
            // جایزه نفر اول
            val firstPrize = tournament.prizePool["1"]
            // The prize strip appears only when first place pays something. With coins 0 and gems
            // 5, only the gem chip is shown.
            if (firstPrize != null && (firstPrize.coins > 0 || firstPrize.gems > 0)) {
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                        .background(tonalBrush(starGold)).padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    ArtIcon(GameArt.trophySmall, size = 20.dp)
                    Text("جایزه نفر اول", Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
                    if (firstPrize.coins > 0) CoinChip(firstPrize.coins)
                    if (firstPrize.gems > 0) GemChip(firstPrize.gems)
                }
            }
            Spacer(Modifier.height(2.dp))
            // A joined tournament keeps its button but relabels it. The button is disabled then,
            // because enabled requires the tournament not to be joined.
            PrimaryButton(
                text = if (joined) "ثبت‌نام شده" else "ثبت‌نام",
                onClick = onJoin,
                enabled = enabled,
                loading = joining,
                icon = Icons.Filled.HowToReg,
            )
        }
    }
}

/**
 * Small secondary-coloured line with a leading icon, used for the capacity and start-time details.
 */
@Composable
private fun InfoRow(icon: ImageVector, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The content description is null, so accessibility services skip the icon and read only
        // the text beside it.
        Icon(icon, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Maps server status codes to Persian labels. Unknown codes are shown unchanged, so a new server
 * status still displays as its raw code.
 */
private fun statusFa(status: String): String = when (status) {
    "REGISTERING" -> "ثبت‌نام باز"
    "SCHEDULED" -> "زمان‌بندی‌شده"
    "ACTIVE" -> "در جریان"
    "FINISHED" -> "پایان‌یافته"
    "CANCELLED" -> "لغو"
    else -> status
}

/** فرمت تاریخ سرور به شمسی. */
private fun formatStartAt(startAt: String): String = formatJalaliDateTime(startAt, startAt)
