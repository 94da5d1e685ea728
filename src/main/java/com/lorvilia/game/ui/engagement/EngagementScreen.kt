/*
 * Renders the missions-and-streak screen. EngagementScreen gets EngagementViewModel through its
 * Factory, starts the load, and shows one of three states from the collected state: an error with
 * retry, a loading box, or a lazy list. The list starts with StreakHero for the streak and freeze
 * count. It then splits missions into daily and other sections, and MissionItemContent renders
 * each row from the view model and the state holder. MissionCard draws one mission's progress bar,
 * reward chips and claim control, while rewardMessage turns a RewardBundle into one line listing
 * only its positive amounts.
 */
package com.lorvilia.game.ui.engagement

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.lorvilia.game.data.model.MissionProgress
import com.lorvilia.game.data.model.RewardBundle
import com.lorvilia.game.data.model.StreakInfo
import com.lorvilia.game.ui.components.*
import com.lorvilia.game.ui.theme.*
import com.lorvilia.game.util.toPersianAmount
import com.lorvilia.game.util.toPersianDigits

@Composable
fun EngagementScreen(
    onBack: () -> Unit,
    onOpenFreeze: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // viewModel() scopes the view model beyond recomposition, so the same instance and its state
    // survive each redraw; Factory supplies how it is built.
    val vm: EngagementViewModel = viewModel(factory = EngagementViewModel.Factory)
    // The State object itself is kept, not just its value, because MissionItemContent receives
    // stateHolder and can read the latest state whenever its row runs, while state below is the
    // delegated current value.
    val stateHolder = vm.state.collectAsState()
    val state by stateHolder
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on Unit, so load runs once when the screen enters composition, not on each
    // recomposition; ErrorBox's retry is the other caller.
    LaunchedEffect(Unit) { vm.load() }
    // Reward events are collected for as long as the screen stays composed, and the collector gets
    // the same snackbar host that the Scaffold displays.
    LaunchedEffect(Unit) {
        vm.claimRewardEvents.collect(RewardBundleCollector(snackbarHostState))
    }
    // Keyed on both error and ready, so the effect restarts when either changes. An error that
    // comes before the first successful load is left to ErrorBox instead of a snackbar.
    // showSnackbar suspends until the snackbar is dismissed or times out, so clearError runs only
    // afterwards. A new error arriving meanwhile cancels this run and starts a fresh one.
    LaunchedEffect(state.error, state.ready) {
        if (state.ready) {
            state.error?.let {
                snackbarHostState.showSnackbar(it)
                vm.clearError()
            }
        }
    }

    Scaffold(
        modifier = modifier,
        topBar = { GameTopBar(title = "ماموریت‌ها", onBack = onBack) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = Color.Transparent,
    ) { inner ->
        Box(Modifier.fillMaxSize().padding(inner)) {
            when {
                // Order matters here. An error with no loaded data wins over the spinner, but an
                // error once ready falls through to the list and surfaces only through the
                // snackbar effect. The elvis fallback is needed because a delegated property
                // cannot be smart cast.
                !state.ready && state.error != null -> ErrorBox(
                    state.error ?: "خطا در بارگذاری",
                ) { vm.load() }
                !state.ready -> LoadingBox()
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        item {
                            StreakHero(
                                info = state.streak,
                                freezeCount = state.freezeCount,
                                onOpenFreeze = onOpenFreeze,
                            )
                        }
                        item {
                            SectionTitle("ماموریت‌های امروز")
                        }
                        // The two filters split missions with no overlap. A null mission or a null
                        // isDaily lands in daily, and only an explicit false lands in other, so
                        // every entry appears exactly once. Example: isDaily values true, null and
                        // false give two daily rows and one other row.
                        val daily = state.missions.filter { it.mission?.isDaily != false }
                        val other = state.missions.filter { it.mission?.isDaily == false }
                        if (daily.isEmpty()) {
                            item {
                                PlaceholderText(
                                    text = "فعلاً ماموریت روزانه‌ای در دسترس نیست.",
                                )
                            }
                        } else {
                            // Keys come from progress ids and share one LazyColumn with the other
                            // list. A duplicate id in either list makes the lazy list throw.
                            // A claim names the mission, which is what the server's claim takes.
                            items(daily.size, key = KeyAtIndex({ it.id }, daily),
                                contentType = ContentTypeAtIndex(NoContentTypeFunction, daily)) { i ->
                                MissionItemContent(daily, vm, stateHolder)(this, i)
                            }
                        }
                        // This header appears only when the list has entries, unlike the daily
                        // section, which shows a placeholder when it is empty.
                        if (other.isNotEmpty()) {
                            item { SectionTitle("ماموریت‌های دیگر") }
                            items(other.size, key = KeyAtIndex({ it.id }, other),
                                contentType = ContentTypeAtIndex(NoContentTypeFunction, other)) { i ->
                                MissionItemContent(other, vm, stateHolder)(this, i)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun StreakHero(
    info: StreakInfo?,
    freezeCount: Int,
    onOpenFreeze: () -> Unit,
) {
    GradientBanner(gradient = streakGradient) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center,
            ) {
                ArtIcon(art = GameArt.flame, size = 48.dp)
            }
            Spacer(Modifier.width(16.dp))
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.Bottom) {
                    // A missing StreakInfo shows 0 for both the current and the longest streak.
                    Text(
                        text = (info?.current ?: 0).toPersianDigits(),
                        color = Color.White,
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.displaySmall,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "روز پیاپی",
                        color = Color.White,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(bottom = 6.dp),
                    )
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "بیشترین رکورد: ${(info?.longest ?: 0).toPersianDigits()} روز",
                    color = Color.White.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The freeze line is shown only when at least one freeze was spent.
                val used = info?.freezesUsed ?: 0
                if (used > 0) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = "❄️ ${used.toPersianDigits()} انجماد برای روزهای غیبتت خرج شد و زنجیره‌ات حفظ شد",
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // Streak bonus path: how many days left until the next gem reward.
                val ni = info?.nextGem
                if (ni != null && ni.gems > 0) {
                    // A non-null ni implies a non-null info, so info is smart cast here. Example:
                    // next gem day 7 with current 5 gives 2 days. If current has already reached
                    // or passed 7, the count is held at 1 rather than 0 or negative.
                    val daysLeft = (ni.day - info.current).coerceAtLeast(1)
                    Spacer(Modifier.height(4.dp))
                    // When gems were already granted today, the wording changes to mention that
                    // amount before the countdown.
                    val text = if (info.todayGems > 0) {
                        "امروز ${info.todayGems.toPersianDigits()} سرمایه گرفتی! " +
                            "${daysLeft.toPersianDigits()} روز دیگر: ${ni.gems.toPersianDigits()} سرمایه"
                    } else {
                        "${daysLeft.toPersianDigits()} روز دیگر پیاپی بیا: ${ni.gems.toPersianDigits()} سرمایه 💎"
                    }
                    Text(
                        text = text,
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            // The whole freeze tile is the click target. clip comes before background and
            // clickable, so both the fill and the press ripple follow the rounded corners.
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color.White.copy(alpha = 0.2f))
                    .clickable(onClick = onOpenFreeze)
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "❄️",
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = "انجماد استمرار",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    text = "${freezeCount.toPersianDigits()} عدد",
                    color = Color.White.copy(alpha = 0.9f),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

@Composable
internal fun MissionCard(
    progress: MissionProgress,
    claiming: Boolean,
    onClaim: () -> Unit,
) {
    val mission = progress.mission
    // With no mission, target falls back to 1 so the label and the bar still have a denominator.
    val target = mission?.target ?: 1
    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ArtIcon(art = GameArt.mission(mission?.title), size = 46.dp)
            Spacer(Modifier.width(12.dp))
            Text(
                text = mission?.title ?: "ماموریت",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
        }
        Spacer(Modifier.height(12.dp))
        // safeFraction keeps the bar between empty and full, but the label below prints the raw
        // numbers. So progress beyond target shows as, for example, 7 / 5 with a full bar.
        ProgressBar(
            progress = safeFraction(progress.progress, target),
            color = xpViolet,
            fillBrush = xpGradient,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "${progress.progress.toPersianDigits()} / ${target.toPersianDigits()}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        RewardChips(mission?.reward)
        Spacer(Modifier.height(14.dp))
        // isClaimed is checked before isCompleted, so a finished and claimed mission shows the
        // pill, not the button; an incomplete mission shows neither.
        when {
            progress.isClaimed -> Pill(text = "دریافت شد", color = correctGreen)
            // claiming only switches the button into its loading look; what a claim does is
            // decided by the caller's onClaim.
            progress.isCompleted -> PrimaryButton(
                text = "دریافت جایزه",
                onClick = onClaim,
                loading = claiming,
            )
        }
    }
}

@Composable
private fun RewardChips(reward: RewardBundle?) {
    // Returning before the Spacer means a reward with nothing positive adds no gap as well as no
    // chips. Zero and negative amounts are both treated as nothing to show.
    if (reward == null || (reward.coins <= 0 && reward.gems <= 0 && reward.xp <= 0)) return
    Spacer(Modifier.height(12.dp))
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (reward.coins > 0) CoinChip(reward.coins)
        if (reward.gems > 0) GemChip(reward.gems)
        if (reward.xp > 0) XpChip(reward.xp)
    }
}

@Composable
internal fun PlaceholderText(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
    )
}

/**
 * A target below 1 is treated as 1, so a zero or negative target never divides by zero. Examples:
 * 3 of 5 gives 0.6, 7 of 5 clamps to 1, and negative progress clamps to 0.
 */
private fun safeFraction(progress: Int, target: Int): Float =
    (progress.toFloat() / target.coerceAtLeast(1)).coerceIn(0f, 1f)

internal fun rewardMessage(reward: RewardBundle): String {
    // Only positive amounts are listed, in coins, gems, xp order. Example: coins 50, gems 0 and xp
    // 10 give two parts joined by the Persian comma.
    val parts = buildList {
        if (reward.coins > 0) add("${reward.coins.toPersianAmount()} انرژی")
        if (reward.gems > 0) add("${reward.gems.toPersianAmount()} سرمایه")
        if (reward.xp > 0) add("${reward.xp.toPersianAmount()} دانش")
    }
    // With no positive amount, the message is the bare heading with no colon and no list.
    return if (parts.isEmpty()) "جایزه دریافت شد"
    else "جایزه دریافت شد: ${parts.joinToString("، ")}"
}
