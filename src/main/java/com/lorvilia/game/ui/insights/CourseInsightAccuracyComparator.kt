/*
 * Orders course insights by ascending accuracy, treating a null accuracy as 1.0, so those insights
 * sort after any with accuracy below 1.0.
 */
package com.lorvilia.game.ui.insights

import com.lorvilia.game.data.model.CourseInsight

class CourseInsightAccuracyComparator : Comparator<CourseInsight> {
    override fun compare(a: CourseInsight, b: CourseInsight): Int =
        compareValues(a.accuracy ?: 1.0, b.accuracy ?: 1.0)
}
