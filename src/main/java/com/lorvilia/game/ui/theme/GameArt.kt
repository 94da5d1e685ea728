/*
 * Maps app content to drawable resource ids, and for avatars also to a theme colour, so screens
 * look art up by role rather than by resource name. Most members are fixed ids. The rest choose
 * one from a rank, a level, a hashed key or keywords in a Persian title. The choice depends only
 * on the arguments, so a given input always gets the same art. Rank helpers return null outside 1
 * to 3, while the keyword and key lookups always fall back to a default.
 */
package com.lorvilia.game.ui.theme

import androidx.compose.ui.graphics.Color
import com.lorvilia.game.R
import java.util.Locale

/**
 * One place that maps a piece of content to its bitmap illustration.
 */
object GameArt {

    // ── Flat scene backgrounds ───────────────────────────────────────────────────────────────
    /** Space/planet backdrop. */
    val bgSpace = R.drawable.img_bg_space

    /** Day-sky backdrop for the learning path. */
    val bgSkyDay = R.drawable.img_bg_sky_day

    /** The coloured winding path card on the learning map. */
    val bgPath = R.drawable.img_bg_path

    // ── Bottom nav ───────────────────────────────────────────────────────────────────────────
    val navHome: Int = R.drawable.img_nav_home
    /**
     * Each tab has its own id; none of these values are shared with the HUD below.
     */
    val navLearn: Int = R.drawable.img_nav_learn
    val navDuel: Int = R.drawable.img_nav_duel
    val navRanks: Int = R.drawable.img_nav_ranks
    val navProfile: Int = R.drawable.img_nav_profile

    // ── App-wide HUD ─────────────────────────────────────────────────────────────────────────
    val coin: Int = R.drawable.img_bolt
    /**
     * The coin uses the bolt image, and xp reuses the same resource as bookGlow further down.
     */
    val gem: Int = R.drawable.img_gem
    val xp: Int = R.drawable.img_book_glow
    val coinDollar: Int = R.drawable.img_coin
    val flame: Int = R.drawable.img_flame
    val levelPen: Int = R.drawable.ic_fountain_pen_gold
    val star: Int = R.drawable.img_star
    val diamondSmall: Int = R.drawable.img_diamond_small

    // ── Podium artwork ───────────────────────────────────────────────────────────────────────
    val trophyGold: Int = R.drawable.img_trophy_gold
    val trophySilver: Int = R.drawable.img_trophy_silver
    val trophyBronze: Int = R.drawable.img_trophy_bronze
    val trophyStar: Int = R.drawable.img_trophy_star
    val trophySmall: Int = R.drawable.img_trophy_small

    /**
     * The rank is 1-based, so rank 1 reads index 0. getOrNull returns null for rank 0, negatives,
     * or anything above 3, and callers must handle that null.
     */
    fun podium(rank: Int): Int? = listOf(R.drawable.img_podium_first, R.drawable.img_podium_second, R.drawable.img_podium_third).getOrNull(rank - 1)
    fun ring(rank: Int): Int? = listOf(R.drawable.img_ring_gold, R.drawable.img_ring_silver, R.drawable.img_ring_bronze).getOrNull(rank - 1)
    fun shield(rank: Int): Int? = listOf(R.drawable.img_shield_gold, R.drawable.img_shield_silver, R.drawable.img_shield_bronze).getOrNull(rank - 1)
    fun medal(rank: Int): Int? = listOf(R.drawable.img_medal_first, R.drawable.img_medal_second, R.drawable.img_medal_third).getOrNull(rank - 1)
    /**
     * Reuses the three podium trophy ids, so trophy(1) equals trophyGold.
     */
    fun trophy(rank: Int): Int? = listOf(R.drawable.img_trophy_gold, R.drawable.img_trophy_silver, R.drawable.img_trophy_bronze).getOrNull(rank - 1)

    val trophyUnlocked: Int = R.drawable.img_trophy_unlocked
    val crown: Int = R.drawable.img_crown
    val laurelFrame: Int = R.drawable.img_laurel_frame
    val medalStar: Int = R.drawable.img_medal_star
    val chestLocked: Int = R.drawable.img_chest_locked
    val lock: Int = R.drawable.img_lock
    val duelHero: Int = R.drawable.img_duel_hero
    val duelBadge: Int = R.drawable.img_duel_badge

    // ── Profile / achievements ───────────────────────────────────────────────────────────────
    val gradCap: Int = R.drawable.img_grad_cap
    val booksStack: Int = R.drawable.img_books_stack
    val bookOpen: Int = R.drawable.img_book_open
    val bookGlow: Int = R.drawable.img_book_glow
    val school: Int = R.drawable.img_school
    val backpack: Int = R.drawable.img_backpack

