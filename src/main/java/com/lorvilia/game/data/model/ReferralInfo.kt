package com.lorvilia.game.data.model

/**
 * Suivi de parrainage : code + affiliations + jalons.
 * Tous les champs ont une valeur par défaut.
 */
data class ReferralInfo(
    val code: String = "",
    val invitedCount: Int = 0,
    val invites: List<ReferralInvite> = emptyList(),
    val milestones: List<ReferralMilestone> = emptyList(),
    val coinsPerInvite: Int = 0,
    val storeUrl: String? = null
)
