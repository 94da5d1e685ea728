package com.lorvilia.game.ui.profile

import com.lorvilia.game.data.model.ClassInviteView
import com.lorvilia.game.data.model.ClassMember
import com.lorvilia.game.data.model.ClassMessage

/** The player's class, all in one state: its details + members + chat + invites. */
data class ClassInfoUiState(
    val isLoading: Boolean = false,
    val memberCount: Int = 0,
    val className: String? = null,
    val classCode: String? = null,
    val school: String? = null,
    val city: String? = null,
    val isAdmin: Boolean = false,
    val createCost: Int = 0,
    val adminName: String? = null,
    val avatarKey: String? = null,
    val members: List<ClassMember> = emptyList(),
    val chat: List<ClassMessage> = emptyList(),
    val invites: List<ClassInviteView> = emptyList(),
    val respondingInvite: String? = null,
    val sending: Boolean = false,
    val notice: String? = null,
    val error: String? = null,
)
