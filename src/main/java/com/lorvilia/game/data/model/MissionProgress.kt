/*
 * Holds a user's progress on one mission: tier, progress count, completed and claimed flags, and
 * optionally the nested mission definition.
 */
package com.lorvilia.game.data.model

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName annotations tell Gson which snake_case JSON keys fill these properties.
 */
data class MissionProgress(
    val id: String,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("mission_id") val missionId: String,
    val day: String? = null,
    val tier: Int = 0,
    val progress: Int = 0,
    @SerializedName("is_completed") val isCompleted: Boolean = false,
    @SerializedName("is_claimed") val isClaimed: Boolean = false,
    @SerializedName("updated_at") val updatedAt: String? = null,
    val mission: MissionDef? = null
)
