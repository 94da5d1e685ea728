package com.lorvilia.game.ui.insights.tests

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorvilia.game.data.model.PsychTestKind
import com.lorvilia.game.data.model.PsychTestResultBody
import com.lorvilia.game.data.model.PsychTestResultView
import com.lorvilia.game.ui.components.Pill
import com.lorvilia.game.ui.components.PrimaryButton
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.util.formatJalaliDate

@Composable
internal fun RavenQuestionMatrix(item: RavenItem) {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The matrix spans 86% of the width, centred by the surrounding Box.
        RavenMatrix(item, Modifier.fillMaxWidth(0.86f))
    }
}

@Composable
internal fun RavenQuestionChoices(
    item: RavenItem,
    selectedChoice: Int,
    onChoice: (Int) -> Unit,
    keyboard: Boolean,
) {
    // Choices accept input only when keyboard is true.
    RavenChoices(item, selectedChoice, onChoice, enabled = keyboard)
}

// ── Saved result ─────────────────────────────────────────────────────────────
@Composable
private fun SavedResult(kind: PsychTestKind, view: PsychTestResultView, onRetake: () -> Unit, onBack: () -> Unit) {
    val meta = info(kind)
    ScrollPage {
        SectionCard {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("نتیجه‌ی قبلی تو", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // The date pill is shown only when a taken time exists; the row then holds just
                // the label.
                if (view.takenAt != null) Pill(formatJalaliDate(view.takenAt), meta.tint)
            }
            Spacer(Modifier.height(8.dp))
            // A blank summary falls back to the test's title, so the headline is never empty.
            Text(view.summary.ifBlank { kind.title }, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        PsychResultDetails(kind, view.result)
        NoteLine(meta.note)
        PrimaryButton("دوباره بده", onRetake, icon = Icons.Filled.Refresh)
        OutlinedButton(onBack, Modifier.fillMaxWidth()) { Text("برگشت به روانشناسی") }
    }
}

// ── Fresh result ─────────────────────────────────────────────────────────────
@Composable
private fun FreshResult(
    kind: PsychTestKind,
    answers: IntArray,
    seconds: Int,
    saving: Boolean,
    saveFailed: Boolean,
    savedOk: Boolean,
    onRetry: () -> Unit,
    onRetake: () -> Unit,
    onBack: () -> Unit,
) {
    // Recomputed only when kind, answers or seconds change. The answers key compares the IntArray
    // by reference, so editing the same array in place leaves the cached body stale; a new array
    // is needed to trigger a rebuild.
    val outcome = remember(kind, answers, seconds) { buildResultBody(kind, answers, seconds) }
    ScrollPage {
        // Status goes first so a failed save and its retry action show at the top of the page.
        SaveStatus(saving, saveFailed, savedOk, onRetry)
        SectionCard { FreshResultBodyCard(outcome) }
        PsychResultDetails(kind, outcome.result)
        NoteLine(info(kind).note)
        // Retake is disabled while a save is in flight, so the result cannot be discarded before
        // the save finishes.
        PrimaryButton("دوباره بده", onRetake, enabled = !saving, icon = Icons.Filled.Refresh)
        OutlinedButton(onBack, Modifier.fillMaxWidth()) { Text("برگشت به روانشناسی") }
    }
}
