/*
 * Builds the achievements screen in Compose: the screen reads state from EngagementViewModel, asks
 * it to reload achievements once on entry, and shows a spinner, an error box or the grid. The grid
 * sorts cups into four sections by kind and code, and draws each one with CupTile and CupArt.
 * Tapping a tile stores the cup in local `selected` state, which opens a dialog built from CupArt
 * and CupDetails until it is dismissed. Whether a cup is unlocked drives the alpha, colours,
 * border and greyscale filter in every piece, and a second public grid lays out a given list
 * without sections.
 */
package com.lorvilia.game.ui.engagement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.lorvilia.game.data.model.AchievementView
import com.lorvilia.game.ui.components.ErrorBox
import com.lorvilia.game.ui.components.GameTopBar
import com.lorvilia.game.ui.components.LoadingBox
import com.lorvilia.game.ui.components.ProgressBar
import com.lorvilia.game.ui.components.SectionHeader
import com.lorvilia.game.ui.theme.correctGreen
import com.lorvilia.game.ui.theme.starGold
import com.lorvilia.game.ui.theme.xpViolet
import com.lorvilia.game.util.formatJalaliDate
import com.lorvilia.game.util.toPersianDigits

/** Zero-saturation filter used to render locked cups in greyscale. */
private val greyscale = ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0f) })

/**
 * Achievement screen: a grid of "cups" ([AchievementView] rows). Unlocked
 * cups are vivid and show when they were earned and, where set, which
 * campaign earned them; repeat wins show as ×N. Locked cups are greyed
 * out. Tapping a cup opens its details.
 */
@Composable
fun AchievementsScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val vm: EngagementViewModel = viewModel(factory = EngagementViewModel.Factory)
    val state by vm.state.collectAsState()
    var selected by remember { mutableStateOf<AchievementView?>(null) }
    // Keyed on Unit, so the reload runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.retryAchievements() }

    Scaffold(
        modifier = modifier,
        containerColor = Color.Transparent,
        topBar = { GameTopBar(title = "دستاوردها", onBack = onBack) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), Alignment.TopStart) {
            // Rows already loaded take priority over the spinner and the error: with 12 cups in
            // state and a failed refresh, the grid still shows.
            when {
                !state.achievementsLoaded && state.achievements.isEmpty() ->
                    LoadingBox()
                // The condition has just checked the error for null; the assertion restates this
                // because a value read through the delegated `state` cannot be smart-cast.
                state.achievementsError != null && state.achievements.isEmpty() ->
                    ErrorBox(state.achievementsError!!, onRetry = vm::retryAchievements)
                else -> AchievementsGrid(state.achievements) { selected = it }
            }
        }
    }

    // The dialog sits outside the Scaffold and stays open while `selected` is non-null; both
    // dismissing it and the button clear the selection.
    selected?.let { cup ->
        AlertDialog(
            onDismissRequest = { selected = null },
            confirmButton = {
                TextButton(onClick = { selected = null }) { Text("باشه") }
            },
            icon = { CupArt(cup, size = 72) },
            title = { Text(cup.title, fontWeight = FontWeight.Bold) },
            text = { CupDetails(cup) },
        )
    }
}

/**
 * Splits cups into four titled sections, each sorted by id, below a summary row that spans the
 * full width.
 */
