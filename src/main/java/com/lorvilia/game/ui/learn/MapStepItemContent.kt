package com.lorvilia.game.ui.learn

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lorvilia.game.data.model.StepNode

class MapStepItemContent(
    private val items: List<StepNode>,
    private val lessons: List<StepNode>,
    private val vm: LearnViewModel,
    private val composeForStepIdState: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val step = items[index]
        // Neighbours decide whether the node draws connectors above and below.
        val prev = lessons.getOrNull(index - 1)
        val next = lessons.getOrNull(index + 1)
        val hasPrev = prev != null
        val hasNext = next != null
        val onStart = {vm.startStep(step.stepId)}
        val onComposeFor = {composeForStepIdState.value = step.stepId}
        // The first node has no previous connector and the last has no next one.
        GraphNode(step, hasPrev, hasNext, onStart, onComposeFor)
    }
}
