package com.lorvilia.game.ui.insights.tests

import kotlin.comparisons.compareValues

// Orders intelligences by their score, highest first; missing scores count as 0.
class IntelligenceScoreComparator(private val result: GardnerResult) : Comparator<Intelligence> {
    /**
     * Arguments are swapped so higher scores sort first; equal scores compare as zero, keeping
     * input order in stable sorts.
     */
    override fun compare(a: Intelligence, b: Intelligence) =
        compareValues(result.scores[b] ?: 0, result.scores[a] ?: 0)
}
