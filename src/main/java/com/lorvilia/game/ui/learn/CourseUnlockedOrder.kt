/*
 * Orders course progress entries by unlockedCount, smallest first, so courses with fewer unlocked
 * items sort earlier.
 */
package com.lorvilia.game.ui.learn

import com.lorvilia.game.data.model.CourseProgress

import kotlin.comparisons.compareValues

class CourseUnlockedOrder : Comparator<CourseProgress> {
    override fun compare(a: CourseProgress, b: CourseProgress): Int = compareValues(
        a.unlockedCount,
        b.unlockedCount
    )
}
