/* Stand-in game server (see GameServer): sign-in and the player's profile. */
package com.lorvilia.stubserver

import com.lorvilia.game.data.model.AvatarSlotSink
import com.lorvilia.game.data.model.CustomAvatarSink
import com.lorvilia.game.data.model.GemSinks
import com.lorvilia.game.data.model.NameChangeSink
import com.lorvilia.game.data.model.OkResponse
import com.lorvilia.game.data.model.ReactionSink
import com.lorvilia.game.data.model.RefreshResponse
import com.lorvilia.game.data.model.RequestOtpResponse
import com.lorvilia.game.data.model.SupportMessage
import com.lorvilia.game.data.model.UserSummary
import com.lorvilia.game.data.model.VerifyOtpResponse
import java.time.temporal.ChronoUnit

fun authRoutes() = Routes().apply {
    post("v1/auth/otp/request", open = true) { c ->
        val phone = c.str("phone")?.trim().orEmpty()
        if (!Regex("^0?9\\d{9}$").matches(phone)) throw ApiError(400, "شماره موبایل نامعتبر است")
        val code = randomCode(5)
        otpCodes[phone] = code
        // Nothing is sent to the phone here: the response still says sent, and it returns the code
        // itself in devCode so the client can fill it in.
        RequestOtpResponse(sent = true, expiresInSec = 120, devCode = code)
    }
    post("v1/auth/otp/verify", open = true) { c ->
        val phone = c.required("phone").trim()
        if (otpCodes[phone] == null || otpCodes[phone] != c.str("code")?.trim()) throw ApiError(400, "کد تایید نادرست است")
        otpCodes.remove(phone)
        val existing = players.values.firstOrNull { it.phone == phone }
        val p = existing ?: newPlayer(phone).also { p ->
            grant(p, coins = eco.startCoins, gems = eco.startGems, source = "SIGNUP")
            p.supportMessages += SupportMessage(newId("sm"), seed.supportWelcome, fromSupport = true, createdAt = now().toString())
            val w = seed.welcomeNotification
            notify(p, w.type, w.title, w.body, w.data)
        }
        val (access, refresh) = issueTokens(p)
        VerifyOtpResponse(
            accessToken = access, refreshToken = refresh, isNewUser = existing == null,
            user = UserSummary(p.id, p.phone, p.displayName, p.avatarKey, p.gradeId, p.coins, p.gems, p.xp, level(p.xp)),
        )
    }
    post("v1/auth/refresh", open = true) { c ->
        val id = refreshTokens.remove(c.required("refreshToken")) ?: throw ApiError(401, "نشست منقضی شده است")
        val (access, refresh) = issueTokens(player(id))
        RefreshResponse(access, refresh)
    }
    post("v1/auth/logout") { c ->
        accessTokens.values.removeIf { it == c.player.id }
        refreshTokens.values.removeIf { it == c.player.id }
        OkResponse()
    }
}

