/* Stand-in game server (see GameServer): streak, missions, achievements, awards, inbox, support and app info. */
package com.lorvilia.stubserver

import com.lorvilia.game.data.model.AchievementView
import com.lorvilia.game.data.model.AdProviderInfo
import com.lorvilia.game.data.model.AppConfig
import com.lorvilia.game.data.model.AwardsMe
import com.lorvilia.game.data.model.Device
import com.lorvilia.game.data.model.MissionDef
import com.lorvilia.game.data.model.MissionProgress
import com.lorvilia.game.data.model.OkResponse
import com.lorvilia.game.data.model.StreakGemMilestone
import com.lorvilia.game.data.model.StreakInfo
import com.lorvilia.game.data.model.SupportMessage
import com.lorvilia.game.data.model.UnreadCount

fun engagementRoutes() = Routes().apply {
    get("v1/engagement/streak") { c ->
        val p = c.player
        val next = seed.streakGems.filter { it.day > p.streakCurrent }.minByOrNull { it.day }
        StreakInfo(p.streakCurrent, p.streakLongest, p.lastActiveDay?.toString(), p.streakGemsByDay[today()] ?: 0,
            next?.let { StreakGemMilestone(it.day, it.gems) }, p.freezesUsed)
    }
    get("v1/engagement/missions") { c -> seed.missions.map { missionProgress(c.player, it) } }
    post("v1/engagement/missions/{id}/claim") { c ->
        val p = c.player
        val mission = seed.missions.firstOrNull { it.id == c.params["id"] } ?: throw ApiError(404, "ماموریت پیدا نشد")
        val progress = missionProgress(p, mission)
        if (progress.isClaimed) throw ApiError(400, "جایزهٔ این ماموریت را گرفته‌ای")
        if (!progress.isCompleted) throw ApiError(400, "این ماموریت هنوز تمام نشده است")
        p.claimedMissions += progress.id
        val r = mission.reward
        grant(p, coins = r.coins, gems = r.gems, xp = r.xp, source = "MISSION", refType = "MISSION", refId = mission.id)
        r
    }
    post("v1/engagement/missions/bale-joined") { c ->
        if (counter(c.player, "BALE_JOINED", daily = false) == 0) count(c.player, "BALE_JOINED")
        OkResponse()
    }
    get("v1/engagement/achievements") { c ->
        val p = c.player
        unlockedAchievements(p)
        seed.achievements.map { a ->
            val value = achievementValue(p, a.type)
            AchievementView(a.id, a.code, a.kind, a.title, a.description, a.iconKey, a.order, a.id in p.achievementsUnlockedAt,
                p.achievementsUnlockedAt[a.id], if (a.id in p.achievementsUnlockedAt) 1 else 0, null, null, a.threshold,
                value.coerceAtMost(a.threshold))
        } + social.cupsOf(p)
    }
    get("v1/awards/me") { c -> social.awards(c.player) }

    get("v1/notifications") { c ->
        c.player.notifications.filter { c.query["unreadOnly"] != "true" || it.readAt == null }.asReversed()
    }
    post("v1/notifications/{id}/read") { c ->
        val list = c.player.notifications
        val i = list.indexOfFirst { it.id == c.params["id"] }.takeIf { it >= 0 } ?: throw ApiError(404, "اعلان پیدا نشد")
        if (list[i].readAt == null) list[i] = list[i].copy(readAt = now().toString())
        OkResponse()
    }
    post("v1/notifications/device-token") { c ->
        Device(newId("d"), c.player.id, c.required("deviceId"), c.str("platform") ?: "android", c.required("pushToken"), now().toString(), now().toString())
    }

    get("v1/support/messages") { c ->
        c.player.supportSeen = c.player.supportMessages.count { it.fromSupport }
        c.player.supportMessages.toList()
    }
    get("v1/support/unread") { c -> UnreadCount(c.player.supportMessages.count { it.fromSupport } - c.player.supportSeen) }
    post("v1/support/messages") { c ->
        val text = c.str("text")?.trim().orEmpty()
        if (text.isEmpty()) throw ApiError(400, "متن پیام خالی است")
        c.player.supportMessages += SupportMessage(newId("sm"), text, fromSupport = false, createdAt = now().toString())
        c.player.supportMessages.toList()
    }
    get("v1/app/config") { AppConfig(seed.adProvider, listOf(AdProviderInfo("yektanet", "یکتانت"), AdProviderInfo("tapsell", "تپسل"))) }
    get("v1/app/version", open = true) { appVersion }
}

private fun World.missionProgress(p: Player, m: SeedMission): MissionProgress {
    val progressId = if (m.isDaily) "${m.id}@${today()}" else m.id
    val progress = counter(p, m.type, daily = m.isDaily).coerceAtMost(m.target)
    return MissionProgress(progressId, p.id, m.id, today().toString(), 0, progress, progress >= m.target,
        progressId in p.claimedMissions, now().toString(),
        MissionDef(m.id, m.code, m.title, m.type, m.target, m.reward, m.isDaily))
}

private fun World.achievementValue(p: Player, type: String) =
    if (type == "STREAK") p.streakLongest else counter(p, type, daily = false)

/** The ids of the achievements the player has reached; the first time each is seen, its date is kept. */
fun World.unlockedAchievements(p: Player): Set<String> {
    seed.achievements.filter { achievementValue(p, it.type) >= it.threshold }
        .forEach { p.achievementsUnlockedAt.putIfAbsent(it.id, now().toString()) }
    return p.achievementsUnlockedAt.keys.toSet()
}
