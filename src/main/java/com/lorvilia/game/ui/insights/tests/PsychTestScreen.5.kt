package com.lorvilia.game.ui.insights.tests

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorvilia.game.ui.components.OptionState
import com.lorvilia.game.ui.components.QuizOption
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.util.toPersianDigits
import kotlin.math.min

// Composables that draw the question bodies of the psychology tests:
// the shared button label and the Gardner, MBTI and Raven question layouts.
@Composable
private fun RowScope.questionButtonLabel(isLast: Boolean) {
    Text(if (isLast) "پایان" else "بعدی")
}

/* ------------------------------ headers & questions ----------------------- */

@Composable
private fun GardnerQuestion(item: GardnerItem, picked: Int, enabled: Boolean, onPick: (Int) -> Unit) {
    SectionCard {
        Text("این جمله چقدر درباره‌ی تو درست است؟", color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge)
        Spacer(Modifier.height(10.dp))
        Text(item.text, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium)
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The position in gardnerScale is the answer value passed to onPick. Reordering the scale
        // changes the meaning of stored answers.
        gardnerScale.forEachIndexed { i, label ->
            QuizOption(
                index = (i + 1).toPersianDigits(), text = label,
                state = if (picked == i) OptionState.SELECTED else OptionState.NEUTRAL,
                enabled = enabled, onClick = { onPick(i) },
            )
        }
    }
}

@Composable
private fun MbtiQuestion(item: MbtiItem, picked: Int, enabled: Boolean, onPick: (Int) -> Unit) {
    SectionCard {
        Text("کدام تمایل بیشتر به تو نزدیک‌تر است؟",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge)
    }
    // item.first is value 0 and item.second is value 1; firstShownFirst decides which is shown on top
    val pool = if (item.firstShownFirst) listOf(0 to item.first, 1 to item.second)
        else listOf(1 to item.second, 0 to item.first)
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The index shown is the on-screen position (1 or 2), but the pick and the selection check
        // use the item's value, so swapping the order never changes what gets recorded.
        pool.forEachIndexed { i, (value, label) ->
            QuizOption(
                index = (i + 1).toPersianDigits(), text = label,
                state = if (picked == value) OptionState.SELECTED else OptionState.NEUTRAL,
                enabled = enabled, onClick = { onPick(value) },
            )
        }
    }
}

@Composable
private fun RavenQuestion(item: RavenItem, picked: Int, enabled: Boolean, onPick: (Int) -> Unit) {
    Text("کدام گزینه جای علامت سؤال را درست پر می‌کند؟",
        color = MaterialTheme.colorScheme.onBackground,
        style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)

    SectionCard {
        Box(
            modifier = Modifier.fillMaxWidth().height(240.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Draws the eight known cells of the 3×3 puzzle grid; cell 8 is the missing one.
            val shapePool = ravenOptionShapes
            val on = MaterialTheme.colorScheme.primary
            val bg = MaterialTheme.colorScheme.surface
            val lineColor = on
            val lineStroke = 1.5f
            Canvas(Modifier.fillMaxWidth().aspectRatio(1f)) {
                // The grid is drawn as a square of side s centred in the canvas; ox and oy take up
                // any leftover width or height.
                val s = min(size.width, size.height)
                val ox = (size.width - s) / 2f; val oy = (size.height - s) / 2f
                // g is one third of the square. Each cell centre sits at half a cell past its row
                // and column origin.
                val g = s / 3f
                for (row in 0..2) for (col in 0..2) {
                    val cell = row * 3 + col
                    if (cell == 8) continue              // the missing "?" cell
                    val cx = ox + col * g + g / 2f; val cy = oy + row * g + g / 2f
                    // Each cell gets its own seed, derived from the item seed and the cell index,
                    // so cells differ within one puzzle while staying stable across
                    // recompositions.
                    val seed = item.seed * 31 + cell
                    // Picks one of the option shapes from the cell index and the per-item seed, so
                    // the same item always draws the same grid. Example: seed 0, cell 4 gives
                    // index (20 + 12) % size.
                    val shape = shapePool[(cell * 5 + seed * 3) % shapePool.size]
                    withTransform({ translate(cx, cy) }) {
                        // Drawing happens in a space translated to the cell centre, so
                        // drawRavenCell works around the origin. The radius is 0.29 of a cell,
                        // which leaves a margin inside each cell.
                        drawRavenCell(
                            kind = shape.subCell, cell = cell, row = row, seed = seed,
                            radius = g * 0.29f, color = on, bgColor = bg,
                            strokeWidth = lineStroke, lineColor = lineColor,
                        )
                    }
                }
            }

            // Token for the missing cell, anchored at the end edge of the puzzle box.
            BoxWithConstraints(Modifier.fillMaxSize()) {
                // Offsetting by half the box height moves the token down from the vertical centre
                // of the end edge.
                Box(modifier = Modifier.align(Alignment.CenterEnd).offset(y = maxHeight / 2)) {
                    ninthToken(tokenPng(item.option, true))
                }
            }
        }
    }

    // "گزینه‌ها" — the answer options, drawn without card frames.
    SectionCard(header = "گزینه‌ها") {
        ravenOptionGrid(
            options = item.options,
            picked = picked,
            frameless = true,
            tile = 86.dp,
            onPick = { if (enabled) onPick(it) },
        )
    }
}
