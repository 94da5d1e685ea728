/*
 * Hosts three tabs: the weekly league group, the grade-wide board and the class league. The chosen
 * tab index survives recreation. The league and global tabs share one RanksViewModel and start
 * their loads when shown. The class tab hands off to ClassLeaderboardContent with a
 * ProfileViewModel. In the global tab, tapping a row opens a player dialog. From there a duel
 * request goes through a book-choice dialog that loads courses first, and class invites go
 * straight to the view model. Challenge and invite flags are read from globalState.
 */
package com.lorvilia.game.ui.ranks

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
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.data.model.LeaderboardRow
import com.lorvilia.game.data.model.LeagueMemberRow
import com.lorvilia.game.ui.components.ArtIcon
import com.lorvilia.game.ui.components.Avatar
import com.lorvilia.game.ui.components.ErrorBox
import com.lorvilia.game.ui.components.GameAlertDialog
import com.lorvilia.game.ui.components.LoadingBox
import com.lorvilia.game.ui.components.Pill
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.profile.ClassLeaderboardContent
import com.lorvilia.game.ui.profile.ProfileViewModel
import com.lorvilia.game.ui.theme.CorrectGreen
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.theme.StarGold
import com.lorvilia.game.ui.theme.WrongRed
import com.lorvilia.game.ui.theme.XpViolet
import com.lorvilia.game.util.toPersianAmount
import com.lorvilia.game.util.toPersianDigits

/** The Ranks tab: my weekly league group, the grade-wide ranking, and the league of classes. */
@Composable
fun RanksScreen(onOpenClassBattle: () -> Unit) {
    // The view model is scoped to the surrounding ViewModelStoreOwner, so switching tabs keeps the
    // same instance and whatever it has loaded.
    val vm: RanksViewModel = viewModel(factory = RanksViewModel.Factory)
    // 0 selects the league, 1 the global board, and any other value the classes tab, through the
    // else branch below.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        TabRow(selectedTabIndex = tab) {
            Tab(tab == 0, { tab = 0 }, text = { Text("لیگ") })
            Tab(tab == 1, { tab = 1 }, text = { Text("پایه") })
            Tab(tab == 2, { tab = 2 }, text = { Text("کلاس‌ها") }, icon = RanksScreenSingletons.classesTabIcon)
        }
        // Only the selected tab is composed. Returning to a tab reruns its LaunchedEffect and
        // therefore its ensure call.
        when (tab) {
            0 -> LeagueTab(vm)
            1 -> GlobalTab(vm)
            else -> ClassLeaderboardContent(viewModel = viewModel(factory = ProfileViewModel.Factory), onOpenBattle = onOpenClassBattle)
        }
    }
}

@Composable
private fun LeagueTab(vm: RanksViewModel) {
    // Spinner and error screen appear only while no cohort exists. With a cohort present, a reload
    // or an error keeps the old list visible.
    val league by vm.leagueState.collectAsState()
    LaunchedEffect(Unit) { vm.ensureLeague() }
    val cohort = league.cohort
    val members = cohort?.members.orEmpty()
    when {
        league.isLoading && cohort == null -> LoadingBox()
        // Retry calls loadLeague directly rather than ensureLeague.
        league.error != null && cohort == null -> ErrorBox(league.error!!) { vm.loadLeague() }
        else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The tier header needs the nested cohort object; without it the list starts at the
            // help card.
            cohort?.cohort?.let { c ->
                item {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        ArtIcon(GameArt.tier(c.tier), size = 48.dp)
                        Text("رده ${c.tier.toPersianDigits()} · هفته ${c.seasonWeek.toPersianDigits()}", fontWeight = FontWeight.Bold)
                    }
                }
            }
            item(content = RanksScreenSingletons.leagueHelpCard)
            // With zero members, items(0) adds nothing, so the empty message is the only entry
            // after the help card.
            if (members.isEmpty()) item(content = RanksScreenSingletons.noLeagueMembers)
            // Keys are member userIds and must be unique within the cohort.
            items(members.size, key = { members[it].userId }) { index ->
                // Passing index and total lets each row know its position, for example row 2 of 10.
                LeagueRow(
                    row = members[index],
                    index = index,
                    total = members.size,
                )
            }
        }
    }
}

