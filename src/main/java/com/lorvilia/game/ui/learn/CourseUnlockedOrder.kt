package com.lorvilia.game.ui.learn

import com.lorvilia.game.data.model.CourseProgress

import kotlin.comparisons.compareValues

class CourseUnlockedOrder<T> : Comparator<T> {
    /**
     * Both arguments must be CourseProgress; anything else, or null, throws on the cast.
     */
    override fun compare(a: T?, b: T?): Int = compareValues(
        (a as CourseProgress).unlockedCount,
        (b as CourseProgress).unlockedCount
    )
}
