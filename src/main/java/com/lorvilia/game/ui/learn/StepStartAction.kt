/*
 * Action that asks the view model to start this particular step by id.
 */
package com.lorvilia.game.ui.learn

import com.lorvilia.game.data.model.StepNode

class StepStartAction(
    private val vm: LearnViewModel,
    private val step: StepNode,
) : () -> Unit {
    override fun invoke() {
        vm.startStep(step.stepId)
    }
}