@Composable
private fun AchievementsGrid(
    cups: List<AchievementView>,
    onSelect: (AchievementView) -> Unit,
) {
    val campaignCups = cups.filter { it.kind == "CAMPAIGN" }
    val completionCups = cups.filter { it.kind == "PERFORMANCE" }
    // Badges whose code starts with "part_" form their own section; badges with any other code, or
    // with a null code, fall through to otherBadges.
    val shareCups = cups.filter { it.kind == "BADGE" && it.code?.startsWith("part_") == true }
    val otherBadges = cups.filter { it.kind == "BADGE" && it.code?.startsWith("part_") != true }

    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Counts over all cups, so a cup whose kind is not CAMPAIGN, PERFORMANCE or BADGE is
        // counted in the total but appears in no section.
        val unlocked = cups.count { it.unlocked }
        item(span = { GridItemSpan(maxLineSpan) }) {
            Text(
                "${unlocked.toPersianDigits()} از ${cups.size.toPersianDigits()} دستاورد را " +
                    "گرفته‌ای. دستاوردهای کم‌رنگ هنوز منتظر تو هستند!",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Sections keep this fixed order, and an empty section is skipped together with its
        // header.
        listOf(
            "کاپ‌های کمپین" to campaignCups,
            "کاپ‌های عملکردی" to completionCups,
            "نشان‌های مشارکت" to shareCups,
            "نشان‌ها" to otherBadges,
        ).forEach { (header, list) ->
            if (list.isNotEmpty()) {
                // A header cell must span ALL columns; without this it
                // takes one and pushes cups into a staggered layout,
                // leaving blank holes before every section header.
                item(span = { GridItemSpan(maxLineSpan) }) { SectionHeader(header) }
                // Keys are cup ids and every section feeds the same grid, so ids must be unique
                // across all sections; Compose rejects duplicate keys in a lazy grid.
                items(list.sortedBy { it.id }, key = { it.id }) { cup ->
                    CupTile(cup) { onSelect(cup) }
                }
            }
        }
    }
}

/**
 * One grid cell: the cup art, its title and, for repeat wins, a ×N count; the whole tile is
 * clickable.
 */
@Composable
private fun CupTile(cup: AchievementView, onClick: () -> Unit) {
    // Clip comes before background so the fill is rounded, and padding comes after clickable so
    // the touch and ripple area includes the padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            // Locked cups get a translucent surface and an invisible border.
            .background(
                if (cup.unlocked) MaterialTheme.colorScheme.surface
                else MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
            )
            .border(
                1.dp,
                if (cup.unlocked) starGold.copy(alpha = 0.6f) else Color.Transparent,
                RoundedCornerShape(16.dp),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CupArt(cup, size = 56)
        Spacer(Modifier.height(6.dp))
        Text(
            cup.title,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = if (cup.unlocked) FontWeight.Bold else FontWeight.Normal,
            color = if (cup.unlocked) MaterialTheme.colorScheme.onSurface
            else MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            maxLines = 2,
            modifier = Modifier.alpha(if (cup.unlocked) 1f else 0.6f),
        )
        // One win shows no count; the marker appears from the second win on, and only once the cup
        // is unlocked.
        if (cup.unlocked && cup.timesWon > 1) {
            Text(
                "×${cup.timesWon.toPersianDigits()}",
                style = MaterialTheme.typography.labelSmall,
                color = starGold,
            )
        }
    }
}

/**
 * The cup art: a badge circle carrying the cup's `iconKey` (a trophy when
 * absent); locked cups render greyscale at reduced opacity.
 */
@Composable
private fun CupArt(cup: AchievementView, size: Int) {
    // Locked state is checked first, so a locked BADGE gets the neutral colour rather than violet.
    val tint = when {
        !cup.unlocked -> MaterialTheme.colorScheme.onSurfaceVariant
        cup.kind == "BADGE" -> xpViolet
        else -> starGold
    }
    // The greyscale modifier is last in the chain, so it wraps only the icon text; the background
    // and border are already drawn in the neutral tint for locked cups.
    Box(
        modifier = Modifier
            .size(size.dp)
            .alpha(if (cup.unlocked) 1f else 0.4f)
            .clip(CircleShape)
            .background(tint.copy(alpha = 0.2f))
            .border(2.dp, tint.copy(alpha = 0.7f), CircleShape)
            .then(if (cup.unlocked) Modifier else Modifier.greyscale()),
        contentAlignment = Alignment.Center,
    ) {
        // The icon scales with the circle: a size of 56 gives 28.sp, and 72 gives 36.sp.
        Text(cup.iconKey ?: "🏆", fontSize = (size * 0.5f).sp)
    }
}

/** Renders the content with a zero-saturation (greyscale) filter. */
private fun Modifier.greyscale(): Modifier = drawWithContent {
    val paint = Paint().apply {
        colorFilter = greyscale
    }
    // Content drawn after saveLayer goes into an offscreen layer over the node's bounds, and the
    // paint's colour filter is applied when that layer is composited back.
    drawContext.canvas.saveLayer(
        Rect(0f, 0f, size.width, size.height),
        paint,
    )
    drawContent()
    // Pairs with saveLayer; without it the layer is never composited through the filter and the
    // canvas save stack stays unbalanced.
    drawContext.canvas.restore()
}

/**
 * Body of the detail dialog: an optional description, then either the earning info for unlocked
 * cups or the progress for locked ones.
 */
@Composable
private fun CupDetails(cup: AchievementView) {
    Column(verticalArrangement = Arrangement.Top) {
        // A blank description counts as missing, so neither its text nor the spacer after it
        // appears.
        val description = cup.description?.takeIf { it.isNotBlank() }
        if (description != null) {
            Text(description, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(10.dp))
        }
        if (cup.unlocked) {
            // Shows the most recent win date when there is one, and otherwise falls back to the
            // unlock date.
            Text(
                "✅ دریافت: ${formatJalaliDate(cup.lastWonAt ?: cup.unlockedAt)}",
                style = MaterialTheme.typography.bodyMedium,
                color = correctGreen,
            )
            cup.campaignTitle?.let {
                Text("کمپین: $it", style = MaterialTheme.typography.bodyMedium)
            }
            // Mirrors the tile's ×N rule: the repeat line appears only from the second win.
            if (cup.timesWon > 1) {
                Text(
                    "${cup.timesWon.toPersianDigits()} بار برنده شده‌ای",
                    style = MaterialTheme.typography.bodySmall,
                    color = starGold,
                )
            }
        } else {
            // Locked: progress only for counted cups; campaign cups have
            // no counter.
            if (cup.kind != "CAMPAIGN" && cup.threshold > 1) {
                // The label caps progress at the threshold: progress 7 with threshold 5 reads "5
                // of 5". Requiring threshold > 1 also keeps the bar's division away from zero, so
                // thresholds of 0 or 1 get the plain text instead.
                Text(
                    "پیشرفت: ${cup.progress.coerceAtMost(cup.threshold).toPersianDigits()} از " +
                        cup.threshold.toPersianDigits(),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(6.dp))
                // Float division then clamping: 3 of 10 gives 0.3, and 7 of 5 gives 1.4, which is
                // clamped to 1.
                ProgressBar(
                    progress = (cup.progress.toFloat() / cup.threshold).coerceIn(0f, 1f),
                    color = xpViolet,
                )
            } else {
                Text(
                    "هنوز این دستاورد را نگرفته‌ای.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

// Cups are shown in their display order; tapping one hands it to onSelect
@Composable
fun AchievementsFlatGrid (achievements : List<AchievementView>, onSelect : (AchievementView) -> Unit) {
    // A single run of tiles with no summary row or section headers, with slightly tighter padding
    // than the sectioned grid.
    LazyVerticalGrid (GridCells.Fixed(3), Modifier.fillMaxSize(),
        contentPadding = PaddingValues(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Each tile takes exactly one of the three columns; keys are ids, so the list must not
        // repeat an id.
        items(achievements.sortedBy { it.order }, key = { it.id }, span = { GridItemSpan(1) }) { a -> CupTile(a) { onSelect(a) } }
    }
}
