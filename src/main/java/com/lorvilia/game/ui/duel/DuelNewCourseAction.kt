package com.lorvilia.game.ui.duel

import com.lorvilia.game.data.model.Course

/**
 * コース選択行の onClick。
 * （ラムダは course・vm を捕捉するためクラスとして外出し）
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
