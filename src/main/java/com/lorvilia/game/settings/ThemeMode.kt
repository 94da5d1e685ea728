package com.lorvilia.game.settings

/** The theme the player chose; SYSTEM is the default. */
enum class ThemeMode { LIGHT, DARK, SYSTEM }