/** One member of the league group, tinted by the promotion and demotion zones. */
@Composable
private fun LeagueRow(row: LeagueMemberRow, index: Int, total: Int) {
    // Only the exact strings PROMOTED and DEMOTED pick a colour and a pill. Any other value,
    // including null, falls back to the default colour and no pill.
    val zone = when (row.result) { "PROMOTED" -> CorrectGreen; "DEMOTED" -> WrongRed; else -> null }
    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("${row.rank.toPersianDigits()}", fontWeight = FontWeight.Bold, color = zone ?: MaterialTheme.colorScheme.onSurface)
            Avatar(row.displayName, row.avatarKey, 36)
            Column(Modifier.weight(1f)) {
                // The parentheses matter here. The fallback name is applied first, then the
                // own-row suffix is appended, and the own row is also bolded.
                Text((row.displayName ?: "بازیکن") + if (row.isMe) " (تو)" else "", fontWeight = if (row.isMe) FontWeight.Bold else FontWeight.Normal)
                row.className?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
            Text("${row.weeklyXp.toPersianAmount()} دانش", color = XpViolet)
            when (row.result) {
                "PROMOTED" -> Pill("صعود", CorrectGreen)
                "DEMOTED" -> Pill("سقوط", WrongRed)
            }
        }
    }
}

@Composable
private fun GlobalTab(vm: RanksViewModel) {
    // The State object is kept rather than delegated so that GlobalItem can read state.value
    // itself and pick up the current challenge flags.
    val state = vm.globalState.collectAsState()
    val global = state.value
    LaunchedEffect(Unit) { vm.ensureGlobal() }
    // Keyed on the notice, so a new notice cancels the running effect and starts it again. A null
    // notice does nothing.
    LaunchedEffect(global.challengeNotice) { if (global.challengeNotice != null) clearChallengeNoticeAfterDelay(vm) }
    // bookFor is the player the book dialog targets; selected is the player whose detail dialog is
    // open. selected stays a MutableState so GlobalItem can set it.
    var bookFor by remember { mutableStateOf<LeaderboardRow?>(null) }
    val selected = remember { mutableStateOf<LeaderboardRow?>(null) }
    // Opening the book choice also asks for courses, so the dialog can list them once they arrive
    // in global.courses.
    val askBook: (LeaderboardRow) -> Unit = { row -> bookFor = row; vm.loadCourses() }
    val board = global.board
    when {
        // If board is null while neither loading nor error is set, no branch matches and the tab
        // is blank.
        global.isLoading && board == null -> LoadingBox()
        global.error != null && board == null -> ErrorBox(global.error) { vm.loadGlobal() }
        board != null -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            global.challengeNotice?.let { item { Pill(it, CorrectGreen) } }
            item(content = RanksScreenSingletons.podiumHeader)
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    // The podium takes at most the first three rows of top, so a shorter board
                    // shows fewer columns.
                    board.top.take(3).forEach { row ->
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // podium may return null for a rank, and then the column has no medal
                            // art.
                            GameArt.podium(row.rank)?.let { ArtIcon(it, size = 40.dp) }
                            Avatar(row.displayName, row.avatarKey, 48)
                            Text(row.displayName ?: "", fontWeight = FontWeight.Bold)
                            Text("${row.xp.toPersianAmount()} دانش", style = MaterialTheme.typography.bodySmall, color = StarGold)
                        }
                    }
                }
            }
            item(content = RanksScreenSingletons.rankingHeader)
            items(board.top.size, key = { board.top[it].userId }) { index ->
                GlobalItem(board.top, askBook, selected, state, index)
            }
            item(content = RanksScreenSingletons.yourPlaceHeader)
            // The me- prefix keeps keys unique when the same user is in both lists; for example,
            // user 7 gets key 7 in top and me-7 here.
            items(board.me.size, key = { "me-" + board.me[it].userId }) { index ->
                // Throws if index is outside items; the list must match the count given to the lazy list.
                val row = board.me[index]
                // No click or challenge here; only the current user's row is highlighted.
                GlobalRow(row = row, highlightMe = row.isMe)
            }
        }
    }
    // Every choice closes the dialog. The confirm button requests a duel without a course, and
    // each course button passes its id.
    bookFor?.let { row ->
        GameAlertDialog(
            onDismissRequest = { bookFor = null },
            title = "نبرد با ${row.displayName ?: "بازیکن"} روی کدام کتاب؟",
            confirmButton = { TextButton(onClick = { vm.requestDuel(row.userId); bookFor = null }) { Text("هر کتابی") } },
            text = {
                Column {
                    // Until courses load, or if none exist, the dialog offers only the any-book
                    // option.
                    global.courses.forEach { course ->
                        TextButton(onClick = { vm.requestDuel(row.userId, course.id); bookFor = null }) { Text(course.title) }
                    }
                }
            },
            dismissButton = { TextButton(onClick = { bookFor = null }, content = RanksScreenSingletons.closeText) },
        )
    }
    selected.value?.let { row ->
        GameAlertDialog(
            onDismissRequest = { selected.value = null },
            title = row.displayName ?: "بازیکن",
            confirmButton = { TextButton(onClick = { selected.value = null }, content = RanksScreenSingletons.closeText) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("سطح ${row.level.toPersianDigits()} · ${row.xp.toPersianAmount()} دانش")
                    listOfNotNull(row.city, row.className).forEach { Text(it) }
                    // Duel and invite actions appear only for other players. The own row shows
                    // level, knowledge and location lines only.
                    if (!row.isMe) {
                        // The detail dialog closes before the book dialog opens, so two dialogs
                        // never show at once.
                        OutlinedButton(onClick = { selected.value = null; askBook(row) }) { Text("دعوت به نبرد") }
                        val sent = row.userId in global.invited
                        // The invite button is disabled once the user is in invited, or while
                        // their request is in inviting; its label follows invited only.
                        OutlinedButton(onClick = { vm.inviteToClass(row.userId) }, enabled = !sent && row.userId !in global.inviting) {
                            Text(if (sent) "دعوت فرستاده شد" else "دعوت به کلاسم")
                        }
                    }
                }
            },
        )
    }
}

