/*
 * Holds the class-battle screen's state: loading and acting flags, two battles, past summaries, an
 * error message, courses and server clock skew.
 */
package com.lorvilia.game.ui.classbattle

import com.lorvilia.game.data.model.ClassBattle
import com.lorvilia.game.data.model.ClassBattleSummary
import com.lorvilia.game.data.model.Course

/**
 * The defaults describe an idle, empty screen; new states come from copy().
 */
data class ClassBattleUiState(
    val loading: Boolean = false,
    val battle: ClassBattle? = null,
    val current: ClassBattle? = null,
    val history: List<ClassBattleSummary> = emptyList(),
    val acting: Boolean = false,
    val error: String? = null,
    /** لیست موضوع‌ها. */
    val courses: List<Course> = emptyList(),
    /** اختلاف ساعت سرور و دستگاه به میلی‌ثانیه. */
    val clockSkewMs: Long = 0,
)
