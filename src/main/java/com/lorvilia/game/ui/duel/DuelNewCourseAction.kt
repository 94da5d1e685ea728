package com.lorvilia.game.ui.duel

import com.lorvilia.game.data.model.Course

/**
 * The onClick of a course row.
 * (A class so that it can hold course and vm.)
 */
internal class DuelNewCourseAction(
    private val vm: DuelViewModel,
    private val course: Course,
) : () -> Unit {
    override fun invoke() {
        // Matchmaking uses the course captured at construction, not a later one.
        vm.startMatchmake(course.id)
    }
}
