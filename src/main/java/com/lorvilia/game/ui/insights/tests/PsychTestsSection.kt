/*
 * Renders the psych-test list inside a section card, with one clickable row per PsychTestKind
 * entry, looking up each kind's result in the map by its wire name. Each row takes its colour,
 * emoji and blurb from kind.info(). It shows a pill when there is no result, or else the summary
 * and an optional date. Clicking a row hands its kind to onOpen. PsychTestBadge draws the tinted
 * emoji circle at whatever size the caller passes.
 */
package com.lorvilia.game.ui.insights.tests

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvilia.game.data.model.PsychTestKind
import com.lorvilia.game.data.model.PsychTestResultView
import com.lorvilia.game.ui.components.Pill
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.util.formatJalaliDate

/**
 * The psych-test block for Insights: one clickable row per test kind, showing the
 * stored result (keyed by the kind's wire name) when there is one.
 */
@Composable
fun PsychTestsSection(
    results: Map<String, PsychTestResultView>,
    onOpen: (PsychTestKind) -> Unit,
    modifier: Modifier = Modifier,
) {
    SectionCard(modifier, "تست هوش") {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Rows follow the enum's declaration order, and every kind gets a row even when the
            // map has no entry for it; map keys matching no kind's wire are never shown.
            PsychTestKind.entries.forEach { kind ->
                PsychTestRow(kind, results[kind.wire], onClick = { onOpen(kind) })
            }
        }
    }
}

@Composable
private fun PsychTestRow(
    kind: PsychTestKind,
    view: PsychTestResultView?,
    onClick: () -> Unit,
) {
    val info = kind.info()
    val shape = RoundedCornerShape(16.dp)
    // Clip comes before background and clickable so the fill and ripple stay inside the rounded
    // shape. Padding comes last so the 12 dp inset sits inside the click area.
    Row(
        Modifier.fillMaxWidth().clip(shape)
            .background(info.tint.copy(alpha = 0.08f))
            .border(1.dp, info.tint.copy(alpha = 0.25f), shape)
            .clickable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PsychTestBadge(info, size = 44.dp)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column whatever width is left after the 44 dp badge, the 12 dp
        // spacer and the trailing arrow.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(kind.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            Text(info.blurb, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
            // A null view means no stored result exists for this kind's wire key.
            if (view == null) {
                Pill("انجام نشده", MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                // A blank summary, empty or only whitespace, falls back to a fixed label, so a
                // result row never shows an empty line.
                Text(view.summary.ifBlank { "انجام شده" }, color = info.tint,
                    fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                // The date line is left out entirely when takenAt is null.
                view.takenAt?.let {
                    Text(formatJalaliDate(it), color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // The auto-mirrored arrow flips in right-to-left layouts. It has no content description
        // because the row's click carries the action.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** A circular emoji badge for a test, tinted with the test's colour. */
@Composable
fun PsychTestBadge(info: PsychTestInfo, size: Dp) {
    // The emoji's font size is half the badge diameter. At 44.dp, size.value is 44, so the text is
    // 22.sp. Being in sp, it also scales with the user's font setting, while the circle does not.
    Box(
        Modifier.size(size).clip(CircleShape)
            .background(info.tint.copy(alpha = 0.18f))
            .border(1.5.dp, info.tint.copy(alpha = 0.6f), CircleShape),
        contentAlignment = Alignment.Center,
    ) { Text(info.emoji, fontSize = (size.value * 0.5f).sp) }
}
