package com.lorvilia.game.util

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime

private const val PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹"

/** Latin digits of [text] as Persian digits. */
private fun persianDigits(text: String): String =
    text.map { if (it in '0'..'9') PERSIAN_DIGITS[it - '0'] else it }.joinToString("")

fun Int.toPersianDigits(): String = persianDigits(toString())

@JvmName("toPersianDigitsOf")
fun toPersianDigits(n: Int): String = n.toPersianDigits()

/** An amount with thousands separators in Persian digits, e.g. 12500 → ۱۲٬۵۰۰. */
fun toPersianAmount(n: Long): String = persianDigits("%,d".format(java.util.Locale.US, n).replace(',', '٬'))

fun Int.toPersianAmount(): String = toPersianAmount(toLong())

@JvmName("toPersianAmountOf")
fun toPersianAmount(n: Int): String = toPersianAmount(n.toLong())

/** A server time (ISO 8601, with or without offset, or a bare date) in epoch millis; null when unparsable. */
fun isoToMillis(iso: String?): Long? = parseIso(iso)?.toInstant()?.toEpochMilli()

private fun parseIso(iso: String?): ZonedDateTime? {
    if (iso.isNullOrBlank()) return null
    val zone = ZoneId.systemDefault()
    return runCatching { Instant.parse(iso).atZone(zone) }
        .recoverCatching { OffsetDateTime.parse(iso).atZoneSameInstant(zone) }
        .recoverCatching { LocalDateTime.parse(iso).atZone(zone) }
        .recoverCatching { LocalDate.parse(iso.take(10)).atStartOfDay(zone) }
        .getOrNull()
}

/** Gregorian date → Jalali (year, month, day). */
internal fun gregorianToJalali(gy: Int, gm: Int, gd: Int): Triple<Int, Int, Int> {
    val monthStart = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
    val gy2 = if (gm > 2) gy + 1 else gy
    var days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + monthStart[gm - 1]
    var jy = -1595 + 33 * (days / 12053)
    days %= 12053
    jy += 4 * (days / 1461)
    days %= 1461
    if (days > 365) {
        jy += (days - 1) / 365
        days = (days - 1) % 365
    }
    return if (days < 186) Triple(jy, 1 + days / 31, 1 + days % 31)
    else Triple(jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30)
}

private fun jalaliDate(t: ZonedDateTime): String {
    val (y, m, d) = gregorianToJalali(t.year, t.monthValue, t.dayOfMonth)
    return persianDigits("%d/%02d/%02d".format(y, m, d))
}

/** A server date as a Shamsi date, e.g. ۱۴۰۳/۰۱/۰۱; a dash when missing or unparsable. */
fun formatJalaliDate(iso: String?): String = parseIso(iso)?.let(::jalaliDate) ?: "—"

@JvmName("formatJalaliDateOf")
fun String.formatJalaliDate(): String = formatJalaliDate(this)

/** A server time as a Shamsi date and time, e.g. ۱۴۰۳/۰۱/۰۱ ۱۴:۳۰; [fallback] when unparsable. */
fun formatJalaliDateTime(iso: String?, fallback: String = "—"): String =
    parseIso(iso)?.let { jalaliDate(it) + " " + persianDigits("%02d:%02d".format(it.hour, it.minute)) } ?: fallback