    // ── Learning path map ────────────────────────────────────────────────────────────────────
    val reviewHero: Int = R.drawable.img_review_hero
    val calendarClock: Int = R.drawable.img_calendar_clock
    val calendar: Int = R.drawable.img_calendar
    val cardStack: Int = R.drawable.img_card_stack

    // ── Objectives (daily / weekly missions) ─────────────────────────────────────────────────
    val boltGreen: Int = R.drawable.img_bolt_green
    val brainGear: Int = R.drawable.img_brain_gear
    val targetNeon: Int = R.drawable.img_target_neon
    val rocket: Int = R.drawable.img_rocket
    val questAnswer: Int = R.drawable.img_quest_answer
    val questTarget: Int = R.drawable.img_quest_target
    val questXp: Int = R.drawable.img_quest_xp
    val questReview: Int = R.drawable.img_quest_review
    val questDuel: Int = R.drawable.img_quest_duel
    val dumbbell: Int = R.drawable.img_dumbbell

    /** Mission artwork chosen from the quest title. */
    fun mission(title: String?): Int {
        // A null title becomes empty text, matches no keyword and so gets questAnswer.
        val text = title.orEmpty()
        // Branches are tried top to bottom and the first hit wins, so a title holding both a duel
        // keyword and a review keyword gets questDuel.
        return when {
            text.contains("دوئل") || text.contains("نبرد") -> questDuel
            text.contains("مرور") -> questReview
            text.contains("تجربه") || text.contains("امتیاز") || text.contains("دانش") -> questXp
            text.contains("گام") || text.contains("مرحله") || text.contains("آزمون") -> questTarget
            // This branch picks the same art as the one above; it only adds more keywords that
            // lead to questTarget.
            text.contains("ایمیل") || text.contains("دعوت") || text.contains("آواتار") ||
                text.contains("کلاس") || text.contains("بله") -> questTarget
            else -> questAnswer
        }
    }

    // ── Daily-challenge opponents ────────────────────────────────────────────────────────────
    val oppFifty: Int = R.drawable.img_opp_fifty
    val oppTime: Int = R.drawable.img_opp_time
    val oppRetry: Int = R.drawable.img_opp_retry
    val oppSkip: Int = R.drawable.img_opp_skip
    val oppFreeze: Int = R.drawable.img_opp_freeze
    val oppBanner: Int = R.drawable.img_opp_banner

    // ── Shop ─────────────────────────────────────────────────────────────────────────────────
    val shopCoinBag: Int = R.drawable.img_shop_coin_bag
    val shopChest: Int = R.drawable.img_shop_chest
    val shopGemBag: Int = R.drawable.img_shop_gem_bag
    val shopVip: Int = R.drawable.img_shop_vip
    val shopBundle: Int = R.drawable.img_shop_bundle

    // ── Ranks / leaderboard ──────────────────────────────────────────────────────────────────
    val avatarUnknown: Int = R.drawable.img_avatar_unknown

    /** Deterministic avatar ring per user key. */
    fun avatarRing(key: String?): Int {
        // Four variants; the index comes from the key's hash, so the count sets how keys spread.
        val variants = listOf(
            R.drawable.img_avatar_ring_violet, R.drawable.img_avatar_ring_blue,
            R.drawable.img_avatar_ring_purple, R.drawable.img_avatar_ring_red
        )
        // String.hashCode is computed from the characters alone, so one key keeps one ring across
        // runs. floorMod keeps a negative hash in range, for example -5 floorMod 4 = 3, which
        // gives the red ring. Null and empty keys share one variant.
        return variants[Math.floorMod((key ?: "").hashCode(), variants.size)]
    }

    // ── Level tiers, one per five levels ─────────────────────────────────────────────────────
    fun tier(level: Int): Int {
        // Four tiers of five levels each; every level past the last band stays on the final image.
        val tiers = listOf(R.drawable.img_tier_1, R.drawable.img_tier_2, R.drawable.img_tier_3, R.drawable.img_tier_4)
        // Level 12 gives (12 - 1) / 5 = 2, which is img_tier_3. Level 1 to 5 gives 0. Level 0 also
        // gives 0, because Kotlin division truncates toward zero. Lower levels are clamped to 0,
        // and 16 or more to 3.
        return tiers[((level - 1) / 5).coerceIn(0, tiers.lastIndex)]
    }

    // ── Subject artwork ──────────────────────────────────────────────────────────────────────
    private val avatarRingColors = listOf(XpViolet, GemCyan, StarGold, StreakOrange)
    /**
     * Uses the same hash and floorMod as avatarRing, and both lists hold four entries, so one key
     * gets the same index in each. A violet ring drawable always pairs with XpViolet.
     */
    fun avatarRingColor(key: String?): Color = avatarRingColors[Math.floorMod((key ?: "").hashCode(), avatarRingColors.size)]

