package com.lorvilia.game.ui.insights.tests

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorvilia.game.data.model.PsychTestKind
import com.lorvilia.game.ui.components.Pill
import com.lorvilia.game.ui.components.PrimaryButton
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.util.toPersianDigits

@Composable
private fun Intro(kind: PsychTestKind, total: Int, onStart: () -> Unit) {
    val info = info(kind)
    ScrollPage {
        SectionCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                PsychTestBadge(info, 56.dp)
                Spacer(Modifier.width(12.dp))
                // Weight gives this column the width left after the 56dp badge and the 12dp gap,
                // so a long title wraps instead of pushing the row past the card.
                Column(Modifier.weight(1f)) {
                    Text(kind.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The question count comes from the total parameter, not from info, and is
                        // converted with toPersianDigits before the label is joined on.
                        Pill(total.toPersianDigits() + " سؤال", info.tint)
                        Pill("حدود ${info.minutes.toPersianDigits()} دقیقه", info.tint)
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            Text(info.intro, style = MaterialTheme.typography.bodyLarge)
        }
        // The note and the start button sit below the card, outside SectionCard, in the scrolling
        // page.
        NoteLine(info.note)
        PrimaryButton("شروع", onStart)
    }
}
