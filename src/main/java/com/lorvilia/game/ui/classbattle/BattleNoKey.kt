package com.lorvilia.game.ui.classbattle

/**
 * نوع محتوای پیش‌فرض آیتم‌های لیست نبرد: برای هیچ آیتمی نوعی تعیین نمی‌شود.
 */
object BattleNoKey : (Any?) -> Nothing? {
    /**
     * A null content type leaves every battle row in one shared type group.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
