/* Stand-in game server (see GameServer): leagues, classes, class battles, campaigns and tournaments. */
package com.lorvilia.stubserver

import com.lorvilia.game.data.model.CampaignDetail
import com.lorvilia.game.data.model.CampaignStandingRow
import com.lorvilia.game.data.model.CampaignWinnerRow
import com.lorvilia.game.data.model.ClassInviteResult
import com.lorvilia.game.data.model.ClassInviteView
import com.lorvilia.game.data.model.ClassLeaderboardEntry
import com.lorvilia.game.data.model.ClassMember
import com.lorvilia.game.data.model.ClassMemberStats
import com.lorvilia.game.data.model.ClassMessage
import com.lorvilia.game.data.model.CohortView
import com.lorvilia.game.data.model.CurrentClassBattle
import com.lorvilia.game.data.model.GlobalBoard
import com.lorvilia.game.data.model.LeaderboardRow
import com.lorvilia.game.data.model.LeagueCohort
import com.lorvilia.game.data.model.LeagueMemberRow
import com.lorvilia.game.data.model.OkResponse
import com.lorvilia.game.data.model.Tournament as TournamentView
import com.lorvilia.game.data.model.TournamentEntry
import java.time.temporal.ChronoUnit
import java.time.temporal.IsoFields

private const val PROMOTE = 5
private const val DEMOTE = 5

