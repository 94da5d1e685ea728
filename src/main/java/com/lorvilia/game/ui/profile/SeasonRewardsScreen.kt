/*
 * Builds the season rewards screen from award data that AwardsViewModel loads when the screen
 * first appears. While no data exists it shows a spinner or an error card with a retry button.
 * Once data exists it shows one card per award with a copyable code, then standing cards for the
 * last and current seasons. The partner offers in SEASON_REWARDS and the channel card come after
 * these and appear whatever the load state. The intro's player and class counts come from the
 * loaded data, with fixed fallbacks until it arrives.
 */
package com.lorvilia.game.ui.profile

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.data.model.SeasonAwardView
import com.lorvilia.game.data.model.SeasonStanding
import com.lorvilia.game.ui.components.BackBar
import com.lorvilia.game.ui.components.Pill
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.home.openBaleChannel
import com.lorvilia.game.ui.theme.correctGreen
import com.lorvilia.game.ui.theme.starGold
import com.lorvilia.game.util.toPersianAmount
import com.lorvilia.game.util.toPersianDigits

/**
 * Fixed partner offers given as title, blurb and URL. Each becomes a tappable card below the
 * loaded content, and a tap passes its URL to openUrl.
 */
private val SEASON_REWARDS = listOf(
    RewardItem(
        "فروشگاه نمونه",
        "کد تخفیف ۱۰ تا ۱۰۰ درصدی خرید محصولات طبیعی",
        "https://shop.example/",
    ),
    RewardItem(
        "همیار مدرسه نمونه",
        "برگزاری کارسوق در مدرسه شما",
        "https://school-helper.example/",
    ),
    RewardItem(
        "آموزشگاه نمونه",
        "کد تخفیف دوره آموزش آنلاین برنامه\u200cنویسی",
        "https://courses.example/",
    ),
)

/**
 * Season rewards: the player's award codes, the last season's result (when
 * no award from it is listed), the current season's standing, and partner
 * reward offers that open in the browser.
 */
