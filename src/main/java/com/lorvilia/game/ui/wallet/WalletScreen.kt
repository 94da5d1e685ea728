/*
 * Renders a wallet view. WalletScreen gets WalletViewModel through its Factory, collects its state
 * and starts a load once. Whether balances are present decides between a loader, an error box and
 * the content. WalletContent shows a balances banner above one of three things: the ledger list,
 * an empty message or a history error. Each ledger row maps its source and currency strings to a
 * label and icon through the private lookups at the end, and colors the amount by its sign. Both
 * retry actions call load again.
 */
package com.lorvilia.game.ui.wallet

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.lorvilia.game.data.model.LedgerEntry
import com.lorvilia.game.data.model.WalletBalances
import com.lorvilia.game.ui.components.ArtIcon
import com.lorvilia.game.ui.components.EmptyBox
import com.lorvilia.game.ui.components.ErrorBox
import com.lorvilia.game.ui.components.GameTopBar
import com.lorvilia.game.ui.components.GradientBanner
import com.lorvilia.game.ui.components.LoadingBox
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.theme.coinGold
import com.lorvilia.game.ui.theme.correctGreen
import com.lorvilia.game.ui.theme.gemCyan
import com.lorvilia.game.ui.theme.tonalBrush
import com.lorvilia.game.ui.theme.wrongRed
import com.lorvilia.game.util.toPersianAmount

@Composable
fun WalletScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // viewModel scopes the instance to the nearest ViewModelStoreOwner, so recompositions and
    // configuration changes reuse the same WalletViewModel instead of building a new one through
    // the factory.
    val vm: WalletViewModel = viewModel(factory = WalletViewModel.Factory)
    // collectAsState turns the view model's state stream into Compose state, so every emitted
    // value recomposes this screen.
    val state by vm.state.collectAsState()

    // Keyed on Unit, the effect runs once when the screen enters composition, not on each
    // recomposition; later reloads only come from the retry callbacks.
    LaunchedEffect(Unit) { vm.load() }

    Scaffold(
        modifier = modifier,
        containerColor = Color.Transparent,
        topBar = { GameTopBar(title = "کیف پول", onBack = onBack) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // Branch order matters: the loader shows only while loading with no balances yet, so a
            // reload that already has balances keeps the content visible instead of flashing the
            // spinner. With null balances and no loading, the error box appears, using a fixed
            // message when error is null.
            when {
                state.isLoading && state.balances == null -> LoadingBox()
                state.balances == null -> ErrorBox(
                    message = state.error ?: "خطا در بارگذاری کیف پول",
                    onRetry = { vm.load() },
                )
                else -> WalletContent(
                    balances = state.balances!!,
                    history = state.history,
                    historyError = state.historyError,
                    onRetryHistory = { vm.load() },
                )
            }
        }
    }
}

@Composable
private fun WalletContent(
    balances: WalletBalances,
    history: List<LedgerEntry>,
    historyError: String?,
    onRetryHistory: () -> Unit,
) {
    // The balances banner stays on top in every history state; only the area below it switches
    // between error, empty and list.
    Column(Modifier.fillMaxSize()) {
        BalancesHeader(balances)
        when {
            // The history error is shown only when there is nothing to list; if some entries
            // exist, the list wins and the error is not displayed. An empty history with a null
            // error shows the empty message instead.
            history.isEmpty() && historyError != null ->
                ErrorBox(historyError, onRetry = onRetryHistory)
            history.isEmpty() -> EmptyBox("هنوز تراکنشی ثبت نشده است")
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Keying items by entry id keeps item state and positions stable when entries
                    // are added or reordered; LazyColumn requires these keys to be unique within
                    // history.
                    items(history, key = { it.id }) { entry -> LedgerRow(entry) }
                }
            }
        }
    }
}

/**
 * Only the COIN and GEM fields of WalletBalances are read; the header is drawn inside a gradient
 * banner with 16dp outer padding.
 */
