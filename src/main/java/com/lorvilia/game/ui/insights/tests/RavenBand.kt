/*
 * Four performance bands, declared from highest to lowest, each carrying a Persian display title.
 */
package com.lorvilia.game.ui.insights.tests

/** باند عملکرد. */
enum class RavenBand(val title: String) {
    VERY_HIGH("خیلی بالا"),
    ABOVE_AVERAGE("بالاتر از میانگین"),
    AVERAGE("میانگین"),
    BELOW_AVERAGE("پایین‌تر از میانگین")
}