fun socialRoutes() = Routes().apply {
    // ── leaderboards ──
    get("v1/leaderboard/league") { c ->
        val p = c.player
        val ranked = players.values.filter { it.gradeId == p.gradeId && !it.isBot }.sortedByDescending { it.weeklyXp }
        val rows = ranked.mapIndexed { i, it ->
            LeagueMemberRow(i + 1, it.id, it.displayName, it.avatarKey, it.city, social.classes[it.classId]?.name, it.weeklyXp,
                when { i < PROMOTE -> "PROMOTED"; i >= ranked.size - DEMOTE && ranked.size > PROMOTE + DEMOTE -> "DEMOTED"; else -> null }, it === p)
        }
        CohortView(LeagueCohort("league-${p.gradeId}-${today().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)}", 1,
            today().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)), rows, rows.firstOrNull { it.isMe })
    }
    get("v1/leaderboard/global") { c ->
        val p = c.player
        val limit = c.query["limit"]?.toIntOrNull() ?: 50
        val rows = players.values.filter { it.gradeId == p.gradeId && !it.isBot }.sortedByDescending { it.xp }.mapIndexed { i, it ->
            LeaderboardRow(i + 1, it.id, it.displayName, it.avatarKey, level(it.xp), it.xp, it.city, social.classes[it.classId]?.name, it === p)
        }
        val mine = rows.indexOfFirst { it.isMe }
        GlobalBoard(rows.take(limit), if (mine < 0) emptyList() else rows.subList(maxOf(0, mine - 1), minOf(rows.size, mine + 2)), "grade", p.gradeId)
    }

    // ── my class ──
    post("v1/profile/class/code") { c ->
        val p = c.player
        if (p.classId != null) throw ApiError(400, "اول از کلاس فعلی‌ات بیرون بیا")
        charge(p, "COIN", eco.classCreateCost, "CLASS_CREATE")
        var code: String
        do code = randomCode(6) while (social.classes.values.any { it.code == code })
        val k = GameClass(newId("cls"), p.className ?: "کلاس ${p.displayName ?: ""}".trim(), code, p.school, p.city, p.gradeId, p.id, null)
        social.classes[k.id] = k
        p.classId = k.id
        mapOf("code" to code)
    }
    post("v1/profile/class/join") { c ->
        val code = c.required("classCode").trim()
        val k = social.classes.values.firstOrNull { it.code == code } ?: throw ApiError(404, "کلاسی با این کد پیدا نشد")
        social.join(c.player, k)
        profile(c.player)
    }
    post("v1/profile/class/leave") { c -> social.leave(c.player); profile(c.player) }
    delete("v1/profile/class") { c ->
        val k = admin(c)
        social.members(k.id).forEach { it.classId = null; if (it !== c.player) notify(it, "CLASS", "کلاس حذف شد", "کلاس «${k.name}» را مدیرش حذف کرد") }
        social.classes.remove(k.id)
        profile(c.player)
    }
    get("v1/profile/class/info") { c -> social.classInfo(c.player) }
    patch("v1/profile/class/avatar") { c -> admin(c).avatarKey = c.str("avatarKey"); social.classInfo(c.player) }
    patch("v1/profile/class") { c ->
        val name = c.required("className").trim()
        if (name.length < 2) throw ApiError(400, "نام کلاس باید دست‌کم دو حرف باشد")
        admin(c).name = name
        social.classInfo(c.player)
    }
    get("v1/profile/class/members") { c -> members(c.player) }
    delete("v1/profile/class/members/{memberId}") { c ->
        val k = admin(c)
        val m = players[c.params["memberId"]]?.takeIf { it.classId == k.id } ?: throw ApiError(404, "این بازیکن در کلاس نیست")
        if (m === c.player) throw ApiError(400, "مدیر نمی‌تواند خودش را حذف کند")
        m.classId = null
        notify(m, "CLASS", "از کلاس حذف شدی", "مدیر کلاس «${k.name}» تو را حذف کرد")
        members(c.player)
    }
    get("v1/profile/class/chat") { c ->
        val k = social.classOf(c.player)
        val after = c.query["after"]
        val list = k.chat.map { it.copy(mine = it.senderId == c.player.id) }
        if (after == null) list else list.dropWhile { it.id != after }.drop(1)
    }
    post("v1/profile/class/chat") { c ->
        val k = social.classOf(c.player)
        val text = c.str("text")?.trim().orEmpty()
        if (text.isEmpty()) throw ApiError(400, "پیام خالی است")
        k.chat += ClassMessage(newId("cm"), c.player.id, c.player.displayName, c.player.avatarKey, false, text, now().toString())
        k.chat.map { it.copy(mine = it.senderId == c.player.id) }
    }
    get("v1/profile/class/invites") { c ->
        social.invites.filter { it.userId == c.player.id }.mapNotNull { inv ->
            val k = social.classes[inv.classId] ?: return@mapNotNull null
            val by = players[inv.inviterId]
            ClassInviteView(inv.id, k.name, k.school, k.city, social.members(k.id).size, by?.displayName, by?.avatarKey, inv.createdAt)
        }
    }
    post("v1/profile/class/invites") { c ->
        val k = social.classOf(c.player)
        val user = players[c.required("userId")] ?: throw ApiError(404, "بازیکن پیدا نشد")
        if (user.classId == k.id) throw ApiError(400, "این بازیکن همین حالا در کلاس توست")
        if (social.invites.any { it.userId == user.id && it.classId == k.id }) return@post ClassInviteResult(ok = true, alreadySent = true)
        social.invites += ClassInvite(newId("inv"), k.id, c.player.id, user.id, now().toString())
        notify(user, "CLASS_INVITE", "دعوت به کلاس", "${c.player.displayName ?: "یک بازیکن"} تو را به کلاس «${k.name}» دعوت کرد")
        ClassInviteResult(ok = true)
    }
    post("v1/profile/class/invites/{id}/respond") { c ->
        val inv = social.invites.firstOrNull { it.id == c.params["id"] && it.userId == c.player.id } ?: throw ApiError(404, "دعوت پیدا نشد")
        social.invites.remove(inv)
        val k = social.classes[inv.classId] ?: throw ApiError(404, "این کلاس دیگر نیست")
        if (c.bool("accept") == true) {
            social.join(c.player, k)
            ClassInviteResult(ok = true, joined = true)
        } else ClassInviteResult(ok = true)
    }
    get("v1/profile/class/leaderboard") { c ->
        social.classes.values.filter { it.gradeId == c.player.gradeId }.map { k ->
            val m = social.members(k.id)
            ClassLeaderboardEntry(k.code.takeIf { k.adminId == c.player.id }, k.id, k.avatarKey, k.id == c.player.classId, k.name,
                k.school, k.city, m.size, m.sumOf { it.xp })
        }.sortedByDescending { it.totalXp }
    }

    // ── class battles ──
    post("v1/class-battles") { c ->
        val p = c.player
        val mine = social.classOf(p)
        val other = social.classes[c.required("opponentClassId")] ?: throw ApiError(404, "کلاس حریف پیدا نشد")
        if (other.id == mine.id) throw ApiError(400, "کلاست نمی‌تواند با خودش نبرد کند")
        if (social.battles.values.any { it.status in listOf("GATHERING", "ACTIVE") && mine.id in listOf(it.challengerClass, it.opponentClass) })
            throw ApiError(400, "کلاست همین حالا یک نبرد در جریان دارد")
        val courseId = c.str("courseId") ?: seed.courses.firstOrNull { it.gradeId == mine.gradeId }?.id ?: throw ApiError(400, "کتابی برای نبرد نیست")
        val b = Battle(newId("cb"), mine.id, other.id, courseId, p.id, now(), now().plus(10, ChronoUnit.MINUTES))
        social.battles[b.id] = b
        b.joined[mine.id] = mutableListOf(p.id)
        b.joined[other.id] = mutableListOf()
        // The server's own players sign up at once; people are told and join themselves.
        listOf(mine, other).forEach { k ->
            social.members(k.id).filter { it !== p }.forEach { m ->
                if (m.simulated) b.joined[k.id]!! += m.id
                else notify(m, "CLASS_BATTLE", "نبرد کلاسی", "کلاس «${mine.name}» به نبرد با «${other.name}» رفت", mapOf("classBattleId" to b.id))
            }
        }
        social.battleView(b, p)
    }
    get("v1/class-battles/current") { c ->
        val p = c.player
        val mine = social.battles.values.filter { p.classId != null && p.classId in listOf(it.challengerClass, it.opponentClass) }
        mine.forEach { social.advance(it) }
        val current = mine.lastOrNull { it.status in listOf("GATHERING", "ACTIVE") }
        CurrentClassBattle(current?.let { social.battleView(it, p) },
            mine.filter { it.status in listOf("FINISHED", "CANCELLED") }.asReversed().map { social.battleSummary(it, p) })
    }
    get("v1/class-battles/{id}") { c -> social.battleView(social.battleOf(c.params["id"]), c.player) }
    post("v1/class-battles/{id}/join") { c ->
        val b = social.battleOf(c.params["id"])
        social.advance(b)
        val side = b.joined[c.player.classId] ?: throw ApiError(403, "کلاست در این نبرد نیست")
        if (b.status != "GATHERING") throw ApiError(400, "زمان پیوستن به این نبرد گذشته است")
        if (c.player.id in side) throw ApiError(400, "قبلاً به این نبرد پیوسته‌ای")
        side += c.player.id
        social.battleView(b, c.player)
    }
    post("v1/class-battles/{id}/leave") { c ->
        val b = social.battleOf(c.params["id"])
        social.advance(b)
        if (b.status != "GATHERING") throw ApiError(400, "نبرد شروع شده است و نمی‌توانی بیرون بیایی")
        if (b.joined[c.player.classId]?.remove(c.player.id) != true) throw ApiError(400, "در این نبرد نیستی")
        social.battleView(b, c.player)
    }
    post("v1/class-battles/{id}/cancel") { c ->
        val b = social.battleOf(c.params["id"])
        social.advance(b)
        if (b.starterId != c.player.id && social.classes[b.challengerClass]?.adminId != c.player.id) throw ApiError(403, "فقط آغازگر نبرد می‌تواند آن را لغو کند")
        if (b.status != "GATHERING") throw ApiError(400, "نبرد شروع شده است و لغو نمی‌شود")
        b.status = "CANCELLED"
        b.cancelReason = "آغازگر نبرد آن را لغو کرد"
        social.battleView(b, c.player)
    }

    // ── campaigns and tournaments ──
    get("v1/campaigns") { c ->
        val past = c.query["past"] == "1"
        social.campaigns.filter { (social.campaignState(it) == "SETTLED") == past }.map { social.campaignView(it, c.player) }
    }
    get("v1/campaigns/{id}") { c ->
        val k = social.campaigns.firstOrNull { it.seed.id == c.params["id"] } ?: throw ApiError(404, "کمپین پیدا نشد")
        val p = c.player
        val classScope = k.seed.scope == "CLASS"
        val myKey = if (classScope) p.classId else p.id
        val rows = social.campaignScores(k, p.gradeId).mapIndexed { i, (id, score) ->
            val name = if (classScope) social.classes[id]?.name else players[id]?.displayName
            val avatar = if (classScope) social.classes[id]?.avatarKey else players[id]?.avatarKey
            CampaignStandingRow(i + 1, name ?: "—", avatar, score.toDouble(), "$score دانش", id == myKey)
        }
        val settled = social.campaignState(k) == "SETTLED"
        CampaignDetail(social.campaignView(k, p), rows.take(20),
            if (!settled) emptyList() else rows.take(k.seed.rewards.size).mapIndexed { i, r ->
                CampaignWinnerRow(r.rank, r.name, r.avatarKey, k.seed.rewards[i], r.isMe)
            })
    }
    get("v1/tournaments") { c ->
        social.tournaments.filter { it.seed.gradeId == c.player.gradeId }.map { t -> tournamentView(t) }
    }
    post("v1/tournaments/{id}/join") { c ->
        val t = social.tournaments.firstOrNull { it.seed.id == c.params["id"] } ?: throw ApiError(404, "مسابقه پیدا نشد")
        val p = c.player
        if (social.tournamentStatus(t) != "REGISTERING") throw ApiError(400, "ثبت‌نام این مسابقه بسته است")
        if (p.id in t.entries) throw ApiError(400, "قبلاً در این مسابقه ثبت‌نام کرده‌ای")
        if (t.entries.size >= t.seed.maxPlayers) throw ApiError(400, "ظرفیت مسابقه پر است")
        charge(p, "COIN", t.seed.entryFeeCoins, "TOURNAMENT", "TOURNAMENT", t.seed.id)
        TournamentEntry(newId("te"), t.seed.id, p.id, joinedAt = now().toString()).also { t.entries[p.id] = it }
    }
    post("v1/tournaments/{id}/score") { c ->
        val t = social.tournaments.firstOrNull { it.seed.id == c.params["id"] } ?: throw ApiError(404, "مسابقه پیدا نشد")
        val entry = t.entries[c.player.id] ?: throw ApiError(403, "در این مسابقه ثبت‌نام نکرده‌ای")
        val s = sessions[c.required("sessionId")]?.takeIf { it.playerId == c.player.id && it.finished } ?: throw ApiError(400, "آزمون تمام‌شده‌ای با این شناسه نیست")
        if (t.seed.courseId != null && s.courseId != t.seed.courseId) throw ApiError(400, "این آزمون از کتاب مسابقه نیست")
        val score = s.results.count { it.value } * 10
        t.entries[c.player.id] = entry.copy(score = maxOf(entry.score, score))
        OkResponse()
    }
}

