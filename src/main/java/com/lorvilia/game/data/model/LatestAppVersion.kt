/*
 * Pairs a version code with a minimum version code; both default to zero, while name, message and
 * store URLs default to null.
 */
package com.lorvilia.game.data.model

data class LatestAppVersion(
    val versionCode: Int = 0,
    val versionName: String? = null,
    val message: String? = null,
    val minVersionCode: Int = 0,
    val urls: StoreUrls? = null,
)
