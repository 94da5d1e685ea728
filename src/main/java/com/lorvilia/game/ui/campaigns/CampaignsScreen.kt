/*
 * Draws the campaigns area of the game's interface: a tabbed screen, a campaign list and a
 * campaign detail page. The screen holds the tab in saveable state and either hands the whole area
 * to TournamentsScreen or shows CampaignsContent for running or past campaigns. CampaignsContent
 * reads the state stream of a CampaignsViewModel and picks the list, a loading or error box, or
 * the detail page. The view model's open, close and load calls change that state. Helpers such as
 * timeLine, StatePill, CupCircle and MyStanding are shared by the list cards and the detail page,
 * so a change to one shows up in both.
 */
package com.lorvilia.game.ui.campaigns

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.material3.TextButton
import com.lorvilia.game.ui.tournaments.TournamentsScreen
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.lorvilia.game.data.model.CampaignDetail
import com.lorvilia.game.data.model.CampaignStandingRow
import com.lorvilia.game.data.model.CampaignView
import com.lorvilia.game.data.model.CampaignWinnerRow
import com.lorvilia.game.ui.components.Avatar
import com.lorvilia.game.ui.components.EmptyBox
import com.lorvilia.game.ui.components.ErrorBox
import com.lorvilia.game.ui.components.GameTopBar
import com.lorvilia.game.ui.components.LoadingBox
import com.lorvilia.game.ui.components.Pill
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.components.SectionHeader
import com.lorvilia.game.ui.theme.CorrectGreen
import com.lorvilia.game.ui.theme.StarGold
import com.lorvilia.game.ui.theme.StreakOrange
import com.lorvilia.game.ui.theme.XpViolet
import com.lorvilia.game.util.formatJalaliDateTime
import com.lorvilia.game.util.toPersianDigits

/** "کمپین‌ها" screen: top bar plus [CampaignsContent], running or past, and the way to the tournaments. */
@Composable
fun CampaignsScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // 0 running campaigns, 1 past campaigns, 2 tournaments; back steps to the running list.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // Back is only intercepted while the past or tournaments tab is shown. From tab 0 the system
    // back, or the caller's own handling, takes over.
    BackHandler(enabled = tab != 0) { tab = 0 }
    // The early return replaces the whole Scaffold, top bar included, with the tournaments screen.
    // The tournaments screen's own back goes straight to tab 0, not to the tab that was open
    // before.
    if (tab == 2) return TournamentsScreen(onBack = { tab = 0 }, modifier = modifier)
    // key(tab) gives CampaignsContent a new identity whenever the tab changes. Its LaunchedEffect
    // and BackHandler therefore restart for the new tab. The view models themselves live in the
    // ViewModel store, so each tab's loaded state survives the switch.
    Scaffold(
        modifier = modifier,
        topBar = {
            GameTopBar(title = "کمپین‌ها", onBack = onBack) {
                // 1 - tab flips between 0 and 1; tab 2 never reaches this line because of the
                // early return. The label names the list you would switch to, so the past tab
                // shows the running-list label.
                TextButton(onClick = { tab = 1 - tab }) { Text(if (tab == 1) "جاری" else "گذشته") }
                TextButton(onClick = { tab = 2 }) { Text("تورنمنت‌ها") }
            }
        },
        containerColor = Color.Transparent,
    ) { pad -> key(tab) { CampaignsContent(modifier = Modifier.padding(pad), past = tab == 1) } }
}

/**
 * "کمپین‌ها" body: the campaign list, or the detail page of the opened campaign.
 * [past] selects a separate [CampaignsViewModel] built with
 * [CampaignsViewModel.PastFactory] instead of [CampaignsViewModel.Factory].
 */
