/*
 * Holds one class's details as an immutable value, with zero, false or null defaults for any field
 * not supplied.
 */
package com.lorvilia.game.data.model

data class ClassInfo(
    val memberCount: Int = 0,
    val className: String? = null,
    val classCode: String? = null,
    val school: String? = null,
    val city: String? = null,
    val isAdmin: Boolean = false,
    val createCost: Int = 0,
    val adminName: String? = null,
    val classId: String? = null,
    val avatarKey: String? = null
)