private fun World.admin(c: Call): GameClass {
    val k = social.classOf(c.player)
    if (k.adminId != c.player.id) throw ApiError(403, "فقط مدیر کلاس این کار را می‌تواند بکند")
    return k
}

private fun World.members(p: Player): List<ClassMember> {
    val k = social.classOf(p)
    val weekAgo = today().minusDays(6)
    return social.members(k.id).map { m ->
        val week = m.answers.filter { !it.day.isBefore(weekAgo) }
        ClassMember(m.id, m.displayName, m.avatarKey, level(m.xp), m.xp, m.id == k.adminId, m === p, null,
            ClassMemberStats(m.lastSeen?.toString(), m.streakCurrent, m.weeklyXp, week.size,
                if (week.isEmpty()) null else week.count { it.correct }.toDouble() / week.size, counter(m, "DUELS", daily = false),
                m.usageSeconds.filterKeys { !it.isBefore(weekAgo) }.values.sum() / 60, (m.usageSeconds[today()] ?: 0) / 60,
                m.lastSeen?.isBefore(now().minus(3, ChronoUnit.DAYS)) ?: true, week.size >= 5 && week.count { it.correct } * 2 < week.size))
    }.sortedByDescending { it.xp }
}

private fun World.tournamentView(t: Tournament) = TournamentView(t.seed.id, t.seed.title, t.seed.gradeId, t.seed.courseId,
    t.seed.entryFeeCoins, t.seed.prizePool, t.seed.maxPlayers, social.tournamentStatus(t), t.startAt.toString(), null, t.startAt.minus(7, ChronoUnit.DAYS).toString())
