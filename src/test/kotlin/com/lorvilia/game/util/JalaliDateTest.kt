/*
 * Checks that formatJalaliDate turns Gregorian dates and timestamps into Persian-digit Shamsi
 * dates across a year boundary and a leap year, that unparseable input gives a dash, and that
 * formatJalaliDateTime returns its fallback for null.
 */
package com.lorvilia.game.util

import org.junit.Assert.assertEquals
import org.junit.Test

class JalaliDateTest {
    @Test
    fun knownDatesConvertToShamsi() {
        assertEquals("۱۴۰۳/۰۱/۰۱", formatJalaliDate("2024-03-20"))    // Nowruz 1403
        assertEquals("۱۴۰۲/۱۲/۲۹", formatJalaliDate("2024-03-19"))    // last day of 1402 (not leap)
        assertEquals("۱۴۰۳/۱۲/۳۰", formatJalaliDate("2025-03-20"))    // 1403 is a leap year
        assertEquals("۱۴۰۳/۱۰/۱۲", "2025-01-01T12:00:00Z".formatJalaliDate())
        assertEquals("۱۳۷۹/۱۰/۱۱", formatJalaliDate("2000-12-31"))
        assertEquals("—", formatJalaliDate("not a date"))
        assertEquals("زود", formatJalaliDateTime(null, "زود"))
    }
}
