/*
 * Holds a fixed, in-memory catalogue of emoji avatars for the profile UI, built as per-category
 * lists that are joined into allAvatars. Each Avatar pairs a string id with an emoji, a Persian
 * display name, a category and a gem price, where 0 means no gems are needed. Both lookups work
 * over allAvatars: getAvatar scans for an exact id match and getAvatarsByCategory filters on
 * category, so an entry is only reachable if its list is part of that concatenation. Nothing
 * changes after initialization, and a separate constant gives the gem price of a custom photo.
 */
package com.lorvilia.game.ui.profile

/**
 * Avatar collection data
 */
object AvatarCollection {

    // Avatar categories
    enum class AvatarCategory {
        /**
         * FREE entries leave out gemsCost and so cost 0, while every entry in the other listed
         * categories sets a positive price.
         */
        FREE,
        ANIMALS,
        PROFESSION,
        SPORTS,
        /**
         * allAvatars appends sportsAvatars before flowerAvatars, so lookup and filter order follow
         * the list concatenation, not the order of these constants.
         */
        FLOWERS,
        CARS,
        /**
         * PREMIUM holds 19 entries priced from 4 to 24 gems, and some use ids starting with
         * fantasy_ or legend_, so an id prefix does not tell the category.
         */
        PREMIUM,
        /**
         * No listed avatar carries CUSTOM, so getAvatarsByCategory(CUSTOM) returns an empty list
         * and getAvatar never yields a CUSTOM entry; CUSTOM_PHOTO_GEM_COST (25) is the only
         * custom-related value in this object.
         */
        CUSTOM
    }

    /**
     * Immutable catalogue entry whose id is the only field the lookups match on, so two entries
     * can share an emoji and name without clashing, as free_10 and prem_7 both do with 🎯. gemsCost
     * defaults to 0, which every FREE entry relies on, and the paid entries range from 1 to 24
     * gems.
     */
    data class Avatar(
        val id: String,
        val emoji: String,
        val name: String,
        val category: AvatarCategory,
        val gemsCost: Int = 0 // 0 = free
    )

    // Free avatars available to all players
    val freeAvatars = listOf(
        Avatar("free_1", "😊", "خوشحال", AvatarCategory.FREE),
        Avatar("free_2", "😎", "باحال", AvatarCategory.FREE),
        Avatar("free_3", "🤓", "نابغه", AvatarCategory.FREE),
        Avatar("free_4", "😇", "فرشته", AvatarCategory.FREE),
        Avatar("free_5", "🥳", "جشن", AvatarCategory.FREE),
        Avatar("free_6", "😏", "زیرک", AvatarCategory.FREE),
        Avatar("free_7", "♟️", "استراتژیست", AvatarCategory.FREE),
        Avatar("free_8", "🤔", "متفکر", AvatarCategory.FREE),
        Avatar("free_9", "💪", "قوی", AvatarCategory.FREE),
        Avatar("free_10", "🎯", "هدف", AvatarCategory.FREE)
    )

    // Animals
    val animalAvatars = listOf(
        Avatar("animal_1", "🦊", "روباه", AvatarCategory.ANIMALS, 1),
        Avatar("animal_2", "🐺", "گرگ", AvatarCategory.ANIMALS, 1),
        Avatar("animal_3", "🦁", "شیر", AvatarCategory.ANIMALS, 2),
        Avatar("animal_4", "🐯", "ببر", AvatarCategory.ANIMALS, 2),
        Avatar("animal_5", "🐉", "اژدها", AvatarCategory.ANIMALS, 3),
        Avatar("animal_6", "🦅", "عقاب", AvatarCategory.ANIMALS, 2),
        Avatar("animal_7", "🦇", "خفاش", AvatarCategory.ANIMALS, 2),
        Avatar("animal_8", "🐍", "مار", AvatarCategory.ANIMALS, 2),
        Avatar("animal_9", "🦉", "جغد", AvatarCategory.ANIMALS, 2),
        Avatar("animal_10", "🦈", "کوسه", AvatarCategory.ANIMALS, 3),
        Avatar("animal_11", "🐋", "نهنگ", AvatarCategory.ANIMALS, 3),
        Avatar("animal_12", "🐆", "یوزپلنگ", AvatarCategory.ANIMALS, 3)
    )