    // (keyword, artwork) — the first hit wins, so ordering matters.
    private val subjectArt = listOf(
        "ریاضی" to R.drawable.img_subject_math,
        "رياضي" to R.drawable.img_subject_math,
        "هندسه" to R.drawable.img_subject_math,
        "حسابان" to R.drawable.img_subject_math,
        "آمار" to R.drawable.img_subject_math,
        // Before the sciences, which a social sciences title also names.
        "اجتماعی" to R.drawable.img_subject_social,
        "اجتماعي" to R.drawable.img_subject_social,
        "علوم" to R.drawable.img_subject_science,
        "فیزیک" to R.drawable.img_subject_science,
        "شیمی" to R.drawable.img_subject_science,
        "زیست" to R.drawable.img_subject_science,
        "فارسی" to R.drawable.img_subject_farsi,
        "فارسي" to R.drawable.img_subject_farsi,
        "نگارش" to R.drawable.img_subject_farsi,
        "ادبیات" to R.drawable.img_subject_farsi,
        "تاریخ" to R.drawable.img_subject_social,
        "جغرافیا" to R.drawable.img_subject_social,
        "هدیه" to R.drawable.img_subject_life,
        "هديه" to R.drawable.img_subject_life,
        "آسمان" to R.drawable.img_subject_life,
        // Before the Quran and language, which an Arabic title such as «عربی، زبان قرآن» also names.
        "عربی" to R.drawable.img_subject_arabic,
        "عربي" to R.drawable.img_subject_arabic,
        "قرآن" to R.drawable.img_subject_quran,
        "قران" to R.drawable.img_subject_quran,
        "دینی" to R.drawable.img_subject_quran,
        "دین " to R.drawable.img_subject_quran,
        "پیام" to R.drawable.img_subject_quran,
        "انگلیسی" to R.drawable.img_subject_english,
        "انگليسي" to R.drawable.img_subject_english,
        "زبان" to R.drawable.img_subject_english,
    )

    /**
     * mapOf keeps insertion order, and subject() walks the entries in that order, testing them
     * with contains. The first key that is a substring of the slug wins. A slug such as
     * "grade7_physics" reaches "physics" and gets the science art.
     */
    private val subjectArtBySlug = mapOf(
        "math" to R.drawable.img_subject_math,
        "science" to R.drawable.img_subject_science,
        "farsi" to R.drawable.img_subject_farsi,
        "persian" to R.drawable.img_subject_farsi,
        "social" to R.drawable.img_subject_social,
        "life" to R.drawable.img_subject_life,
        "gifts" to R.drawable.img_subject_life,
        "quran" to R.drawable.img_subject_quran,
        "religion" to R.drawable.img_subject_quran,
        "english" to R.drawable.img_subject_english,
        "arabic" to R.drawable.img_subject_arabic,
        "physics" to R.drawable.img_subject_science,
        "chemistry" to R.drawable.img_subject_science,
        "biology" to R.drawable.img_subject_science,
        "geometry" to R.drawable.img_subject_math,
        "calculus" to R.drawable.img_subject_math,
        "statistics" to R.drawable.img_subject_math,
        "history" to R.drawable.img_subject_social,
        "geography" to R.drawable.img_subject_social
    )

    /** Stable subject artwork — semantic slug when present, otherwise a tiny keyword matcher. */
    fun subject(title: String?, key: String? = null): Int {
        // The slug is lowercased with Locale.ROOT so that case folding does not change with the
        // device language.
        val slug = key?.lowercase(Locale.ROOT)
        // With no key, or a key that contains none of the slugs, the title keywords decide.
        if (slug != null) {
            // This return leaves subject() itself, because let is inline; it does not just leave
            // the lambda.
            subjectArtBySlug.entries.firstOrNull { (needle, _) -> slug.contains(needle) }?.let { return it.value }
        }
        // Normalise Arabic yeh/kaf to the Persian forms and the zero-width non-joiner to a space.
        val t = title.orEmpty()
            .replace('\u064a', '\u06cc').replace('\u0643', '\u06a9').replace('\u200c', ' ')
        // The first keyword in list order that occurs in the normalised title wins, so the earlier
        // entries take precedence as the list comments describe. One keyword ends in a space, so
        // it matches only where a space, or a non-joiner turned into one, follows the word. A
        // title with no keyword, including a null one, gets booksStack.
        return subjectArt.firstOrNull { t.contains(it.first) }?.second ?: booksStack
    }
}
