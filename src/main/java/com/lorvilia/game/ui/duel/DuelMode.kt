package com.lorvilia.game.ui.duel

/** What the Duel tab shows: my duels, a new duel, a class duel, or one match. */
enum class DuelMode { LIST, NEW, CLASS_NEW, MATCH }