    // Professions
    val professionAvatars = listOf(
        Avatar("prof_1", "👨‍🏫", "معلم", AvatarCategory.PROFESSION, 2),
        Avatar("prof_2", "👨‍⚕️", "دکتر", AvatarCategory.PROFESSION, 2),
        Avatar("prof_3", "👨‍💻", "برنامه‌نویس", AvatarCategory.PROFESSION, 2),
        Avatar("prof_4", "👨‍🔬", "دانشمند", AvatarCategory.PROFESSION, 3),
        Avatar("prof_5", "👨‍🎓", "دانشجو", AvatarCategory.PROFESSION, 1),
        Avatar("prof_6", "👨‍🎨", "هنرمند", AvatarCategory.PROFESSION, 2),
        Avatar("prof_7", "👨‍🚀", "فضانورد", AvatarCategory.PROFESSION, 3),
        Avatar("prof_8", "👨‍🍳", "آشپز", AvatarCategory.PROFESSION, 2),
        Avatar("prof_9", "👮", "پلیس", AvatarCategory.PROFESSION, 2),
        Avatar("prof_10", "🧙‍♂️", "جادوگر", AvatarCategory.PROFESSION, 3)
    )

    // Flowers
    val flowerAvatars = listOf(
        Avatar("flower_1", "🌸", "شکوفه", AvatarCategory.FLOWERS, 1),
        Avatar("flower_2", "🌷", "لاله", AvatarCategory.FLOWERS, 1),
        Avatar("flower_3", "🌹", "رز", AvatarCategory.FLOWERS, 2),
        Avatar("flower_4", "🌻", "آفتابگردان", AvatarCategory.FLOWERS, 2),
        Avatar("flower_5", "🌼", "مینا", AvatarCategory.FLOWERS, 1),
        Avatar("flower_6", "🌵", "کاکتوس", AvatarCategory.FLOWERS, 2),
        Avatar("flower_7", "🌳", "درخت", AvatarCategory.FLOWERS, 2),
        Avatar("flower_8", "🌲", "کاج", AvatarCategory.FLOWERS, 2),
        Avatar("flower_9", "🌴", "نخل", AvatarCategory.FLOWERS, 2),
        Avatar("flower_10", "🍀", "شبدر", AvatarCategory.FLOWERS, 1)
    )

    // Cars & Vehicles
    val carAvatars = listOf(
        Avatar("car_1", "🚗", "ماشین", AvatarCategory.CARS, 1),
        Avatar("car_2", "🚙", "شاسی‌بلند", AvatarCategory.CARS, 1),
        Avatar("car_3", "🏎️", "ماشین مسابقه", AvatarCategory.CARS, 2),
        Avatar("car_4", "🚕", "تاکسی", AvatarCategory.CARS, 1),
        Avatar("car_5", "🚌", "اتوبوس", AvatarCategory.CARS, 2),
        Avatar("car_6", "🚓", "ماشین پلیس", AvatarCategory.CARS, 2),
        Avatar("car_7", "🚑", "آمبولانس", AvatarCategory.CARS, 2),
        Avatar("car_8", "🚒", "آتش‌نشانی", AvatarCategory.CARS, 2),
        Avatar("car_9", "🚦", "چراغ راهنما", AvatarCategory.CARS, 1),
        Avatar("car_10", "🛑", "ایست", AvatarCategory.CARS, 1)
    )

