package com.lorvilia.game.ui.theme

import androidx.compose.ui.graphics.Color

// Lower-case names that screens import beside the ones in Color.kt: plain values, since some are
// read outside composition, in their own file so that their JVM getters do not clash.
val xpViolet = XpViolet
val coinGold = CoinGold
val gemCyan = GemCyan
val starGold = StarGold
val correctGreen = CorrectGreen
val wrongRed = WrongRed
val streakOrange = StreakOrange
val accentPurple = AccentPurple
val accentGreen = AccentGreen
val teal80 = Teal80
val brandGradient = BrandGradient
val coinGradient = CoinGradient
val gemGradient = GemGradient
val streakGradient = StreakGradient
val victoryGradient = VictoryGradient
val xpGradient = XpGradient

val Gold = Color(0xFFFFB800)
val GoldLight = Color(0xFFFFE08A)
