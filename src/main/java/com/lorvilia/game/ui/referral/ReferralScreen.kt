/*
 * Shows the player's referral details and lets them apply a friend's code, all driven by
 * ReferralViewModel. The composable starts one load when it enters composition, then renders from
 * the collected state: a spinner, an error box with retry, or the full content once info is
 * present. Messages the view model puts into state.snackbar are shown through the shared snackbar
 * host and then consumed. Typing and submitting a friend's code only forward input to the view
 * model; the applying flag and any result come back through the same state.
 */
package com.lorvilia.game.ui.referral

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.ui.components.ErrorBox
import com.lorvilia.game.ui.components.GameTextField
import com.lorvilia.game.ui.components.GameTopBar
import com.lorvilia.game.ui.components.GradientBanner
import com.lorvilia.game.ui.components.LoadingBox
import com.lorvilia.game.ui.components.PrimaryButton
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.theme.CoinGold
import com.lorvilia.game.ui.theme.GemCyan
import com.lorvilia.game.ui.theme.tonalBrush
import com.lorvilia.game.util.formatJalaliDateTime
import com.lorvilia.game.util.toPersianAmount
import com.lorvilia.game.util.toPersianDigits
import kotlinx.coroutines.launch

/**
 * Invite friends: the player's referral code (copy + share) with reward info,
 * the milestone ladder, the list of invited friends, and a box for entering
 * a friend's code.
 */
