package com.lorvilia.game.ui.classbattle

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.data.model.BattlePair
import com.lorvilia.game.data.model.ClassBattle
import com.lorvilia.game.ui.components.Avatar
import com.lorvilia.game.ui.components.ErrorBox
import com.lorvilia.game.ui.components.GameAlertDialog
import com.lorvilia.game.ui.components.GameTopBar
import com.lorvilia.game.ui.components.LoadingBox
import com.lorvilia.game.ui.components.Pill
import com.lorvilia.game.ui.components.PrimaryButton
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.components.SectionHeader
import com.lorvilia.game.ui.theme.CoinGold
import com.lorvilia.game.ui.theme.CorrectGreen
import com.lorvilia.game.ui.theme.StreakOrange
import com.lorvilia.game.ui.theme.WrongRed
import com.lorvilia.game.ui.theme.XpViolet
import com.lorvilia.game.util.formatJalaliDate
import com.lorvilia.game.util.isoToMillis
import com.lorvilia.game.util.toPersianDigits
import kotlinx.coroutines.delay

/** A class battle: the two classes, the join window or the pairs' duels, and past battles. */
@Composable
fun ClassBattleScreen(onBack: () -> Unit, onOpenDuel: (String) -> Unit) {
    val vm: ClassBattleViewModel = viewModel(factory = ClassBattleViewModel.Factory)
    val state by vm.state.collectAsState()
    var confirmCancel by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { vm.showScreen() }
    val battle = state.battle
    // A running battle is refreshed while it is open.
    LaunchedEffect(battle?.id, battle?.status) {
        while (battle != null && battle.status in listOf("GATHERING", "ACTIVE")) {
            delay(5_000)
            vm.refresh()
        }
    }
    Scaffold(topBar = { GameTopBar("نبرد کلاس‌ها", onBack = onBack) }, containerColor = Color.Transparent) { padding ->
        when {
            state.loading && battle == null -> LoadingBox()
            state.error != null && battle == null -> ErrorBox(state.error!!) { vm.showScreen() }
            else -> LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (battle == null) item(content = ComposableSingletonsClassBattleScreen.emptyBattle)
                else {
                    item { BattleHeader(battle, state.clockSkewMs) }
                    state.error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            if (battle.me.canJoin) PrimaryButton("پیوستن به نبرد", vm::join, enabled = !state.acting)
                            if (battle.me.joined && battle.status == "GATHERING") OutlinedButton(onClick = vm::leave, enabled = !state.acting) { Text("بیرون آمدن") }
                            if (battle.isStarter && battle.status == "GATHERING")
                                OutlinedButton(onClick = { confirmCancel = true }, enabled = !state.acting, content = ComposableSingletonsClassBattleScreen.cancelBattleButtonLabel)
                        }
                    }
                    battle.me.matchId?.let { id -> item { PrimaryButton("نبرد من را باز کن", { onOpenDuel(id) }, Modifier.fillMaxWidth()) } }
                    if (battle.pairs.isNotEmpty()) item { SectionHeader("جفت‌ها") }
                    items(battle.pairs.size, key = BattleItemKey({ it.matchId }, battle.pairs), contentType = BattleItemContentType(BattleNoKey, battle.pairs)) { index ->
                        PairRow(battle.pairs[index]) { p -> onOpenDuel(p.matchId) }
                    }
                }
                if (state.history.isNotEmpty()) item { SectionHeader("نبردهای گذشته") }
                items(state.history.size, key = { state.history[it].id }) { index ->
                    val h = state.history[index]
                    SectionCard(Modifier.clickable { vm.open(h.id) }) {
                        Text("با ${h.opponentClassName ?: "کلاس"} · ${h.myWins.toPersianDigits()} - ${h.theirWins.toPersianDigits()}", fontWeight = FontWeight.Bold)
                        Text(when (h.result) { "WIN" -> "بردیم"; "LOSS" -> "باختیم"; "DRAW" -> "مساوی"; else -> h.status }, color = XpViolet)
                        h.createdAt?.let { Text(formatJalaliDate(it), style = MaterialTheme.typography.bodySmall) }
                    }
                }
                item(content = ComposableSingletonsClassBattleScreen.bottomSpacer)
            }
        }
    }
    if (confirmCancel) {
        GameAlertDialog(
            onDismissRequest = { confirmCancel = false },
            title = "نبرد لغو شود؟",
            confirmButton = { TextButton(onClick = { confirmCancel = false; vm.cancel() }, content = ComposableSingletonsClassBattleScreen.cancelBattleButtonLabel) },
            dismissButton = { TextButton(onClick = { confirmCancel = false }, content = ComposableSingletonsClassBattleScreen.cancelButtonLabel) },
        )
    }
}