@Composable
fun CampaignsContent(modifier: Modifier = Modifier, past: Boolean = false) {
    // The past list needs an explicit key. viewModel() without a key reuses an instance by class
    // name, so a second call with PastFactory would get the running-list instance back and ignore
    // its factory.
    val vm: CampaignsViewModel =
        if (past) viewModel(key = "campaigns-past", factory = CampaignsViewModel.PastFactory)
        else viewModel(factory = CampaignsViewModel.Factory)
    val state by vm.state.collectAsState()
    // This runs each time the content enters composition, which includes every tab switch because
    // of key(tab). Whether it actually fetches again is up to ensureLoaded.
    LaunchedEffect(Unit) { vm.ensureLoaded() }
    // Back closes an open campaign detail page.
    BackHandler(enabled = state.openId != null) { vm.close() }

    Box(modifier = modifier.fillMaxSize()) {
        val openId = state.openId
        val campaigns = state.campaigns
        // Branch order matters. An open detail page wins over every list state. The loading box
        // shows only when no list exists yet, so a reload keeps the old list on screen. A null
        // list with loading finished falls to the error box, which uses a fixed message when the
        // state has no error text.
        when {
            openId != null -> CampaignDetailContent(
                detail = state.detail,
                loading = state.detailLoading,
                error = state.detailError,
                onBack = { vm.close() },
                onRetry = { state.openId?.let { vm.open(it) } },
            )
            state.isLoading && campaigns == null -> LoadingBox()
            campaigns == null -> ErrorBox(
                message = state.error ?: "خطا در بارگذاری کمپین‌ها",
                onRetry = { vm.load() },
            )
            campaigns.isEmpty() -> EmptyBox("فعلاً کمپینی در جریان نیست")
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The rules card is always the first item. Campaign items are keyed by id, and
                // LazyColumn rejects duplicate keys, so ids in the list must be unique.
                item { RulesCard() }
                items(campaigns, key = { it.id }) { c ->
                    CampaignCard(c, onClick = { vm.open(c.id) })
                }
            }
        }
    }
}

