package com.lorvilia.game.ui.insights.tests

import org.junit.Assert.assertEquals
import org.junit.Test

/** The scoring rules of the psychological tests. */
class PsychScoringTest {
    @Test
    fun gardnerTopIntelligencesFollowTheScoresAndSkipUnanswered() {
        // Full marks for two intelligences, half for a third, the rest unanswered.
        val answers = IntArray(gardnerItems.size) { i ->
            when (gardnerItems[i].intelligence) {
                Intelligence.entries[5] -> 4
                Intelligence.entries[2] -> 4
                Intelligence.entries[7] -> 2
                else -> -1
            }
        }
        val result = scoreGardner(answers)
        assertEquals(listOf(Intelligence.entries[2], Intelligence.entries[5], Intelligence.entries[7]), result.top)
        assertEquals(100, result.scores[Intelligence.entries[5]])
        assertEquals(50, result.scores[Intelligence.entries[7]])
        assertEquals(0, result.scores[Intelligence.entries[0]])
    }

    @Test
    fun ravenBandsStartAtTheirBounds() {
        fun bandWith(correct: Int) = scoreRaven(IntArray(RavenItems.size) { if (it < correct) RavenItems[it].answer else -1 }, 60).band
        // 14 items: 12 right is 0.857, 9 is 0.643, 5 is 0.357, 4 is 0.286.
        assertEquals(RavenBand.VERY_HIGH, bandWith(12))
        assertEquals(RavenBand.ABOVE_AVERAGE, bandWith(11))
        assertEquals(RavenBand.ABOVE_AVERAGE, bandWith(9))
        assertEquals(RavenBand.AVERAGE, bandWith(8))
        assertEquals(RavenBand.AVERAGE, bandWith(5))
        assertEquals(RavenBand.BELOW_AVERAGE, bandWith(4))
        assertEquals(0, scoreRaven(IntArray(0), -5).seconds)
    }

    @Test
    fun mbtiSharesPerAxisAndTiesGoToTheSecondLetter() {
        // First letter on every E/I item, second on every S/N item, one of each on T/F, nothing on J/P.
        var seenTf = 0
        val answers = IntArray(mbtiItems.size) { i ->
            when (mbtiItems[i].axis) {
                MbtiAxis.EI -> 0
                MbtiAxis.SN -> 1
                MbtiAxis.TF -> if (seenTf++ == 0) 0 else if (seenTf == 2) 1 else -1
                MbtiAxis.JP -> -1
            }
        }
        val result = scoreMbti(answers)
        assertEquals(mapOf(MbtiAxis.EI to 100, MbtiAxis.SN to 0, MbtiAxis.TF to 50, MbtiAxis.JP to 50), result.firstPct)
        assertEquals("ENFP", result.type)
    }
}
