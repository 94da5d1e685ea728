/*
 * Describes one campaign with optional timing, cup fields and own result; scope, metric and state
 * are plain strings.
 */
package com.lorvilia.game.data.model

data class CampaignView(
    val id: String,
    val code: String = "",
    val template: String = "",
    val title: String,
    val description: String = "",
    val tagline: String = "",
    /** prize lines */
    val prizeText: List<String> = emptyList(),
    val scope: String = "INDIVIDUAL",
    val metric: String = "",
    val cupCode: String? = null,
    val cupTitle: String? = null,
    val cupIcon: String? = null,
    val startsAt: String? = null,
    val endsAt: String? = null,
    val resultsAt: String? = null,
    val state: String = "ACTIVE",
    val me: CampaignMe? = null,
) {
    /**
     * True only for the exact uppercase string CLASS; the default INDIVIDUAL and any other value
     * give false.
     */
    val isClass: Boolean get() = scope == "CLASS"
}
