/*
 * Holds the app's fixed Compose palette: seed tones, status colors, complete light and dark role
 * sets, and reusable gradient brushes. Light and Dark values are paired by role name, and each On-
 * value sits beside its base role, so changing one role usually means revisiting its counterpart
 * in the other scheme and its On- partner. All entries are top-level immutable vals. The brushes
 * carry no size: linearGradient runs from the top-left to the bottom-right of whatever area draws
 * it, and verticalGradient runs from top to bottom.
 */
package com.lorvilia.game.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// ── Seed ─────────────────────────────────────────────────────────────
val Violet80 = Color(0xFFC9B8FF)
/**
 * Color(Long) reads a packed ARGB value, so the leading 0xFF byte makes every seed fully opaque;
 * the 80 and 40 suffixes pair a lighter and a deeper tone of one hue.
 */
val Violet40 = Color(0xFF7C3AED)
val VioletDark = Color(0xFF2A2058)

val Amber80 = Color(0xFFFFD98A)
val Amber40 = Color(0xFFC77800)

val Teal80 = Color(0xFF8CE0D6)
val Teal40 = Color(0xFF1FB6A6)

// ── Gamification status palette ──────────────────────────────────────
val CoinGold = Color(0xFFF5A623)
/**
 * Status colors stand apart from the light and dark schemes, so they stay the same whichever
 * scheme is active.
 */
val GemCyan = Color(0xFF22D3EE)
val XpViolet = Color(0xFF8B5CF6)
val StarGold = Color(0xFFFFC53D)
val CorrectGreen = Color(0xFF22C55E)
val WrongRed = Color(0xFFEF4444)
val StreakOrange = Color(0xFFFF7A18)

// Accent tones
val AccentPurple = Color(0xFFA855F7)
val AccentGreen = Color(0xFF34D399)

// Card border tint
val CardBorder = Color(0xFF3A2F72)

// ── Light color scheme ───────────────────────────────────────────────
val LightPrimary = Color(0xFF5B4CE0)
/**
 * Each role here follows the Material naming pattern of X, OnX, XContainer and OnXContainer; the
 * dark block mirrors the same names.
 */
val LightOnPrimary = Color(0xFFFFFFFF)
val LightPrimaryContainer = Color(0xFFE6E1FF)
val LightOnPrimaryContainer = Color(0xFF1A1148)

val LightSecondary = Color(0xFFB86E00)
val LightOnSecondary = Color(0xFFFFFFFF)
val LightSecondaryContainer = Color(0xFFFFE2B8)
val LightOnSecondaryContainer = Color(0xFF2A1800)

val LightTertiary = Color(0xFF12988A)
val LightOnTertiary = Color(0xFFFFFFFF)
val LightTertiaryContainer = Color(0xFFB6F0E7)
val LightOnTertiaryContainer = Color(0xFF00201C)

val LightBackground = Color(0xFFFBFAFF)
val LightOnBackground = Color(0xFF1A1826)
val LightSurface = Color(0xFFFFFFFF)
val LightOnSurface = Color(0xFF1A1826)
val LightSurfaceVariant = Color(0xFFE9E6F4)
val LightOnSurfaceVariant = Color(0xFF4A4658)
val LightOutline = Color(0xFF817D90)
val LightError = Color(0xFFD3242A)

// ── Dark color scheme ────────────────────────────────────────────────
val DarkPrimary = Color(0xFFA78BFA)
val DarkOnPrimary = Color(0xFF25105E)
val DarkPrimaryContainer = Color(0xFF5B32E0)
val DarkOnPrimaryContainer = Color(0xFFEDE6FF)

val DarkSecondary = Color(0xFFFFD08A)
val DarkOnSecondary = Color(0xFF452B00)
val DarkSecondaryContainer = Color(0xFF6B4E00)
val DarkOnSecondaryContainer = Color(0xFFFFE2B8)

val DarkTertiary = Color(0xFF7FDDCF)
val DarkOnTertiary = Color(0xFF003731)
val DarkTertiaryContainer = Color(0xFF005048)
val DarkOnTertiaryContainer = Color(0xFFB6F0E7)

val DarkBackground = Color(0xFF0A0718)
val DarkOnBackground = Color(0xFFECE7FB)
val DarkSurface = Color(0xFF181334)
val DarkOnSurface = Color(0xFFECE7FB)
val DarkSurfaceVariant = Color(0xFF241C4E)
val DarkOnSurfaceVariant = Color(0xFFA79FC8)
val DarkOutline = Color(0xFF4A3E85)
val DarkError = Color(0xFFFF6B6E)

// ── Brushes ──────────────────────────────────────────────────────────
val BrandGradient: Brush = Brush.linearGradient(
    listOf(Color(0xFF9B6BFF), Color(0xFF7C3AED), Color(0xFF5B21B6))
)

/**
 * BrandGradientSoft and XpGradient list the same two stops, so they render alike, but editing one
 * leaves the other unchanged.
 */
val BrandGradientSoft: Brush = Brush.linearGradient(
    listOf(Color(0xFFA78BFA), Color(0xFF7C3AED))
)

val CoinGradient: Brush = Brush.linearGradient(
    listOf(Color(0xFFFFC947), Color(0xFFF59E0B))
)

val GemGradient: Brush = Brush.linearGradient(
    listOf(Color(0xFF57DAF0), Color(0xFF17B4CF))
)

val XpGradient: Brush = Brush.linearGradient(
    listOf(Color(0xFFA78BFA), Color(0xFF7C3AED))
)

val StreakGradient: Brush = Brush.linearGradient(
    listOf(Color(0xFFFF9A2E), Color(0xFFF2600C))
)

val VictoryGradient: Brush = Brush.linearGradient(
    listOf(Color(0xFF3FD98A), Color(0xFF10B981))
)

// ── Aurora Glass backdrops ──────────────────────────────────────────
val NightSky: Brush = Brush.verticalGradient(
    listOf(Color(0xFF161033), Color(0xFF0C0820), Color(0xFF06040F))
)

/**
 * DaySky is the light counterpart of NightSky: three stops spread evenly from top to bottom.
 */
val DaySky: Brush = Brush.verticalGradient(
    listOf(Color(0xFFF4F1FF), Color(0xFFEDE9FB), Color(0xFFE7E2F7))
)

val CardSheen: Brush = Brush.verticalGradient(
    listOf(Color(0xFF211A47), Color(0xFF161033))
)

/**
 * Uses the same three hues as BrandGradient but fades alpha from 0.42 through 0.34 to 0.26 along
 * the diagonal, so more of the backdrop shows toward the bottom-right.
 */
val BrandGradientGlass: Brush = Brush.linearGradient(
    listOf(
        Color(0xFF9B6BFF).copy(alpha = 0.42f),
        Color(0xFF7C3AED).copy(alpha = 0.34f),
        Color(0xFF5B21B6).copy(alpha = 0.26f)
    )
)

/**
 * copy(alpha = 0.58f) replaces the 0xFF alpha of the literal, leaving the fill 58% opaque.
 */
val DarkGlassBase: Color = Color(0xFF141029).copy(alpha = 0.58f)
val LightGlassBase: Color = Color.White.copy(alpha = 0.62f)
/**
 * A thin white edge at 14% opacity, so it shows against both dark and light glass bases.
 */
val GlassBorder: Color = Color.White.copy(alpha = 0.14f)

/** Vertical soft brush of the base color (alpha is inside). */
fun tonalBrush(base: Color): Brush = Brush.verticalGradient(
    listOf(base.copy(alpha = 0.20f), base.copy(alpha = 0.06f))
)

