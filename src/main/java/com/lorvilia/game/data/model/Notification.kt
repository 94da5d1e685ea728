package com.lorvilia.game.data.model

import com.google.gson.annotations.SerializedName

// ── Notifications ─────────────────────────────────────────────
data class Notification(
    val id: String,
    @SerializedName("user_id") val userId: String? = null,
    val type: String,
    val title: String,
    val body: String,
    val data: Map<String, Any>? = null,
    @SerializedName("read_at") val readAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