/**
 * The positional false fills highlightMe, so rows in the top list are never bolded even for the
 * current user.
 */
@Composable
private fun GlobalItem(items: List<LeaderboardRow>, askBook: (LeaderboardRow) -> Unit, selected: MutableState<LeaderboardRow?>, state: State<GlobalUiState>, index: Int) {
    // Index comes from the lazy list and must be within items; an out-of-range index throws.
    val row = items[index]
    GlobalRow(
        row = row,
        onClick = { selected.value = row },
        false,
        challenge = if (row.isMe) {
            // The current user's own row gets no challenge button.
            null
        } else {
            // Flags are read from state at composition, so a change in challenged or
            // challenging recomposes the row.
            ChallengeState(
                challenged = state.value.challenged.contains(row.userId),
                inProgress = state.value.challenging.contains(row.userId),
                onClick = { askBook(row) },
            )
        },
    )
}

/** One ranked player; with [challenge], a button to challenge them to a duel. */
@Composable
private fun GlobalRow(row: LeaderboardRow, onClick: (() -> Unit)? = null, highlightMe: Boolean = false, challenge: ChallengeState? = null) {
    // A row is clickable only when onClick is given, so rows in the me list never open the detail
    // dialog.
    SectionCard(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(row.rank.toPersianDigits(), fontWeight = FontWeight.Bold, color = if (highlightMe) XpViolet else MaterialTheme.colorScheme.onSurface)
            Avatar(row.displayName, row.avatarKey, 36)
            Column(Modifier.weight(1f)) {
                Text(row.displayName ?: "بازیکن", fontWeight = if (highlightMe) FontWeight.Bold else FontWeight.Normal)
                Text("${row.xp.toPersianAmount()} دانش", style = MaterialTheme.typography.bodySmall)
            }
            challenge?.let {
                // The button is disabled while a challenge is pending or already sent. Its label
                // changes only for the already-challenged case.
                OutlinedButton(onClick = it.onClick, enabled = !it.challenged && !it.inProgress, modifier = Modifier.padding(start = 4.dp)) {
                    Text(if (it.challenged) "دعوت شد" else "نبرد")
                }
            }
        }
    }
}
