package com.lorvilia.game.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

/** The strokes drawn on the scratchpad, kept while the question is on screen. */
class ScratchpadState {
    val strokes: SnapshotStateList<SnapshotStateList<Offset>> = mutableStateListOf()

    fun undo() {
        if (strokes.isNotEmpty()) strokes.removeAt(strokes.lastIndex)
    }

    fun clear() = strokes.clear()
}

@Composable
fun rememberScratchpadState(): ScratchpadState = remember { ScratchpadState() }

@Composable
fun ScratchpadButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    OutlinedButton(onClick = onClick, modifier = modifier, content = scratchpadButtonContent)
}

/** A sheet to scribble on with a finger while answering. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScratchpadSheet(state: ScratchpadState, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = state::undo, content = scratchpadUndoIcon)
                OutlinedButton(onClick = state::clear, content = scratchpadClearIcon)
                TextButton(onClick = onDismiss, content = scratchpadCloseButtonContent)
            }
            val ink = MaterialTheme.colorScheme.onSurface
            Canvas(
                Modifier.fillMaxWidth().height(320.dp).clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .pointerInput(state) {
                        detectDragGestures(
                            onDragStart = { state.strokes.add(mutableStateListOf(it)) },
                            onDrag = { change, _ -> state.strokes.lastOrNull()?.add(change.position) },
                        )
                    },
            ) {
                state.strokes.forEach { points ->
                    val path = Path()
                    points.forEachIndexed { i, p -> if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y) }
                    drawPath(path, ink, style = Stroke(width = 4.dp.toPx()))
                }
            }
        }
    }
}