@Composable
private fun BattleHeader(battle: ClassBattle, skewMs: Long) {
    var now by remember { mutableLongStateOf(System.currentTimeMillis() + skewMs) }
    LaunchedEffect(battle.id, skewMs) { while (true) { now = System.currentTimeMillis() + skewMs; delay(1_000) } }
    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Avatar(battle.myClass.className, battle.myClass.avatarKey, 48)
                Text(battle.myClass.className ?: "کلاس ما", fontWeight = FontWeight.Bold)
                Text("${battle.myClass.players.size.toPersianDigits()} بازیکن")
            }
            Text("در برابر", color = StreakOrange)
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Avatar(battle.opponentClass.className, battle.opponentClass.avatarKey, 48)
                Text(battle.opponentClass.className ?: "کلاس حریف", fontWeight = FontWeight.Bold)
                Text("${battle.opponentClass.players.size.toPersianDigits()} بازیکن")
            }
        }
        when (battle.status) {
            "GATHERING" -> {
                val left = (((isoToMillis(battle.joinDeadline) ?: now) - now) / 1000).coerceAtLeast(0)
                val seconds = (left % 60).toInt()
                Text("شروع تا ${(left / 60).toInt().toPersianDigits()}:${if (seconds < 10) "۰" else ""}${seconds.toPersianDigits()}", color = XpViolet)
                Text("هر کلاس دست‌کم ${battle.minPlayers.toPersianDigits()} بازیکن لازم دارد")
            }
            "ACTIVE" -> Pill("در جریان", CorrectGreen)
            "FINISHED" -> Pill(when (battle.result) { "WIN" -> "کلاس ما برد"; "LOSS" -> "کلاس ما باخت"; else -> "مساوی" }, if (battle.result == "WIN") CorrectGreen else WrongRed)
            else -> battle.cancelReason?.let { Pill(it, WrongRed) }
        }
        Text("جایزه‌ی برد: ${battle.winCoins.toPersianDigits()} انرژی و ${battle.winXp.toPersianDigits()} دانش", color = CoinGold)
    }
}

/** One pair of the battle; my own pair opens its duel. */
@Composable
private fun PairRow(pair: BattlePair, onPlayPair: (BattlePair) -> Unit) {
    SectionCard(if (pair.isMe) Modifier.clickable { onPlayPair(pair) } else Modifier) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(pair.mine.displayName ?: "", Modifier.weight(1f), fontWeight = if (pair.isMe) FontWeight.Bold else FontWeight.Normal)
            Text("${pair.mine.score.toPersianDigits()} - ${pair.theirs.score.toPersianDigits()}")
            Text(pair.theirs.displayName ?: "", Modifier.weight(1f))
        }
        pair.result?.let { Text(when (it) { "WIN" -> "برد"; "LOSS" -> "باخت"; else -> "مساوی" }, color = XpViolet) }
    }
}

/** The running class battle, as a banner that opens it; nothing when there is none. */
@Composable
fun ClassBattleBanner(battle: ClassBattle?, onOpen: () -> Unit, modifier: Modifier = Modifier) {
    battle ?: return
    SectionCard(modifier.clickable(onClick = onOpen)) {
        Text("نبرد کلاس ما با ${battle.opponentClass.className ?: "کلاس حریف"}", fontWeight = FontWeight.Bold)
        Text(if (battle.status == "GATHERING") "در حال جمع شدن بازیکن‌ها — بزن و بپیوند" else "نبرد در جریان است", color = XpViolet)
    }
}