@Composable
private fun BalancesHeader(balances: WalletBalances) {
    GradientBanner(modifier = Modifier.padding(16.dp)) {
        Column(Modifier.fillMaxWidth()) {
            Text(
                text = "موجودی",
                color = Color.White.copy(alpha = 0.85f),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(18.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Both stats take weight 1f, so they split the row width equally after the 14dp
                // gap. Their labels are the same strings currencyLabel returns for COIN and GEM,
                // keeping header and rows consistent.
                BalanceStat(
                    art = GameArt.coin,
                    accent = coinGold,
                    value = balances.COIN,
                    label = "انرژی",
                    modifier = Modifier.weight(1f),
                )
                BalanceStat(
                    art = GameArt.gem,
                    accent = gemCyan,
                    value = balances.GEM,
                    label = "سرمایه",
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun BalanceStat(art: Int, accent: Color, value: Int, label: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White.copy(alpha = 0.14f))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The translucent 46dp circle behind the icon matches the icon container size used in
        // LedgerRow.
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.22f)),
            contentAlignment = Alignment.Center,
        ) {
            ArtIcon(art, size = 30.dp)
        }
        Column {
            // The value is formatted with toPersianAmount, the same formatter the ledger rows use
            // for amounts and balances.
            Text(
                text = value.toPersianAmount(),
                color = Color.White,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                text = label,
                color = Color.White.copy(alpha = 0.8f),
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

@Composable
private fun LedgerRow(entry: LedgerEntry) {
    // Zero counts as positive, so an amount of 0 is drawn green with a leading plus. Negative
    // amounts get an empty prefix, so any minus sign comes only from toPersianAmount's output. For
    // example, 50 becomes "+" followed by the formatted 50, while -20 becomes just the formatted
    // -20.
    val positive = entry.amount >= 0
    val color = if (positive) correctGreen else wrongRed
    val sign = if (positive) "+" else ""

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon circle is tinted with tonalBrush from the same sign color, so the badge and
            // amount agree in color.
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .clip(CircleShape)
                    .background(tonalBrush(color)),
                contentAlignment = Alignment.Center,
            ) {
                ArtIcon(art = sourceArt(entry.source), size = 28.dp)
            }
            // weight(1f) gives the text column all leftover width, pushing the amount text to the
            // end of the row.
            Column(Modifier.weight(1f)) {
                Text(
                    text = sourceLabel(entry.source),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(4.dp))
                // balanceAfter is shown as reported by the entry; nothing here recomputes it from
                // the amounts.
                Text(
                    text = "موجودی پس از تراکنش: ${entry.balanceAfter.toPersianAmount()}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.width(4.dp))
            // The sign prefix, the formatted amount and the currency label are joined with a space
            // before the label. For example, amount 50 in COIN gives the plus, the formatted 50, a
            // space, then the COIN label.
            Text(
                text = "$sign${entry.amount.toPersianAmount()} ${currencyLabel(entry.currency)}",
                color = color,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}

/** Readable Persian label for a ledger source. */
private fun sourceLabel(source: String): String = when (source) {
    "PRACTICE_REWARD" -> "پاداش تمرین"
    "DUEL_WIN" -> "برد نبرد"
    "DUEL_LOSS" -> "باخت نبرد"
    "DUEL_DRAW" -> "نبرد مساوی"
    "DUEL_FORFEIT" -> "انصراف از نبرد"
    "DUEL_MESSAGE" -> "پیام در نبرد"
    "EXTRA_DUEL" -> "نبرد اضافه"
    "DAILY_MISSION" -> "جایزه ماموریت"
    "DAILY_STREAK" -> "استمرار روزانه"
    "LEAGUE_REWARD" -> "جایزه لیگ"
    "ACHIEVEMENT" -> "دستاورد"
    "IAP_GRANT" -> "خرید از فروشگاه"
    "SIGNUP_BONUS" -> "هدیه ثبت\u200cنام"
    "AVATAR_PURCHASE" -> "خرید آواتار"
    "AVATAR_SLOT" -> "جای آواتار بیشتر"
    "NAME_CHANGE" -> "تغییر نام"
    "CLASS_CREATE" -> "ساخت کلاس"
    "CLASS_INVITE" -> "دعوت به کلاس"
    "DIAMOND_UNLOCK" -> "باز کردن با سرمایه"
    "SHOP_PURCHASE" -> "خرید"
    "BOOSTER_SPEND" -> "استفاده از فرصت"
    "REWARDED_AD" -> "تماشای تبلیغ"
    "REACTION_UNLOCK" -> "باز کردن واکنش"
    "TOURNAMENT_ENTRY" -> "ورود به مسابقه"
    "TOURNAMENT_PRIZE" -> "جایزه مسابقه"
    "REVIEW_REWARD" -> "پاداش مرور"
    "QUESTION_REPORT_REWARD" -> "پاداش گزارش سوال"
    "QUESTION_APPROVED" -> "تأیید سوال شما"
    "ADMIN_ADJUST" -> "اصلاح توسط پشتیبانی"
    "STEP_COMPLETE" -> "تکمیل درس"
    "REFERRAL_BONUS" -> "معرفی دوست"
    else -> "تراکنش"
}

/**
 * Groups sources by theme to pick an icon resource id. Duel-related sources share one badge, and
 * reward-like sources share the books, trophy or medal art. Any source not listed falls back to
 * the gem art, so a new server source still renders.
 */
private fun sourceArt(source: String): Int = when (source) {
    "SHOP_PURCHASE", "BOOSTER_SPEND" -> GameArt.coin
    "PRACTICE_REWARD", "REVIEW_REWARD", "STEP_COMPLETE" -> GameArt.booksStack
    "IAP_GRANT", "SIGNUP_BONUS" -> GameArt.chestLocked
    "DAILY_MISSION" -> GameArt.questTarget
    "ACHIEVEMENT", "LEAGUE_REWARD", "TOURNAMENT_PRIZE" -> GameArt.trophyStar
    "DUEL_WIN", "DUEL_LOSS", "DUEL_DRAW", "DUEL_FORFEIT", "DUEL_MESSAGE",
    "EXTRA_DUEL" -> GameArt.duelBadge
    "CLASS_CREATE", "CLASS_INVITE", "REFERRAL_BONUS" -> GameArt.medalStar
    "REWARDED_AD" -> GameArt.star
    "DAILY_STREAK" -> GameArt.flame
    "AVATAR_SLOT", "AVATAR_PURCHASE", "NAME_CHANGE", "DIAMOND_UNLOCK",
    "REACTION_UNLOCK" -> GameArt.gem
    else -> GameArt.gem
}

/**
 * Known currency codes map to display labels. Any other code is shown as its raw string rather
 * than failing, so an unknown currency still appears in the row.
 */
private fun currencyLabel(currency: String): String = when (currency) {
    "COIN" -> "انرژی"
    "GEM" -> "سرمایه"
    else -> currency
}
