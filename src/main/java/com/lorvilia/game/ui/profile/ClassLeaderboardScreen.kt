/*
 * Renders the class leaderboard tab and lets the user start a class battle from a rival's row.
 * ClassLeaderboardContent reads leaderboard state from ProfileViewModel and battle state from a
 * ClassBattleViewModel, and loads both once when it enters composition. It then splits the
 * entries, in list order, into a podium for the first three, a list that runs up to rank ten and a
 * list of everything after that. Every row hands its entry to one local challenge function. That
 * function either opens the current battle, or loads courses and shows CourseForBattleDialog.
 * Picking a course calls create, and the battleAwaiting flag links the later success callback or
 * error toast to that request.
 */
package com.lorvilia.game.ui.profile

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.data.model.ClassLeaderboardEntry
import com.lorvilia.game.ui.classbattle.ClassBattleBanner
import com.lorvilia.game.ui.classbattle.ClassBattleViewModel
import com.lorvilia.game.ui.components.ArtIcon
import com.lorvilia.game.ui.components.Avatar
import com.lorvilia.game.ui.components.GameAlertDialog
import com.lorvilia.game.ui.components.RingedAvatar
import com.lorvilia.game.ui.theme.AccentGreen
import com.lorvilia.game.ui.theme.AccentPurple
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.theme.StreakOrange
import com.lorvilia.game.ui.theme.XpViolet
import com.lorvilia.game.util.toPersianAmount
import com.lorvilia.game.util.toPersianDigits

/**
 * تابِ «لیگِ کلاس‌ها» + نشانگرِ نبردِ فعلی و انتخابِ درسِ نبرد.
 */
