/*
 * Lists the four MBTI axes, each with its two pole letters and Persian pole names.
 */
package com.lorvilia.game.ui.insights.tests

enum class MbtiAxis(val first: Char, val second: Char, val firstName: String, val secondName: String) {
    EI('E', 'I', "برون‌گرا", "درون‌گرا"),
    SN('S', 'N', "واقع‌بین", "ایده‌پرداز"),
    TF('T', 'F', "منطقی", "احساسی"),
    JP('J', 'P', "برنامه‌ریز", "منعطف"),
}
