/*
 * Lists three test kinds, each pairing a wire string used for lookup with a display title.
 */
package com.lorvilia.game.data.model

enum class PsychTestKind(val wire: String, val title: String) {
    GARDNER("GARDNER", "\u062a\u0633\u062a \u0647\u0648\u0634 \u06af\u0627\u0631\u062f\u0646\u0631"),
    RAVEN("RAVEN", "\u062a\u0633\u062a \u0647\u0648\u0634 \u0631\u06cc\u0648\u0646"),
    MBTI("MBTI", "\u062a\u0633\u062a \u0634\u062e\u0635\u06cc\u062a MBTI");

    companion object {
        /**
         * Needs an exact, case-sensitive match on wire; null or unknown input returns null rather
         * than throwing.
         */
        fun fromWire(wire: String?): PsychTestKind? = entries.firstOrNull { it.wire == wire }
    }
}