@Composable
fun ClassLeaderboardContent(
    viewModel: ProfileViewModel,
    modifier: Modifier = Modifier,
    onOpenBattle: () -> Unit = {}
) {
    // Leaderboard state drives which branch of the when below is shown: loading, error or the
    // list.
    val lb by viewModel.classLeaderboardState.collectAsState()
    // The battle view model is obtained with its own factory, so this tab and the battle banner
    // share one ClassBattleViewModel. From it come the current battle, the course list, the busy
    // flag and errors.
    val battleVm: ClassBattleViewModel = viewModel(factory = ClassBattleViewModel.Factory)
    val bstate by battleVm.state.collectAsState()
    val context = LocalContext.current

    // کلاسِ انتخاب‌شده برای «نبرد با» (باز کردنِ انتخابِ درس).
    var battleTarget by remember { mutableStateOf<ClassLeaderboardEntry?>(null) }
    // True only between a create request sent from the dialog and either its success callback or a
    // reported error. The error effect below reacts only while this is set.
    var battleAwaiting by remember { mutableStateOf(false) }

    // Keyed on Unit, so both loads run once each time this content enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadClassLeaderboard()
        battleVm.loadCurrent() // تا نبردِ فعلی برای نشانگر و ریدایرکتِ بعد از ساخت پر باشد
    }

    // خطای ساختِ نبرد → پیام + لغوِ حالتِ انتظار.
    LaunchedEffect(bstate.error, battleAwaiting) {
        val err = bstate.error
        if (battleAwaiting && err != null) {
            // The error is cleared right after it is shown, so the next run of this effect sees
            // null and does not toast again. Resetting the flag also lets a later create be
            // tracked from scratch.
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
            battleVm.clearError()
            battleAwaiting = false
        }
    }

    // True when any entry in the loaded list is the user's own class, wherever it sits in that
    // list.
    val meInTop = lb.entries.any { it.isMine }
    val podiumEntries = lb.entries.take(3)
    // The rank offset for the top-ten list. With three or more entries the podium takes ranks 1 to
    // 3, so the list starts at rank 4. With 12 entries, for example, the offset is 3 and the
    // top-ten list takes entries 4 to 10 (drop 3, take 7). With 2 entries the offset is 0 and the
    // list shows ranks 1 and 2.
    val topOffset = if (podiumEntries.size >= 3) 3 else 0

    // Shared click handler for every battle button. Only one current battle is used, so when
    // bstate.current exists it navigates to that battle instead of creating a new one.
    fun challenge(entry: ClassLeaderboardEntry) {
        // اگر نبردِ فعلی داریم، ساختِ جدید رخ نمی‌دهد → برو به نبرد.
        if (bstate.current != null) onOpenBattle() else {
            // Courses are requested before the dialog opens. Until they arrive, the dialog can
            // show only its "all books" option.
            battleVm.loadCourses()
            battleTarget = entry
        }
    }

    // The dialog exists only while a target is set. Clearing battleTarget, through dismiss or
    // through success, removes it.
    battleTarget?.let { target ->
        CourseForBattleDialog(
            target = target,
            courses = bstate.courses.map { it.id to it.title },
            busy = bstate.acting,
            onDismiss = { battleTarget = null },
            onPick = { courseId ->
                val cid = target.classId
                if (cid != null) {
                    // Set before create, so that an error which arrives during the request is
                    // caught by the error effect above.
                    battleAwaiting = true
                    // The trailing lambda runs on successful creation. It ends the wait, closes
                    // the dialog and then navigates to the battle.
                    battleVm.create(cid, courseId) {
                        battleAwaiting = false
                        battleTarget = null
                        onOpenBattle() // ساختِ موفق → برو به نبرد
                    }
                }
            }
        )
    }

    Box(modifier = modifier.fillMaxSize()) {
        // Loading is checked before error, so a stale error stays hidden while a reload is in
        // progress.
        when {
            lb.isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator()
            }
            lb.error != null -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                // Reached only after the branch above has seen a non-null lb.error.
                Text(text = lb.error!!, color = MaterialTheme.colorScheme.error)
            }
            else -> LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The banner item is always the first item in the list, even when there are no
                // entries.
                item {
                    // نشانگرِ نبردِ فعلی.
                    ClassBattleBanner(
                        battle = bstate.current,
                        onOpen = onOpenBattle,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
                // The intro heading appears only when the user's class is in the list and no
                // battle is in progress.
                if (meInTop && bstate.current == null) {
                    item {
                        Text(
                            text = "جای کلاس/حرفه‌ی شما در رقابت",
                            fontWeight = FontWeight.Bold,
                            fontSize = 15.sp,
                            modifier = Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 8.dp),
                            textAlign = TextAlign.Start
                        )
                    }
                }

                // ─── پودیوم TOP 3 ───
                if (podiumEntries.size >= 3) {
                    // The podium needs exactly the first three entries. With fewer than three
                    // entries it is skipped, and those entries appear in the top-ten list instead.
                    item {
                        PodiumTop3(
                            first = podiumEntries[0],
                            second = podiumEntries[1],
                            third = podiumEntries[2],
                            onBattle = ::challenge
                        )
                    }
                }

                // ─── TOP 10 ───
                val itemsTop10 = lb.entries.drop(topOffset).take(10 - topOffset)
                // The heading and rows appear only when the slice is non-empty. With exactly three
                // entries the slice is empty and only the podium shows.
                if (itemsTop10.isNotEmpty()) {
                    item {
                        Text(
                            text = "رتبه‌بندی ۱۰ کلاس برتر",
                            fontWeight = FontWeight.Bold,
                            fontSize = 15.sp,
                            modifier = Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 8.dp),
                            textAlign = TextAlign.Start
                        )
                    }
                    // Rank is rebuilt from the offset. With the podium shown, idx 0 gets rank 3 +
                    // 0 + 1 = 4.
                    itemsIndexed(itemsTop10) { idx, entry ->
                        Top10Item(rank = topOffset + idx + 1, entry = entry, onBattle = ::challenge)
                    }
                }
                // ─── همهٔ کلاس‌ها ─── کاربر از TOP 10 که پایین رفت، لیستِ بقیه را هم ببیند.
                val itemsRest = lb.entries.drop(10)
                // Entries past the tenth go here. drop(10) matches the top-ten slice whether or
                // not the podium is shown, so ranks never overlap.
                if (itemsRest.isNotEmpty()) {
                    item {
                        Text(
                            text = "همهٔ کلاس‌ها",
                            fontWeight = FontWeight.Bold,
                            fontSize = 15.sp,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 16.dp, bottom = 8.dp),
                            textAlign = TextAlign.Start
                        )
                    }
                    // idx 0 in this slice is the eleventh entry overall, hence idx + 11.
                    itemsIndexed(itemsRest) { idx, entry ->
                        RankedItem(rank = idx + 11, entry = entry, onBattle = ::challenge)
                    }
                }
                // The empty message is shown under the banner, so an ongoing battle can still be
                // opened when the leaderboard is empty.
                if (lb.entries.isEmpty()) {
                    item {
                        Text(
                            text = "هنوز هیچ کلاسی فعالیت چشمگیری ثبت نکرده.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(top = 24.dp)
                        )
                    }
                }
                // Bottom padding, so the last row can scroll clear of the screen edge.
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }
}

