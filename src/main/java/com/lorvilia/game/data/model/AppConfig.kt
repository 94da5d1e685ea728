/*
 * Ad setup: an optional provider name plus a provider list that defaults to empty.
 */
package com.lorvilia.game.data.model

data class AppConfig(
    val adProvider: String? = null,
    val adProviders: List<AdProviderInfo> = emptyList(),
)