    // Sports
    val sportsAvatars = listOf(
        Avatar("sport_1", "⚽", "فوتبالیست", AvatarCategory.SPORTS, 2),
        Avatar("sport_2", "🏀", "بسکتبالیست", AvatarCategory.SPORTS, 2),
        Avatar("sport_3", "🏈", "فوتبال آمریکایی", AvatarCategory.SPORTS, 2),
        Avatar("sport_4", "⚾", "بیسبال", AvatarCategory.SPORTS, 2),
        Avatar("sport_5", "🎾", "تنیس", AvatarCategory.SPORTS, 2),
        Avatar("sport_6", "🏐", "والیبال", AvatarCategory.SPORTS, 2),
        Avatar("sport_7", "🏉", "راگبی", AvatarCategory.SPORTS, 2),
        Avatar("sport_8", "🎱", "بولینگ", AvatarCategory.SPORTS, 2),
        Avatar("sport_9", "🏓", "پینگ‌پنگ", AvatarCategory.SPORTS, 2),
        Avatar("sport_10", "🏸", "بدمینتون", AvatarCategory.SPORTS, 2)
    )

    // Premium avatars
    val premiumAvatars = listOf(
        Avatar("prem_1", "👑", "پادشاه", AvatarCategory.PREMIUM, 6),
        Avatar("prem_2", "💎", "سرمایه", AvatarCategory.PREMIUM, 7),
        Avatar("prem_3", "🔥", "آتش", AvatarCategory.PREMIUM, 5),
        Avatar("prem_4", "⚡", "برق", AvatarCategory.PREMIUM, 6),
        Avatar("prem_5", "🌟", "ستاره", AvatarCategory.PREMIUM, 5),
        Avatar("prem_6", "💫", "ستاره دنباله‌دار", AvatarCategory.PREMIUM, 6),
        Avatar("prem_7", "🎯", "هدف", AvatarCategory.PREMIUM, 5),
        Avatar("prem_8", "🏆", "جام", AvatarCategory.PREMIUM, 7),
        Avatar("prem_9", "🎖️", "مدال", AvatarCategory.PREMIUM, 6),
        Avatar("prem_10", "🏅", "نشان", AvatarCategory.PREMIUM, 5),
        Avatar("fantasy_8", "🔮", "گوی بلورین", AvatarCategory.PREMIUM, 5),
        Avatar("legend_6", "🤖", "ربات هوشمند", AvatarCategory.PREMIUM, 16),
        Avatar("legend_7", "🥷", "نینجا", AvatarCategory.PREMIUM, 20),
        Avatar("legend_10", "🌌", "کهکشان", AvatarCategory.PREMIUM, 24),
        Avatar("prem_rocket", "🚀", "موشک", AvatarCategory.PREMIUM, 5),
        Avatar("prem_boat", "⛵", "قایق", AvatarCategory.PREMIUM, 5),
        Avatar("prem_plane", "✈️", "هواپیما", AvatarCategory.PREMIUM, 6),
        Avatar("prem_balloon", "🎈", "بادکنک", AvatarCategory.PREMIUM, 4),
        Avatar("prem_kite", "🪁", "بادبادک", AvatarCategory.PREMIUM, 4)
    )

    // All avatars combined
    val allAvatars = freeAvatars + animalAvatars + professionAvatars +
                    sportsAvatars + flowerAvatars + carAvatars + premiumAvatars

    // Get avatar by ID
    fun getAvatar(id: String): Avatar? = allAvatars.find { it.id == id }

    // Custom photo costs gems
    const val CUSTOM_PHOTO_GEM_COST = 25

    // Get avatars by category
    fun getAvatarsByCategory(category: AvatarCategory): List<Avatar> {
        // Builds a new list on each call with a linear pass over all 81 entries, keeping
        // allAvatars order; for example ANIMALS yields animal_1 through animal_12 in that order,
        // and a category with no entries gives an empty list rather than null.
        return allAvatars.filter { it.category == category }
    }
}