@Composable
fun SeasonRewardsScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // AwardsViewModel.Factory builds the view model, and its state is observed so that every load
    // result recomposes the screen.
    val vm: AwardsViewModel = viewModel(factory = AwardsViewModel.Factory)
    val state by vm.state.collectAsState()
    // The Unit key runs load once when the screen enters composition, not on each recomposition.
    // Leaving the screen and returning loads again.
    LaunchedEffect(Unit) { vm.load() }
    val context = LocalContext.current
    // runCatching catches any exception from startActivity, such as no app able to handle the URL,
    // and the result is ignored. A failed tap therefore does nothing instead of crashing.
    val openUrl = { url: String -> runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } }

    val data = state.data
    // Fallbacks so the intro can show counts before data arrives: 10 players and 3 classes until
    // the loaded values replace them.
    val topPlayers = data?.topPlayers ?: 10
    val topClasses = data?.topClasses ?: 3

    Column(modifier.fillMaxSize()) {
        BackBar("جوایز", onBack)
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            SectionCard {
                Text(
                    "پایان هر فصل، ${toPersianDigits(topPlayers)} نفر برتر هر پایه و ${toPersianDigits(topClasses)} کلاس برتر هر پایه جایزه می‌گیرند و کد جایزه‌ات همین‌جا نمایش داده می‌شود تا از آن استفاده کنی.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    "فصل‌ها: بهار (فروردین تا خرداد)، تابستان (تیر تا شهریور)، پاییز (مهر تا آذر) و زمستان (دی تا اسفند).",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            // The spinner shows only when nothing has loaded yet. During a reload that already has
            // data, the old cards stay on screen instead.
            if (state.loading && data == null) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) { CircularProgressIndicator() }
            } else if (data == null) {
                // Reached when loading has stopped with no data. It shows the state's error text,
                // or a default message when that is null.
                SectionCard {
                    Text(state.error ?: "اطلاعات جوایز بارگذاری نشد", style = MaterialTheme.typography.bodyMedium)
                    // Retry calls load again, so the spinner branch takes over while loading runs
                    // with no data.
                    TextButton(onClick = { vm.load() }) { Text("تلاش دوباره") }
                }
            } else {
                // One AwardCard per award, in the order the data lists them.
                data.awards.forEach { AwardCard(it) }
                // The last season's standing is shown only when none of the
                // listed awards belongs to that season.
                val last = data.last
                // Example: if the last season's key is K and an award has seasonKey K, the award
                // card already covers that season and this standing card is skipped.
                if (last != null && data.awards.none { it.seasonKey == last.season.key }) {
                    StandingCard(last, finished = true, topPlayers = topPlayers)
                }
                val current = data.current
                // The current season's card always uses the unfinished layout, which shows the
                // in-progress pill and the top-players target.
                if (current != null) StandingCard(current, finished = false, topPlayers = topPlayers)
            }

            Text("جایزه‌های فصلی", color = starGold, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // This sits outside the load branches, so the offers render even while loading or
            // after an error.
            SEASON_REWARDS.forEach { r ->
                SectionCard(Modifier.fillMaxWidth().clickable { openUrl(r.url) }) {
                    Text(r.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    Spacer(Modifier.width(4.dp))
                    Text(r.blurb, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    Text("برای دیدن بیشتر بزن", color = starGold, style = MaterialTheme.typography.labelSmall)
                }
            }

            SectionCard(Modifier.fillMaxWidth().clickable { openBaleChannel(context) }) {
                Text("دوست داری هر کدام از این دوره‌های آموزشی رو بگیری؟", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.width(2.dp))
                Text("باشگاه دانش کار باهوش", color = correctGreen, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.width(4.dp))
                Text("۲۰٪ تا ۴۰٪ تخفیف", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                Text("از کانال بله، کد اینستاگرام را دریافت کن.", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
private fun AwardCard(award: SeasonAwardView) {
    // Read during composition so the copy button's click lambda can write to the clipboard.
    val clipboard = LocalClipboardManager.current
    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("🏆", style = MaterialTheme.typography.headlineSmall)
            Column(Modifier.weight(1f)) {
                // For a CLASS award it uses the class name, or the same second-person word used
                // for a player award when className is null. Any other kind counts as a player
                // award.
                val who = if (award.kind == "CLASS") "کلاس ${award.className ?: "تو"}" else "تو"
                Text("${award.seasonTitle}: $who رتبه ${toPersianDigits(award.rank)} را گرفت!", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                // A note appears only when it is non-null and not blank, so an empty note adds no
                // empty line.
                award.note?.takeIf { it.isNotBlank() }?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("کد جایزه: ", style = MaterialTheme.typography.bodyMedium)
            // The selection container lets the player select the code by hand, in addition to the
            // copy button.
            SelectionContainer {
                Text(award.code, color = correctGreen, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
            }
            Spacer(Modifier.weight(1f))
            // Puts the raw award code on the clipboard.
            TextButton(onClick = { clipboard.setText(AnnotatedString(award.code)) }) { Text("کپی") }
        }
    }
}

@Composable
private fun StandingCard(standing: SeasonStanding, finished: Boolean, topPlayers: Int) {
    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                if (finished) "نتیجه‌ی ${standing.season.title}" else "${standing.season.title} (فصل جاری)",
                fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f),
            )
            if (!finished) Pill("در جریان", starGold)
        }
        Spacer(Modifier.height(6.dp))
        // A null rank is read as the player having earned no points this season, so it shows a
        // message instead of a rank and point total.
        Text(
            if (standing.rank != null) "رتبه‌ی تو در پایه: ${toPersianDigits(standing.rank)} (${toPersianAmount(standing.xp)} دانش)"
            else "در این فصل هنوز دانشی کسب نکرده‌ای.",
            style = MaterialTheme.typography.bodyMedium,
        )
        // The class rank line appears only when a class rank exists. It does not affect the earned
        // check below.
        if (standing.classRank != null) {
            Text("رتبه‌ی کلاست: ${toPersianDigits(standing.classRank)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        if (finished) {
            Spacer(Modifier.height(6.dp))
            // Only the player's own rank counts here. Example: with topPlayers 10, rank 7 shows
            // the code-coming-soon text, while rank 12 or a null rank shows the next-season
            // encouragement.
            val earned = standing.rank != null && standing.rank <= topPlayers
            Text(
                if (earned) "کد جایزه‌ات به‌زودی همین‌جا نمایش داده می‌شود." else "امیدواریم فصل بعدی جزء رتبه‌های برتر باشی!",
                color = starGold, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // The current season shows the same topPlayers count as the intro, so both use the
            // loaded value or the fallback of 10.
            Text(
                "تا پایان فصل با تمرین و نبرد دانش بیشتری جمع کن تا جزء ${toPersianDigits(topPlayers)} نفر برتر باشی.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