// ─── پودیوم TOP 3 ─────────────────────────────────────────────────────────────
@Composable
private fun PodiumTop3(
    first: ClassLeaderboardEntry,
    second: ClassLeaderboardEntry,
    third: ClassLeaderboardEntry,
    onBattle: (ClassLeaderboardEntry) -> Unit
) {
    // Equal weights give each card a third of the width. Bottom alignment lines up the base of the
    // podium blocks, so their heights of 120, 150 and 100 dp form the steps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Bottom
    ) {
        // نفر دوم (سمت راست در RTL).
        PodiumCard(
            rank = 2,
            entry = second,
            podiumColor = AccentPurple,
            height = 120.dp,
            onBattle = onBattle,
            modifier = Modifier.weight(1f)
        )
        // نفر اول (وسط، بزرگتر).
        PodiumCard(
            rank = 1,
            entry = first,
            podiumColor = StreakOrange,
            height = 150.dp,
            onBattle = onBattle,
            modifier = Modifier.weight(1f)
        )
        // نفر سوم (سمت چپ).
        PodiumCard(
            rank = 3,
            entry = third,
            podiumColor = AccentGreen,
            height = 100.dp,
            onBattle = onBattle,
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * Builds one podium column from top to bottom: an optional medal, a ringed avatar, the name, the
 * location, the class XP, the battle action and a tinted block whose height sets its step. Rank 1
 * gets a larger medal and a larger avatar. The location line is always placed, even when school
 * and city are both null and it joins to an empty string.
 */
@Composable
private fun PodiumCard(
    rank: Int,
    entry: ClassLeaderboardEntry,
    podiumColor: Color,
    height: Dp,
    onBattle: (ClassLeaderboardEntry) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // مِدالِ طلایی/نقرهای/برنزی بالای آواتار.
        GameArt.medal(rank)?.let {
            // The medal is drawn only when GameArt.medal returns art for this rank.
            ArtIcon(it, size = if (rank == 1) 44.dp else 34.dp)
        }
        // آواتار با حلقه.
        RingedAvatar(
            name = entry.className ?: "",
            url = entry.avatarKey,
            size = if (rank == 1) 80.dp else 64.dp
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = entry.className ?: "بدون نام",
            fontWeight = FontWeight.Bold,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
        Text(
            text = listOfNotNull(entry.school, entry.city).joinToString(" · "),
            fontSize = 10.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
        // فقط دانشِ کلاس (بدونِ تعدادِ نفرات).
        Text(
            text = "دانش ${entry.totalXp.toPersianAmount()}",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            color = podiumColor
        )
        // On the podium the battle action sits between the stats and the block, so its own tag or
        // button appears above the step.
        BattleAction(entry = entry, onBattle = onBattle)

        // ‘پودیوم’ واقعی.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp))
                .background(podiumColor.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            // The rank is drawn inside the tinted block in the same colour as the XP line.
            Text(
                text = "#${rank.toPersianDigits()}",
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                color = podiumColor
            )
        }
    }
}

// ─── Top 10 ───────────────────────────────────────────────────────────────────
@Composable
private fun Top10Item(
    rank: Int,
    entry: ClassLeaderboardEntry,
    onBattle: (ClassLeaderboardEntry) -> Unit
) {
    // Rows for the user's own class get a translucent violet background, and all other rows use
    // the surface colour.
    val isMe = entry.isMine
    val bg = if (isMe) XpViolet.copy(alpha = 0.16f) else MaterialTheme.colorScheme.surface
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(bg)
            .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // شمارهٔ رتبه.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(XpViolet),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = rank.toPersianDigits(),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White
            )
        }

        Spacer(Modifier.width(10.dp))

        // The nullable class name is passed to Avatar unchanged. RingedAvatar on the podium gets
        // an empty-string fallback instead.
        Avatar(
            name = entry.className,
            avatarKey = entry.avatarKey,
            size = 40
        )

        Spacer(Modifier.width(10.dp))

        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = entry.className ?: "بدون نام",
                fontWeight = FontWeight.Bold,
                fontSize = 15.sp
            )
            val loc = listOfNotNull(entry.school, entry.city).joinToString(" · ")
            // The location line is left out entirely when school and city are both null, because
            // the joined string is then empty.
            if (loc.isNotEmpty()) {
                Text(
                    text = loc,
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1
                )
            }
        }

        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.Top
        ) {
            // The member count appears in list rows only, not on the podium cards.
            Text(
                text = "${entry.memberCount.toPersianDigits()} نفر",
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                text = "دانش ${entry.totalXp.toPersianAmount()}",
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = XpViolet
            )
        }

        // The battle action is placed last in the row, after the weighted name column and the
        // stats column.
        BattleAction(entry = entry, onBattle = onBattle)
    }
}

