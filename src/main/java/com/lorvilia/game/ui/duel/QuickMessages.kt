/*
 * Holds a fixed catalogue of canned duel messages, split into a free list and a coin-priced
 * premium list, and joins both into one list used for lookup by id. Free entries rely on the
 * QuickMessage defaults (not premium, zero cost), while each premium entry passes the premium flag
 * and its coin cost. getMessage searches only the combined list, so every id a caller can resolve
 * must appear in one of the two lists.
 */
package com.lorvilia.game.ui.duel

/**
 * Quick Messages System for Duel Games
 */
object QuickMessages {
    
    // Free quick messages (available to all)
    val freeMessages = listOf(
        QuickMessage("go", "بزن بریم! 🔥"),
        QuickMessage("nice", "آفرین! 👏"),
        QuickMessage("lucky", "خوش‌شانسی! 🍀"),
        QuickMessage("fast", "سریع باش! ⚡"),
        QuickMessage("think", "فکر کن! 🤔"),
        QuickMessage("wow", "وااا! 😱"),
        QuickMessage("easy", "آسون بود! 😎"),
        QuickMessage("hard", "سخت شد! 😰"),
        QuickMessage("bye", "خداحافظ! 👋")
    )

    // Premium messages (paid in coins)
    val premiumMessages = listOf(
        QuickMessage("king", "تو پادشاهی! 👑", true, 5),
        QuickMessage("fire", "داغ شدی! 🔥", true, 5),
        QuickMessage("champion", "قهرمان! 🏆", true, 10),
        QuickMessage("genius", "نابغه‌ای! 🧠", true, 10),
        QuickMessage("legend", "اسطوره! ⭐", true, 15),
        QuickMessage("unstoppable", "هیچ‌کس جلوتو نمیگیره! 💪", true, 15),
        QuickMessage("pro", "حرفه‌ای! 🎯", true, 10),
        QuickMessage("master", "استاد! 🎓", true, 20),
        QuickMessage("goat", "تو بهترینی! 🐐", true, 10),
        QuickMessage("brain", "مغز متفکر! 🧠", true, 10),
        QuickMessage("rocket", "موشک شدی! 🚀", true, 10),
        QuickMessage("star", "ستاره شدی! 🌟", true, 10),
        QuickMessage("crown", "تاج مال توئه! 👑", true, 15),
        QuickMessage("flash", "برق‌آسا! ⚡", true, 10),
        QuickMessage("boom", "ترکوندی! 💥", true, 10),
        QuickMessage("cool", "خفن بود! 😎", true, 10),
        QuickMessage("clap", "دمت گرم! 👏", true, 5),
        QuickMessage("trophy", "بردی دیگه! 🏅", true, 10),
        QuickMessage("shark", "کوسه‌ای! 🦈", true, 10),
        QuickMessage("tiger", "ببر شدی! 🐯", true, 10),
        QuickMessage("magic", "جادوگر! 🪄", true, 15),
        QuickMessage("ninja", "نینجا! 🥷", true, 15),
        QuickMessage("diamond", "الماس خالصی! 💎", true, 15),
        QuickMessage("thunder", "رعد و برق! 🌩️", true, 10),
        QuickMessage("medal", "مدال طلا! 🥇", true, 15),
        QuickMessage("respect", "احترام! 🙏", true, 5),
        QuickMessage("speed", "سرعت نور! 💨", true, 10),
        QuickMessage("boss", "رئیس تویی! 🧑‍💼", true, 15)
    )

    /**
     * Built once when the object initializes, from the two lists above, with free entries placed
     * before premium ones.
     */
    val allMessages = freeMessages + premiumMessages

    /**
     * With the defaults, a message is free and costs 0 coins; a premium message must set both
     * extra fields.
     */
    data class QuickMessage(
        val id: String,
        val text: String,
        val isPremium: Boolean = false,
        val coinsCost: Int = 0
    )
    
    /**
     * Linear search over the combined list; an unknown id returns null, and if an id were repeated
     * the first match would win, so a free entry would shadow a premium one.
     */
    fun getMessage(id: String): QuickMessage? {
        return allMessages.find { it.id == id }
    }
}