@Composable
internal fun RulesCard() {
    SectionCard(
        title = "قوانین کمپین‌ها",
    ) {
        Text(
            "هر کمپین فقط برای گروه‌های تأییدشده همان استان است. در هر کمپین، وضعیت کلاس شما با هر گروه جداگانه محاسبه می‌شود (یعنی هر کلاس فقط یک‌بار رکوردش ذخیره می‌شود). در همین جدول، هر کاربر در هر پایه‌ی تحصیلی فقط یک‌بار دیده می‌شود و در صورت داشتن نمره، با بهترین نمره خود ذخیره می‌گردد. گروه‌های هم‌استانی بدون نام در اینجا نمایش داده نمی‌شوند.\n\n" +
                "هنگام تکمیل مرحله، نمره سریع است از ضریب ۱۰۰۰ + پاداش زمان می‌آید؛ بنابراین اگر دقت شما کمی کمتر از دیگران باشد اما زمان بهتری برای مرحله زده باشید، رتبه و امتیاز کمپین بالاتر می‌رود. جدول هم بر اساس همین نمره گرفته می‌شود. در حالت «سریع‌ترین پاسخ» هم پاسخ غلط شمارش نمی‌شود و تمرین تا زمان تکمیل ادامه پیدا می‌کند و نهایتاً پاداش زمان همان مرحله دریافت می‌گردد.",
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Campaign card in the list: cup, title, time line, state, tagline and the
 * caller's own standing.
 */
@Composable
internal fun CampaignCard(view: CampaignView, onClick: () -> Unit) {
    SectionCard(modifier = Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A campaign without its own cup icon falls back to the trophy emoji. The detail page
            // uses the same fallback at a larger size.
            CupCircle(icon = view.cupIcon ?: "🏆", size = 52)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(view.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(
                    timeLine(view),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            StatePill(view.state)
        }
        // Blank or whitespace-only taglines are skipped entirely, spacer included, so no empty
        // guillemets appear.
        if (view.tagline.isNotBlank()) {
            Spacer(Modifier.height(10.dp))
            Text(
                "«" + view.tagline + "»",
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The caller's standing block appears only when the campaign carries a "me" entry.
        // Campaigns the user has no part in show no standing at all.
        view.me?.let {
            Spacer(Modifier.height(10.dp))
            MyStanding(rank = it.rank, scoreLabel = it.scoreLabel, note = it.note)
        }
    }
}

/**
 * Each state shows the one timestamp that matters next: start for UPCOMING, end for ACTIVE,
 * results time for ENDED. Any other state, such as SETTLED, falls to the last branch with the
 * results time. For example, an ACTIVE campaign shows the end label followed by
 * formatJalaliDateTime of endsAt.
 */
private fun timeLine(c: CampaignView): String = when (c.state) {
    "UPCOMING" -> "شروع: ${formatJalaliDateTime(c.startsAt)}"
    "ACTIVE" -> "پایان: ${formatJalaliDateTime(c.endsAt)}"
    "ENDED" -> "اعلام نتایج: ${formatJalaliDateTime(c.resultsAt)}"
    else -> "نتایج اعلام شد: ${formatJalaliDateTime(c.resultsAt)}"
}

@Composable
private fun MyStanding(rank: Int?, scoreLabel: String, note: String?) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(XpViolet.copy(alpha = 0.10f))
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Text(
            buildString {
                append("جایگاه تو: ")
                append(rank?.let { "نفر ${it.toPersianDigits()}" } ?: "هنوز رتبه نداری")
                if (scoreLabel.isNotBlank()) append(" — $scoreLabel")
            },
            color = XpViolet,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
        )
        // Only null hides the note; an empty string still adds an empty Text.
        if (note != null) {
            Text(note, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun CampaignDetailContent(
    detail: CampaignDetail?,
    loading: Boolean,
    error: String?,
    onBack: () -> Unit,
    onRetry: () -> Unit,
) {
    // The header row is drawn before the detail arrives, with a generic title until then. The back
    // arrow is therefore always reachable, even while loading or on error.
    Column(modifier = Modifier.fillMaxSize()) {
        // `onBack` returns to the campaign list.
        Row(
            modifier = Modifier.padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "بازگشت") }
            Text(detail?.campaign?.title ?: "کمپین", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
        when {
            // The spinner shows only with no detail at all. A reload that still has an older
            // detail keeps showing it, and an error is shown only when no detail exists.
            loading && detail == null -> LoadingBox()
            detail == null -> ErrorBox(error ?: "خطا در بارگذاری کمپین", onRetry = onRetry)
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                val c = detail.campaign
                item {
                    SectionCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CupCircle(icon = c.cupIcon ?: "🏆", size = 64)
                            Spacer(Modifier.width(12.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                c.cupTitle?.let {
                                    Text("کاپ «$it»", color = StarGold, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                                }
                                Text(
                                    timeLine(c),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }
                            StatePill(c.state)
                        }
                        if (c.tagline.isNotBlank()) {
                            Spacer(Modifier.height(10.dp))
                            Text(
                                "«" + c.tagline + "»",
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        Spacer(Modifier.height(8.dp))
                        Text(
                            c.description,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        c.me?.let {
                            Spacer(Modifier.height(10.dp))
                            MyStanding(rank = it.rank, scoreLabel = it.scoreLabel, note = it.note)
                        }
                    }
                }
                // The prize section is left out when the prize list is empty. Each entry becomes
                // its own gift-marked line.
                if (c.prizeText.isNotEmpty()) {
                    item {
                        SectionCard(title = "جایزه‌ها") {
                            c.prizeText.forEach {
                                Text("🎁 $it", style = MaterialTheme.typography.bodyMedium)
                                Spacer(Modifier.height(4.dp))
                            }
                        }
                    }
                }
                // The winners header and its rows appear together, only when winners exist. These
                // rows have no key, so their identity follows their position in the list.
                if (detail.winners.isNotEmpty()) {
                    item { SectionHeader(title = "برندگان") }
                    items(detail.winners) { WinnerRow(it) }
                }
                // UPCOMING campaigns show no standings section at all. In every other state the
                // section appears, and an empty list gets its own empty box.
                if (c.state != "UPCOMING") {
                    item {
                        SectionHeader(
                            title = when {
                                // SETTLED is checked before the metric, so a settled fastest_step
                                // campaign shows the final-table title, not the grade-table one.
                                c.state == "SETTLED" -> "جدول نهایی"
                                c.metric == "fastest_step" -> "جدول پایه‌ی تو"
                                else -> "جدول لحظه‌ای"
                            },
                        )
                    }
                    if (detail.standings.isEmpty()) {
                        item { EmptyBox("هنوز امتیازی ثبت نشده") }
                    } else {
                        // isClass comes from the campaign, not the row. Either every row shows the
                        // school emoji or every row shows a person's avatar.
                        items(detail.standings) { StandingRow(it, isClass = c.isClass) }
                    }
                }
            }
        }
    }
}

@Composable
internal fun StandingRow(row: CampaignStandingRow, isClass: Boolean) {
    // The caller's own row gets a violet tint and border. Other rows get a transparent border of
    // the same width, so all rows keep the same size.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(
                if (row.isMe) XpViolet.copy(alpha = 0.14f) else MaterialTheme.colorScheme.surface,
            )
            .border(1.dp, if (row.isMe) XpViolet.copy(alpha = 0.5f) else Color.Transparent, RoundedCornerShape(14.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Ranks 1 to 3 are drawn in gold. The fixed 32dp width keeps avatars and names lined up
        // whatever the digit count.
        Text(
            row.rank.toPersianDigits(),
            color = if (row.rank <= 3) StarGold else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.width(32.dp),
        )
        if (isClass) CupCircle(icon = "🏫", size = 36)
        else Avatar(name = row.name, avatarKey = row.avatarKey, size = 36)
        Spacer(Modifier.width(10.dp))
        // The "(تو)" suffix is added only to the caller's own row. maxLines = 1 keeps long names
        // from making a row taller.
        Text(
            row.name + if (row.isMe) " (تو)" else "",
            fontWeight = if (row.isMe) FontWeight.Bold else FontWeight.Medium,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(row.scoreLabel, color = XpViolet, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
internal fun WinnerRow(row: CampaignWinnerRow) {
    // Winner rows use medal emojis for the first three ranks, a trophy for a null rank and the
    // digits otherwise. The reward text sits under the name in green.
    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                when (row.rank) {
                    1 -> "🥇"
                    2 -> "🥈"
                    3 -> "🥉"
                    null -> "🏆"
                    else -> row.rank.toPersianDigits()
                },
                fontSize = 22.sp,
                modifier = Modifier.width(36.dp),
            )
            Avatar(name = row.name, avatarKey = row.avatarKey, size = 36)
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    row.name + if (row.isMe) " (تو)" else "",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(row.rewardText, color = CorrectGreen, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

@Composable
private fun StatePill(s: String) = when (s) {
    "UPCOMING" -> Pill("به‌زودی", XpViolet)
    "ACTIVE" -> Pill("در جریان", CorrectGreen)
    "ENDED" -> Pill("در انتظار نتایج", StreakOrange)
    else -> Pill("پایان‌یافته", MaterialTheme.colorScheme.onSurfaceVariant)
}

/** Cup/class emoji inside a golden circle. */
@Composable
fun CupCircle(icon: String, size: Int, modifier: Modifier = Modifier) {
    // The size is a plain number of dp, and the emoji is drawn at half of it in sp. For example,
    // 52 gives a 52dp circle with a 26sp icon. Clipping before background makes the gold fill
    // round, and the border is drawn over it.
    val d = size.dp
    Box(
        modifier = modifier
            .size(d)
            .clip(CircleShape)
            .background(StarGold.copy(alpha = 0.22f))
            .border(2.dp, StarGold.copy(alpha = 0.7f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(icon, fontSize = (size * 0.5f).sp)
    }
}
