/*
 * Describes a purchase check's outcome; with no arguments both flags are false and purchaseId is
 * null.
 */
package com.lorvilia.game.data.model

data class VerifyIabResult(
    val granted: Boolean = false,
    val alreadyGranted: Boolean = false,
    val purchaseId: String? = null
)