@Composable
private fun RankedItem(
    rank: Int,
    entry: ClassLeaderboardEntry,
    onBattle: (ClassLeaderboardEntry) -> Unit
) {
    // Same layout and highlight rule as Top10Item, but with no border, a neutral rank circle and
    // smaller type for ranks 11 and beyond.
    val isMe = entry.isMine
    val bg = if (isMe) XpViolet.copy(alpha = 0.16f) else MaterialTheme.colorScheme.surface
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(bg)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = rank.toPersianDigits(),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
        Spacer(Modifier.width(10.dp))
        Avatar(
            name = entry.className,
            avatarKey = entry.avatarKey,
            size = 40
        )
        Spacer(Modifier.width(10.dp))
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = entry.className ?: "بدون نام",
                fontWeight = FontWeight.SemiBold,
                fontSize = 14.sp
            )
            val loc = listOfNotNull(entry.school, entry.city).joinToString(" · ")
            if (loc.isNotEmpty()) {
                Text(
                    text = loc,
                    fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1
                )
            }
        }
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = "${entry.memberCount.toPersianDigits()} نفر",
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                text = "دانش ${entry.totalXp.toPersianAmount()}",
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                color = XpViolet
            )
        }

        BattleAction(entry = entry, onBattle = onBattle)
    }
}

// دکمهٔ «نبرد» روی هر کلاس (رقیب → نبرد، خودِ کاربر → تگ).
@Composable
private fun BattleAction(entry: ClassLeaderboardEntry, onBattle: (ClassLeaderboardEntry) -> Unit) {
    // There are three cases. The user's own class gets a tag. A rival with a classId gets a
    // tappable button. An entry that is neither renders nothing, so challenge can never be reached
    // for an entry without a classId.
    if (entry.isMine) {
        Text(
            text = "کلاس شما",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            color = XpViolet,
            modifier = Modifier.padding(start = 8.dp)
        )
    } else if (entry.classId != null) {
        Box(
            modifier = Modifier
                .padding(start = 8.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(StreakOrange)
                .clickable { onBattle(entry) }
                .padding(horizontal = 10.dp, vertical = 6.dp)
        ) { Text(text = "نبرد", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = Color.White) }
    }
}

// انتخابِ درسِ نبرد؛ انتخابِ «همه» = درسی خاص نیست (null).
@Composable
private fun CourseForBattleDialog(
    target: ClassLeaderboardEntry,
    courses: List<Pair<String, String>>,
    busy: Boolean,
    onDismiss: () -> Unit,
    onPick: (courseId: String?) -> Unit
) {
    // While a create request is busy, outside taps, the confirm button, the cancel button and the
    // course rows are all disabled, so the request cannot be duplicated or abandoned midway.
    GameAlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = "نبرد با «${target.className ?: "کلاس"}»",
        confirmButton = {
            TextButton(onClick = { onPick(null) }, enabled = !busy) { Text("نبرد در همه‌ی کتاب‌ها") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) { Text("لغو") }
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "هم‌کلاسی‌ها و کلاس حریف خبردار می‌شوند و چند دقیقه فرصت دارند به نبرد بپیوندند. نبرد در کدام کتاب باشد؟",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.height(8.dp))
                // The spinner is shown above the course list while busy, and the list itself stays
                // visible.
                if (busy) {
                    CircularProgressIndicator(modifier = Modifier.padding(8.dp))
                }
                // Each row passes its course id to onPick, while the confirm button passes null to
                // mean no specific course.
                courses.forEach { (cid, title) ->
                    Text(
                        text = title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .clickable(enabled = !busy) { onPick(cid) }
                            .padding(horizontal = 8.dp, vertical = 12.dp),
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    )
}
