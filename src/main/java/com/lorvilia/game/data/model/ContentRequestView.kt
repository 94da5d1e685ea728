/*
 * Describes a step's content request; status defaults to PENDING and link to null.
 */
package com.lorvilia.game.data.model

data class ContentRequestView(
    val id: String,
    val stepId: String,
    val status: String = "PENDING",
    val link: String? = null,
    val note: String? = null,
    val createdAt: String? = null,
    val readyAt: String? = null,
    val stepTitle: String? = null,
    val courseTitle: String? = null,
) {
    /**
     * Needs READY status and a non-blank link.
     */
    val isReady: Boolean get() = status == "READY" && !link.isNullOrBlank()
}