fun profileRoutes() = Routes().apply {
    get("v1/profile/me") { c -> profile(c.player) }
    patch("v1/profile/me") { c ->
        val p = c.player
        c.str("displayName")?.trim()?.let { name ->
            if (name.length < 2) throw ApiError(400, "نام باید دست‌کم دو حرف باشد")
            if (p.displayName != null && name != p.displayName) {
                if (p.nameChangeCount >= eco.freeNameChanges) charge(p, "GEM", eco.nameChangeCost, "NAME_CHANGE")
                p.nameChangeCount++
            }
            p.displayName = name
        }
        c.str("avatarKey")?.let { key ->
            val cost = seed.avatarCosts[key] ?: 0
            if (cost > 0 && key !in p.ownedAvatars) throw ApiError(403, "این آواتار را هنوز نخریده‌ای")
            p.avatarKey = key
        }
        c.str("city")?.let { p.city = it.trim().ifEmpty { null } }
        c.str("school")?.let { p.school = it.trim().ifEmpty { null } }
        c.str("className")?.let { p.className = it.trim().ifEmpty { null } }
        c.str("email")?.let { mail ->
            if (mail.isNotBlank() && !Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(mail.trim())) throw ApiError(400, "ایمیل نامعتبر است")
            p.email = mail.trim().ifEmpty { null }
        }
        profile(p)
    }
    post("v1/profile/grade") { c ->
        val p = c.player
        val gradeId = c.required("gradeId")
        if (seed.grades.none { it.id == gradeId }) throw ApiError(404, "پایه پیدا نشد")
        if (p.gradeId != null && p.gradeId != gradeId) {
            // The first pick is free; after that the grade changes once a school year.
            val last = p.gradeChangedAt
            if (last != null && last.plus(365, ChronoUnit.DAYS).isAfter(now())) throw ApiError(400, "پایه را هر سال فقط یک بار می‌توانی عوض کنی")
            p.gradeChangedAt = now()
        }
        p.gradeId = gradeId
        profile(p)
    }
    get("v1/profile/schools") { c ->
        val city = c.query["city"].orEmpty()
        (seed.schools[city].orEmpty() + players.values.filter { it.city == city }.mapNotNull { it.school }).distinct()
    }
    get("v1/profile/classes") { c ->
        val inSchool = players.values.filter { it.city == c.query["city"] && it.school == c.query["school"] }
        (social.classes.values.filter { it.city == c.query["city"] && it.school == c.query["school"] }.map { it.name } +
            inSchool.mapNotNull { it.className }).distinct()
    }
    post("v1/profile/avatar") { c ->
        val p = c.player
        val id = c.required("avatarId")
        val cost = seed.avatarCosts[id] ?: 0
        // A free or owned avatar is simply worn; only a new paid one takes a slot and gems.
        if (cost == 0 || id in p.ownedAvatars) return@post profile(p.also { it.avatarKey = id })
        if (p.ownedAvatars.size >= p.avatarSlots) throw ApiError(400, "جای خالی برای آواتار تازه نداری")
        charge(p, "GEM", cost, "AVATAR", "AVATAR", id)
        p.ownedAvatars += id
        p.avatarKey = id
        profile(p)
    }
    post("v1/profile/avatar-slot") { c ->
        charge(c.player, "GEM", eco.avatarSlotCost, "AVATAR_SLOT")
        c.player.avatarSlots++
        profile(c.player)
    }
    post("v1/profile/avatar/custom") { c ->
        val p = c.player
        val image = multipartFile(c.bytes(), c.contentType) ?: throw ApiError(400, "فایل عکس نرسید")
        charge(p, "GEM", eco.customAvatarCost, "CUSTOM_AVATAR")
        val id = newId("img")
        media[id] = image
        p.avatarKey = "${baseUrl}v1/media/$id"
        profile(p)
    }
    get("v1/media/{id}", open = true) { c -> media[c.params["id"]] ?: throw ApiError(404, "تصویر پیدا نشد") }
    post("v1/profile/reactions/unlock") { c ->
        val p = c.player
        val id = c.required("messageId")
        if (id in p.unlockedReactions) throw ApiError(400, "این واکنش را قبلاً باز کرده‌ای")
        charge(p, "GEM", eco.reactionCost, "REACTION", "REACTION", id)
        p.unlockedReactions += id
        profile(p)
    }
    get("v1/profile/gem-sinks") { c ->
        val p = c.player
        GemSinks(
            gems = p.gems,
            nameChange = NameChangeSink(eco.nameChangeCost, p.nameChangeCount, (eco.freeNameChanges - p.nameChangeCount).coerceAtLeast(0)),
            reactions = ReactionSink(eco.reactionCost, p.unlockedReactions.toList()),
            avatarSlots = AvatarSlotSink(eco.avatarSlotCost, p.avatarSlots, p.ownedAvatars.size),
            customAvatar = CustomAvatarSink(eco.customAvatarCost),
        )
    }
}

/** The first file part of a multipart/form-data body. */
private fun multipartFile(body: ByteArray, contentType: String?): Media? {
    val boundary = contentType?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() } ?: return null
    val text = String(body, Charsets.ISO_8859_1)
    val part = text.split("--$boundary").firstOrNull { "filename=" in it } ?: return null
    val headerEnd = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return null
    val type = Regex("Content-Type: *([^\r\n]+)", RegexOption.IGNORE_CASE).find(part.substring(0, headerEnd))?.groupValues?.get(1) ?: "image/jpeg"
    val bytes = part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    return if (bytes.isEmpty()) null else Media(type, bytes)
}
