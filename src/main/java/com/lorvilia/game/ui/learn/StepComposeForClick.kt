/*
 * Click handler that records the clicked step's id in shared state, replacing any previously
 * stored id.
 */
package com.lorvilia.game.ui.learn

import androidx.compose.runtime.MutableState
import com.lorvilia.game.data.model.StepNode

class StepComposeForClick(
    private val composeForStepIdState: MutableState<String?>,
    private val step: StepNode,
) : () -> Unit {
    override fun invoke() {
        composeForStepIdState.value = step.stepId
    }
}