@Composable
fun ReferralScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // viewModel() with the class's own Factory scopes the instance to the current
    // ViewModelStoreOwner, so it survives recomposition and configuration changes. The load, retry
    // and code calls below all reach this one instance.
    val vm: ReferralViewModel = viewModel(factory = ReferralViewModel.Factory)
    // collectAsState turns the view model's state flow into Compose state. Every field read below
    // (info, isLoading, loadError, code, isApplying, snackbar) recomposes the screen when it
    // changes.
    val state by vm.state.collectAsState()
    // remember keeps one SnackbarHostState across recompositions. Both view-model messages and the
    // local copy confirmation go through it, so their showSnackbar calls wait their turn instead
    // of overlapping.
    val snackbar = remember { SnackbarHostState() }
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    // This scope belongs to the composition and is used only by the copy button. A click handler
    // is not a coroutine, so it cannot call the suspending showSnackbar directly.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, this effect runs once when the screen enters composition and does not re-run
    // on recomposition. Any later reload happens only through the error box's retry.
    LaunchedEffect(Unit) { vm.load() }
    // Keyed on the message text, so each new non-null value restarts the effect. consumeSnackbar
    // is reached only after showSnackbar returns, that is, after the snackbar is dismissed. If the
    // screen leaves composition first, the effect is cancelled and consumeSnackbar is never
    // called. Setting the same text again before it is consumed leaves the key unchanged, so no
    // second snackbar appears.
    LaunchedEffect(state.snackbar) {
        state.snackbar?.let {
            snackbar.showSnackbar(it)
            vm.consumeSnackbar()
        }
    }

    // The transparent container lets whatever lies behind the screen show through. The scaffold
    // padding is passed into each branch so content clears the top bar.
    Scaffold(
        modifier = modifier,
        topBar = { GameTopBar(title = "دعوت دوستان", onBack = onBack) },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = Color.Transparent,
    ) { padding ->
        val info = state.info
        // The branches are checked in order. The spinner appears only while loading with no info
        // yet, the error box whenever info is still null, and the content otherwise. For example,
        // with isLoading true and info non-null, the else branch wins, so a reload keeps the old
        // content on screen.
        when {
            state.isLoading && info == null -> LoadingBox(Modifier.padding(padding))
            // This branch is reached with info null and loading finished. The message falls back
            // to a generic text when loadError is null, and onRetry calls load again.
            info == null -> ErrorBox(
                message = state.loadError ?: "خطا در بارگذاری اطلاعات",
                modifier = Modifier.padding(padding),
                onRetry = { vm.load() },
            )
            else -> {
                // Scaffold padding is applied before verticalScroll, and the 20/16 dp margins
                // after it. The inset area therefore stays fixed while the inner margins scroll
                // with the content.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    GradientBanner {
                        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                            Text(
                                text = "کد دعوت شما",
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold,
                                color = Color.White,
                            )
                            // The code itself, selectable, with a copy button.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(16.dp))
                                    .background(Color.White.copy(alpha = 0.2f))
                                    .padding(start = 18.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // weight(1f) gives the code all the width left after the copy
                                // button, so a long code cannot push the button out of the row.
                                // SelectionContainer also makes the text long-press selectable.
                                SelectionContainer(modifier = Modifier.weight(1f)) {
                                    Text(
                                        text = info.code,
                                        style = MaterialTheme.typography.headlineMedium,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = FontFamily.Monospace,
                                        letterSpacing = 4.sp,
                                        color = Color.White,
                                    )
                                }
                                // This copies the raw code string; the wide letterSpacing is only
                                // visual and is not copied. The confirmation is shown directly on
                                // the snackbar host and never passes through view-model state.
                                IconButton(onClick = {
                                    clipboard.setText(AnnotatedString(info.code))
                                    scope.launch {
                                        snackbar.showSnackbar("کد دعوت کپی شد!")
                                    }
                                }) {
                                    Icon(
                                        imageVector = Icons.Filled.ContentCopy,
                                        contentDescription = "کپی کد",
                                        tint = Color.White,
                                    )
                                }
                            }
                            // Rebuilt during composition from info, so it always matches the
                            // current code and store link. The link line is appended only when
                            // storeUrl is non-null; otherwise the text ends with the second line's
                            // newline.
                            val shareText = buildString {
                                append("من توی درسی‌چی بازی می‌کنم! 🎮\n")
                                append("با کد دعوت ${info.code} ثبت‌نام کن تا جایزه بگیریم.\n")
                                info.storeUrl?.let { append("دانلود بازی: $it") }
                            }
                            com.lorvilia.game.ui.components.PrimaryButton(
                                text = "اشتراک‌گذاری کد دعوت",
                                onClick = {
                                    val send = Intent(Intent.ACTION_SEND).apply {
                                        // ACTION_SEND with text/plain and EXTRA_TEXT is the
                                        // standard plain-text share. Wrapping it in createChooser
                                        // makes Android show the app picker every time instead of
                                        // using a remembered default.
                                        type = "text/plain"
                                        putExtra(Intent.EXTRA_TEXT, shareText)
                                    }
                                    context.startActivity(
                                        Intent.createChooser(send, "دعوت دوستان"),
                                    )
                                },
                            )
                        }
                    }

                    // Rewards + milestones.
                    SectionCard {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(48.dp)
                                    .clip(CircleShape)
                                    .background(tonalBrush(CoinGold)),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.CardGiftcard,
                                    contentDescription = null,
                                    tint = CoinGold,
                                    modifier = Modifier.size(26.dp),
                                )
                            }
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                // The per-invite reward comes from coinsPerInvite, formatted by
                                // toPersianAmount before being placed into the sentence.
                                Text(
                                    text = "هر دوست جدیدی که با این کد ثبت‌نام کند: " +
                                        "${info.coinsPerInvite.toPersianAmount()} انرژی",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                // Each milestone becomes count, then gems, with a check mark only
                                // when reached, and entries are joined with a middle dot. For
                                // example, entries (3, 50, reached) and (10, 200, not reached)
                                // give the first with a check, a dot, then the second without one.
                                // An empty list yields empty text.
                                Text(
                                    text = info.milestones.joinToString(" · ") {
                                        "${it.count.toPersianDigits()} نفر: " +
                                            "${it.gems.toPersianDigits()} سرمایه" +
                                            if (it.reached) " ✅" else ""
                                    },
                                    style = MaterialTheme.typography.bodySmall,
                                    color = GemCyan,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                    }

                    // Invited friends list.
                    SectionCard(
                        title = "دعوت‌شده‌ها (${info.invitedCount.toPersianDigits()} نفر)",
                    ) {
                        // The empty message depends on the invites list, while the card title uses
                        // invitedCount. The two values are read separately, so the title can show
                        // a count even when this branch runs.
                        if (info.invites.isEmpty()) {
                            Text(
                                text = "هنوز کسی با کد شما وارد بازی نشده.",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        } else {
                            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Rows are laid out in a plain Column rather than a lazy list, so
                                // every invite is composed at once inside the outer scroll.
                                info.invites.forEach { invite ->
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // A null displayName falls back to a generic player label,
                                        // so the row is never blank.
                                        Text(
                                            text = invite.displayName ?: "بازیکن",
                                            style = MaterialTheme.typography.bodyMedium,
                                            fontWeight = FontWeight.SemiBold,
                                        )
                                        // joinedAt is passed to formatJalaliDateTime unchanged;
                                        // how it is interpreted is up to that function.
                                        Text(
                                            text = formatJalaliDateTime(invite.joinedAt),
                                            style = MaterialTheme.typography.labelSmall,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // Apply a friend's code.
                    SectionCard(title = "کد دعوت دارید؟") {
                        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Input is uppercased before it reaches the view model, so state.code
                            // holds uppercase text whatever the keyboard sends. The field is
                            // disabled while a request is running, so the code cannot change
                            // mid-apply.
                            GameTextField(
                                value = state.code,
                                onValueChange = { vm.onCodeChange(it.uppercase()) },
                                modifier = Modifier.fillMaxWidth(),
                                label = "کد دوست خود را وارد کنید",
                                singleLine = true,
                                enabled = !state.isApplying,
                            )
                            // The button is enabled only when the code is non-empty after
                            // trimming, so whitespace-only input cannot be submitted. Its loading
                            // look follows isApplying, and the click calls applyCode with whatever
                            // code the view model holds.
                            com.lorvilia.game.ui.components.PrimaryButton(
                                text = "اعمال کد",
                                loading = state.isApplying,
                                enabled = state.code.trim().isNotEmpty(),
                                onClick = { vm.applyCode() },
                            )
                            // This notice is static text. Nothing on this screen checks the
                            // account's age; the rule is only stated here.
                            Text(
                                text = "فقط حساب‌های تازه‌ساخته‌شده می‌توانند کد دعوت اعمال کنند.",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        }
    }
}
